/*
 * Shows the message returned by a successful reward transfer and offers a close button in the
 * toolbar. The message arrives as the KEY_MESSAGE extra and is placed in a single text view.
 * Tapping close sets RESULT_OK and finishes, and RewardTransferActivity then passes that code back
 * and finishes as well. This toolbar has no back-as-home icon, only the right-hand close button.
 */
package tw.com.calvador.app.reward;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * 轉贈好禮已轉
 */
public class RewardTransferedActivity extends BaseActivity{
    /**
     * Intent extra key for the server's transfer result text.
     */
    static final String KEY_MESSAGE = "result_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String topicTitle = this.getString(R.string.rew_transfer_title);
        int sizeOfButton = AppUtils.getActionBarButtonSize(this.getApplicationContext());
        int iconPadding = AppUtils.getActionBarButtonPadding(this.getApplicationContext());
        int[] paddings = new int[]{iconPadding, iconPadding, iconPadding, iconPadding};
        ToolBarLayout containerLayout = (ToolBarLayout) this.getLayoutInflater()
                .inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(containerLayout.getToolbar());
        containerLayout.startToolBarSetup()
                .setTitle(topicTitle)
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setRightButtonIcon(ContextCompat.getDrawable(this, R.drawable.ic_act_close))
                .setRightButtonPadding(paddings)
                .setRightIconSize(sizeOfButton)
                .setOnRightButtonClickListener(new OnView1ClickListener() {

                    @Override
                    public void on1Click(View view) {
                        // RESULT_OK is set only here. Leaving with the system back button gives
                        // the default RESULT_CANCELED.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .setup(this);
        containerLayout.setContentView(R.layout.app_reward_transfered_layout);
        setContentView(containerLayout);

        // A missing extra gives null, which the TextView shows as empty text.
        String message = getIntent().getStringExtra(KEY_MESSAGE);
        TextView text = findViewById(R.id.rdts_result_msg);
        text.setText(message);
    }
}
