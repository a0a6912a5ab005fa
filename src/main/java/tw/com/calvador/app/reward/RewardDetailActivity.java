/*
 * Shows one of the member's rewards and lets the member use or transfer it. onCreate builds the
 * toolbar, reads the reward from the intent and fills in the image, texts and a generated barcode
 * or QR code. It then wires the two buttons and calls updateStateView. The use button asks for
 * confirmation and then calls useReward. useReward sends the used state to the server and, on
 * success, replaces the held reward with the server's copy and refreshes the buttons. The transfer
 * button opens RewardTransferActivity and closes this screen when that returns RESULT_OK.
 */
package tw.com.calvador.app.reward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.zxing.BarcodeFormat;
import com.squareup.picasso.Picasso;

import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.RxSmileApiHandler;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.UserReward;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.com.calvador.app.view.htmltextview.ExtendedHtmlTextView;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * 我的兌換券明細: 圖片、期限、注意事項, 依列印類型顯示條碼或 QR code; 可按下使用或轉贈給其他會員。
 */
public class RewardDetailActivity extends BaseActivity {
    /**
     * Intent extra key under which callers pass the reward. Only Parcelable readers of this key
     * are used here.
     */
    static final String KEY_REWARD = "reward";
    /**
     * Intent extra key for the toolbar title. If it is absent the title is null.
     */
    static final String KEY_TITLE = "rw_detail_title";

    /**
     * The reward on display. useReward replaces it with the server's response so that
     * updateStateView reflects the new status.
     */
    private UserReward reward;

    /**
     * The launcher is registered as a field initializer because registerForActivityResult must be
     * called before the activity is started. Registering it inside a click handler would throw.
     */
    private final ActivityResultLauncher<Intent> transferLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // 轉贈完成後此券已不屬於會員, 回到清單
                if (result.getResultCode() == Activity.RESULT_OK) {
                    finish();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int size = AppUtils.getActionBarButtonSize(getApplicationContext());
        int pad = AppUtils.getActionBarButtonPadding(getApplicationContext());
        ToolBarLayout layout = (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(layout.getToolbar());
        layout.startToolBarSetup()
                .setTitle(getIntent().getStringExtra(KEY_TITLE))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(size)
                .setHomeIconPadding(new int[]{pad, pad, pad, pad})
                .setup(this);
        layout.setContentView(R.layout.app_reward_detail_layout);
        setContentView(layout);

        // If the extra is missing, onCreate returns before any view is filled, before the buttons
        // get listeners and before updateStateView runs. The screen then shows only the empty
        // layout.
        reward = getIntent().getParcelableExtra(KEY_REWARD);
        if (reward == null) {
            return;
        }
        // The image is loaded only when there is a URL. A failed load falls back to the same
        // placeholder that shows while loading.
        if (!TextUtils.isEmpty(reward.getLargeImageUrl())) {
            Picasso.get().load(reward.getLargeImageUrl())
                    .placeholder(R.drawable.img_banner_placeholder)
                    .error(R.drawable.img_banner_placeholder)
                    .into((ImageView) findViewById(R.id.rw_detail_img));
        }
        ((TextView) findViewById(R.id.rw_detail_name)).setText(reward.getProductName());
        ((TextView) findViewById(R.id.rw_detail_date)).setText(getString(R.string.rew_transfer_txt_expiration, reward.getLimitedTime()));
        ((TextView) findViewById(R.id.rw_detail_code)).setText(reward.getCode());
        ((TextView) findViewById(R.id.rw_detail_coupon_no)).setText(reward.getCouponNum());
        ((ExtendedHtmlTextView) findViewById(R.id.rw_detail_notice)).setHtml(reward.getNotice() == null ? "" : reward.getNotice());

        // The code image is sized from 70% of the screen width. For example, on a 1080 px screen
        // width is 756, so a barcode is 756 x 189 and a QR code is 378 x 378. If neither print
        // flag is set, no bitmap is made and the image view is left unchanged.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7f);
        Bitmap code = null;
        if (reward.printBarCode()) {
            code = AppUtils.generateBarcode(reward.getCode(), BarcodeFormat.CODE_128, width, width / 4);
        } else if (reward.printQRCode()) {
            code = AppUtils.generateBarcode(reward.getCode(), BarcodeFormat.QR_CODE, width / 2, width / 2);
        }
        if (code != null) {
            ((ImageView) findViewById(R.id.rw_detail_code_img)).setImageBitmap(code);
        }

        // The listener drops repeated taps within its click interval, so a double tap opens only
        // one confirmation dialog.
        findViewById(R.id.rw_detail_btn_use).setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                AlertDialogUtils.showDialog(RewardDetailActivity.this, getString(R.string.dialog_title_general),
                        getString(R.string.rw_detail_msg_use_confirm),
                        getString(android.R.string.cancel), AlertDialogUtils.createListenerWithCancel(null),
                        getString(R.string.dialog_btn_ok), AlertDialogUtils.createListenerWithCancel(new OnView1ClickListener() {
                            @Override
                            public void on1Click(View view) {
                                useReward();
                            }
                        }), null, true);
            }
        });
        findViewById(R.id.rw_detail_btn_transfer).setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                // The whole reward is passed to the transfer screen, and the result comes back
                // through transferLauncher.
                Intent intent = new Intent(getApplicationContext(), RewardTransferActivity.class);
                intent.putExtra(RewardTransferActivity.KEY_TRANS_VALUE, reward);
                transferLauncher.launch(intent);
            }
        });
        // This must run after the reward is read. It decides which buttons remain visible.
        updateStateView();
    }

    /**
     * 只有未使用的券可以使用或轉贈; 由會員自行按下使用的券 (btnUsed 為 Y) 才有使用按鈕。
     */
    private void updateStateView() {
        // Buttons are hidden with GONE rather than disabled, so the layout closes up around them.
        boolean available = reward.getStatusInt() == UserReward.STATUS_AVAILABLE;
        TextView status = findViewById(R.id.rw_detail_status);
        // An available reward shows no status text. Any other state shows the server's
        // description.
        status.setText(available ? null : reward.getStatusDescription());
        findViewById(R.id.rw_detail_btn_use).setVisibility(available
                && UserReward.USE_BTN_STATE_Y.equals(reward.getTicketRedeemStateFromUser()) ? View.VISIBLE : View.GONE);
        findViewById(R.id.rw_detail_btn_transfer).setVisibility(available ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the server to mark this reward used, identified by its serial and ticket numbers, and
     * sends STATUS_USED as a string.
     */
    private void useReward() {
        SmileApiManager.shared().setupRewardStateFromUsr(reward.getSerialNo(), reward.getTicketNumber(),
                String.valueOf(UserReward.STATUS_USED), new RxSmileApiHandler<UserReward>(this) {
                    @Override
                    protected void onResult(SmileApiData<UserReward> data) {
                        // The base handler's onResult runs first, before the response is inspected
                        // here.
                        super.onResult(data);
                        // A null response or payload leaves the held reward and the buttons as
                        // they were.
                        if (data != null && data.getData() != null) {
                            reward = data.getData();
                            updateStateView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are passed to ErrorUtils together with this activity. The reward
                        // and the view are not touched.
                        ErrorUtils.handleApiErrorFromReLoginCheck(RewardDetailActivity.this, e);
                    }
                });
    }
}
