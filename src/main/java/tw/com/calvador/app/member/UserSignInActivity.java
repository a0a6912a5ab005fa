/*
 * Signs a member in with a mobile number and password. The sign-in button reads both fields and
 * passes them to checkSignIn, which checks them locally and calls doSignIn only when no error text
 * comes back. doSignIn shows the progress bar and calls userLogIn. On success it stores the
 * member, clears the push-token registered flag, opens the home page and finishes. A tips text is
 * fetched by id and shown as HTML. The forget-password and sign-up links use GoToHandler to swap
 * this screen for another one.
 */
package tw.com.calvador.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.model.api.ApiSmileDataObserver;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.AppDescription;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.User;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * 會員登入: 手機號碼與密碼登入, 成功後存下會員資料 (含 token) 並回到首頁。
 */
public class UserSignInActivity extends BaseActivity {
    /**
     * Created in onCreate and released in onDestroy. Both doSignIn callbacks use it, and every
     * showProgressBar is matched by an apiFinish.
     */
    private Progressor progressor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_usr_sign_in_layout);
        // Must be assigned before any click can reach doSignIn, because doSignIn calls
        // showProgressBar without a null check.
        progressor = Progressor.obtainForApi(this);

        findViewById(R.id.usr_si_btn_sign_in).setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                // The fields are looked up and read at click time, so the text current at that
                // moment is checked. Neither value is trimmed.
                EditText account = findViewById(R.id.usr_si_account);
                EditText password = findViewById(R.id.usr_si_password);
                checkSignIn(account.getEditableText().toString(), password.getEditableText().toString());
            }
        });
        findViewById(R.id.usr_si_forget_pwd).setOnClickListener(new GoToHandler(ForgetPasswordActivity.class));
        findViewById(R.id.usr_si_sign_up).setOnClickListener(new GoToHandler(UserSignUpActivity.class));

        // This request does not depend on sign-in. On error the tips view is set to GONE so it
        // takes no space in the layout.
        SmileApiManager.shared().getTipsById(AppDescription.ID_USER_SIGN_IN, new SimpleRxObserver<String, String>() {
            @Override
            public void onError(Throwable e) {
                findViewById(R.id.usr_si_tips).setVisibility(View.GONE);
            }

            @Override
            protected void onResult(String data) {
                // The result is rendered as HTML through AppUtils, which also controls how links
                // in the text look.
                AppUtils.setHtmlTextWithoutUnderlineURL((TextView) findViewById(R.id.usr_si_tips), data);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check keeps onDestroy from throwing if progressor was never assigned.
        if (progressor != null) { progressor.destory(); }
        super.onDestroy();
    }

    /**
     * The account is checked first, and the password only when the account check passed, so at
     * most one error dialog shows. Example: an empty number with a bad password shows only the
     * account error.
     */
    private void checkSignIn(String mobileNum, String password) {
        String err = UserHelper.checkAccount(getApplicationContext(), mobileNum);
        // TextUtils.isEmpty counts both null and "" as empty, so either return value means "no
        // error".
        if (TextUtils.isEmpty(err)) {
            err = AppUtils.isPasswordFormatError(getApplicationContext(), password);
        }
        if (!TextUtils.isEmpty(err)) {
            AlertDialogUtils.showErrorDialog(this, err);
            return;
        }
        doSignIn(mobileNum, password);
    }

    private void doSignIn(String mobileNum, String password) {
        // The bar is shown before the request starts. Both onResult and onError call apiFinish, so
        // it ends on success and on failure.
        progressor.showProgressBar();
        SmileApiManager.shared().userLogIn(mobileNum, password, new ApiSmileDataObserver<SmileApiData<User>, User>() {
            @Override
            protected void onResult(User user) {
                progressor.apiFinish();
                // The member (including its token) is saved before the home page starts, so it is
                // already stored when that screen opens.
                AppSharedPreferences.shared().saveUser(user);
                // 推播 token 需以新的會員重新綁定
                AppSharedPreferences.shared().setFCMPushTokenRegistered(false);
                Intent intent = AppUtils.goToHomePage(UserSignInActivity.this);
                // With CLEAR_TOP plus SINGLE_TOP, if a home page is already in the task, the
                // activities above it are removed and that instance is reused instead of a new one
                // being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Finishing here means Back from the home page does not return to the sign-in
                // form.
                finish();
            }

            @Override
            public void onError(Throwable e) {
                progressor.apiFinish();
                // Errors go to the shared handler with null as the third argument. No local state
                // changes, so the user can try again.
                ErrorUtils.handleGeneralApiError(UserSignInActivity.this, e, null);
            }
        });
    }

    /**
     * 首頁在未登入時會再開啟登入頁, 所以返回鍵直接離開 App。
     */
    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and every activity below it in the task that has the
        // same affinity.
        finishAffinity();
    }

    /**
     * Starts the target screen and finishes this one, so moving between sign-in, sign-up and
     * forget-password replaces screens instead of stacking them.
     */
    private class GoToHandler extends OnView1ClickListener {
        private final Class<?> target;

        GoToHandler(Class<?> target) {
            this.target = target;
        }

        @Override
        public void on1Click(View v) {
            startActivity(new Intent(getApplicationContext(), target));
            finish();
        }
    }
}
