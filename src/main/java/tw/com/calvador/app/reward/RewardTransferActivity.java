/*
 * Transfers a reward the user owns to another member, identified by mobile number. The UserReward
 * arrives as a Parcelable extra. Only when it is present are the card views filled and the confirm
 * button wired up; otherwise the screen shows the bare layout. The flow on confirm is: validate
 * the number with UserHelper.checkAccount, then show a confirm dialog, then call the transfer API
 * with the reward's transfer key. On success, RewardTransferedActivity is started through
 * transferRsHandler. When that screen returns, its result code is passed back and this activity
 * finishes.
 */
package tw.com.calvador.app.reward;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.member.UserHelper;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.UserReward;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * 轉贈好禮
 */
public class RewardTransferActivity extends BaseActivity {
    /**
     * Intent extra key for the UserReward Parcelable.
     */
    static final String KEY_TRANS_VALUE = "reward_value";

    /**
     * Read by startingTransfer. That method is only reachable through the confirm button, which is
     * wired up only when this is non-null.
     */
    private UserReward _userReward;
    /**
     * The confirm dialog that is open, if any. Both buttons dismiss it and set this back to null.
     */
    private Dialog _messageDialog;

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
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(sizeOfButton)
                .setHomeIconPadding(paddings)
                .setup(this);
        containerLayout.setContentView(R.layout.app_reward_transfer_layout);
        setContentView(containerLayout);

