/*
 * Member-center screen that shows the signed-in member's card and point summary above a list of
 * account functions, plus logout and station-registration controls. On each resume it runs a
 * sign-in check. If no sign-in flow starts and the app is initialized, it either loads the member
 * from the API or redraws from the copy it already holds. That copy, kept in userProfile, is
 * shared by the API callbacks, the list adapter and the resume logic, so the header row and the
 * station button always follow the last value stored there. Registering a station fetches the
 * county station list, shows a picker dialog, sends the chosen station, then reloads the full
 * profile so the station button can be hidden once the member counts as recommended.
 */
package tw.com.calvador.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import tw.com.calvador.app.AppInitStatusManager;
import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.FcmPushTokenHelper;
import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.LauncherBadgeHelper;
import tw.com.calvador.app.common.RxSmileApiHandler;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.CdnLinks;
import tw.com.calvador.app.model.entity.CountiesStation;
import tw.com.calvador.app.model.entity.OilStation;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.app.view.StationsSelectorView;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * Activity built on SmileStatusActivity, which supplies the loading progress bar and the
 * onAppStatusInited callback used below.
 */
public class UserMainActivity extends SmileStatusActivity {
    /**
     * Screen name reported to Firebase Analytics in onCreate, before super.onCreate runs.
     */
    private static final String SCREEN_NAME = "會員中心";
    /**
     * Row labels for the function list; index i is shown at adapter position i + 1, and
     * FunctionItemClickHandler picks its target by comparing the row tag with these same entries,
     * so reordering this array changes both the list order and which screen each row opens.
     */
    private static final String[] FUNCTIONS = {"個人資料", "消費與點數履歷", "修改密碼", "發票設定", "刪除會員帳號"};
    /**
     * View type for adapter position 0, the member summary header; every other position uses
     * VTYPE_FUNCTION.
     */
    private static final int VTYPE_HEAD = 1;
    private static final int VTYPE_FUNCTION = 2;
    private RecyclerView listView;
    /**
     * Null until the first API result arrives; once set, onResume and onAppStatusInited redraw
     * from it instead of calling the API again.
     */
    private User userProfile;
    /**
     * Obtained lazily in onResume and set back to null when a sign-in flow has started, which also
     * makes onAppStatusInited skip loading.
     */
    private UserSignInCheckHelper signInCheckHelper;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Analytics is obtained and the screen name set before super.onCreate, so the report does
        // not depend on the parent's setup.
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, SCREEN_NAME, null);
        super.onCreate(savedInstanceState);

        int actionBarButtonSize = AppUtils.getActionBarButtonSize(getApplicationContext());
        int btnPadding = AppUtils.getActionBarButtonPadding(getApplicationContext());
        // The same padding value is applied on all four sides of the home icon.
        int[] btnPaddings = new int[]{btnPadding, btnPadding, btnPadding, btnPadding};
        // Inflated with a null parent because this ToolBarLayout itself becomes the activity's
        // content view.
        ToolBarLayout container = (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(container.getToolbar());
        container.startToolBarSetup()
                .setTitle(getString(R.string.usr_main_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(actionBarButtonSize)
                .setHomeIconPadding(btnPaddings)
                .setup(this);
        // The screen layout is nested inside the toolbar container; the findViewById calls below
        // can find its views only after setContentView(container).
        container.setContentView(R.layout.app_usr_main_layout);
        setContentView(container);

        // Logout does not act at once; LogOutHandler first shows a confirmation dialog.
        findViewById(R.id.usr_main_logout).setOnClickListener(new LogOutHandler());

        listView = findViewById(R.id.usr_main_content_list);
        LinearLayoutManager lManager = new LinearLayoutManager(this);
        lManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(lManager);
        // The adapter reads userProfile directly, so the header row stays empty until a profile is
        // stored and row 0 is rebound.
        ContentViewAdapter contentViewAdapter = new ContentViewAdapter();
        listView.setAdapter(contentViewAdapter);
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

        // The helper may already be non-null if it was kept from an earlier resume where no
        // sign-in flow started.
        if (signInCheckHelper == null) {
            signInCheckHelper = UserSignInCheckHelper.obtain();
        }
        // doCheck runs only when no sign-in flow is already under way; it may start one, which the
        // next test detects.
        if (!signInCheckHelper.isUserSignInStarted()) {
            signInCheckHelper.doCheck(this);
        }

        // If sign-in started, the helper is dropped and nothing loads here. Otherwise loading
        // waits for app initialization: if the app is not ready yet, the helper stays non-null so
        // onAppStatusInited does the load later.
        if (signInCheckHelper.isUserSignInStarted()) {
            signInCheckHelper = null;
        } else {
            if (AppInitStatusManager.shared().isAppInitialized()) {
                if (userProfile == null) {
                    startLoadUserData();
                } else {
                    onUserProfileDataChanged(userProfile);
                }
            }
        }
    }

    @Override
    protected void onAppStatusInited() {
        // Loads only when onResume kept the helper, meaning no sign-in flow started; a null helper
        // means sign-in took over.
        if (signInCheckHelper != null && !signInCheckHelper.isUserSignInStarted()) {
            if (userProfile == null) {
                startLoadUserData();
            } else {
                onUserProfileDataChanged(userProfile);
            }
        }
    }

    /**
     * Shows the progress bar, then picks an endpoint from the cached member: with an empty card
     * number it fetches the full profile, otherwise only the points. Both deliver a User to
     * UserApiHandler, which dismisses the progress bar on success and on error.
     */
    private void startLoadUserData() {
        showDataLoadingProgressBar();
        User u = AppSharedPreferences.shared().getUser();
        if (TextUtils.isEmpty(u.getCardNumber())) {
            SmileApiManager.shared().getUserProfile(new UserApiHandler());
        } else {
            SmileApiManager.shared().getSmilePoints(new UserApiHandler());
        }
    }

    /**
     * Rebinds only row 0, since the function rows never depend on the member. A null user leaves
     * the station button as it was.
     */
    private void onUserProfileDataChanged(User user) {
        if (listView != null) {
            if (listView.getAdapter() != null) {
                listView.getAdapter().notifyItemChanged(0);
            }
        }
        if (user != null) {
            // A recommended member has nothing left to register, so the button is hidden and its
            // listener removed; otherwise it is shown and wired to StationClickHandler.
            if (user.isRecommended()) {
                findViewById(R.id.usr_main_station).setVisibility(View.GONE);
                findViewById(R.id.usr_main_station).setOnClickListener(null);
            } else {
                findViewById(R.id.usr_main_station).setVisibility(View.VISIBLE);
                findViewById(R.id.usr_main_station).setOnClickListener(new StationClickHandler());
            }
        }
    }

    /**
     * A null station, such as when nothing was picked in the dialog, makes this a no-op with no
     * progress bar shown.
     */
    private void sendRecommendAppFrom(OilStation station) {
        if (station != null) {
            showDataLoadingProgressBar();
            SmileApiManager.shared().setRecommendFrom(station.getStationId(), new RxSmileApiHandler(this) {
                @Override
                protected void onResult(SmileApiData apiData) {
                    super.onResult(apiData);
                    // A non-null result triggers a full profile reload, whose handler dismisses
                    // the progress bar and updates the station button from the new recommended
                    // flag.
                    if (apiData != null) {
                        SmileApiManager.shared().getUserProfile(new UserApiHandler());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    UserMainActivity.this.dismissDataLoadingProgressBar();
                    UserMainActivity.this.onApiError(e);
                }
            });
        }
    }

    private void onApiError(Throwable t) {
        // Every API failure on this screen ends here, and ErrorUtils decides whether re-login
        // handling applies.
        ErrorUtils.handleApiErrorFromReLoginCheck(this, t);
    }

    private static class HeadViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView cardNumView;
        private TextView pointView;
        private TextView lastExpirationView;
        private TextView currExpirationView;
        private TextView lastPointsView;
        private TextView currPointsView;

        /**
         * Looks up the header widgets once, so onBindViewHolder only assigns text.
         */
        public HeadViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(android.R.id.icon1);
            nameView = itemView.findViewById(R.id.usr_main_name);
            cardNumView = itemView.findViewById(R.id.usr_main_card_num);
            pointView = itemView.findViewById(R.id.usr_main_total_point);
            lastExpirationView = itemView.findViewById(R.id.usr_main_last_expiration);
            currExpirationView = itemView.findViewById(R.id.usr_main_curr_expiration);
            lastPointsView = itemView.findViewById(R.id.usr_main_last_points);
            currPointsView = itemView.findViewById(R.id.usr_main_curr_points);
        }
    }

    private static class FunctionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descView;
        private View divider;

        /**
         * text2 holds the optional description, which only the delete-account row shows.
         */
        public FunctionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
            descView = itemView.findViewById(android.R.id.text2);
            divider = itemView.findViewById(R.id.list_divider);
        }
    }

    /**
     * Lays out FUNCTIONS.length + 1 rows: position 0 is the header, and positions 1 to 5 map to
     * FUNCTIONS[position - 1].
     */
    private class ContentViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The holder is chosen by viewType, which getItemViewType derives from the position
            // alone.
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            if (viewType == VTYPE_HEAD) {
                View v = inflater.inflate(R.layout.app_usr_main_head_view, parent, false);
                return new HeadViewHolder(v);
            }

            View v = inflater.inflate(R.layout.app_usr_main_funcs_item, parent, false);
            return new FunctionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeadViewHolder) {
                // With no profile yet, the header is left as inflated from its layout.
                if (userProfile != null) {
                    HeadViewHolder vh = (HeadViewHolder) holder;
                    vh.nameView.setText(userProfile.getName());
                    vh.cardNumView.setText(userProfile.getCardNumber());
                    vh.pointView.setText(userProfile.getTotalPoints());
                    // Both expiry lines share one format string and differ only in the date passed
                    // in.
                    vh.lastExpirationView.setText(getString(R.string.usr_main_smile_point_expiration, userProfile.getPointLastExpireDate()));
                    vh.currExpirationView.setText(getString(R.string.usr_main_smile_point_expiration, userProfile.getPointCurrentExpireDate()));
                    vh.lastPointsView.setText(userProfile.getLastYearPoints());
                    vh.currPointsView.setText(userProfile.getThisYearPoints());
                }

            } else {
                // Converts the adapter position to a FUNCTIONS index. For example, position 3
                // gives vp 2, the password row, and position 5 gives vp 4, the delete-account row.
                int vp = position - 1;
                // The delete-account row is the last one, so it shows a description and hides its
                // divider.
                if (vp == 4) {
                    FunctionViewHolder vh = (FunctionViewHolder) holder;
                    // The click handler reads this tag back to decide which screen to open.
                    vh.itemView.setTag(R.id.tag_id, FUNCTIONS[vp]);
                    vh.itemView.setOnClickListener(new FunctionItemClickHandler());
                    vh.titleView.setText(FUNCTIONS[vp]);
                    // Set on every bind, since a row bound to another function cleared it.
                    vh.descView.setText(R.string.usr_main_func_delete_desc);
                    vh.descView.setVisibility(View.VISIBLE);
                    vh.divider.setVisibility(View.GONE);
                } else {
                    // The type check keeps a header holder from being cast if one ever reaches
                    // this branch.
                    if (holder instanceof FunctionViewHolder) {
                        FunctionViewHolder vh = (FunctionViewHolder) holder;
                        vh.itemView.setTag(R.id.tag_id, FUNCTIONS[vp]);
                        vh.itemView.setOnClickListener(new FunctionItemClickHandler());
                        vh.titleView.setText(FUNCTIONS[vp]);
                        // Recycled holders may come from the delete-account row, so the
                        // description and divider are reset on every bind.
                        vh.descView.setText(null);
                        vh.descView.setVisibility(View.GONE);
                        vh.divider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // One header row plus one row per function, which gives 6.
            return FUNCTIONS.length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VTYPE_HEAD;
            }
            return VTYPE_FUNCTION;
        }
    }

    /**
     * Static because it uses only the clicked view and shared singletons. It maps the row tag to a
     * member screen and starts it from the view's context.
     */
    private static class FunctionItemClickHandler extends OnView1ClickListener {
        @Override
        public void on1Click(View v) {
            String tag = (String) v.getTag(R.id.tag_id);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (FUNCTIONS[0].equals(tag)) {
                // The target activity is set against the application context, while startActivity
                // below uses the view's context.
                intent.setClass(v.getContext().getApplicationContext(), UserProfileActivity.class);//個人資料
            } else if (FUNCTIONS[1].equals(tag)) {
                intent.setClass(v.getContext().getApplicationContext(), UserHistoryActivity.class);//消費與點數履歷
            } else if (FUNCTIONS[2].equals(tag)) {
                intent.setClass(v.getContext().getApplicationContext(), PasswordModifyActivity.class);//修改密碼
            } else if (FUNCTIONS[3].equals(tag)) {
                intent.setClass(v.getContext().getApplicationContext(), UserInvoiceActivity.class);//發票設定
            } else if (FUNCTIONS[4].equals(tag)) {//刪除會員帳號
                // The delete-account row opens a web page whose address comes from the locally
                // cached CDN links.
                CdnLinks cdnLinks = AppSharedPreferences.shared().getLocalCdnLinks();
                String url = cdnLinks == null ? null : cdnLinks.getMemberUnregisterURL();
                // With no cached links or an empty address, the click is ignored and nothing
                // starts.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // This replaces the ACTION_VIEW intent built above with the one returned by
                // AppUtils.goToWeb.
                intent = AppUtils.goToWeb(v.getContext(), "聯絡我們", url);
            }
            v.getContext().startActivity(intent);
        }
    }

    private class LogOutHandler extends OnView1ClickListener {
        @Override
        public void on1Click(View view) {
            // The cancel button's listener only closes the dialog; the OK listener runs the whole
            // sign-out sequence.
            AlertDialogUtils.showDialog(UserMainActivity.this,
                    getString(R.string.dialog_title_general),
                    getString(R.string.usr_main_message_sign_out),
                    getString(android.R.string.cancel),
                    AlertDialogUtils.createListenerWithCancel(null),
                    getString(R.string.dialog_btn_ok),
                    AlertDialogUtils.createListenerWithCancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The API manager ends the member session first; the push token, the
                            // guest account and the badge count are then reset locally.
                            SmileApiManager.shared().userLogOut();
                            // The current push token is saved as the old one before the guest
                            // session replaces the user, and unbound from the member at once.
                            AppSharedPreferences.shared().setFCMOldToken(AppSharedPreferences.shared().getFCMPushToken());
                            FcmPushTokenHelper.obtain().clearTokenState(getApplicationContext());
                            AppSharedPreferences.shared().createGuest();
                            LauncherBadgeHelper.removeBadgeCount(getApplicationContext());
                            Intent intent = AppUtils.goToHomePage(UserMainActivity.this);
                            // NEW_TASK together with CLEAR_TASK removes every existing activity,
                            // so Back cannot return to member screens after logout.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            v.getContext().startActivity(intent);
                            // Finishing here also ends this activity.
                            finish();
                        }
                    }),
                    null, true).show();
        }
    }

    /**
     * Shared result handler for the profile and points requests. A non-null User replaces
     * userProfile; a null one falls back to the user cached in preferences. Either way the header
     * and station button are refreshed and the progress bar dismissed.
     */
    private class UserApiHandler extends SimpleRxObserver2<User> {

        @Override
        public void onError(Throwable e) {
            dismissDataLoadingProgressBar();
            onApiError(e);
        }

        @Override
        protected void onResult(User data) {
            AppSharedPreferences shared = AppSharedPreferences.shared();
            if (data != null) {
                userProfile = data;
                onUserProfileDataChanged(userProfile);
            } else {
                userProfile = shared.getUser();
                onUserProfileDataChanged(userProfile);
            }
            dismissDataLoadingProgressBar();
        }
    }

    /**
     * Loads the county station list before anything is shown. A failed request, a null list or an
     * empty list each end with a toast and no dialog.
     */
    private class StationClickHandler extends OnView1ClickListener {
        @Override
        public void on1Click(View view) {
            showDataLoadingProgressBar();
            SmileApiManager.shared().getCountiesStations(new SimpleRxObserver2<List<CountiesStation>>() {
                @Override
                protected void onResult(List<CountiesStation> countiesStations) {
                    dismissDataLoadingProgressBar();
                    if (countiesStations == null || countiesStations.isEmpty()) {
                        Toast.makeText(UserMainActivity.this, "無站點資料...", Toast.LENGTH_LONG).show();
                    } else {
                        showStationsDialog(countiesStations);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    dismissDataLoadingProgressBar();
                    Toast.makeText(UserMainActivity.this, "載入站點資料錯誤...", Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Builds the picker dialog around a StationsSelectorView filled with the loaded list.
         * Cancel clears the selector's listener and selection. Send passes the selected station,
         * possibly null, to sendRecommendAppFrom and clears the listener. The dialog's
         * android.R.id.button2 text is tinted with the green1 color.
         */
        private void showStationsDialog(List<CountiesStation> data) {
            View stationsContainer = getLayoutInflater().inflate(R.layout.dialog_spinner_stations, null);
            final StationsSelectorView ssv = stationsContainer.findViewById(R.id.station_select_view);
            ssv.setData(data);
            ((Button) AlertDialogUtils.showDialog(UserMainActivity.this,
                    getString(R.string.usr_main_station_register_title),
                    null,
                    stationsContainer,
                    getString(android.R.string.cancel),
                    AlertDialogUtils.createListenerWithCancel(new OnView1ClickListener() {
                        @Override
                        public void on1Click(View view) {
                            ssv.setOnStationSelectListener(null);
                            ssv.setSelectedStation(null);
                        }
                    }),
                    getString(R.string.dialog_btn_send),
                    AlertDialogUtils.createListenerWithCancel(new OnView1ClickListener() {
                        @Override
                        public void on1Click(View view) {
                            OilStation st = ssv.getSelectedStation();
                            sendRecommendAppFrom(st);
                            ssv.setOnStationSelectListener(null);
                        }
                    }),
                    null,
                    null,
                    null
                    , false).findViewById(android.R.id.button2)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green1));
        }
    }
}
