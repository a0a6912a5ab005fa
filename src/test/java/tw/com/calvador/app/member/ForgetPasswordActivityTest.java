/*
 * Walks the forgotten-password flow end to end against the stub server. ForgetPasswordActivity
 * needs both account and birthday before it requests a one-time code. It then checks the code
 * entered in OtpWrapView and hands over to PasswordSetupActivity, which rejects unequal entries
 * and saves the new password. Afterwards sign-in fails with the old password and works with the
 * new one. The test also checks that the code view's countdown keeps going after detaching and
 * reattaching with resumeCountDown, and stops when the view is removed.
 */
package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.tap;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.R;
import tw.com.calvador.app.view.OtpWrapView;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void accountBirthdayAndOtpLeadToANewPasswordThatReplacesTheOldOne() {
        ForgetPasswordActivity step1 = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) step1.findViewById(R.id.fgt_edit_account)).setText(SmileServerRule.MEMBER);
        tap(step1.findViewById(R.id.fgt_btn_otp_request));
        // Without a birthday, the request stops at a dialog holding the birthday hint.
        assertEquals(step1.getString(R.string.usr_sign_in_hint_bd), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((EditText) step1.findViewById(R.id.fgt_edit_bd)).setText("1990/03/07");
        tap(step1.findViewById(R.id.fgt_btn_otp_request));
        OtpWrapView otpView = step1.findViewById(R.id.fgt_otp_view);
        TextView countDown = otpView.findViewById(R.id.otpv_cd_text);
        // Waits until the stub has issued a code for the account and the countdown shows a 04:
        // minute.
        await(() -> stub.server.lastOtp(SmileServerRule.MEMBER) != null && countDown.getText().toString().startsWith("04:"));
        assertTrue(otpView.getOTPView().isShown());
        // taken out and put back, the code view still counts down
        ViewGroup form = (ViewGroup) otpView.getParent();
        // The index is kept so the view returns to its own place in the form.
        int at = form.indexOfChild(otpView);
        form.removeView(otpView);
        form.addView(otpView, at);
        otpView.resumeCountDown();
        String shown = countDown.getText().toString();
        // A changed reading proves the countdown ticks again after resumeCountDown on the
        // reattached view.
        await(() -> !countDown.getText().toString().equals(shown));
        // The code the stub last issued is typed in, so verification succeeds.
        otpView.getOTPView().setText(stub.server.lastOtp(SmileServerRule.MEMBER));
        tap(otpView.findViewById(R.id.optv_btn_otp_send));
        // A correct code finishes the first step and starts PasswordSetupActivity.
        await(step1::isFinishing);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PasswordSetupActivity step2 = Robolectric.buildActivity(PasswordSetupActivity.class, next).setup().get();
        ((EditText) step2.findViewById(R.id.pwdst_new_pwd)).setText("newpass88");
        ((EditText) step2.findViewById(R.id.pwdst_confirm_pwd)).setText("newpass89");
        tap(step2.findViewById(R.id.pwdst_btn_send));
        // The mismatch dialog is read at once, with no wait.
        assertEquals(step2.getString(R.string.usr_pwd_message_not_match), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) step2.findViewById(R.id.pwdst_confirm_pwd)).setText("newpass88");
        // Clearing the last dialog makes the wait below stop only at the new result.
        ShadowAlertDialog.reset();
        tap(step2.findViewById(R.id.pwdst_btn_send));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(step2.isFinishing());

        UserSignInActivity signIn = Robolectric.buildActivity(UserSignInActivity.class).setup().get();
        // The stub rejects the old password with its own message.
        assertEquals("帳號或密碼錯誤", UserSignInActivityTest.trySignIn(signIn, SmileServerRule.MEMBER, SmileServerRule.PASSWORD));
        stub.signIn(SmileServerRule.MEMBER, "newpass88");

        // a countdown still running stops with its view
        boolean[] finished = {false};
        otpView.setCountDownFinishedListener(() -> finished[0] = true);
        otpView.resumeCountDown();
        form.removeView(otpView);
        // Six minutes of main-thread time pass, and the listener staying unset shows that the
        // removed view stopped its countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertFalse(finished[0]);
    }
}
