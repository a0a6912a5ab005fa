/*
 * Lets a signed-in member change their password. The toolbar screen takes the old, new and confirm
 * passwords, validates them locally, and sends the old and new values to modifyPassword. On each
 * resume it runs the sign-in check. A successful change shows the server's description in a dialog
 * whose button closes the screen. The screen name is reported to Firebase Analytics before the
 * base onCreate runs.
 */
package tw.com.calvador.app.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class PasswordModifyActivity extends SmileStatusActivity {
	/**
	 * Screen name reported to analytics for this page.
	 */
	private static final String SCREEN_NAME = "會員中心/修改密碼";
	private FirebaseAnalytics analytics;
	private UserSignInCheckHelper signInCheckHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		analytics = FirebaseAnalytics.getInstance(this);
		analytics.setCurrentScreen(this, SCREEN_NAME, null);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The same padding is used on all four sides of the home icon.
		int btnSize = AppUtils.getActionBarButtonSize(getApplicationContext());
		int btnPadding = AppUtils.getActionBarButtonPadding(getApplicationContext());
		int[] pads = {btnPadding, btnPadding, btnPadding, btnPadding};

		ToolBarLayout toolBarLayout = (ToolBarLayout) getLayoutInflater()
				.inflate(R.layout.common_toolbar_layout, null);
		setSupportActionBar(toolBarLayout.getToolbar());
		toolBarLayout.startToolBarSetup().setTitle(getString(R.string.usr_pwd_modify_title))
				.setTitleGravity(Gravity.CENTER)
				.setToolBarBackgroundResource(R.color.colorPrimary)
				.setHomeIconRes(R.drawable.ic_act_back)
				.setEnableHomeAsBack(true)
				.setHomeIconSize(btnSize)
				.setHomeIconPadding(pads)
				.setup(this);
		// The page content is placed inside the toolbar layout, which then becomes the activity's
		// whole content view.
		toolBarLayout.setContentView(R.layout.app_password_modify_layout);
		setContentView(toolBarLayout);

		findViewById(R.id.pwd_md_send).setOnClickListener(singleClickHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The helper is kept across resumes until the sign-in check has started.
		if(signInCheckHelper == null) {
			signInCheckHelper = UserSignInCheckHelper.obtain();
		}

		if(signInCheckHelper.isUserSignInStarted() == false) {
			signInCheckHelper.doCheck(this);
		}

		// Once started, the helper is dropped, so the next onResume obtains a fresh one and checks
		// again.
		if(signInCheckHelper.isUserSignInStarted()) {
			signInCheckHelper = null;
		}
	}

	@Override
	protected void onDestroy() {
		findViewById(R.id.pwd_md_send).setOnClickListener(null);
		super.onDestroy();
	}

	/**
	 * Checks run in order: old password format, new password format, then new equals confirm. The
	 * first failure shows an error dialog and stops. The confirm field is not format-checked on
	 * its own, because it must equal an already valid new password.
	 */
	private View.OnClickListener singleClickHandler = new OnView1ClickListener() {
		@Override
		public void on1Click(View v) {
			AppCompatEditText old = findViewById(R.id.pwd_md_old);
			if(!vaildatePassword(old)) { return; }

			AppCompatEditText newPwd = findViewById(R.id.pwd_md_new);
			String oldStr = old.getText().toString();
			String npStr = newPwd.getText().toString();
			if(!vaildatePassword(newPwd)) { return; }

			AppCompatEditText confirmPwd = findViewById(R.id.pwd_md_confirm);
			String cpStr = confirmPwd.getText().toString();
			if(!TextUtils.equals(npStr, cpStr)) {
				AlertDialogUtils.showErrorDialog(PasswordModifyActivity.this,
						getString(R.string.usr_pwd_message_not_match)).show();
				return;
			}

			doPasswordModify(oldStr, npStr);
		}
	};

	private boolean vaildatePassword(AppCompatEditText ed) {
		String val = ed.getText().toString();
		String errMsg = AppUtils.isPasswordFormatError(getApplicationContext(), val);

		if(TextUtils.isEmpty(errMsg)) { return true; }
		// AppUtils returns a generic empty-password message. This replaces it with field-specific
		// text for the new and old fields, and any other field keeps the generic text.
		if(TextUtils.equals(errMsg, getString(R.string.usr_sign_in_err_empty_pwd))) {
			switch(ed.getId()) {
				case R.id.pwd_md_new:
					errMsg = getString(R.string.usr_sign_in_err_empty_newpwd);
					break;
				case R.id.pwd_md_old:
					errMsg = getString(R.string.usr_sign_in_err_empty_oldpwd);
					break;
			}
		}

		AlertDialogUtils.showErrorDialog(PasswordModifyActivity.this, errMsg).show();
		return false;
	}

	private void doPasswordModify(String oldPwd, String newPwd) {
		SmileApiManager.shared().modifyPassword(oldPwd, newPwd,
				new SimpleRxObserver<SmileApiData, SmileApiData>() {
			@Override
			public void onError(Throwable e) {
				// Errors go through the handler that checks whether the user must sign in again.
				ErrorUtils.handleApiErrorFromReLoginCheck(PasswordModifyActivity.this, e);
			}

			@Override
			protected void onResult(SmileApiData smileApiData) {
				// A successful response shows the server description, and its OK button finishes
				// the screen. A failed response shows that description as an error. Null data
				// shows a fixed generic message.
				if(smileApiData != null) {
					if(smileApiData.isSuccessful()) {
						AlertDialogUtils.showDialog(PasswordModifyActivity.this,
								getString(R.string.dialog_title_general),
								smileApiData.getRetrunDesc(),
								getString(R.string.dialog_btn_ok),
								AlertDialogUtils.createListenerWithCancel(new View.OnClickListener() {
									@Override
									public void onClick(View v) { finish(); }
								}), null, false).show();
					} else {
						AlertDialogUtils.showErrorDialog(PasswordModifyActivity.this,
								smileApiData.getRetrunDesc()).show();
					}
				} else {
					AlertDialogUtils.showErrorDialog(PasswordModifyActivity.this, "Unknown Error.").show();
				}
			}
		});
	}
}
