/*
 * Checks the sign-in screen's refusals and its success path, each attempt sharing one activity. An
 * empty account and a too-short password are refused with local messages, a wrong password with
 * the server's own message, and the user stays a guest. The right password stores a named user
 * with both tokens and starts the main screen.
 */
package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.tap;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.main.AppMainActivity;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserSignInActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    /** Types the account and password and taps sign in; returns the dialog shown, if any. */
    static String trySignIn(UserSignInActivity screen, String mobile, String password) {
        // Resetting first keeps a dialog from an earlier attempt from being returned for this one.
        ShadowAlertDialog.reset();
        ((EditText) screen.findViewById(R.id.usr_si_account)).setText(mobile);
        ((EditText) screen.findViewById(R.id.usr_si_password)).setText(password);
        tap(screen.findViewById(R.id.usr_si_btn_sign_in));
        // Success finishes the screen without a dialog, so either outcome ends the wait; on
        // success the method returns null.
        await(() -> screen.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void checksTheFieldsThenRefusesAWrongPasswordAndSignsInWithTheRightOne() {
        UserSignInActivity screen = Robolectric.buildActivity(UserSignInActivity.class).setup().get();

        assertEquals(screen.getString(R.string.usr_sign_in_err_empty_account), trySignIn(screen, "", "smile1234"));
        assertEquals(screen.getString(R.string.usr_sign_in_err_pwd_format), trySignIn(screen, SmileServerRule.MEMBER, "short"));
        // This message is the server's text, not a string resource.
        assertEquals("帳號或密碼錯誤", trySignIn(screen, SmileServerRule.MEMBER, "wrong1234"));
        assertTrue(AppSharedPreferences.shared().getUser().isGuest());

        // The returned message is ignored here; success is judged from the stored user.
        trySignIn(screen, SmileServerRule.MEMBER, SmileServerRule.PASSWORD);
        User user = AppSharedPreferences.shared().getUser();
        assertFalse(user.isGuest());
        assertEquals("王小明", user.getName());
        assertNotNull(user.getAccessToken());
        assertNotNull(user.getRefreshToken());
        assertEquals(AppMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
