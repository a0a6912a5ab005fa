/*
 * Performs the last step of a password reset. It takes a new password and its confirmation, checks
 * the format and the match locally, then calls setupPassword with the mobile number that
 * ForgetPasswordActivity placed under KEY_MOBILE_NUMBER. A response that asks for a success
 * message gets a dialog whose continue button returns to sign-in, and errors go to the general API
 * error handler. Every progressor call is null-guarded, and each showProgressBar is paired with an
 * apiFinish.
 */
package tw.com.calvador.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class PasswordSetupActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key for the account's mobile number; the starting screen must put it before
	 * launching this one.
	 */
	public static final String KEY_MOBILE_NUMBER = "mobile_num";
	private Progressor progressor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_usr_pwd_setup_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		findViewById(R.id.pwdst_btn_send).setOnClickListener(this);
		findViewById(R.id.back_to_sign_in).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if(progressor != null){ progressor.destory(); }

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if(progressor != null){ progressor.dismissProgressBar(); }
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.pwdst_btn_send:
				EditText eNewPwd = findViewById(R.id.pwdst_new_pwd);
				EditText eConfirmPwd = findViewById(R.id.pwdst_confirm_pwd);
				checkPassword(eNewPwd.getEditableText().toString(),
						eConfirmPwd.getEditableText().toString());
				break;
			case R.id.back_to_sign_in:
				goToSignIn();
				break;
		}
	}

	private void goToSignIn(){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setClass(getApplicationContext(), UserSignInActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Progress is shown first, so each early return calls apiFinish to close it again. When both
	 * checks pass, it stays up until setupPassword delivers a result or an error.
	 */
	private void checkPassword(String npassword, String cpassword){
		if(progressor != null){ progressor.showProgressBar(); }

		String err = AppUtils.isPasswordFormatError(getApplicationContext(), npassword);
		if(!TextUtils.isEmpty(err)) {
			if(progressor != null){ progressor.apiFinish(); }
			AlertDialogUtils.showErrorDialog(this, err).show();
			return;
		}

		if(!TextUtils.equals(npassword, cpassword)){
			if(progressor != null){ progressor.apiFinish(); }
			AlertDialogUtils.showErrorDialog(this, getString(R.string.usr_pwd_message_not_match)).show();
			return;
		}

		doPasswordSetup(npassword);
	}

	private void doPasswordSetup(String pwd){
		Intent i = getIntent();
		// The mobile number comes from the launching intent and is null if the extra was not put.
		String mobileNum = i.getStringExtra(KEY_MOBILE_NUMBER);
		SmileApiManager.shared().setupPassword(mobileNum, pwd,
				new SimpleRxObserver2<SmileApiData>() {
					@Override
					protected void onResult(SmileApiData smileApiData) {
						if(progressor != null){ progressor.apiFinish(); }

						// The dialog appears only when needToShowSuccessMessage is true; otherwise
						// nothing more happens here and the user stays on this screen.
						if (smileApiData != null && smileApiData.needToShowSuccessMessage()) {
							AlertDialogUtils.showDialog(PasswordSetupActivity.this,
									getString(R.string.dialog_title_sys),
									smileApiData.getRetrunDesc(),
									getString(R.string.dialog_btn_continue),
									AlertDialogUtils.createListenerWithCancel(new OnView1ClickListener() {
										@Override
										public void on1Click(View v) { goToSignIn(); }
									}),
									null, false);
						}
					}

					@Override
					public void onError(Throwable e) {
						if(progressor != null){ progressor.apiFinish(); }

						ErrorUtils.handleGeneralApiError(PasswordSetupActivity.this, e, null);
					}
				});
	}

	/**
	 * The back key is ignored; the user leaves through back_to_sign_in or after a successful
	 * setup.
	 */
	@Override
	public void onBackPressed() {
	}
}
