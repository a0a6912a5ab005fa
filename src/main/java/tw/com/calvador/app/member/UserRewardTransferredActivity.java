/*
 * Shows that the rewards were transferred, naming the recipient passed in KEY_TRANSFER_NAME with
 * AppUtils.addMaskToString applied, and closes from a close button on the right of the toolbar.
 * The sign-in check on resume follows the same pattern as the two earlier transfer screens.
 */
package tw.com.calvador.app.member;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class UserRewardTransferredActivity extends SmileStatusActivity {
    /**
     * Extra key for the recipient name; UserRewardTransferToActivity sets it when it opens this
     * screen.
     */
    static final String KEY_TRANSFER_NAME = "transfer_name";
    /**
     * Screen name reported to Firebase Analytics.
     */
    private static final String SCREEN_NAME = "兌換券已轉贈";
    private FirebaseAnalytics analytics;
    private UserSignInCheckHelper signInCheckHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this,SCREEN_NAME,null);

        super.onCreate(savedInstanceState);

        final int buttonsizeInt = AppUtils.getActionBarButtonSize(getApplicationContext());
        final int buttonPaddingInt = AppUtils.getActionBarButtonPadding(getApplicationContext());
        final int[] buttonPadding = {buttonPaddingInt,buttonPaddingInt,buttonPaddingInt,buttonPaddingInt};

        final ToolBarLayout toolBarLayout = (ToolBarLayout)getLayoutInflater()
                .inflate(R.layout.common_toolbar_layout,null);

        // Unlike the two earlier screens, no home-as-back icon is set here; the toolbar's right
        // button is the way out.
        setSupportActionBar(toolBarLayout.getToolbar());

        // 設置標題置中，標題背景色=colorPrimary
        // 設置右方按鈕(關閉)
        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.usr_reward_transfer_to_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setRightButtonIcon(
                        ContextCompat.getDrawable(this,R.drawable.ic_act_close))
                .setRightButtonPadding(buttonPadding)
                .setRightIconSize(buttonsizeInt)
                .setOnRightButtonClickListener(new OnView1ClickListener() {
                    @Override
                    public void on1Click(View v) {
                        // Closes only this screen.
                        finish();
                    }
                })
                .setup(this);

        toolBarLayout.setContentView(R.layout.app_usr_reward_transferred_layout);
        setContentView(toolBarLayout);

        // The recipient name is passed through AppUtils.addMaskToString before it is formatted
        // into the description string.
        final TextView descTextView = findViewById(R.id.usr_rew_transferred_desc);
        final String transferName = getIntent().getStringExtra(KEY_TRANSFER_NAME);
        descTextView.setText(
                getString(R.string.usr_reward_transferred_desc,
                        AppUtils.addMaskToString(transferName)));
    }

    @Override
    protected void onAppStatusInited() {
        if (signInCheckHelper != null) {
            signInCheckHelper.isUserSignInStarted();
        }
    }

    /**
     * doCheck runs only while sign-in has not started; once it has, the helper is dropped so the
     * next resume obtains a new one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (signInCheckHelper == null) {
            signInCheckHelper = UserSignInCheckHelper.obtain();
        }

        if (!signInCheckHelper.isUserSignInStarted()) {
            signInCheckHelper.doCheck(this);
        }

        if (signInCheckHelper.isUserSignInStarted()) {
            signInCheckHelper = null;
        }
    }

    /**
     * The shared selection is not touched here; UserRewardTransferToActivity clears it in its own
     * onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
