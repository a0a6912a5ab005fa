/*
 * Shows the signed-in user's rewards in three tabs. A spinner filters each tab: position 0 lists
 * the rewards still available, and position 1 lists all the others. Rewards are fetched through
 * SmileApiManager into the shared CouponsDataHolder cache. updateContentView then reads that cache
 * to rebuild the list, set each tab's unused-count badge and store the total in
 * AppSharedPreferences. Loading waits on the sign-in check started in onResume. onDestroy
 * unsubscribes any request still running and clears the cache, so a later opening fetches again.
 */
package tw.com.calvador.app.member;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.DeepLinkRouter;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.LauncherBadgeHelper;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.UserReward;
import tw.com.calvador.app.model.entity.UserRewardSet;
import tw.com.calvador.app.notification.SegmentedBadgeDrawable;
import tw.com.calvador.app.reward.RewardDetailActivity;
import tw.com.calvador.app.view.SmileSpinner;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * 顯示使用者的兌換券
 */
public class UserRewardListActivity extends SmileStatusActivity {

    /**
     * Reported to analytics in onCreate, before super.onCreate runs.
     */
    private static final String SCREEN_NAME = "兌換券";
    private FirebaseAnalytics analytics;

    private static final String KEY_TEXT = "text";
    private static final String KEY_COLOR = "color";

    /**
     * Visible only while the spinner is at position 0; showOrHideTransferButton switches it.
     */
    private View transferBtn;
    private SmileSpinner filterSpinner;
    private SegmentedButtonGroup segBtns;
    private RecyclerView listView;
    private ListViewAdapter listViewAdapter;

    /**
     * Text of the selected tab button. displayListByFilter compares it with three string resources
     * to choose the source list, and any other text yields an empty list. It is also passed on as
     * the title or type description to the detail and transfer screens.
     */
    private String currentSegmentName;
    private UserSignInCheckHelper signInCheckHelper;
    /**
     * Non-null only while a rewards request is running. startLoadData uses it to refuse a second
     * request, both callbacks clear it and onDestroy unsubscribes it.
     */
    private SimpleRxObserver2<SmileApiData<UserRewardSet>> simpleRxObserver;

    /**
     * Each button carries a badge with the unused count of its own reward list, refreshed in
     * updateContentView.
     */
    private SegmentedButton smileRewardBtn, coperChannelRewardBtn, gamePrizeRewardBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        //設定畫面名稱
        analytics.setCurrentScreen(this, SCREEN_NAME, null);

        super.onCreate(savedInstanceState);

        // Both values size the toolbar's home icon, and the padding is applied to all four sides.
        int actionBarButtonSize = AppUtils.getActionBarButtonSize(getApplicationContext());
        int actionBarButtonPadding = AppUtils.getActionBarButtonPadding(getApplicationContext());

        //準備AppBar (Toolbar layout)
        ToolBarLayout toolBarLayout = (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);

        setSupportActionBar(toolBarLayout.getToolbar());
        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.usr_coupon_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(actionBarButtonSize)
                .setHomeIconPadding(new int[]{actionBarButtonPadding, actionBarButtonPadding, actionBarButtonPadding, actionBarButtonPadding})
                .setup(this);

        //開始配置ContentView
        toolBarLayout.setContentView(R.layout.app_usr_reward_list_layout);
        // The toolbar layout wraps the inflated content, so the findViewById calls below resolve
        // views inside that content.
        setContentView(toolBarLayout);

