/*
 * Checks PasswordModifyActivity against the stub server. An empty new password is refused, a wrong
 * old password gets the stub's message, and a correct change makes the new password the one that
 * signs in.
 */
package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.tap;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.R;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class PasswordModifyActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    /**
     * Fills the old, new and confirm fields, taps send and returns the text of the dialog that
     * follows.
     */
    private static String send(PasswordModifyActivity screen, String old, String now, String confirm) {
        // Clearing the previous dialog first makes the wait below stop only at the dialog for this
        // send.
        ShadowAlertDialog.reset();
        ((EditText) screen.findViewById(R.id.pwd_md_old)).setText(old);
        ((EditText) screen.findViewById(R.id.pwd_md_new)).setText(now);
        ((EditText) screen.findViewById(R.id.pwd_md_confirm)).setText(confirm);
        tap(screen.findViewById(R.id.pwd_md_send));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void checksTheFieldsAndTheOldPasswordThenChangesIt() {
        stub.signIn(SmileServerRule.MEMBER, SmileServerRule.PASSWORD);
        PasswordModifyActivity screen = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();

        assertEquals(screen.getString(R.string.usr_sign_in_err_empty_newpwd), send(screen, "smile1234", "", ""));
        // The stub checks the old password and answers with its own text.
        assertEquals("舊密碼錯誤", send(screen, "other1234", "fresh5678", "fresh5678"));
        assertEquals("密碼已修改，下次請以新密碼登入", send(screen, "smile1234", "fresh5678", "fresh5678"));

        // Signing in with the new password confirms that the server kept it.
        stub.signIn(SmileServerRule.MEMBER, "fresh5678");
    }
}
