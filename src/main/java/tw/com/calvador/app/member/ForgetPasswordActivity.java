/*
 * Runs the forgot-password flow in two steps. First the user enters an account number and a
 * birthday picked from a date dialog and requests a one-time code; then the user enters that code,
 * and a verified code opens PasswordSetupActivity with the mobile number. didOTPRequest records
 * whether a code request succeeded. Through notifyDidOTPRquestChanged it gates the send button and
 * the code input, and it is cleared when the OtpWrapView countdown ends. The countdown is stopped
 * in onStop and resumed in onStart, and the progressor is shown around each API call and released
 * in onDestroy.
 */
package tw.com.calvador.app.member;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.mukesh.OtpView;

import java.util.Calendar;
import java.util.Locale;

import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.common.RxSmileApiHandler;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.view.OtpWrapView;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class ForgetPasswordActivity extends BaseActivity
		implements View.OnClickListener, OtpWrapView.CountDownFinishedListener {
	/**
	 * Set in onCreate; the lifecycle and API callbacks use it to drive the countdown and the
	 * entered code.
	 */
	private OtpWrapView owView;
	private Progressor progressor;
	/**
	 * False until a code request returns data, and false again once the countdown finishes.
	 */
	private boolean didOTPRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_usr_forget_pwd_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		findViewById(R.id.fgt_btn_otp_request).setOnClickListener(this);
		findViewById(R.id.back_to_sign_in).setOnClickListener(this);
		findViewById(R.id.fgt_edit_bd).setOnClickListener(this);
		owView = findViewById(R.id.fgt_otp_view);
		owView.setSendOTPListener(new OnView1ClickListener() {
			@Override
			public void on1Click(View view) {
				checkOTPSend();
			}
		});
		owView.setCountDownFinishedListener(this);
		// Starts with the send button and code input disabled, because no code has been requested
		// yet.
		notifyDidOTPRquestChanged(didOTPRequest);
		progressor = Progressor.obtainForApi(this);
	}

	@Override
	protected void onDestroy() {
		if(progressor != null){ progressor.destory(); }

		// Detaches every listener set in onCreate before the activity is torn down.
		findViewById(R.id.fgt_btn_otp_request).setOnClickListener(null);
		findViewById(R.id.back_to_sign_in).setOnClickListener(null);
		findViewById(R.id.fgt_edit_bd).setOnClickListener(null);

		OtpWrapView ow = findViewById(R.id.fgt_otp_view);
		ow.setSendOTPListener(null);
		ow.setCountDownFinishedListener(null);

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

		if(owView != null){ owView.resumeCountDown(); }
	}

	@Override
	protected void onStop() {
		if(owView != null){ owView.stopCountDown(); }
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Both fields are read at click time; checkOTPRequest does the validation.
			case R.id.fgt_btn_otp_request:
				EditText eAccount = findViewById(R.id.fgt_edit_account);
				EditText eBdate = findViewById(R.id.fgt_edit_bd);
				checkOTPRequest(eAccount.getEditableText().toString(),
						eBdate.getEditableText().toString());
				break;
			case R.id.back_to_sign_in:
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Returns to the sign-in screen and removes this one from the back stack.
				i.setClass(v.getContext().getApplicationContext(), UserSignInActivity.class);
				startActivity(i);
				finish();
				break;
			case R.id.fgt_edit_bd:
				// The picker opens on today's date.
				Calendar c = Calendar.getInstance(Locale.getDefault());
				c.setTimeInMillis(System.currentTimeMillis());
				DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						Calendar c = Calendar.getInstance(Locale.getDefault());
						// DatePicker passes a zero-based month, which Calendar.set also expects.
						// AppUtils.dateToString formats the result into the birthday field.
						c.set(year, month, dayOfMonth);
						String date = AppUtils.dateToString(c.getTimeInMillis());
						EditText e = findViewById(R.id.fgt_edit_bd);
						e.setText(date);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
		}
	}

	@Override
	public void onCountDownFinished() {
		// Acts only while a request is pending, so a countdown end with no pending request changes
		// nothing.
		if(didOTPRequest) {
			didOTPRequest = false;
			notifyDidOTPRquestChanged(false);
		}
	}

	/**
	 * Passing true enables the send button and the code input, and passing false disables both.
	 * Each view is null-checked because it may not be found.
	 */
	private void notifyDidOTPRquestChanged(boolean didRequest){
		View oSend = findViewById(R.id.optv_btn_otp_send);
		OtpView ov = owView != null ? owView.getOTPView() : null;

		if(didRequest){
			if(oSend != null){
				oSend.setEnabled(true);
				oSend.setClickable(true);
			}

			if(ov != null){
				ov.setEnabled(true);
			}
		}else{
			if(oSend != null){
				oSend.setClickable(false);
				oSend.setEnabled(false);
			}

			if(ov != null){
				ov.setEnabled(false);
			}
		}
	}

	/**
	 * Checks the account first and then the birthday, showing the first error in a dialog and
	 * stopping there. The API is called only when both checks pass.
	 */
	private void checkOTPRequest(String mobileNum, String birthday){
		String err = UserHelper.checkAccount(getApplicationContext(), mobileNum);
		if(!TextUtils.isEmpty(err)) {
			AlertDialogUtils.showDialog(this, getString(R.string.dialog_title_general),
					err, getString(R.string.dialog_btn_ok),
					AlertDialogUtils.createListenerWithCancel(null), null, false);
			return;
		}

		if(TextUtils.isEmpty(birthday)){
			AlertDialogUtils.showDialog(this, getString(R.string.dialog_title_general),
					getString(R.string.usr_sign_in_hint_bd), getString(R.string.dialog_btn_ok),
					AlertDialogUtils.createListenerWithCancel(null), null, false);
			return;
		}

		doRequestOTP(mobileNum, birthday);
	}

	private void doRequestOTP(String mobileNum, String birthday){
		if(progressor != null){ progressor.showProgressBar(); }

		SmileApiManager.shared().requestOTP4Password(mobileNum, birthday, new RxSmileApiHandler(this) {
			@Override
			protected void onResult(SmileApiData smileApiData) {
				if(progressor != null){ progressor.apiFinish(); }

				// The base handler shows any message to the user; this override only reacts to
				// non-null data.
				super.onResult(smileApiData);
				if(smileApiData != null){ // 不用管 RxSmileApiHandler 會顯示什麼訊息給使用者.
					//開始倒數, 並開放輸入及送出驗證碼...
					owView.preparedCountDown(5);
					owView.clearOTP();
					owView.startCountDown();
					didOTPRequest = true;
					notifyDidOTPRquestChanged(didOTPRequest);
				}
			}

			@Override
			public void onError(Throwable e) {
				if(progressor != null){ progressor.apiFinish(); }

				ErrorUtils.handleGeneralApiError(ForgetPasswordActivity.this, e, null);
				// On failure the countdown is stopped and didOTPRequest keeps its current value.
				owView.stopCountDown();
			}
		});
	}

	/**
	 * Called from OtpWrapView's send listener. It re-reads and re-validates the account field,
	 * because the user may have edited it after requesting the code.
	 */
	private void checkOTPSend(){
		EditText mEditText = findViewById(R.id.fgt_edit_account);
		String mobileNum = mEditText.getEditableText().toString();
		String err = UserHelper.checkAccount(getApplicationContext(), mobileNum);
		if(!TextUtils.isEmpty(err)) {
			AlertDialogUtils.showDialog(this, getString(R.string.dialog_title_general),
					err, getString(R.string.dialog_btn_ok),
					AlertDialogUtils.createListenerWithCancel(null), null, false);
			return;
		}

		OtpWrapView oView = findViewById(R.id.fgt_otp_view);
		String otp = oView.getEnteredOTP();
		if(TextUtils.isEmpty(otp)) {
			AlertDialogUtils.showDialog(this, getString(R.string.dialog_title_general),
					getString(R.string.usr_input_otp_code_title),
					getString(R.string.dialog_btn_ok),
					AlertDialogUtils.createListenerWithCancel(null), null, false);
			return;
		}

		doSendingOTP(mobileNum, otp);
	}

	private void doSendingOTP(final String mobileNum, String otp){
		if(progressor != null){ progressor.showProgressBar(); }

		SmileApiManager.shared().verifyOTP(mobileNum, otp, new RxSmileApiHandler(this) {
			@Override
			protected void onResult(SmileApiData smileApiData) {
				if(progressor != null){ progressor.apiFinish(); }

				super.onResult(smileApiData);

				// Only a successful response moves on. The mobile number goes under
				// KEY_MOBILE_NUMBER, which PasswordSetupActivity reads to know which account to
				// set.
				if(smileApiData != null && smileApiData.isSuccessful()){ // 成功了, 轉到設定密碼頁.
					Intent i = new Intent(Intent.ACTION_EDIT);
					i.setClass(getApplicationContext(), PasswordSetupActivity.class);
					i.putExtra(PasswordSetupActivity.KEY_MOBILE_NUMBER, mobileNum);
					startActivity(i);
					finish();
				}
			}

			@Override
			public void onError(Throwable e) {
				if(progressor != null){ progressor.apiFinish(); }

				ErrorUtils.handleGeneralApiError(ForgetPasswordActivity.this, e, null);
			}
		});
	}

	/**
	 * The empty body without a super call makes the back key do nothing. The user leaves through
	 * back_to_sign_in or through a successful verification.
	 */
	@Override
	public void onBackPressed() {
	}
}
