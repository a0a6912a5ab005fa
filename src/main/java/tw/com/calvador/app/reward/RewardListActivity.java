/*
 * Lists rewards for the tab chosen in a segmented button group and opens a reward's detail screen
 * on tap. Both onResume and tab changes call startLoadData, which maps the tab position to an
 * open-point code and requests the matching rewards. The observable field marks a request in
 * flight: it is set when the request starts and cleared in both callbacks, and while it is set,
 * further load calls are dropped. A successful result replaces dataSet, which the adapter reads
 * directly. The result then switches between the list and the no-data view, and finally opens any
 * pending deep-link reward.
 */
package tw.com.calvador.app.reward;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.DeepLinkRouter;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.RewardItem;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * 兌換好禮列表
 */
public class RewardListActivity extends BaseActivity implements SegmentedButtonGroup.OnPositionChangedListener {
    //Google analytics
    private static final String SCREEN_NAME = "兌換好禮";
    private FirebaseAnalytics analytics;

    //Views
    private SegmentedButtonGroup   tabButtons;
    private View                   noDataView;
    private RecyclerView           listView;
    //Data hendler
    private Progressor              progressor;
    /**
     * Shared with RewardListAdapter, which indexes into it on every bind. Each successful load
     * replaces the whole list, and it stays null until the first result arrives.
     */
    private List<RewardItem>        dataSet;
    /**
     * Created on the first non-empty result and attached to the RecyclerView only once.
     */
    private RewardListAdapter       listAdapter;
    //Data loading
    private Observable observable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, SCREEN_NAME, null /* class override */);
        super.onCreate(savedInstanceState);

        int sizeOfButton = AppUtils.getActionBarButtonSize(this.getApplicationContext());
        int iconPadding = AppUtils.getActionBarButtonPadding(this.getApplicationContext());
        int[] paddings = new int[]{iconPadding, iconPadding, iconPadding, iconPadding};
        ToolBarLayout containerLayout = (ToolBarLayout) this.getLayoutInflater()
                .inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(containerLayout.getToolbar());
        containerLayout.startToolBarSetup()
                .setTitle(this.getString(R.string.rew_list_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(sizeOfButton)
                .setHomeIconPadding(paddings)
                .setup(this);
        containerLayout.setContentView(R.layout.app_reward_list_layout);
        setContentView(containerLayout);
        tabButtons = this.findViewById(R.id.rew_btn_tabs);
        noDataView = this.findViewById(R.id.rew_no_data);
        listView = this.findViewById(R.id.rew_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // Set after the views exist. Tab changes then reload through onPositionChanged.
        tabButtons.setOnPositionChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Step 1 : 切換列表
        if (tabButtons != null) {
            this.startLoadData(tabButtons.getPosition());
        }
    }

    @Override
    public void onPositionChanged(int position) {
        //到這裡表示為點選異動狀態
        //Step 1 : 切換列表
        this.startLoadData(position);
    }

    private void startLoadData(int currentPos) {
        // Calls made while a request is in flight are dropped. For example, switching tabs during
        // a load keeps the list from the earlier request, and the new tab is not reloaded until
        // the next call.
        if (observable != null) return;
        //Step 1 : 開始讀取資料前，準備背景處理
        progressor = Progressor.obtain(this, this.getString(R.string.api_loading), false);
        //Step 2 : 取得接口資料
        int openPoint = (currentPos == 1) ? 2 : 1;
        SimpleRxObserver<List<RewardItem>, List<RewardItem>> rxObserver = new SimpleRxObserver<List<RewardItem>, List<RewardItem>>() {
            @Override
            public void onError(Throwable e) {
                // The guard is cleared so the next tab change or resume can load again. dataSet is
                // left unchanged, so the view shows the previous list or the no-data view.
                observable = null;
                //Step 1 : 接口取消背景處理
                if (progressor != null) {
                    progressor.apiFinish();
                }
                //Step 2 : 在UI thread上實作
                updateContentView();
            }

            @Override
            protected void onResult(List<RewardItem> rewardItems) {
                observable = null;
                //Step 1 : 接口成果儲存
                dataSet = rewardItems;
                //Step 2 : 接口取消背景處理
                if (progressor != null) {
                    progressor.apiFinish();
                }
                //Step 3 : 在UI thread上實作
                updateContentView();

                // Deep links are only acted on after a successful load, never after an error.
                handleDeepLinkAfterLoad();
            }
        };
        //Step 3 : 開始進行處理(異步)
        observable = SmileApiManager.shared().getRewardsByOpenPoint(openPoint, rxObserver);
        //Step 4 : 呼叫處理
        progressor.handleApiStart(observable, rxObserver);
    }

    private void handleDeepLinkAfterLoad() {
        String actionUrl = DeepLinkRouter.consumePendingAction();
        // No pending action means there is nothing to open.
        if (TextUtils.isEmpty(actionUrl)) {
            return;
        }
        String rewardId = DeepLinkRouter.extractItemId(actionUrl, "gas-stations");
        // An empty extracted id is ignored by showRewardDetail.
        showRewardDetail(rewardId);
    }

    private void showRewardDetail(String rewardId) {
        if (TextUtils.isEmpty(rewardId)) return;
        // Explicit class target, carrying the id under RewardIntrolActivity's extra key.
        Intent result = new Intent(Intent.ACTION_VIEW);
        result.setClass(getApplicationContext(), RewardIntrolActivity.class);
        result.putExtra(RewardIntrolActivity.KEY_INTRO_ID, rewardId);
        startActivity(result);
    }

    private void updateContentView(){
        // Empty or missing data hides the list and shows the no-data view. The adapter is not
        // notified here, but its stale rows are hidden along with the list.
        if (dataSet == null || dataSet.isEmpty()) {
            // Visibility is only changed when it differs from the target state.
            if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
                noDataView.setVisibility(View.VISIBLE);
            }
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            }
        } else {
            if (listAdapter == null) {
                listAdapter = new RewardListAdapter();
                listView.setAdapter(listAdapter);
            }

            if (noDataView != null && noDataView.getVisibility() == View.VISIBLE) {
                noDataView.setVisibility(View.GONE);
            }
            if (listView != null && listView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
            }
            // Notified on each non-empty update, because dataSet may now be a different list from
            // the one bound before.
            listAdapter.notifyDataSetChanged();
        }
    }

    //RecyclerView.ViewHolder
    private static class RewardListItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row views, looked up once per holder so binds do not search the row again.
         */
        private ImageView iconView;
        private View flagView;
        private TextView titleView;
        private TextView openView;

        RewardListItemViewHolder(View itemView) {
            super(itemView);
            // The row image uses the platform id android.R.id.icon1 from the row layout.
            iconView = itemView.findViewById(android.R.id.icon1);
            flagView = itemView.findViewById(R.id.rew_list_flag);
            titleView = itemView.findViewById(R.id.rew_list_title);
            openView = itemView.findViewById(R.id.rew_list_open_point);
        }
    }

    //RecyclerView.Adapter
    private class RewardListAdapter extends RecyclerView.Adapter<RewardListItemViewHolder> {
        @Override
        public RewardListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = getLayoutInflater()
                    .inflate(R.layout.app_reward_list_item_view, parent, false);
            return new RewardListItemViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(RewardListItemViewHolder holder, int position) {
            // The position comes from getItemCount, which counts the same dataSet list.
            RewardItem item = dataSet.get(position);
            //needBooking Flag
            if(item.needBooking()) {
                holder.flagView.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE keeps the flag's space, so rows with and without the flag stay
                // aligned.
                holder.flagView.setVisibility(View.INVISIBLE);
            }

            //Image
            Picasso picasso = Picasso.get();
            picasso.setIndicatorsEnabled(false);
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                picasso.load(item.getImageUrl())
                        .placeholder(R.drawable.ic_smile_placeholder)
                        .error(R.drawable.ic_smile_placeholder)
                        .into(holder.iconView);
            }
            //Subject
            holder.titleView.setText(item.getName());
            //OpenPoint
            String openHead = item.getOpenPointStr();
            // The open-point text is inserted into the formatted rew_list_txt_open_point string.
            holder.openView.setText(getString(R.string.rew_list_txt_open_point, openHead));
            //Click handling is set up in code, not in xml
            holder.itemView.setTag(R.id.tag_value, item);
            holder.itemView.setOnClickListener(itemClickHandler);
        }

        @Override
        public int getItemCount() {
            // Returns zero before the first load, so the adapter binds nothing.
            return dataSet == null ? 0 : dataSet.size();
        }

    }

    // Event handler
    private View.OnClickListener itemClickHandler = new OnView1ClickListener() {
        @Override
        public void on1Click(View view) {
            RewardItem item = (RewardItem) view.getTag(R.id.tag_value);
            if (item != null) {
                showRewardDetail(item.getId());
            }
        }
    };
}
