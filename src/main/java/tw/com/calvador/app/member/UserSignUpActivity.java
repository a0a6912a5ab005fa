/*
 * Runs the first part of sign-up: getting and checking a one-time code for a mobile number. The
 * request button checks the number and calls requestOTP4SignUp. A non-null response reveals
 * owView, prepares its countdown, clears any entered code and starts counting. The send listener
 * needs an entered code and a valid number, then calls verifyOTP. Only a successful response
 * forwards the number to UserSignUpFormActivity. onStop and onStart stop and resume the countdown.
 * When it runs out, owView is hidden until a new code is requested.
 */
package tw.com.calvador.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.common.RxSmileApiHandler;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.view.OtpWrapView;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * 註冊第一步: 以手機號碼取得簡訊驗證碼, 驗證後將手機號碼交給 UserSignUpFormActivity 填寫會員資料。
 */
public class UserSignUpActivity extends BaseActivity implements OtpWrapView.CountDownFinishedListener {
    /**
     * Assigned once in onCreate. The click handlers, the lifecycle methods and both API callbacks
     * all use it.
     */
    private OtpWrapView owView;
    private Progressor progressor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_usr_sign_up_layout);
        progressor = Progressor.obtainForApi(this);

        owView = findViewById(R.id.sgu_otp_view);
        // Registering this activity is what lets onCountDownFinished run when the countdown ends.
        owView.setCountDownFinishedListener(this);
        owView.setSendOTPListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View view) {
                // The number is read from the field again at send time, so the number that is
                // verified is whatever the field holds now, not the one the code was requested
                // for.
                String mobileNum = getMobileNum();
                String otp = owView.getEnteredOTP();
                // The empty-code check comes first. With no code entered, the prompt dialog shows
                // even if the number is also invalid, and no request is sent.
                if (TextUtils.isEmpty(otp)) {
                    AlertDialogUtils.showErrorDialog(UserSignUpActivity.this, getString(R.string.usr_input_otp_code_title));
                } else if (checkMobileNum(mobileNum)) {
                    doVerifyOTP(mobileNum, otp);
                }
            }
        });
        findViewById(R.id.sgu_btn_otp_request).setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                String mobileNum = getMobileNum();
                if (checkMobileNum(mobileNum)) {
                    doRequestOTP(mobileNum);
                }
            }
        });
        findViewById(R.id.back_to_sign_in).setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                startActivity(new Intent(getApplicationContext(), UserSignInActivity.class));
                // Finishes so the sign-in screen replaces this one instead of sitting on top of
                // it.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (progressor != null) { progressor.destory(); }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopCountDown in onStop, so the countdown runs only while the screen is
        // started.
        owView.resumeCountDown();
    }

    @Override
    protected void onStop() {
        // The countdown is stopped before super.onStop.
        owView.stopCountDown();
        super.onStop();
    }

    @Override
    public void onCountDownFinished() {
        // 驗證碼逾時, 需重新取得
        owView.setVisibility(View.GONE);
    }

    private String getMobileNum() {
        EditText account = findViewById(R.id.sgu_edit_account);
        // Returns the raw field text without trimming.
        return account.getEditableText().toString();
    }

    /**
     * Returns true only when checkAccount gives null or "". Otherwise it shows that message and
     * returns false.
     */
    private boolean checkMobileNum(String mobileNum) {
        String err = UserHelper.checkAccount(getApplicationContext(), mobileNum);
        if (!TextUtils.isEmpty(err)) {
            AlertDialogUtils.showErrorDialog(this, err);
            return false;
        }
        return true;
    }

    private void doRequestOTP(String mobileNum) {
        progressor.showProgressBar();
        SmileApiManager.shared().requestOTP4SignUp(mobileNum, new RxSmileApiHandler(this) {
            @Override
            protected void onResult(SmileApiData smileApiData) {
                progressor.apiFinish();
                // The response is first passed to RxSmileApiHandler's own handling, and then this
                // screen's steps run.
                super.onResult(smileApiData);
                // Any non-null response reveals the code view; isSuccessful is not checked here,
                // unlike in doVerifyOTP.
                if (smileApiData != null) {
                    owView.setVisibility(View.VISIBLE);
                    // Order matters: set the countdown, clear a stale code from an earlier
                    // request, then start. The value 5 is passed to OtpWrapView as given.
                    owView.preparedCountDown(5);
                    owView.clearOTP();
                    owView.startCountDown();
                }
            }

            @Override
            public void onError(Throwable e) {
                progressor.apiFinish();
                ErrorUtils.handleGeneralApiError(UserSignUpActivity.this, e, null);
            }
        });
    }

    /**
     * mobileNum is final so the anonymous callback can capture it and pass it on.
     */
    private void doVerifyOTP(final String mobileNum, String otp) {
        progressor.showProgressBar();
        SmileApiManager.shared().verifyOTP(mobileNum, otp, new RxSmileApiHandler(this) {
            @Override
            protected void onResult(SmileApiData smileApiData) {
                progressor.apiFinish();
                super.onResult(smileApiData);
                // Both a non-null response and isSuccessful are required. Otherwise the user stays
                // here and can correct the code.
                if (smileApiData != null && smileApiData.isSuccessful()) {
                    Intent intent = new Intent(getApplicationContext(), UserSignUpFormActivity.class);
                    // The number is the only data handed to the form screen, under
                    // UserSignUpFormActivity.KEY_MOBILE_NUMBER.
                    intent.putExtra(UserSignUpFormActivity.KEY_MOBILE_NUMBER, mobileNum);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                progressor.apiFinish();
                ErrorUtils.handleGeneralApiError(UserSignUpActivity.this, e, null);
            }
        });
    }
}
