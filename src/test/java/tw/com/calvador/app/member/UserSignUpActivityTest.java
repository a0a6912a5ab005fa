/*
 * Drives sign-up in two steps against the stub server. The first screen requests an OTP for the
 * mobile number, shows a countdown, accepts the code the stub issued, then finishes and starts the
 * form screen with that number as an extra. The form refuses a Latin name and a malformed referral
 * code, accepts an empty code, reports success and leads to sign-in. Signing in with the new
 * password through the rule closes the flow.
 */
package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.tap;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
public class UserSignUpActivityTest {

    private static final String MOBILE = "0922333444";

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Resets, taps register and waits for the resulting alert, returning its message; every
     * register attempt ends in a dialog, success included.
     */
    private static String register(UserSignUpFormActivity form) {
        ShadowAlertDialog.reset();
        tap(form.findViewById(R.id.suf_register));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theVerifiedMobileRegistersWithTheFormAndTheNewMemberSignsIn() {
        UserSignUpActivity otpStep = Robolectric.buildActivity(UserSignUpActivity.class).setup().get();
        type(otpStep, R.id.sgu_edit_account, MOBILE);
        tap(otpStep.findViewById(R.id.sgu_btn_otp_request));
        OtpWrapView otpView = otpStep.findViewById(R.id.sgu_otp_view);
        await(() -> otpView.getVisibility() == View.VISIBLE);
        // The pattern allows "04:" or "05:", so a five-minute countdown that has already ticked,
        // such as "04:59", still passes.
        assertTrue(((TextView) otpView.findViewById(R.id.otpv_cd_text)).getText().toString().matches("0[45]:\\d\\d"));

        // The stub records the last code it issued per number, so the right OTP is typed in.
        otpView.getOTPView().setText(stub.server.lastOtp(MOBILE));
        tap(otpView.findViewById(R.id.optv_btn_otp_send));
        await(otpStep::isFinishing);
        // getNextStartedActivity consumes the intent, so it is fetched once and reused to build
        // the form.
        Intent formIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MOBILE, formIntent.getStringExtra(UserSignUpFormActivity.KEY_MOBILE_NUMBER));

        UserSignUpFormActivity form = Robolectric.buildActivity(UserSignUpFormActivity.class, formIntent).setup().get();
        type(form, R.id.suf_name, "Tom");
        type(form, R.id.suf_password, "tom12345");
        type(form, R.id.suf_password_confirm, "tom12345");
        type(form, R.id.suf_birthday, "1995/05/05");
        type(form, R.id.suf_gender, "男");
        // "Tom" fails the name format check before any other field is judged.
        assertEquals(form.getString(R.string.usr_profile_wrong_name_format), register(form));
        type(form, R.id.suf_name, "陳大同");
        // "A-1" is refused as a referral code; clearing it afterwards shows an empty code is
        // allowed.
        type(form, R.id.suf_ref_code, "A-1");
        assertEquals(form.getString(R.string.usr_sign_up_err_ref_code), register(form));
        type(form, R.id.suf_ref_code, "");

        assertEquals("註冊成功，歡迎加入會員", register(form));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(UserSignInActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Signing in with the new credentials checks that the stub created the account.
        stub.signIn(MOBILE, "tom12345");
    }
}
