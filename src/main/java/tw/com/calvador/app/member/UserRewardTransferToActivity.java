/*
 * Confirms the recipient and transfers the rewards chosen on the previous screen. The chosen keys
 * are read from UserRewardTransferActivity.UserRewardsHolder and shown as rows that cannot be
 * checked. The send button validates the typed account with UserHelper.checkAccount, then asks for
 * confirmation in a dialog. It then sends the transfers one request at a time through
 * transferRewards. Only when the key list runs out does it open UserRewardTransferredActivity with
 * the recipient name. Destroying this screen clears the shared holder.
 */
package tw.com.calvador.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class UserRewardTransferToActivity extends SmileStatusActivity {
    /**
     * Screen name reported to Firebase Analytics.
     */
    private static final String SCREEN_NAME = "兌換券受贈者";
    private FirebaseAnalytics analytics;
    /**
     * A plain LinearLayout filled once by showSelectedReward, not a recycled list.
     */
    private LinearLayout listView;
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

        setSupportActionBar(toolBarLayout.getToolbar());

        // 不設置右方按鈕
        // 設置標題置中，標題背景色=colorPrimary
        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.usr_reward_transfer_to_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(buttonsizeInt)
                .setHomeIconPadding(buttonPadding)
                .setup(this);

        toolBarLayout.setContentView(R.layout.app_usr_reward_transferto_layout);
        setContentView(toolBarLayout);

        // The rows are built once, from the selection as it stands when this screen is created.
        listView = findViewById(android.R.id.list);
        showSelectedReward(listView);

        findViewById(android.R.id.button3).setOnClickListener(new OnView1ClickListener() {

            @Override
            public void on1Click(final View v) {

                // The name is taken exactly as typed; checkAccount returns an error message, and
                // an empty result means the account is accepted.
                final EditText toNameEditText = findViewById(R.id.usr_rew_tsf_confirmto_name);
                final String toName = toNameEditText.getEditableText().toString();
                // 檢查受贈帳號，有錯誤時回傳錯誤訊息
                final String errorMessage = UserHelper.checkAccount(
                        v.getContext().getApplicationContext(),toName);

                // 有錯誤
                if (!TextUtils.isEmpty(errorMessage)) {
                    // Shows the error with only an OK button; returning leaves the typed name in
                    // place for correction.
                    AlertDialogUtils.showDialog(v.getContext(),
                            v.getContext().getString(R.string.dialog_title_general),
                            errorMessage,
                            v.getContext().getString(R.string.dialog_btn_ok),
                            AlertDialogUtils.createListenerWithCancel(null),
                            null,
                            false);

                    return;
                }

                // 顯示確認訊息
                AlertDialogUtils.showDialog(v.getContext(),
                        v.getContext().getString(R.string.dialog_title_general),
                        v.getContext().getString(R.string.usr_rew_transfer_msg,toName),
                        v.getContext().getString(android.R.string.cancel),
                        AlertDialogUtils.createListenerWithCancel(null),
                        v.getContext().getString(R.string.dialog_btn_send),
                        new OnView1ClickListener() {
                            // getSelectedItems builds a new list, so transferRewards can consume
                            // it without changing the holder; a new Progressor is obtained for
                            // each send.
                            @Override
                            public void on1Click(final View v) {
                                // 轉贈每一張選取的兌換券, 全部完成後才轉頁
                                transferRewards(UserRewardTransferActivity.UserRewardsHolder.Shared().getSelectedItems(),
                                        toName, Progressor.obtainForApi(UserRewardTransferToActivity.this));
                            }
                        },
                        null,
                        false);
            }
        });

    }

    /**
     * Transfers the rewards one after another, as the single-reward transfer screen does for one,
     * then opens the result screen. A refusal or an error is shown as that screen shows it, and
     * stops the rest.
     */
    private void transferRewards(final List<String> rewards, final String toName,
                                 final Progressor progressor) {
        // Called again after each success with one key fewer. For three keys that means three
        // requests, and a fourth call that finds the list empty and opens the result screen.
        if (rewards.isEmpty()) {
            progressor.apiFinish();
            // The result screen is opened only after the user confirms in the dialog and every
            // transfer has succeeded. This screen stays open under it.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(this, UserRewardTransferredActivity.class);
            intent.putExtra(UserRewardTransferredActivity.KEY_TRANSFER_NAME,toName);
            startActivity(intent);
            // 轉頁到「交易完成」
            return;
        }

        final SimpleRxObserver2<SmileApiData> observer = new SimpleRxObserver2<SmileApiData>() {
            @Override
            protected void onResult(SmileApiData result) {
                // Success moves on to the next key; failure ends the progress and shows the
                // reply's description.
                if (result.isSuccessful()) {
                    transferRewards(rewards, toName, progressor);
                } else {
                    progressor.apiFinish();
                    ErrorUtils.handleGeneralException(UserRewardTransferToActivity.this, result.getRetrunDesc(), null);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport or API errors go through the re-login check, and the progress bar is
                // dismissed rather than finished with apiFinish.
                ErrorUtils.handleApiErrorFromReLoginCheck(UserRewardTransferToActivity.this, e);
                progressor.dismissProgressBar();
            }
        };
        // remove(0) takes the first key and shortens the list before the request starts, so the
        // next success call sees only the keys still to send.
        progressor.handleApiStart(SmileApiManager.shared().rewardTransfer(rewards.remove(0), toName, observer), observer);
    }

    /**
     * Does nothing without a holder or a layout. Clearing the layout first keeps a repeat call
     * from adding the rows twice.
     */
    private void showSelectedReward(final LinearLayout layout) {
        final UserRewardTransferActivity.UserRewardsHolder instance =
                UserRewardTransferActivity.UserRewardsHolder.Shared();

        if (instance == null || layout == null) {
            return;
        }

        layout.removeAllViews();

        final List<String> rewardList = instance.getSelectedItems();
        final LayoutInflater inflater = LayoutInflater.from(this);
        View view;

        for (String reward : rewardList) {
            // 取得View
            view = inflater.inflate(R.layout.app_usr_reward_list_item_view,layout,false);
            // 清除不需要的元件
            view.findViewById(android.R.id.checkbox).setVisibility(View.GONE);
            // GONE removes the checkbox and second icon from the layout, while the flag is
            // INVISIBLE and keeps its space.
            view.findViewById(android.R.id.icon2).setVisibility(View.GONE);
            view.findViewById(R.id.usr_rew_listitem_flag).setVisibility(View.INVISIBLE);
            UserRewardTransferActivity.showReward(view, reward);

            // 加入畫面中
            layout.addView(view);
        }

    }

    /**
     * Asks the helper only while onResume still holds one; the returned value is not used.
     */
    @Override
    protected void onAppStatusInited() {
        if (signInCheckHelper != null) {
            signInCheckHelper.isUserSignInStarted();
        }
    }

    /**
     * Same sign-in check as the selection screen: doCheck runs only while sign-in has not started,
     * and the helper is dropped once it has.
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
     * The next visit to the selection screen then seeds a new holder, because init finds no
     * instance.
     */
    @Override
    protected void onDestroy() {
        // 本頁結束後，清除已選取的兌換券資料
        UserRewardTransferActivity.UserRewardsHolder.destory();
        super.onDestroy();
    }
}
