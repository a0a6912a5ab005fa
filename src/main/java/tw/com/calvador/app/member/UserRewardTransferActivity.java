/*
 * Lets the user pick rewards to give away and carries that choice to the recipient screen. The
 * choice lives in the static UserRewardsHolder, which maps each reward key to a selected flag. The
 * adapter reads the row count, keys and flags from the holder by position. Row clicks and checkbox
 * changes write flags back and redraw the row. The confirm button opens
 * UserRewardTransferToActivity only when something is selected, and it reads the same holder. That
 * screen clears the holder in its onDestroy.
 */
package tw.com.calvador.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.model.entity.UserReward;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class UserRewardTransferActivity extends SmileStatusActivity {
    /**
     * Intent extra key; when its string is non-empty it replaces the text of the description view
     * above the list.
     */
    static final String KEY_TYPE_DESC = "type_description";
    /**
     * Screen name reported to Firebase Analytics, set before super.onCreate runs.
     */
    private static final String SCREEN_NAME = "兌換券轉贈";
    private FirebaseAnalytics analytics;
    private RecyclerView listView;
    private UserSignInCheckHelper signInCheckHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this,SCREEN_NAME,null);

        super.onCreate(savedInstanceState);

        final int buttonsizeInt = AppUtils.getActionBarButtonSize(getApplicationContext());
        final int buttonPaddingInt = AppUtils.getActionBarButtonPadding(getApplicationContext());
        // The same padding is used for all four sides of the home icon.
        final int[] buttonPadding = {buttonPaddingInt,buttonPaddingInt,buttonPaddingInt,buttonPaddingInt};

        // Inflated with no parent because the toolbar layout becomes the activity's root view once
        // it wraps the screen content.
        final ToolBarLayout toolBarLayout = (ToolBarLayout)getLayoutInflater()
                .inflate(R.layout.common_toolbar_layout,null);

        setSupportActionBar(toolBarLayout.getToolbar());

        // 不設置右方按鈕
        // 設置標題置中，標題背景色=colorPrimary
        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.usr_coupon_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(buttonsizeInt)
                .setHomeIconPadding(buttonPadding)
                .setup(this);

        // The content layout must be placed in the toolbar layout and set as the content view
        // before the findViewById calls below can find its views.
        toolBarLayout.setContentView(R.layout.app_usr_reward_transfer_layout);
        setContentView(toolBarLayout);

        final TextView typeDescTextView = findViewById(R.id.usr_rew_tsf_type_desc);
        final String showDesc = getIntent().getStringExtra(KEY_TYPE_DESC);

        // A missing view or a null or empty extra leaves the layout's own description text.
        if (typeDescTextView != null && !TextUtils.isEmpty(showDesc)) {
            typeDescTextView.setText(showDesc);
        }

        listView = findViewById(R.id.usr_rew_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // An adapter is only attached when the list has none yet.
        if (listView.getAdapter() == null) {
            final ListViewAdapter listViewAdapter = new ListViewAdapter();
            listView.setAdapter(listViewAdapter);
        }

        final View emptyView = findViewById(R.id.usr_rew_empty);
        // The empty view is always hidden and the list shown, whatever the holder's item count is.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Seeds the holder with five keys. init ignores this list when a holder already exists, so
        // a selection left from an earlier visit, not yet cleared by destory, is kept.
        final List<String> rewardList = new ArrayList<>(5);
        rewardList.add("1");
        rewardList.add("2");
        rewardList.add("3");
        rewardList.add("4");
        rewardList.add("5");
        UserRewardsHolder.init(rewardList);

        // 底欄的確認鈕
        findViewById(android.R.id.button3).setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                // The holder is null after destory; the click is then ignored.
                final UserRewardsHolder instance = UserRewardsHolder.Shared();

                if (instance == null) {
                    return;
                }

                final List<String> selectedItems = instance.getSelectedItems();
                // With nothing selected the button does nothing.
                if (selectedItems == null || selectedItems.isEmpty()) {
                    return;
                }

                // 轉頁到「確認受贈人」
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClass(v.getContext(), UserRewardTransferToActivity.class);
                startActivity(intent);

                // Only this screen is closed; the holder is static and outlives it.
                finish();
            }
        });
    }

    /**
     * Asks the helper only while onResume still holds one, which is when sign-in had not started
     * at the last resume; the returned value is not used.
     */
    @Override
    protected void onAppStatusInited() {
        if (signInCheckHelper != null) {
            signInCheckHelper.isUserSignInStarted();
        }
    }

    /**
     * Obtains the helper lazily and runs doCheck only while sign-in has not started. Once it has
     * started, the reference is dropped so the next resume obtains a new helper.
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

    ////////////////////////////////////////////////////////////////////////////////////////
    /// 列表
    private class ListViewAdapter
            extends RecyclerView.Adapter<UserRewardListActivity.ListItemViewHolder> {

        ListViewAdapter() {
            super();
        }

        /**
         * Reuses the rewards list screen's row layout and view holder, with the holder's second
         * argument set to true.
         */
        @NonNull
        @Override
        public UserRewardListActivity.ListItemViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent,
                int viewType) {
            final View view = getLayoutInflater().inflate(
                    R.layout.app_usr_reward_list_item_view,parent,false);
            return new UserRewardListActivity.ListItemViewHolder(view,true);
        }

        @Override
        public void onBindViewHolder(
                @NonNull UserRewardListActivity.ListItemViewHolder holder,
                int position) {

            // The position is stored on the checkbox so both click handlers can find the row's
            // holder entry.
            holder.getCheckView().setTag(R.id.tag_value, position);

            // Listeners are removed before setChecked below. Otherwise, on a recycled row, setting
            // the state would fire the old listener and write this position's flag back into the
            // holder.
            holder.itemView.setOnClickListener(null);

            holder.getCheckView().setOnCheckedChangeListener(null);

            // 選取狀態
            final boolean isSelected =
                    UserRewardsHolder.Shared() != null
                    && UserRewardsHolder.Shared().isItemSelected(position);

            // The row and its checkbox both show the holder's flag for this position.
            holder.itemView.setSelected(isSelected);
            holder.getCheckView().setChecked(isSelected);

            holder.itemView.setOnClickListener(new ListItemCkickHandler());

            holder.getCheckView().setOnCheckedChangeListener(new ListItemCheckHandler());

            // Fills the title and expiry from the reward stored under the key at this position.
            showReward(holder.itemView, UserRewardsHolder.Shared().getItem(position));
        }

        @Override
        public int getItemCount() {
            // With no holder the list shows zero rows.
            return UserRewardsHolder.Shared() != null?
                    UserRewardsHolder.Shared().itemsCount() : 0;
        }

    }

    /**
     * Shows in a list row the reward a holder key stands for, as the rewards list does: its title
     * and expiry. A key without a held reward (the sample ids) leaves the row as it is.
     */
    static void showReward(final View row, final String key) {
        final UserReward reward = CouponsDataHolder.getHolder().getReward(key);
        if (reward != null) {
            ((TextView) row.findViewById(R.id.usr_rew_listitem_title)).setText(reward.getProductName());
            ((TextView) row.findViewById(R.id.usr_rew_listitem_expiration)).setText(
                    row.getContext().getString(R.string.usr_coup_item_txt_expiration, reward.getLimitedTime()));
        }
    }

    /**
     * Shared selection state for the transfer flow. Row positions are indices into the map, so row
     * order follows the map's own index order, not necessarily the order of the list given to
     * init.
     */
    static class UserRewardsHolder {
        /**
         * Static so the selection survives this activity finishing; destory sets it back to null.
         */
        private static UserRewardsHolder INSTANCE;
        private SimpleArrayMap<String, Boolean> dataSet;

        /**
         * A null list gives an empty holder; duplicate keys collapse into one unselected entry.
         */
        private UserRewardsHolder(final List<String> data) {
            dataSet = new SimpleArrayMap<>();
            if (data != null) {
                for (String item : data) {
                    dataSet.put(item, Boolean.FALSE);
                }
            }
        }

        /**
         * Double-checked creation: only the first call after start or after destory builds the
         * holder from its data.
         */
        static void init(final List<String> data) {
            if (INSTANCE == null) {
                synchronized (UserRewardsHolder.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new UserRewardsHolder(data);
                    }
                }
            }
        }

        /**
         * Returns null before init and after destory; every caller in these screens checks for
         * that except onBindViewHolder's getItem call.
         */
        static UserRewardsHolder Shared() {
            return INSTANCE;
        }

        /**
         * Walks the map in index order and returns a new list of keys whose flag is true. Because
         * the list is new, transferRewards can remove entries from it without touching the holder.
         */
        List<String> getSelectedItems() {
            final List<String> checkedList = new ArrayList<>();
            Boolean isChecked;
            final int l = dataSet.size();
            for (int idx = 0; idx < l; idx++) {
                isChecked = dataSet.valueAt(idx);
                if (isChecked) {
                    checkedList.add(dataSet.keyAt(idx));
                }
            }

            return checkedList;
        }

        /**
         * position is a map index, the same one the adapter binds.
         */
        boolean isItemSelected(int position) {
            return dataSet.valueAt(position);
        }

        /**
         * replace only updates a key already in the map. Here that is the key found at position,
         * so no entry is added.
         */
        void selectItem(int position) {
            dataSet.replace(getItem(position), Boolean.TRUE);
        }

        void unselectItem(int position) {
            dataSet.replace(getItem(position), Boolean.FALSE);
        }

        String getItem(final int position) {
            return dataSet.keyAt(position);
        }

        int itemsCount() {
            return dataSet.size();
        }

        /**
         * Empties the map and drops the instance, so the next init builds a new holder from its
         * data.
         */
        static void destory() {
            if (INSTANCE != null) {
                synchronized (UserRewardsHolder.class) {
                    final SimpleArrayMap<String, Boolean> data = INSTANCE.dataSet;
                    if (data != null) {
                        data.clear();
                    }
                    INSTANCE = null;
                }
            }
        }

    }

    /**
     * A click anywhere on the row toggles the selection. For example, with the checkbox unchecked
     * the row becomes selected, selectItem stores true, and the rebind then checks the box.
     */
    private class ListItemCkickHandler implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            final CheckBox checkView = v.findViewById(android.R.id.checkbox);
            Log.i("TRANSFER", "item clicked ...checkView:" + checkView);

            // Rows whose checkbox carries no Integer position tag are ignored.
            if (checkView != null && checkView.getTag(R.id.tag_value) instanceof Integer) {
                final int position = (Integer) checkView.getTag(R.id.tag_value);
                // The new state is taken as the opposite of the checkbox's current state, not of
                // the row's.
                v.setSelected(!checkView.isChecked());

                if (UserRewardsHolder.Shared() != null) {
                    if (v.isSelected()) {
                        UserRewardsHolder.Shared().selectItem(position);
                    }
                    else {
                        UserRewardsHolder.Shared().unselectItem(position);
                    }

                    // notifyItemChanged rebinds the row, so onBindViewHolder sets both the row and
                    // the checkbox from the holder.
                    if (listView != null && listView.getAdapter() != null) {
                        listView.getAdapter().notifyItemChanged(position);
                    }
                }
            }

        }
    }

    /**
     * Handles direct taps on the checkbox by writing its new state into the holder. Because
     * onBindViewHolder removes this listener before setChecked, the rebind it triggers does not
     * call back into here.
     */
    private class ListItemCheckHandler implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            Log.i("TRANSFER","onCheckedChanged ..." + isChecked);

            if (buttonView.getTag(R.id.tag_value) instanceof Integer) {
                final int position = (Integer) buttonView.getTag(R.id.tag_value);
                Log.i("TRANSFER","onCheckedChanged ...position:" + position);

                if (UserRewardsHolder.Shared() != null) {
                    if (isChecked) {
                        UserRewardsHolder.Shared().selectItem(position);
                    }
                    else {
                        UserRewardsHolder.Shared().unselectItem(position);
                    }

                    if (listView != null && listView.getAdapter() != null) {
                        listView.getAdapter().notifyItemChanged(position);
                    }
                }
            }

        }
    }
}
