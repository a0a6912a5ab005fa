package tw.com.calvador.app.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.LauncherBadgeHelper;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.main.AppMainActivity;
import tw.com.calvador.app.member.UserSignInActivity;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileMessage;
import tw.com.calvador.app.model.entity.SmileMessageSet;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class MessageCenterActivity extends BaseActivity implements SegmentedButtonGroup.OnPositionChangedListener {
    private static final String SCREEN_NAME = "通知中心";
    public static final String KEY_MESSAGE_ID = "msg_id";
    private static final int INDEX_ACTIVITY = 0;
    private static final int INDEX_ANNOUNCEMENT = 1;
    private static final int INDEX_PERSONAL = 2;

    private SegmentedButtonGroup tabButtons;
    private RecyclerView listView;
    private TextView readAllView;
    private View noDataView;
    private SegmentedButton activityBtn, announceBtn, personalBtn;
    private Observable observable;
    private Progressor progressor;
    private FirebaseAnalytics analytics;

    private SmileMessageSet messageSet;

    private MessageListAdapter listAdapter;
    private String clickedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        // Analytics is set up before super.onCreate, so the screen name is recorded from the very
        // start of the activity.
        analytics.setCurrentScreen(this, SCREEN_NAME, null);

        super.onCreate(savedInstanceState);

        // Buttons
        final int defaultToolBtnSize = AppUtils.getActionBarButtonSize(getApplicationContext());
        final int defaultToolBtnPad = AppUtils.getActionBarButtonPadding(getApplicationContext());
        final int[] defaultToolBtnPadding = new int[]{ defaultToolBtnPad, defaultToolBtnPad, defaultToolBtnPad, defaultToolBtnPad };

        // Toolbar (navigation bar)
        ToolBarLayout toolBarLayout = (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(toolBarLayout.getToolbar());

        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.msg_list_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setOnHomeClickListener(new OnView1ClickListener() {
                    @Override
                    public void on1Click(View v) {
                        onBackPressed();
                    }
                })
                .setHomeIconSize(defaultToolBtnSize)
                .setHomeIconPadding(defaultToolBtnPadding)
                .setup(this);

        LinearLayout buttonBar = toolBarLayout.findViewById(R.id.actionbar_buttons);
        // The toolbar's default buttons are dropped so the read-all label is the only action.
        buttonBar.removeAllViews();

        // Button (read all)
        readAllView = new TextView(this);
        readAllView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white1));
        readAllView.setText(R.string.msg_btn_read_all);
        readAllView.setTextSize(11f);
        // A fixed width of 96dp for the read-all label, e.g. 192px at density 2.0.
        int readAllBtnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(readAllBtnWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        childParams.gravity = Gravity.CENTER_VERTICAL;
        buttonBar.addView(readAllView, childParams);

        // Button Listener -> mark as read
        readAllView.setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                readAllMessages();
            }
        });

        toolBarLayout.setContentView(R.layout.app_message_list_layout);
        setContentView(toolBarLayout);

        tabButtons = findViewById(R.id.msg_btn_tabs);
        noDataView = findViewById(R.id.msg_no_data);
        listView = findViewById(R.id.msg_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);

        activityBtn = tabButtons.findViewById(R.id.msg_btn_activities);
        announceBtn = tabButtons.findViewById(R.id.msg_btn_announcements);
        personalBtn = tabButtons.findViewById(R.id.msg_btn_personal);

        tabButtons.setOnPositionChangedListener(this);

        // 接收目標訊息參數
        Intent intent = getIntent();
        // May be null when the activity is not opened from a notification. onMessageSet then keeps
        // the current tab.
        clickedId = intent.getStringExtra(KEY_MESSAGE_ID);
    }

    @Override
    public void onPositionChanged(int position) {
        // Buttons position changed
        if (listAdapter != null && listAdapter.getIndex() != position) {
            showOrHideListView(position);
        }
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
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 未登入
        if (UserSignInCheckHelper.obtain().need2SignIn(this)) {
            Intent it2Login = new Intent(Intent.ACTION_VIEW).setClass(getApplicationContext(), UserSignInActivity.class);

            return;
        }

        loadMessages();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        Intent it2Main = new Intent();
        it2Main.setClass(getApplicationContext(), AppMainActivity.class);
        // CLEAR_TOP returns to an existing main screen instead of stacking a new one on top of
        // this page.
        it2Main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it2Main);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // 以防如果有到未讀則做更新
        LauncherBadgeHelper.updateBadgeCount(getApplicationContext());
        super.onStop();
    }

    private void loadMessages() {
        // The non-null observable marks a request in flight, so repeated resumes or taps never
        // start a second load. MessageSetHandler clears it on both result and error, which lets
        // the next onResume retry.
        if (observable != null) {
            return;
        }

        progressor = Progressor.obtain(this, getString(R.string.api_loading), false);
        MessageSetHandler messageSetHandler = new MessageSetHandler();
        observable = SmileApiManager.shared().getSmileMessages(messageSetHandler);
        // Results go only to MessageSetHandler, which dismisses the progress dialog and clears the
        // guard.
        progressor.handleApiStart(observable, (SimpleRxObserver2) null);
    }

    private void onMessageSet(SmileMessageSet messageSet) {
        // The set is stored before the view check so a later updateMessage still has data to work
        // on.
        this.messageSet = messageSet;

        if (tabButtons == null) {
            // 頁面早已移除
            return;
        }

        int indexToShow = INDEX_ACTIVITY;

        if (messageSet != null) {
            // 設置未讀數
            updateUnreadCount(INDEX_ACTIVITY, messageSet.getUnreadActivitiesCount());
            updateUnreadCount(INDEX_ANNOUNCEMENT, messageSet.getUnreadAnnouncementsCount());
            updateUnreadCount(INDEX_PERSONAL, messageSet.getUnreadPersonalMsgsCount());

            // 設置通知未讀數
            updateNotificationUnreadCount(messageSet);
        }

        // Without a target message id, the tab the user is already on is kept.
        if (TextUtils.isEmpty(clickedId)) {
            // 沒有任何參數
            indexToShow = tabButtons.getPosition();
        } else {
            // 一登場就選中指定的訊息，順序分別為活動、公告與個人
            indexToShow = -1;

            // 所有資料
            if (messageSet.getActivities() != null) {
                // 查找每一則活動訊息有沒有匹配
                for (SmileMessage msg : messageSet.getActivities()) {
                    if (TextUtils.equals(msg.getMessageId(), clickedId)) {
                        // 在活動列表裡找到
                        indexToShow = 0;
                        break;
                    }
                }
            }
            if (indexToShow == -1 && messageSet.getAnnouncements() != null) {
                // 查找每一則公告訊息有沒有匹配
                for (SmileMessage msg : messageSet.getAnnouncements()) {
                    if (TextUtils.equals(msg.getMessageId(), clickedId)) {
                        // 在公告列表裡找到
                        indexToShow = 1;
                        break;
                    }
                }
            }
            if (indexToShow == -1 && messageSet.getPersonalMessages() != null) {
                // 查找每一則个人訊息有沒有匹配
                for (SmileMessage msg : messageSet.getPersonalMessages()) {
                    if (TextUtils.equals(msg.getMessageId(), clickedId)) {
                        // 在个人列表裡找到
                        indexToShow = 2;
                        break;
                    }
                }
            }
            // A message found in no list keeps the tab the user is on.
            if (indexToShow == -1) {
                indexToShow = tabButtons.getPosition();
            }
        }

        // A result of -1 would leave the tab selection untouched while showOrHideListView falls to
        // its default branch and lists activities.
        if (tabButtons != null && indexToShow >= 0) {
            tabButtons.setPosition(indexToShow, false);
        }

        // Passing false to setPosition above is expected not to animate. This call then fills the
        // list directly instead of relying on onPositionChanged.
        showOrHideListView(indexToShow);
    }

    private void updateUnreadCount(int index, int unreadCount) {
        // A 4dp stroke converted to pixels, e.g. 8px at density 2.0.
        final float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // Badge text size in pixels, e.g. 18sp with a scaledDensity of 2.0 gives 36px.
        final float textSizeSp = 18 * getResources().getDisplayMetrics().scaledDensity;
        SegmentedBadgeDrawable badgeDrawable = null;

        // A zero or negative count leaves the drawable null, which removes any badge from the tab.
        if (unreadCount > 0) {
            badgeDrawable = new SegmentedBadgeDrawable(
                    ContextCompat.getColor(getApplicationContext(), R.color.white1),
                    AppUtils.ptToSp(getApplicationContext(), 11f),
                    ContextCompat.getColor(getApplicationContext(), R.color.red3),
                    textSizeSp,
                    stroke
            );
            badgeDrawable.setCount(unreadCount);
        }

        switch (index) {
            case INDEX_ANNOUNCEMENT:
                if (announceBtn != null) {
                    announceBtn.setDrawableGravity(Gravity.RIGHT);
                    announceBtn.setDrawable(badgeDrawable);
                }
                break;
            case INDEX_PERSONAL:
                personalBtn.setDrawableGravity(Gravity.RIGHT);
                personalBtn.setDrawable(badgeDrawable);
                break;
            case INDEX_ACTIVITY:
            default:
                if (activityBtn != null) {
                    activityBtn.setDrawableGravity(Gravity.RIGHT);
                    activityBtn.setDrawable(badgeDrawable);
                }
                break;
        }
    }

    private void readAllMessages() {
        if (observable != null) {
            return;
        }

        progressor = Progressor.obtain(this, getString(R.string.api_loading), false);
        MessageSetHandler messageSetHandler = new MessageSetHandler();
        // This call also answers with a full message set, so the same handler redraws the tabs and
        // badges.
        observable = SmileApiManager.shared().readAllSmileMessages(messageSetHandler);
        progressor.handleApiStart(observable, (SimpleRxObserver2) null);
    }

    private void onMessageTap(SmileMessage message) {
        if (message == null) {
            return;
        }

        // 更新已阅至Server
        SmileApiManager.shared().updateSmileMessageReadState(message.getMessageId(), new SimpleRxObserver<SmileMessage, SmileMessage>() {
            @Override
            protected void onResult(SmileMessage msg) {
                // 更新到目前的資料集
                updateMessage(msg);
            }

            @Override
            public void onError(Throwable es) {
            }
        });
    }

    private void updateMessage(SmileMessage message) {
        // Server updates that arrive before the first load, or with no message, are dropped.
        if (message == null || messageSet == null) {
            return;
        }

        int index, size;
        int actUnReadCount = 0, annUnReadCount = 0, perUnReadCount = 0;
        int actIndex = -1, annIndex = -1, perIndex = -1;

        if (messageSet.getActivities() != null) {
            for (index = 0, size = messageSet.getActivities().size(); index < size; index++) {
                SmileMessage origin = messageSet.getActivities().get(index);
                if (TextUtils.equals(origin.getMessageId(), message.getMessageId())) {
                    // 更新單則資料
                    actIndex = index;

                    // Once the server confirms the target message, clearing clickedId ends its
                    // yellow highlight on the next bind.
                    if (TextUtils.equals(clickedId, message.getMessageId())) {
                        // 已完成高亮的顯示效果
                        clickedId = null;
                    }

                    // Removing and re-adding at the same index swaps in the server's copy while
                    // keeping list order and adapter positions, so notifyItemChanged(actIndex)
                    // below points at the right row.
                    if (messageSet.getActivities().remove(origin)) {
                        // 以新的取代
                        messageSet.getActivities().add(index, message);
                    }
                }
                // The slot is read again after the swap so the unread count reflects the updated
                // message, not the stale one.
                origin = messageSet.getActivities().get(index);

                if (!origin.isRead()) {
                    actUnReadCount++;
                }
            }
        }
        // Announcements are scanned only when the message was not found among activities. Personal
        // messages are always scanned, so their count is recomputed on every update.
        if (actIndex < 0 && messageSet.getAnnouncements() != null) {
            for (index = 0, size = messageSet.getAnnouncements().size(); index < size; index++) {
                SmileMessage origin = messageSet.getAnnouncements().get(index);
                if (TextUtils.equals(origin.getMessageId(), message.getMessageId())) {
                    // 更新單則資料
                    annIndex = index;

                    if (TextUtils.equals(clickedId, message.getMessageId())) {
                        // 已完成高亮的顯示效果
                        clickedId = null;
                    }

                    // Same in-place swap as for activities, keeping the announcement order.
                    if (messageSet.getAnnouncements().remove(origin)) {
                        // 以新的取代
                        messageSet.getAnnouncements().add(index, message);
                    }
                }
                origin = messageSet.getAnnouncements().get(index);

                if (!origin.isRead()) {
                    annUnReadCount++;
                }
            }
        }
        if (messageSet.getPersonalMessages() != null) {
            for (index = 0, size = messageSet.getPersonalMessages().size(); index < size; index++) {
                SmileMessage origin = messageSet.getPersonalMessages().get(index);
                if (TextUtils.equals(origin.getMessageId(), message.getMessageId())) {
                    // 更新單則資料
                    perIndex = index;

                    if (TextUtils.equals(clickedId, message.getMessageId())) {
                        // 已完成高亮的顯示效果
                        clickedId = null;
                    }

                    // Same in-place swap as for activities, keeping the personal message order.
                    if (messageSet.getPersonalMessages().remove(origin)) {
                        // 以新的取代
                        messageSet.getPersonalMessages().add(index, message);
                    }
                }
                origin = messageSet.getPersonalMessages().get(index);

                if (!origin.isRead()) {
                    perUnReadCount++;
                }
            }
        }

        // Only the tab currently on screen gets its row refreshed and its badge recount. A message
        // found in another tab is still swapped into the data set, but its stored unread count and
        // badge stay as they were.
        if (tabButtons != null && listAdapter != null) {
            // Update cells
            if (actIndex >= 0 && tabButtons.getPosition() == INDEX_ACTIVITY) {
                listAdapter.notifyItemChanged(actIndex);

                if (actUnReadCount != messageSet.getUnreadActivitiesCount()) {
                    messageSet.setUnreadActivitiesCount(actUnReadCount);
                    updateUnreadCount(INDEX_ACTIVITY, messageSet.getUnreadActivitiesCount());
                }
            } else if (annIndex >= 0 && tabButtons.getPosition() == INDEX_ANNOUNCEMENT) {
                listAdapter.notifyItemChanged(annIndex);

                if (annUnReadCount != messageSet.getUnreadAnnouncementsCount()) {
                    messageSet.setUnreadAnnouncementsCount(annUnReadCount);
                    updateUnreadCount(INDEX_ANNOUNCEMENT, messageSet.getUnreadAnnouncementsCount());
                }
            } else if (perIndex >= 0 && tabButtons.getPosition() == INDEX_PERSONAL) {
                listAdapter.notifyItemChanged(perIndex);

                if (perUnReadCount != messageSet.getUnreadPersonalMsgsCount()) {
                    messageSet.setUnreadPersonalMsgsCount(perUnReadCount);
                    updateUnreadCount(INDEX_PERSONAL, messageSet.getUnreadPersonalMsgsCount());
                }
            }
        }
    }

    private void updateNotificationUnreadCount(SmileMessageSet messageSet) {
        int unReadCount = 0;
        if (messageSet != null) {
            // The badge total is the sum of the three tabs, e.g. 2 activities + 0 announcements +
            // 3 personal = 5.
            unReadCount = messageSet.getUnreadActivitiesCount() + messageSet.getUnreadAnnouncementsCount() + messageSet.getUnreadPersonalMsgsCount();
        }

        // Check if changed
        if (AppSharedPreferences.shared().setNotificationUnreadCount(unReadCount)) {
            // 更改到角窩角標
            LauncherBadgeHelper.updateBadgeCount(getApplicationContext());
        }
    }

    private void showOrHideListView(int index) {
        if (listView != null && listView.getAdapter() == null) {
            listAdapter = new MessageListAdapter();
            listView.setAdapter(listAdapter);
        }

        // A null set means nothing was loaded yet or the server returned nothing. Both cases show
        // the no-data view.
        if (messageSet == null) {
            // 搞不好根本還沒取到資料或真的沒資料
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
            listView.setVisibility(View.GONE);
        } else {
            boolean shouldShow = true;
            switch (index) {
                case INDEX_ACTIVITY:
                    listAdapter.setIndex(index);
                    if (messageSet.getActivities() == null || messageSet.getActivities().isEmpty()) {
                        shouldShow = false;
                    }
                    break;
                case INDEX_ANNOUNCEMENT:
                    listAdapter.setIndex(index);
                    if (messageSet.getAnnouncements() == null || messageSet.getAnnouncements().isEmpty()) {
                        shouldShow = false;
                    }
                    break;
                case INDEX_PERSONAL:
                    listAdapter.setIndex(index);
                    if (messageSet.getPersonalMessages() == null || messageSet.getPersonalMessages().isEmpty()) {
                        shouldShow = false;
                    }
                    break;
                default:
                    // Any index outside 0..2, such as -1 from onMessageSet, is treated as the
                    // activity tab.
                    listAdapter.setIndex(INDEX_ACTIVITY);
                    if (messageSet.getActivities() == null || messageSet.getActivities().isEmpty()) {
                        shouldShow = false;
                    }
                    break;
            }

            if (shouldShow) {
                if (noDataView != null) {
                    noDataView.setVisibility(View.GONE);
                }
                listView.setVisibility(View.VISIBLE);

                listAdapter.notifyDataSetChanged();

                // 取消Notification
                NotificationManager notificationManager = (NotificationManager)
                        getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Every notification of the app is cleared whenever a non-empty list is shown, not
                // only the notification for the tab in view.
                notificationManager.cancelAll();
            } else {
                if (noDataView != null) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                listView.setVisibility(View.GONE);
            }
        }
    }

    private static class MessageListItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView flagView;
        private TextView titleView, timeView;
        private Button forwardView;

        MessageListItemViewHolder(View itemView) {
            super(itemView);
            flagView = itemView.findViewById(android.R.id.icon1);
            titleView = itemView.findViewById(R.id.msg_item_title);
            timeView = itemView.findViewById(R.id.msg_item_time);
            forwardView = itemView.findViewById(R.id.msg_go_forward);
        }
    }

    private class MessageListAdapter extends RecyclerView.Adapter<MessageListItemViewHolder> {
        /**
         * Starts at 0, which is INDEX_ACTIVITY, until showOrHideListView sets it.
         */
        private int index;

        MessageListAdapter() {
            super();
        }

        void setIndex(int index) {
            this.index = index;
        }

        int getIndex() {
            return index;
        }

        @NonNull
        @Override
        public MessageListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View converView = getLayoutInflater().inflate(R.layout.app_message_list_item, parent, false);

            return new MessageListItemViewHolder(converView);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageListItemViewHolder viewHolder, int position) {
            final View.OnClickListener EMPTY_CLICKER = null;
            MessageListItemViewHolder itemHolder = viewHolder;

            SmileMessage message;
            switch (index) {
                case INDEX_ANNOUNCEMENT:
                    message = messageSet.getAnnouncements().get(position);
                    break;
                case INDEX_PERSONAL:
                    message = messageSet.getPersonalMessages().get(position);
                    break;
                case INDEX_ACTIVITY:
                default:
                    message = messageSet.getActivities().get(position);
                    break;
            }

            // 目標訊息以背景色高亮，其餘不顯示背景
            if (clickedId != null && TextUtils.equals(clickedId, message.getMessageId())) {
                itemHolder.itemView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow3));
            } else {
                itemHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Only unread rows get a tag and a click listener. Read rows clear both, so a recycled
            // view cannot fire a tap for an older message.
            if (message.isRead()) {
                // 已阅讀
                itemHolder.flagView.setVisibility(View.INVISIBLE);

                itemHolder.itemView.setTag(R.id.tag_value, null);
                itemHolder.itemView.setOnClickListener(EMPTY_CLICKER);
            } else {
                // 未阅讀
                itemHolder.flagView.setVisibility(View.VISIBLE);

                itemHolder.itemView.setTag(R.id.tag_value, message);
                // The wrapped listener is null, so a tap only reports the tagged message to
                // onMessageTap.
                itemHolder.itemView.setOnClickListener(new TaggingClicker(EMPTY_CLICKER));
            }

            // Set contents
            itemHolder.titleView.setText(message.getMessage());

            // A null time text hides the view with INVISIBLE, so the row keeps its height and
            // layout.
            String timeText = AppUtils.datetimeToString(message.getMessageDateTime());
            if (timeText != null) {
                itemHolder.timeView.setText(timeText);
                itemHolder.timeView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.timeView.setText("");
                itemHolder.timeView.setVisibility(View.INVISIBLE);
            }

            // The forward button is shown only for messages with a URL. Its tag and listener are
            // reset otherwise so a recycled button cannot open an old link.
            if (!TextUtils.isEmpty(message.getUrl())) {
                itemHolder.forwardView.setVisibility(View.VISIBLE);
                itemHolder.forwardView.setTag(R.id.tag_value, message);
                itemHolder.forwardView.setOnClickListener(new TaggingClicker(new GoForwardClicker()));
            } else {
                itemHolder.forwardView.setVisibility(View.INVISIBLE);
                itemHolder.forwardView.setTag(R.id.tag_value, null);
                itemHolder.forwardView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            int itemCount = 0;
            List<SmileMessage> messages;

            // With no data yet the list is empty, whatever tab index is set.
            if (messageSet == null) {
                return 0;
            } else {
                switch (index) {
                    case INDEX_ANNOUNCEMENT:
                        messages = messageSet.getAnnouncements();
                        break;
                    case INDEX_PERSONAL:
                        messages = messageSet.getPersonalMessages();
                        break;
                    case INDEX_ACTIVITY:
                    default:
                        messages = messageSet.getActivities();
                        break;
                }
            }

            if (messages != null) {
                itemCount = messages.size();
            }

            return itemCount;
        }
    }

    private class TaggingClicker extends OnView1ClickListener {
        private View.OnClickListener wrapped;

        TaggingClicker(View.OnClickListener wrappable) {
            wrapped = wrappable;
        }

        @Override
        public void on1Click(View v) {
            // The tag is read before the wrapped listener runs, so the message passed on is the
            // one bound at tap time.
            final Object msgObj = v.getTag(R.id.tag_value);

            if (wrapped != null) {
                wrapped.onClick(v);
            }

            if (msgObj instanceof SmileMessage) {
                onMessageTap((SmileMessage) msgObj);
            }
        }
    }

    private class GoForwardClicker extends OnView1ClickListener {
        @Override
        public void on1Click(View v) {
            final Object msgObj = v.getTag(R.id.tag_value);
            if (msgObj instanceof SmileMessage) {
                SmileMessage msg = (SmileMessage) msgObj;
                String url = msg.getUrl();
                String title;
                // An announcement and a personal message take their own titles. Every other type
                // falls back to the activity title.
                if (msg.getMessageType() == SmileMessage.TYPE_ANNOUNCEMENT) {
                    title = v.getContext().getString(R.string.msg_list_btn_announcement);
                } else if (msg.getMessageType() == SmileMessage.TYPE_PERSONAL) {
                    title = v.getContext().getString(R.string.msg_list_btn_personal);
                } else {
                    // INDEX_ACTIVITY
                    title = v.getContext().getString(R.string.msg_list_btn_activity);
                }

                if (!TextUtils.isEmpty(url)) {
                    Intent intent = AppUtils.goToWeb(v.getContext().getApplicationContext(), title, url);
                    startActivity(intent);
                }
            }
        }
    }

    private class MessageSetHandler extends SimpleRxObserver2<SmileMessageSet> {

        @Override
        public void onError(Throwable es) {
            // Clearing the guard here allows the load to be retried after a failure, for example
            // on the next onResume.
            observable = null;
            if (progressor != null) {
                progressor.apiFinish();
                progressor = null;
            }

            // 顯示錯誤視窗
            ErrorUtils.handleApiErrorFromReLoginCheck(MessageCenterActivity.this, es);
        }

        @Override
        protected void onResult(SmileMessageSet msgSet) {
            // Cleared before onMessageSet so that work triggered from the result is not blocked by
            // the in-flight guard.
            observable = null;

            onMessageSet(msgSet);

            if (progressor != null) {
                progressor.apiFinish();
                progressor = null;
            }
        }
    }
}