        //顯示資料
        listView = findViewById(R.id.usr_rew_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        //轉贈鈕 - 轉贈此分頁未使用的兌換券
        transferBtn = findViewById(R.id.usr_rew_btn_transfer);
        transferBtn.setOnClickListener(transferClickHandler);

        //spinner - 顯示未使用/已使用
        filterSpinner = findViewById(R.id.usr_rew_spinner);
        // The transfer button shows only for the unused filter, here and in the spinner handler.
        showOrHideTransferButton(filterSpinner.getSelectedItemPosition());
        // Registered after the initial visibility call, so later spinner changes keep the button
        // and the list in step.
        filterSpinner.setOnItemChangeListener(spinnerClickHandler);

        //三個分頁按鈕, 各自顯示不同的未使用數量
        segBtns = findViewById(R.id.usr_rew_btn_tabs);
        if (segBtns != null) {
            // Seeds the segment name from the group's current position, so the first
            // updateContentView filters the right tab.
            SegmentedButton btn = segBtns.getButton(segBtns.getPosition());
            if (btn != null) this.currentSegmentName = btn.getText();
        }
        segBtns.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int segBtnsPosition) {
                SegmentedButton btn = segBtns.getButton(segBtnsPosition);
                if (btn == null) return;
                currentSegmentName = btn.getText();
                // The spinner is reset before the rebuild, so updateContentView reads the reset
                // position rather than the filter chosen on the previous tab.
                if (filterSpinner != null) filterSpinner.resetToStartItem();
                updateContentView();
            }
        });

        smileRewardBtn = findViewById(R.id.rew_tab_smile);
        coperChannelRewardBtn = findViewById(R.id.rew_tab_coper_channel);
        gamePrizeRewardBtn = findViewById(R.id.rew_tab_game_prize);
        smileRewardBtn.setDrawableGravity(Gravity.RIGHT);
        coperChannelRewardBtn.setDrawableGravity(Gravity.RIGHT);
        gamePrizeRewardBtn.setDrawableGravity(Gravity.RIGHT);

        // Runs before any request returns, so it shows whatever the holder already holds for the
        // list and the badges.
        updateContentView();
    }

    @Override
    protected void onAppStatusInited(){
        // Loads only when a helper is still held, its sign-in has not started, and the holder has
        // no coupon list yet.
        if(signInCheckHelper != null && !signInCheckHelper.isUserSignInStarted()){
            CouponsDataHolder couponsDataHolder = CouponsDataHolder.getHolder();
            if(couponsDataHolder.getUserCouponList() == null) {
                //如果有取得過資料就不再重複取得
                startLoadData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (signInCheckHelper == null) {
            signInCheckHelper = UserSignInCheckHelper.obtain();
        }
        // The first resume obtains a helper and starts the check here.
        if(!signInCheckHelper.isUserSignInStarted()) {
            //如果尚未執行使用者的簽入則執行
            signInCheckHelper.doCheck(this);
        }
        // While sign-in runs, the helper reference is dropped and loading is left out of this
        // resume.
        if(signInCheckHelper.isUserSignInStarted()) {
            //簽入進行中，則等待onAppStatusInited()再載入資料
            signInCheckHelper = null;
            return;
        }

        //開始嘗試重新取得資料
        startLoadData();
    }

    @Override
    protected void onStop() {
        //切換離開時，同步App badge
        LauncherBadgeHelper.updateBadgeCount(getApplicationContext());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A request still running no longer reaches this screen.
        if (simpleRxObserver != null) {
            simpleRxObserver.unsubscribe();
        }
        //清空cache
        CouponsDataHolder.destory();
        super.onDestroy();
    }

    private void startLoadData() {
        // One request at a time: a call during a running request returns at once, without showing
        // a second progress bar.
        if (simpleRxObserver != null) {
            return;
        }
        showDataLoadingProgressBar();
        simpleRxObserver = SmileApiManager.shared().getUsersRewards(new SimpleRxObserver2<SmileApiData<UserRewardSet>>(){

            @Override
            public void onError(Throwable e) {
                // Cleared first so a later resume can start a new request after this failure.
                simpleRxObserver = null;
                dismissDataLoadingProgressBar();
                ErrorUtils.handleApiErrorFromReLoginCheck(UserRewardListActivity.this, e);
                // The view is redrawn from whatever the cache held before the failed request.
                updateContentView();
            }

            @Override
            protected void onResult(SmileApiData<UserRewardSet> result) {
                simpleRxObserver = null;
                CouponsDataHolder couponsDataHolder = CouponsDataHolder.getHolder();
                // The holder keeps the returned set, and every list and count below is read back
                // from it.
                couponsDataHolder.holdRewardSet(result.getData());

                //顯示資料
                updateContentView();
                dismissDataLoadingProgressBar();

                //檢查 deep link 等待處理的動作
                handleDeepLinkAfterLoad();
            }
        });
    }

    // 嘗試處理 deep link 等待處理的動作
    private void handleDeepLinkAfterLoad() {
        // An empty or unknown action, or a missing tab group, leaves the current tab unchanged.
        String action = DeepLinkRouter.consumePendingAction();
        if (!TextUtils.isEmpty(action) && segBtns != null) {
            if ("partner-channels".equals(action)) {
                segBtns.setPosition(1, true); // 第2個 tab
            } else if ("gas-stations".equals(action)) {
                segBtns.setPosition(0, true); // 第1個 tab
            } else if ("events".equals(action)) {
                segBtns.setPosition(2, true); // 第3個 tab
            }
        }
    }

    /**
     * Index 0 keeps rewards whose status is STATUS_AVAILABLE, and index 1 keeps every other
     * status. For statuses [AVAILABLE, USED, EXPIRED], index 0 gives one row and index 1 gives
     * two. Any other index gives no rows.
     */
    private void displayListByFilter(int index){
        View emptyView = findViewById(R.id.usr_rew_empty);
        View listLayout = findViewById(R.id.usr_rew_list);
        List<UserReward> list = new ArrayList<>();

        List<UserReward> origin = null;

        // Chooses the holder list by matching the tab text against the three button string
        // resources.
        if(getString(R.string.usr_coup_btn_playground).equals(currentSegmentName)) {
            //遊戲贈品
            origin = CouponsDataHolder.getHolder().getGamePrizeList();
        }
        else if(getString(R.string.usr_coup_btn_oil).equals(currentSegmentName)) {
            //加油兌換
            origin = CouponsDataHolder.getHolder().getSmileRewardList();
        }
        else if(getString(R.string.usr_coup_btn_corp).equals(currentSegmentName)) {
            //聯合兌換
            origin = CouponsDataHolder.getHolder().getCoperChannelRewardList();
        }


        // With no matching list or no data, the list stays empty and the empty view is shown
        // below.
        if(origin != null) {
            for (UserReward coup : origin) {
                //分類清單時, 非'兌換可使用'的一律視為'已使用'
                if(coup.getStatusInt() != UserReward.STATUS_AVAILABLE) {
                    if(index == 1) {
                        list.add(coup);
                    }
                }
                else if(index == 0) { //代表"顯示未使用面額"
                    list.add(coup);
                }
            }
        }

        // The adapter is created on the first call and reused afterwards, since
        // transferClickHandler reads its data.
        if(listView.getAdapter() == null){
            listViewAdapter = new ListViewAdapter();
            listView.setAdapter(listViewAdapter);
        }

        // The adapter is cleared as well, so the transfer button never sends rows from an earlier
        // filter.
        if(list.isEmpty()){
            //搜尋無結果，顯示"暫無資料"
            listViewAdapter.setData(null);
            listViewAdapter.notifyDataSetChanged();
            listLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else{
            emptyView.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            listViewAdapter.setData(list);
            listViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list for the current spinner position, then refreshes all three badges. The
     * list step is skipped while the spinner field is still null.
     */
    private void updateContentView(){
        if (filterSpinner != null) {
            displayListByFilter(filterSpinner.getSelectedItemPosition());
        }

        smileRewardBtn.setDrawable(getBadgeDrawable(CouponsDataHolder.getHolder().getSmileRewardUnusedCount()));
        coperChannelRewardBtn.setDrawable(getBadgeDrawable(CouponsDataHolder.getHolder().getCoperChannelRewardUnusedCount()));
        gamePrizeRewardBtn.setDrawable(getBadgeDrawable(CouponsDataHolder.getHolder().getGamePrizeUnusedCount()));

        // The total over all three tabs, for example 2 + 0 + 3 = 5, is stored whatever tab is
        // shown.
        final int rewardUnusedCount = CouponsDataHolder.getHolder().getSmileRewardUnusedCount() +
                CouponsDataHolder.getHolder().getCoperChannelRewardUnusedCount() +
                CouponsDataHolder.getHolder().getGamePrizeUnusedCount();

        AppSharedPreferences.shared().setRewardUnusedCount(rewardUnusedCount);
    }

    /**
     * Builds a new badge for every call. The border is 4dp converted to pixels. The circle is 18
     * times the scaled density, so it follows the user's font scale. The text size is 11pt
     * converted through AppUtils.ptToSp.
     */
    private Drawable getBadgeDrawable(final int unusedCount){
        float borderSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
        float circleSize = 18.0f * getResources().getDisplayMetrics().scaledDensity;
        float textSize = AppUtils.ptToSp(getApplicationContext(), 11.0f);

        SegmentedBadgeDrawable smileRewardDrawable = SegmentedBadgeDrawable.create(ContextCompat.getColor(getApplicationContext(), R.color.white1),
                textSize,
                ContextCompat.getColor(getApplicationContext(), R.color.red3),
                circleSize,
                borderSize);
        // The count given here is the one the badge displays.
        smileRewardDrawable.setCount(unusedCount);

        return smileRewardDrawable;
    }

    private void showOrHideTransferButton(int pos){
        // INVISIBLE rather than GONE keeps the button's space in the layout for the other filter.
        if(pos == 0){
            if(transferBtn != null)
                transferBtn.setVisibility(View.VISIBLE);
        }
        else{
            if(transferBtn != null)
                transferBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Request code for the transfer screen.
     */
    static final int REQ_REWARD_TRANSFER = 100;

    private SmileSpinner.OnItemChangeListener spinnerClickHandler = new SmileSpinner.OnItemChangeListener() {
        @Override
        public void onItemChanged(SmileSpinner spinner, String text, int position) {
            // Updates the button first, then rebuilds the list with the new filter.
            showOrHideTransferButton(position);
            displayListByFilter(position);
        }
    };

    private View.OnClickListener transferClickHandler = new OnView1ClickListener(){

        @Override
        public void on1Click(View v) {
            // The holder is filled anew with the unused rewards this tab lists, by the key a
            // transfer takes.
            List<String> rewards = new ArrayList<>();
            // Reads the rows the adapter currently shows. The button is visible only at position
            // 0, so these are the available rewards of the current tab.
            for (UserReward reward : listViewAdapter.dataList) {
                rewards.add(reward.getTransferKey());
            }
            // Cleared before init, so keys from an earlier transfer do not carry over.
            UserRewardTransferActivity.UserRewardsHolder.destory();
            UserRewardTransferActivity.UserRewardsHolder.init(rewards);
            Intent transferIntent = new Intent(getApplicationContext(), UserRewardTransferActivity.class);
            // The tab text goes along as the type description of the rewards being transferred.
            transferIntent.putExtra(UserRewardTransferActivity.KEY_TYPE_DESC, currentSegmentName);
            startActivityForResult(transferIntent, REQ_REWARD_TRANSFER);
        }
    };

    private View.OnClickListener itemClickHandler = new OnView1ClickListener(){

        @Override
        public void on1Click(View v) {
            // The tag is the UserReward set in onBindViewHolder; a view whose tag is not
            // Parcelable does nothing.
            if(v.getTag(R.id.tag_value) instanceof Parcelable) {
                Parcelable obj = (Parcelable) v.getTag(R.id.tag_value);
                Intent rwDetailIntent = new Intent(Intent.ACTION_VIEW);
                rwDetailIntent.setClass(getApplicationContext(), RewardDetailActivity.class);
                rwDetailIntent.putExtra("reward", obj);
                // The tab text becomes the detail screen's title.
                rwDetailIntent.putExtra("rw_detail_title", currentSegmentName);
                startActivity(rwDetailIntent);
            }
        }
    };

    /**
     * Holds one row's views. editMode shows the checkbox and hides the arrow, or the reverse; this
     * adapter always passes false.
     */
    static class ListItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView flagView;
        private TextView dateView;
        private TextView statusView;
        private ImageView arrowView;
        private CheckBox checkView;

        public ListItemViewHolder(View view, boolean editMode) {
            super(view);
            iconView = view.findViewById(android.R.id.icon1);
            titleView = view.findViewById(R.id.usr_rew_listitem_title);
            flagView = view.findViewById(R.id.usr_rew_listitem_flag);
            dateView = view.findViewById(R.id.usr_rew_listitem_expiration);
            statusView = view.findViewById(R.id.usr_rew_listitem_status);
            arrowView = view.findViewById(android.R.id.icon2);
            checkView = view.findViewById(android.R.id.checkbox);
            if(!editMode) {
                checkView.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
            }
            else {
                arrowView.setVisibility(View.GONE);
                checkView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Gives access to the row's checkbox, which stays hidden while editMode is false.
         */
        public CheckBox getCheckView() { return checkView; }
    }

    private class ListViewAdapter extends RecyclerView.Adapter<ListItemViewHolder> {

        /**
         * Owned by the adapter. setData copies the given rows into it, and transferClickHandler
         * reads it directly.
         */
        private List<UserReward> dataList = new ArrayList<>();
        private Map<String, UserReward.Flag> flagMap;

        @Override
        public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The flag table is loaded once, on the first row created, and reused for every bind.
            flagMap = (flagMap == null) ? UserReward.getFlagSet() : flagMap;
            View view = getLayoutInflater().inflate(R.layout.app_usr_reward_list_item_view, viewGroup, false);
            return new ListItemViewHolder(view, false);
        }

        @Override
        public void onBindViewHolder(ListItemViewHolder viewHolder, int position) {
            UserReward item = dataList.get(position);

            // Picasso's debug indicators are turned off on each bind.
            Picasso picasso = Picasso.get();
            picasso.setIndicatorsEnabled(false);
            if(!TextUtils.isEmpty(item.getSmallImageUrl())) {
                picasso.load(item.getSmallImageUrl())
                        .placeholder(R.drawable.ic_smile_placeholder)
                        .error(R.drawable.ic_smile_placeholder)
                        .into(viewHolder.iconView);
            }
            else {
                // A recycled row's load still pending would show another reward's icon.
                picasso.cancelRequest(viewHolder.iconView);
                viewHolder.iconView.setImageResource(R.drawable.ic_smile_placeholder);
            }

            //設定標題
            String itemTitle = item.getProductName(); //取得品項名稱
            viewHolder.titleView.setText(itemTitle);

            //設定旗標
            String itemFlagKey = item.getFlagType();
            // An empty flag key, or a key missing from the flag table, falls back to the primary
            // color and the default label. A known key uses the flag's hex color and text.
            if(TextUtils.isEmpty(itemFlagKey)) {
                viewHolder.flagView.setBackgroundResource(R.color.colorPrimary);
                viewHolder.flagView.setText("好禮分享券");
            }
            else {
                UserReward.Flag flag = flagMap.get(itemFlagKey);
                if(flag == null) {
                    viewHolder.flagView.setBackgroundResource(R.color.colorPrimary);
                    viewHolder.flagView.setText("好禮分享券");
                }
                else {
                    viewHolder.flagView.setBackgroundColor(Color.parseColor(flag.colorHex));
                    viewHolder.flagView.setText(flag.text);
                }
            }

            //設定到期日
            String expirationText = getString(R.string.usr_coup_item_txt_expiration, item.getLimitedTime());
            viewHolder.dateView.setText(expirationText);

            // An empty status counts as 0 and goes through the same switch.
            int statusInt = 0;

            if(!TextUtils.isEmpty(item.getStatus())) {
                statusInt = Integer.parseInt(item.getStatus());
            }

            String statusText = null;
            // An unused reward shows no text, and so does any status outside these.
            switch(statusInt){
                case UserReward.STATUS_EXPIRED: //已過期
                    statusText = getString(R.string.usr_rew_status_expired);
                    break;
                case UserReward.STATUS_AVAILABLE: //未使用
                    break;
                case UserReward.STATUS_USED: //已使用(核銷)
                    statusText = getString(R.string.usr_rew_status_used);
                    break;
                case UserReward.STATUS_TRANSED: //已轉贈
                    statusText = getString(R.string.usr_rew_status_transferred);
                    break;
            }

            // Visibility is changed only when it differs from the wanted state.
            if(TextUtils.isEmpty(statusText)){
                //設定不可見
                if(viewHolder.statusView.getVisibility() != View.INVISIBLE)
                    viewHolder.statusView.setVisibility(View.INVISIBLE);
            }
            else {
                //設定狀態文字
                viewHolder.statusView.setText(statusText);
                if(viewHolder.statusView.getVisibility() != View.VISIBLE) {
                    //設定可見
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                }
            }

            // The bound reward becomes the tag that itemClickHandler reads, and each bind replaces
            // any tag left from an earlier row.
            viewHolder.itemView.setTag(R.id.tag_value, item);
            viewHolder.itemView.setOnClickListener(itemClickHandler);
        }

        /**
         * A null or empty list leaves the adapter with no rows; callers must call
         * notifyDataSetChanged afterwards.
         */
        void setData(List<UserReward> list){
            dataList.clear();
            if(list != null && !list.isEmpty()){
                dataList.addAll(list);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
}
