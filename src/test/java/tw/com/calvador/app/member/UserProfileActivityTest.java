/*
 * Checks the profile screen against the stub member: the card number and birthday are shown, edit
 * mode refuses a Latin name, and a Chinese name is saved both on the stub server and in the stored
 * user. A stop and restart of the same activity then has to show the new name, proving the screen
 * reads the saved value back.
 */
package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.findView;
import static tw.com.calvador.stub.SmileServerRule.tap;
import static tw.com.calvador.stub.SmileServerRule.viewWithText;
import static tw.com.calvador.stub.SmileServerRule.wholly;

import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void showsTheProfileAndSavesAnEditedNameAtTheServerAndInTheStoredUser() {
        stub.signInAndStartUp();
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
        UserProfileActivity screen = controller.get();
        View root = screen.getWindow().getDecorView();
        assertNotNull(viewWithText(root, "8800000000001"));
        assertNotNull(viewWithText(root, "1990/03/07"));

        // The edit button is found by its string resource text rather than by id.
        tap(viewWithText(root, screen.getString(R.string.usr_profile_btn_edit)));
        String hint = screen.getString(R.string.usr_profile_hint_name);
        // The name field is located by its hint, searching the whole view tree.
        EditText name = (EditText) findView(root, v -> v instanceof EditText && hint.equals(((EditText) v).getHint()));
        assertEquals("王小明", name.getText().toString());
        assertTrue(wholly(screen.findViewById(R.id.usr_pf_modify)));
        // "Amy" fails the name format check, so the latest alert must carry the wrong-name-format
        // message.
        name.setText("Amy");
        tap(screen.findViewById(R.id.usr_pf_modify));
        assertEquals(screen.getString(R.string.usr_profile_wrong_name_format), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        name.setText("王大明");
        tap(screen.findViewById(R.id.usr_pf_modify));
        // Saving is asynchronous; the stored user changing is the signal that the server call
        // finished.
        await(() -> "王大明".equals(AppSharedPreferences.shared().getUser().getName()));
        assertEquals("王大明", stub.server.member(SmileServerRule.MEMBER).get("memberName").getAsString());
        // After a successful save the name editor is hidden again.
        assertEquals(View.GONE, name.getVisibility());
        // The lifecycle cycle makes the screen refresh its views, and the new name must still be
        // there.
        controller.pause().stop().restart().resume();
        assertNotNull(viewWithText(root, "王大明"));
    }
}
