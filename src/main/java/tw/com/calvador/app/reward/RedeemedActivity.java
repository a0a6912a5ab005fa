/*
 * Shows the result of a reward redemption: a title chosen from the redeem type, the result message
 * and the remaining point balance. A close button finishes the screen. The type and result both
 * come from the launching intent in onCreate. onResume first runs a sign-in check and writes the
 * remaining balance into the stored user only when no sign-in flow has started.
 */
package tw.com.calvador.app.reward;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.model.entity.RedeemResult;
import tw.com.calvador.app.model.entity.RewardItemV2;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class RedeemedActivity extends SmileStatusActivity {
    static final String KEY_REDEEM_TYPE = "redeem_type";
    static final String KEY_REDEEM_RESULT = "redeem_result";
    /**
     * Parcelable result from the intent, null when the extra is absent. In that case both texts
     * are blank and the stored user is left untouched.
     */
    private RedeemResult redeemResult;
    private FirebaseAnalytics analytics;
    /**
     * Created lazily in onResume and cleared when a sign-in flow starts, so the next resume
     * obtains a fresh one.
     */
    private UserSignInCheckHelper signInCheckHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(this);
        // The Uni-President and other zones pick their titles; any other value, including the -1
        // default, uses the Starbucks title.
        int redeemTypeValue = getIntent().getIntExtra(KEY_REDEEM_TYPE, -1);
        redeemResult = getIntent().getParcelableExtra(KEY_REDEEM_RESULT);

        String titleText = "";
        if (redeemTypeValue == RewardItemV2.TYPE_UNI_PRESIDENT){
            titleText = getString(R.string.main_func_btn_uni_president);
        }
        else if (redeemTypeValue == RewardItemV2.TYPE_OTHERS){
            titleText = getString(R.string.main_func_btn_others);
        }
        else{
            titleText = getString(R.string.main_func_btn_starbucks);
        }
        // The screen name is the chosen title with a fixed suffix, set before super.onCreate.
        analytics.setCurrentScreen(this, titleText + "兌換", null);

        super.onCreate(savedInstanceState);

        int toolbarBtnSize = AppUtils.getActionBarButtonSize(getApplicationContext());
        int toolbarBtnPadding = AppUtils.getActionBarButtonPadding(getApplicationContext());
        int[] toolbarBtnPaddings = new int[]{
                toolbarBtnPadding, toolbarBtnPadding, toolbarBtnPadding, toolbarBtnPadding
        };

        ToolBarLayout toolBarLayout = (ToolBarLayout) getLayoutInflater()
                .inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(toolBarLayout.getToolbar());

        toolBarLayout.startToolBarSetup()
                .setTitle(titleText)
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setRightButtonIcon(ContextCompat.getDrawable(this, R.drawable.ic_act_close))
                .setRightButtonPadding(toolbarBtnPaddings)
                .setRightIconSize(toolbarBtnSize)
                .setOnRightButtonClickListener(new OnView1ClickListener() {
                    @Override
                    public void on1Click(View v) {
                        finish();
                    }
                })
                .setup(this);
        toolBarLayout.setContentView(R.layout.app_starbucks_redeemed_layout);
        setContentView(toolBarLayout);

        TextView resultView = findViewById(R.id.rded_result_msg);
        TextView totalPointView = findViewById(R.id.rded_op_total);
        if (redeemResult != null){
            resultView.setText(redeemResult.getResultMessage());
            // The remaining balance is formatted with two decimals.
            totalPointView.setText(AppUtils.formatNumber(
                    new BigDecimal(redeemResult.getLastPoint()), 2));
        }
        else{
            resultView.setText("");
            totalPointView.setText("");
        }
    }

    @Override
    protected void onAppStatusInited() {
        // Queries the helper only if onResume has already created it; the returned flag is not
        // used.
        if(signInCheckHelper != null) {
            signInCheckHelper.isUserSignInStarted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (signInCheckHelper == null){
            signInCheckHelper = UserSignInCheckHelper.obtain();
        }
        // doCheck runs only when no sign-in has started. If the check then starts one, the helper
        // is dropped and this resume skips the point update.
        if (signInCheckHelper.isUserSignInStarted() == false) {
            signInCheckHelper.doCheck(this);
        }
        if(signInCheckHelper.isUserSignInStarted() == true){
            signInCheckHelper = null;
            return;
        }
        if (redeemResult != null) {
            // Shared preferences are initialised with the application context if they are not yet
            // set up, so that the user can be read.
            AppSharedPreferences pref = AppSharedPreferences.shared();
            if (pref == null) {
                AppSharedPreferences.init(getApplicationContext());
                pref = AppSharedPreferences.shared();
            }
            User user = pref.getUser();
            if (user != null) {
                // Overwrites the stored total with lastPoint as a string. This repeats on every
                // resume that passes the sign-in check, always with the same value from the
                // intent.
                user.setTotalPoints(String.valueOf(redeemResult.getLastPoint()));
                pref.saveUser(user);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
