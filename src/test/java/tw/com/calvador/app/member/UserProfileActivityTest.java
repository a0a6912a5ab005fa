package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.tap;
import static tw.com.calvador.stub.SmileServerRule.viewWithText;

import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    /** The editor of a profile row, found by its hint. */
    private static EditText editor(View root, CharSequence hint) {
        if (root instanceof EditText && hint.equals(((EditText) root).getHint())) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText found = editor(((android.view.ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheProfileAndSavesAnEditedNameAtTheServerAndInTheStoredUser() {
        stub.signInAndStartUp();
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        assertNotNull(viewWithText(root, "8800000000001"));
        assertNotNull(viewWithText(root, "1990/03/07"));

        tap(viewWithText(root, screen.getString(R.string.usr_profile_btn_edit)));
        EditText name = editor(root, screen.getString(R.string.usr_profile_hint_name));
        assertEquals("王小明", name.getText().toString());
        name.setText("Amy");
        tap(screen.findViewById(R.id.usr_pf_modify));
        assertEquals(screen.getString(R.string.usr_profile_wrong_name_format), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        name.setText("王大明");
        tap(screen.findViewById(R.id.usr_pf_modify));
        await(() -> "王大明".equals(AppSharedPreferences.shared().getUser().getName()));
        assertEquals("王大明", stub.server.member(SmileServerRule.MEMBER).get("memberName").getAsString());
        assertEquals(View.GONE, name.getVisibility());
        assertNotNull(viewWithText(root, "王大明"));
    }
}