        _userReward = getIntent().getParcelableExtra(KEY_TRANS_VALUE);
        if (_userReward != null) {
            ImageView icon = this.findViewById(R.id.rew_reward_img);
            TextView itemName = this.findViewById(R.id.rew_reward_name);
            TextView typeFlag = this.findViewById(R.id.rew_reward_flag);
            TextView itemDate = this.findViewById(R.id.rew_reward_date);

            if(!TextUtils.isEmpty(_userReward.getSmallImageUrl())) {
                Picasso picasso = Picasso.get();
                picasso.setIndicatorsEnabled(false);
                picasso.load(_userReward.getSmallImageUrl())
                        .placeholder(R.drawable.ic_smile_placeholder)
                        .error(R.drawable.ic_smile_placeholder)
                        .into(icon);
            }
            itemName.setText(_userReward.getProductName());
            // The reward's limited time is inserted into the expiration text.
            String datePeriod = getString(R.string.rew_transfer_txt_expiration, _userReward.getLimitedTime());
            itemDate.setText(datePeriod);
            EditText input = this.findViewById(R.id.rew_input_receiver);
            // The hint is the common mobile-number prompt followed by a full-width exclamation
            // mark.
            input.setHint(getString(R.string.common_mobile_num_input) + "！");

            String flagType = _userReward.getFlagType();
            Map<String, UserReward.Flag> flagSet = UserReward.getFlagSet();
            // The flag type is looked up in UserReward's flag map. An empty type, an empty or null
            // map, or a type missing from the map all fall back to the primary color and the fixed
            // label.
            if (!TextUtils.isEmpty(flagType) && flagSet != null && !flagSet.isEmpty()) {
                UserReward.Flag flag = flagSet.get(flagType);
                if (flag == null) {
                    typeFlag.setBackgroundResource(R.color.colorPrimary);
                    typeFlag.setText("好禮分享券");
                } else {
                    // colorHex must be a format Color.parseColor accepts, such as "#RRGGBB",
                    // otherwise it throws IllegalArgumentException.
                    typeFlag.setBackgroundColor(Color.parseColor(flag.colorHex));
                    typeFlag.setText(flag.text);
                }
            } else {
                typeFlag.setBackgroundResource(R.color.colorPrimary);
                typeFlag.setText("好禮分享券");
            }
            View confirm = this.findViewById(R.id.rew_trans_confirm);
            confirm.setOnClickListener(new OnView1ClickListener() {
                @Override
                public void on1Click(View v) {
                    EditText input = findViewById(R.id.rew_input_receiver);
                    Editable text = input.getEditableText();
                    // The number is read when the button is clicked, so edits made after the
                    // screen opened are used.
                    String receiverNum = text.toString();
                    String msgResult = UserHelper.checkAccount(getApplicationContext(), receiverNum);
                    // An empty message from checkAccount means the number is valid. Any other
                    // message is replaced by a fixed invalid-account error.
                    if (TextUtils.isEmpty(msgResult)) {
                        //到這裡資訊判斷無誤
                        alertTransferConfirmMessage(receiverNum);
                    } else {
                        AlertDialogUtils.showErrorDialog(RewardTransferActivity.this, getString(R.string.usr_rew_err_invalid_account));
                    }
                }
            });
        }
    }

    private void alertTransferConfirmMessage(final String receiverNum) {
        // The confirm message includes the entered number. The cancel and OK buttons each dismiss
        // the dialog, and the last listener does nothing.
        _messageDialog = AlertDialogUtils.showDialog(this, getString(R.string.dialog_title_general),
                getString(R.string.rew_transfer_msg_transfer_confirm, receiverNum),
                getString(android.R.string.cancel), new OnView1ClickListener() {

                    @Override
                    public void on1Click(View view) {
                        //不作動作,取消不做事
                        if (_messageDialog != null) {
                            _messageDialog.dismiss();
                            _messageDialog = null;
                        }
                    }
                },
                getString(R.string.dialog_btn_ok), new OnView1ClickListener() {

                    @Override
                    public void on1Click(View view) {
                        // The dialog is dismissed and cleared before the transfer starts, so the
                        // progress UI is not stacked under it.
                        if (_messageDialog != null) {
                            _messageDialog.dismiss();
                            _messageDialog = null;
                        }
                        //執行轉贈動作
                        startingTransfer(receiverNum);
                    }
                },
                new OnView1ClickListener() {

                    @Override
                    public void on1Click(View view) {
                        //取消做任何處理，直接返回
                    }
                },
                false);
    }

    private void startingTransfer(final String receiverNum) {
        //step 1 : 產生交易key值
        String userTicketId = _userReward.getTransferKey();
        //step 2 : 啟動Progress dialog
        final Progressor progressor = Progressor.obtain(this, getString(R.string.api_loading), false);

        SimpleRxObserver2<SmileApiData> rxObserver2 = new SimpleRxObserver2<SmileApiData>() {
            @Override
            protected void onResult(SmileApiData t) {
                // The call completed, but the server still reports success or failure in the
                // returned data.
                if (t.isSuccessful()) {
                    Intent result = new Intent();
                    result.setClass(getApplicationContext(), RewardTransferedActivity.class);
                    // The server's description text becomes the message shown on the result
                    // screen.
                    result.putExtra(RewardTransferedActivity.KEY_MESSAGE, t.getRetrunDesc());
                    // Started through the launcher, so the result code comes back in
                    // transferRsHandler.
                    transferRsHandler.launch(result);
                } else {
                    String errMsg = t.getRetrunDesc();
                    ErrorUtils.handleGeneralException(RewardTransferActivity.this, errMsg, new OnView1ClickListener() {
                        @Override
                        public void on1Click(View view) {
                            //nothing to do
                        }
                    });
                }
                // Runs after both the success and the server-failure branches.
                progressor.apiFinish();
            }

            @Override
            public void onError(Throwable e) {
                // Transport and API errors go through the re-login check, and the progress bar is
                // dismissed instead of calling apiFinish.
                ErrorUtils.handleApiErrorFromReLoginCheck(RewardTransferActivity.this, e);
                progressor.dismissProgressBar();
            }
        };

        //最後進行
        Observable observable = SmileApiManager.shared().rewardTransfer(userTicketId, receiverNum, rxObserver2);
        // The progressor starts its handling with the same observer that the API call received.
        progressor.handleApiStart(observable, rxObserver2);
    }

    //From ActivityResultCallback
    private ActivityResultLauncher<Intent> transferRsHandler = this.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Whatever code the result screen returns is passed back, and this activity
                    // finishes either way. That includes RESULT_CANCELED when the user leaves with
                    // the system back button.
                    setResult(result.getResultCode());
                    finish();
                }
            });

}
