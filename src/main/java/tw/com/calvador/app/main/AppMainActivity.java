/*
 * Home screen activity: builds a toolbar with an unread-message badge, a barcode button and a
 * settings button, then fills the page with banners, the member greeting, fuel prices, redeem
 * buttons, payment buttons and link buttons. Page data arrives through asynchronous observers
 * handed to SmileApiManager. onStart checks sign-in and starts or waits for app init, and once
 * init is done onAppInitedDataLoad requests the announcement, the home data set and the coupon
 * amount. A successful home load fans out through notifyDataSetChanged to the notify and setup
 * methods, while a failed one falls back to the locally stored data set. The broadcast receiver
 * refreshes the unread count while the page is started, and push token registration follows home
 * loads, asking for the notification permission when it is missing.
 */
package tw.com.calvador.app.main;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.asksira.loopingviewpager.LoopingViewPager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rd.PageIndicatorView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.List;

import tw.com.calvador.app.AppInitStatusManager;
import tw.com.calvador.app.AppSettingsActivity;
import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.FcmPushTokenHelper;
import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.DeepLinkRouter;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.LauncherBadgeHelper;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.member.CouponsDataHolder;
import tw.com.calvador.app.member.UserMainActivity;
import tw.com.calvador.app.member.UserRewardListActivity;
import tw.com.calvador.app.member.UserSignInActivity;
import tw.com.calvador.app.memberbarcode.UserBarcodeActivity;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.AD;
import tw.com.calvador.app.model.entity.AnnouncementAD;
import tw.com.calvador.app.model.entity.AppVersion;
import tw.com.calvador.app.model.entity.FriendlyLink;
import tw.com.calvador.app.model.entity.HomeDataSet;
import tw.com.calvador.app.model.entity.MyCouponAmount;
import tw.com.calvador.app.model.entity.OilInfo;
import tw.com.calvador.app.model.entity.OilPrice;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.app.model.entity.UserRewardSet;
import tw.com.calvador.app.notification.MessageCenterActivity;
import tw.com.calvador.app.notification.MissionMainActivity;
import tw.com.calvador.app.service.FcmService;
import tw.com.calvador.app.servicepoints.ServicePointsActivity;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.api.PicApiException;
import tw.net.zalratec.android.lib.java.app.PicBaseReceiver;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;
import tw.net.zalratec.android.lib.java.widget.TopCropImageView;

public class AppMainActivity extends SmileStatusActivity {
    /**
     * Screen name passed to analytics with setCurrentScreen in onCreate.
     */
    private static final String SCREEN_NAME = "首頁";
    private FirebaseAnalytics analytics;
    private LoopingViewPager bannerView;
    /**
     * Link button grids filled by the setup methods; each call looks the view up again before
     * storing it here.
     */
    private FriendlyLinkView redeemBtnViews;
    private LinkItemView paymentBtnViews;
    private LinkItemView linkListView;
    /**
     * Last home data set shown, from the server or from the local copy. It stays null until one of
     * those loads returns data, and loadMessageCount compares fresh unread counts against its
     * message count.
     */
    private HomeDataSet dataSet;
    /**
     * Unread badge in the custom toolbar home view, set in onCreate and updated by
     * notifyMessageCountChanged.
     */
    private AppCompatTextView badgeView;
    private AppCompatTextView myCouponBadges;
    /**
     * Set to true by notifyPermissionHandler when the user refuses the notification permission.
     * While it is true, registerPushToken neither registers nor asks again, and since a grant can
     * only arrive through a request, it stays true for this activity instance.
     */
    boolean notifyPermissionDeny = false;
    /**
     * Holds the home data request while it is in flight. Both callbacks in loadHomeDataSet set it
     * back to null, and onAppInitedDataLoad skips a new load while it is non-null, so only one
     * home request runs at a time.
     */
    private Observable homeDataSetTask;
    /**
     * Receiver for push message broadcasts, registered in onStart and released in onStop, so
     * unread counts refresh only while the page is started.
     */
    private PicBaseReceiver messageReceiver = new PicBaseReceiver() {
        /**
         * 註冊廣播接收器
         *
         * @param ctx 內容
         * @return 是否註冊成功
         */
        @Override
        public boolean registerTo(Context ctx) {
            // Only the FCM message action is listened for; onReceive checks the action again
            // before acting.
            IntentFilter filter = new IntentFilter();
            filter.addAction(FcmService.ACTION_FCM_MESSAGE_RECEIVED);
            // Not exported, so only broadcasts from inside this app reach the receiver; the helper
            // keeps the context, so unregisterFrom in onStop releases it.
            return registerTo(ctx, filter);
        }

        /**
         * 當接收到訊息時
         *
         * @param ctx    內容
         * @param intent 要發送的廣播訊息
         */
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (FcmService.ACTION_FCM_MESSAGE_RECEIVED.equals(intent.getAction())) {
                // Users who still need to sign in get no count request, since the count is fetched
                // for the user stored in preferences.
                if (!UserSignInCheckHelper.obtain().need2SignIn(AppMainActivity.this)) {
                    User user = AppSharedPreferences.shared().getUser();
                    loadMessageCount(user);
                }
            }
        }
    };

    /**
     * Builds the toolbar and the page once. The custom home view carries the unread badge and
     * opens the message center, the left and right toolbar buttons open the barcode and settings
     * screens, and all clicks go to singleClickHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, because the toolbar takes it later through setCustomHomeView.
        View customView = inflater.inflate(R.layout.actionbar_home_view, null);
        View homeIconButton = customView.findViewById(android.R.id.home);
        homeIconButton.setOnClickListener(singleClickHandler);

        // Looked up in the custom view rather than the activity, since that view is not attached
        // to the window yet.
        badgeView = customView.findViewById(R.id.badge_number);

        int homeIconSize = AppUtils.getActionBarButtonSize(getApplicationContext());
        // home_view_padding
        int paddingSize = AppUtils.getActionBarButtonPadding(getApplicationContext());
        // The same action bar padding value for all four sides of the right button.
        int[] home_view_padding = new int[]{paddingSize, paddingSize, paddingSize, paddingSize};

        inflater = this.getLayoutInflater();
        ToolBarLayout toolbarLayout = (ToolBarLayout) inflater.inflate(R.layout.common_toolbar_layout, null);
        // The toolbar becomes the support action bar before the builder chain runs, and setup then
        // receives this activity to finish the configuration.
        setSupportActionBar(toolbarLayout.getToolbar());

        toolbarLayout.startToolBarSetup()
                .setTitle(getString(R.string.app_name))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setCustomHomeView(customView).setHomeIconSize(homeIconSize)
                .setRightButtonRes(R.drawable.ic_act_settings).setLeftButtonRes(R.drawable.ic_bar_code)
                .setRightButtonPadding(home_view_padding)
                .setOnRightButtonClickListener(singleClickHandler).setOnLeftButtonClickListener(singleClickHandler)
                .setup(this);

        // The page layout is nested inside the toolbar layout, and the toolbar layout becomes the
        // activity content; every findViewById call after this depends on that nesting.
        toolbarLayout.setContentView(R.layout.app_main_layout);
        setContentView(toolbarLayout);

        //---------------------------------------------------------------------------
        // Banner View
        bannerView = findViewById(R.id.main_banner_view);
        // Scrolling stays paused until notifyBannerChanged sets an adapter and resumes it, so the
        // pager does not auto-scroll before it has content.
        bannerView.pauseAutoScroll();

        // 功能按鈕
        findViewById(R.id.main_func_user).setOnClickListener(singleClickHandler);
        findViewById(R.id.main_func_missions).setOnClickListener(singleClickHandler);
        findViewById(R.id.main_func_services).setOnClickListener(singleClickHandler);

        myCouponBadges = findViewById(R.id.main_mycompon_badge);
        // Raises the coupon badge above its sibling views so it draws on top of the coupon area.
        myCouponBadges.bringToFront();

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, SCREEN_NAME, null);

    }

    /**
     * Subscription of the announcement request, or null when none is live. onPause cancels and
     * clears it, so the next onAppInitedDataLoad requests the announcement again.
     */
    private SimpleRxObserver2 announcementObserver;

    @Override
    protected void onPause() {
        // Cancelling here keeps a late result from building the announcement dialog while the page
        // is paused.
        if (announcementObserver != null) {
            announcementObserver.unsubscribe();
            announcementObserver = null;
        }
        super.onPause();
    }

    /**
     * A user who must sign in is sent to the sign-in screen and onStart returns early, so the
     * receiver is not registered and deep links stay pending. Otherwise the init state picks one
     * of three paths and the receiver and deep link handling follow.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (UserSignInCheckHelper.obtain().need2SignIn(this, false)) {
            // 需要登入
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(getApplicationContext(), UserSignInActivity.class);
            startActivity(intent);
            return;
        }

        AppInitStatusManager appInitStatusManager = AppInitStatusManager.shared();
        // Init is started only when it has neither finished nor begun. When it has finished, data
        // is loaded at once, and while it is still running nothing is loaded here, leaving the
        // load to onAppStatusInited.
        if (!appInitStatusManager.isAppInitialized() && !appInitStatusManager.isAppInitializing()) {
            appInitStatusManager.startAppInit();
        } else if (appInitStatusManager.isAppInitialized()) {
            onAppInitedDataLoad();
        }

        // Registered on every successful start, matching the unregisterFrom call in onStop.
        messageReceiver.registerTo(this);
        // Runs after the sign-in check above, so links are routed only for a signed-in user.
        handlePendingDeepLink();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new link replaces the stored intent so the deep link router reads the newest link, not
        // the one that first launched the activity; an intent without one (home after sign-in)
        // keeps the link still held back.
        if (intent.getData() != null) setIntent(intent);
        // Routed the same way as in onStart, so a link arriving while the activity is alive is
        // handled without a restart.
        handlePendingDeepLink();
    }

    /**
     * Holds deep links back while sign-in is needed; once the user is signed in,
     * DeepLinkRouter.dispatch receives the activity, whose intent carries the link.
     */
    private void handlePendingDeepLink() {
        if (UserSignInCheckHelper.obtain().need2SignIn(this, false)) return;
        DeepLinkRouter.dispatch(this);
    }

    @Override
    protected void onStop() {
        // Released before the base onStop, pairing the registration in onStart.
        messageReceiver.unregisterFrom();

        // 異動 APP Badge 數字
        LauncherBadgeHelper.updateBadgeCount(getApplicationContext());

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAppNeedToUpdate(final AppVersion version) {
        // Hides the loading bar before the base class handles the required update, so the bar is
        // not left showing.
        dismissDataLoadingProgressBar();
        super.onAppNeedToUpdate(version);
    }

    /**
     * Loads page data once init is done. The announcement is requested only when no announcement
     * subscription is live, and the home data set and coupon amount only for a non-guest user with
     * no home request in flight, so a guest gets only the announcement. Called from onStart after
     * init and from onAppStatusInited.
     */
    private void onAppInitedDataLoad() {
        User user = AppSharedPreferences.shared().getUser();
        if (announcementObserver == null) {
            announcementObserver = loadAnnouncementAD();
        }
        if (homeDataSetTask == null && !user.isGuest()) {
            // Clears any bar left by onAppStatusInitializing; loadHomeDataSet then shows one for
            // its own request.
            dismissDataLoadingProgressBar();
            loadHomeDataSet();
            loadMyCouponAmount();
        }
    }

    /**
     * Restarts the loading bar: a bar already shown is dismissed before a new one is shown.
     */
    @Override
    protected void onAppStatusInitializing() {
        dismissDataLoadingProgressBar();
        showDataLoadingProgressBar();
    }

    /**
     * Loads page data on the init callback only the first time. The shared flag in
     * AppInitStatusManager then marks the main page as done, and later visits load through onStart
     * instead.
     */
    @Override
    protected void onAppStatusInited() {
        dismissDataLoadingProgressBar();

        AppInitStatusManager appInitStatusManager = AppInitStatusManager.shared();
        if (!appInitStatusManager.isMainPageAppStatusInitialized()) {
            onAppInitedDataLoad();
            appInitStatusManager.setMainPageAppStatusInitialized(true);
        }
    }

    /**
     * 公告廣告
     */
    private SimpleRxObserver2 loadAnnouncementAD() {
        // Builds the announcement dialog from the result but shows it only after its image loads,
        // then stores the shown announcement. A null result, a null dialog or an empty image url
        // shows nothing, and request errors are ignored.
        SimpleRxObserver2 observer = new SimpleRxObserver2<AnnouncementAD>() {
            @Override
            protected void onResult(final AnnouncementAD data) {
                if (data != null) {
                    final Dialog dialog = AlertDialogUtils.showAnnouncementDialog(AppMainActivity.this);
                    if (dialog != null && !TextUtils.isEmpty(data.getImageUrl())) {
                        ImageView adImgView = dialog.findViewById(R.id.ansmt_img);

                        adImgView.setOnClickListener(new OnView1ClickListener() {
                            @Override
                            public void on1Click(View v) {
                                // A tap with an empty link leaves the dialog open; otherwise the
                                // link opens through AppUtils.openOutsideBrowser and the dialog
                                // closes.
                                if (!TextUtils.isEmpty(data.getAdLink())) {
                                    Intent intent = AppUtils.openOutsideBrowser(data.getAdLink());
                                    startActivity(intent);
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            }
                        });

                        dialog.findViewById(R.id.ansmt_btn_close).setOnClickListener(new OnView1ClickListener() {
                            @Override
                            public void on1Click(View v) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });

                        // Loading the image before showing means the dialog never appears with a
                        // blank image; on a failed load it stays hidden and only the stack trace
                        // is printed.
                        Picasso.get().load(data.getImageUrl())
                                .into(adImgView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        dialog.show();
                                        // Records the announcement id with the current time in
                                        // milliseconds, only once the dialog has actually been
                                        // shown.
                                        AppSharedPreferences.shared().setAnnouncementAdShowInfo(data.getId(), System.currentTimeMillis());
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        e.printStackTrace();
                                    }
                                });
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        };
        // The observer handed back by getAnnouncement is returned and kept in
        // announcementObserver, so onPause can cancel it.
        return SmileApiManager.shared().getAnnouncement(observer);
    }


    /**
     * Barcode button handler. A stored user without an id gets an error dialog, a signed-in user
     * with an id goes on to checkGIDExists, and any other case does nothing.
     */
    private void onBarCodeButtonClicked() {
        boolean isMember = !UserSignInCheckHelper.obtain().need2SignIn(AppMainActivity.this);
        AppSharedPreferences sharedPreferences = AppSharedPreferences.shared();
        // The shared preferences are initialised here when the shared instance is still null,
        // before the user is read.
        if (sharedPreferences == null) {
            AppSharedPreferences.init(getApplicationContext());
            sharedPreferences = AppSharedPreferences.shared();
        }
        User user = sharedPreferences.getUser();
        // Checked before membership, so a stored user with an empty id sees the error whether
        // signed in or not.
        if (user != null && TextUtils.isEmpty(user.getId())) {
            AlertDialogUtils.showErrorDialog(AppMainActivity.this, getString(R.string.main_message_err_no_gid));
            return;
        }
        if (isMember && user != null) {
            checkGIDExists();
        }
    }

    /**
     * Goes straight to the barcode screen when the stored user has a card number. With an empty
     * card number it fetches the profile first and shows the loading bar until UserProfileHandler
     * answers. With no stored user it shows a not-signed-in toast.
     */
    private void checkGIDExists() {
        User user = AppSharedPreferences.shared().getUser();
        if (user != null) {
            if (TextUtils.isEmpty(user.getCardNumber())) {
                showDataLoadingProgressBar();
                SmileApiManager.shared().getUserProfile(new UserProfileHandler());
            } else {
                navigateMemberBarcode();
            }
        } else {
            Toast.makeText(AppMainActivity.this, getString(R.string.usr_profile_message_not_login), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Profile callback for checkGIDExists. It hides the loading bar on both paths, opens the
     * barcode screen for any non-null user, and shows the general error toast for a null user or a
     * failed request.
     */
    private class UserProfileHandler extends SimpleRxObserver2<User> {

        @Override
        protected void onResult(User user) {
            dismissDataLoadingProgressBar();

            if (user != null) {
                navigateMemberBarcode();
            } else {
                Toast.makeText(AppMainActivity.this, AppMainActivity.this.getString(R.string.api_message_general_error), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onError(Throwable throwable) {
            dismissDataLoadingProgressBar();
            Toast.makeText(AppMainActivity.this, AppMainActivity.this.getString(R.string.api_message_general_error), Toast.LENGTH_LONG).show();
        }
    }

    private void navigateMemberBarcode() {
        Intent intent = new Intent(getApplicationContext(), UserBarcodeActivity.class);
        startActivity(intent);
    }

    /**
     * Shared click handler for the toolbar buttons, the feature buttons and the member coupon
     * area, routing by view id. Every route except the barcode one starts an explicit activity
     * with an ACTION_VIEW intent; the barcode button goes through onBarCodeButtonClicked instead.
     */
    private View.OnClickListener singleClickHandler = new OnView1ClickListener() {
        @Override
        public void on1Click(View v) {
            int viewId = v.getId();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            switch (viewId) {
                case android.R.id.home:
                    intent.setClass(getApplicationContext(), MessageCenterActivity.class);
                    startActivity(intent);
                    break;
                // button1 is handled as the barcode button, the left toolbar button set up with
                // the barcode icon.
                case android.R.id.button1:
                    onBarCodeButtonClicked();
                    break;
                case android.R.id.button2: // settings
                    intent.setClass(getApplicationContext(), AppSettingsActivity.class);
                    startActivity(intent);
                    break;
                // --------------------------------------------------------------------------------------------------------
                // 功能按鈕
                case R.id.main_func_user: // 會員中心首頁
                    intent.setClass(getApplicationContext(), UserMainActivity.class);
                    startActivity(intent);
                    break;
                case R.id.main_func_missions: // 集章賺點
                    intent.setClass(getApplicationContext(), MissionMainActivity.class);
                    startActivity(intent);
                    break;
                case R.id.main_func_services: // 服務據點
                    intent.setClass(getApplicationContext(), ServicePointsActivity.class);
                    startActivity(intent);
                    break;
                // This view has the listener only for members, as set in notifyUserDataChanged.
                case R.id.main_welcome_mycoupon: // 我的優惠券
                    intent.setClass(getApplicationContext(), UserRewardListActivity.class);
                    startActivity(intent);
                    break;
                // Ids not listed here fall through, and the prepared intent is dropped.
                default:
                    break;
            }

        }
    };

    /**
     * Fallback after a failed home load that shows the locally stored data set. Unlike
     * notifyDataSetChanged, it pushes the message count only when it is above zero, takes the user
     * from preferences when the stored set has none, and sets up neither the redeem nor the
     * payment buttons nor the push token. Friendly links are set even when no stored data exists.
     */
    private void loadLocalDateSet() {
        SmileApiManager.shared().getLocalHomeDataSet(new SimpleRxObserver2<SmileApiData<HomeDataSet>>() {

            @Override
            protected void onResult(SmileApiData<HomeDataSet> data) {
                if (data != null && data.getData() != null) {
                    dataSet = data.getData();

                    // A zero count is skipped, so a zero in the stored set does not clear a badge
                    // shown earlier.
                    if (dataSet.getMessageCount() > 0) {
                        notifyMessageCountChanged(dataSet.getMessageCount());
                    }
                    notifyBannerChanged(dataSet.getBanners());
                    notifyOilInfoChanged(dataSet.getOilInfoList(), dataSet.getOilPrice());
                    // The stored set's user wins; the preferences user fills in only when the set
                    // has none.
                    User user = data.getData().getUser() == null ? AppSharedPreferences.shared().getUser() : data.getData().getUser();
                    notifyUserDataChanged(user);

                }
                notifyFriendlyLinksChanged(null);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Shows the loading bar and keeps the request in homeDataSetTask. On success the data set is
     * pushed to the page, and a response without data is passed to onAppInitFailure. On failure
     * the request is cleared, the sign-in check runs, the local data set is shown, and the push
     * token may still be registered.
     */
    private void loadHomeDataSet() {
        showDataLoadingProgressBar();
        homeDataSetTask = SmileApiManager.shared().getHomeDataSet(new SimpleRxObserver<SmileApiData<User>, SmileApiData<HomeDataSet>>() {

            @Override
            public void onError(Throwable throwable) {
                homeDataSetTask = null;
                dismissDataLoadingProgressBar();
                // Errors that need sign-in are handed to ErrorUtils before the local fallback
                // loads.
                ErrorUtils.handleApiErrorFromReLoginCheck(AppMainActivity.this, throwable);
                loadLocalDateSet();
                PicApiException apiException = null;
                // The API error nearest the end of a CompositeException is used, so the list is
                // scanned from its last entry back. Example: with [IOException, PicApiException A,
                // PicApiException B], i starts at 3, index 2 yields B and the loop stops, so A is
                // never checked.
                if (throwable instanceof CompositeException) {  // throwable is CompositeException
                    CompositeException compositeException = (CompositeException) throwable;
                    if (compositeException.getExceptions() != null && !compositeException.getExceptions().isEmpty()) {
                        for (int i = compositeException.getExceptions().size(); i > 0; i--) {
                            Throwable t = compositeException.getExceptions().get(i - 1);
                            if (t instanceof PicApiException) {
                                apiException = (PicApiException) t;
                                break;
                            }
                        }
                    }
                } else if (throwable instanceof PicApiException) {
                    apiException = (PicApiException) throwable;
                }

                // Push token registration is still attempted on a failed home load, but not when
                // the API error is a sign-in or token one. A non-API failure leaves apiException
                // null and also skips registration.
                if (apiException != null
                        && apiException.getErrorCode() != SmileApiData.ERR_NOT_LOG_IN
                        && apiException.getErrorCode() != SmileApiData.ERR_NEED_2_REGISTER_ACCESS_TOKEN
                        && apiException.getErrorCode() != SmileApiData.ERR_IS_LOGED_OUT) {
                    registerPushToken();
                }
            }

            @Override
            protected void onResult(SmileApiData<HomeDataSet> data) {
                // Cleared before anything else so a new load can start even if the page update
                // below fails.
                homeDataSetTask = null;
                dismissDataLoadingProgressBar();
                if (data != null && data.getData() != null) {
                    notifyDataSetChanged(data.getData());
                } else {
                    // A response with no data counts as an init failure even though the request
                    // itself succeeded.
                    onAppInitFailure(new Exception("DataSet empty"));
                }
            }
        });
    }

    /**
     * Builds an observer that stores the reward set in CouponsDataHolder, then sums its three
     * unused counts for the coupon badge and the stored reward count. For example, unused counts
     * of 2, 1 and 0 give a badge of 3. Errors are ignored.
     */
    private SimpleRxObserver2 getUserRewardObserver() {
        return new SimpleRxObserver2<SmileApiData<UserRewardSet>>() {

            @Override
            protected void onResult(SmileApiData<UserRewardSet> data) {
                CouponsDataHolder.getHolder().holdRewardSet(data.getData());

                int badgeCount = CouponsDataHolder.getHolder().getSmileRewardUnusedCount() + CouponsDataHolder.getHolder().getCoperChannelRewardUnusedCount() +
                        CouponsDataHolder.getHolder().getGamePrizeUnusedCount();
                setMyCouponBadges(badgeCount);
                AppSharedPreferences.shared().setRewardUnusedCount(badgeCount);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        };
    }

    /**
     * Requests the unread count and updates the badge when no data set is loaded yet or when the
     * count differs from the set's message count. For example, with a set count of 3, a result of
     * 5 updates the badge and a result of 3 is skipped. dataSet itself is not changed, so later
     * results are still compared with the set's count.
     */
    private void loadMessageCount(final User user) {
        SmileApiManager.shared().getAllUnreadSmileMessagesCount(new SimpleRxObserver2<Integer>() {
            @Override
            protected void onResult(Integer data) {
                if (dataSet == null && data != null) {
                    notifyMessageCountChanged(data);
                } else if (data != null && dataSet.getMessageCount() != data) {
                    notifyMessageCountChanged(data);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });

    }

    /**
     * Sets the coupon badge from the server amount and stores it as the unused reward count. A
     * null result or null data leaves both unchanged, and errors are ignored.
     */
    private void loadMyCouponAmount() {
        SmileApiManager.shared().getMyCouponAmount(new SimpleRxObserver2<SmileApiData<MyCouponAmount>>() {
            @Override
            protected void onResult(SmileApiData<MyCouponAmount> myCoupon) {
                if (myCoupon != null && myCoupon.getData() != null) {
                    int amount = myCoupon.getData().getAmount();
                    setMyCouponBadges(amount);
                    AppSharedPreferences.shared().setRewardUnusedCount(amount);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * 當首頁資料載入成功時
     */
    private void notifyDataSetChanged(HomeDataSet data) {
        // The set is stored first so loadMessageCount compares against it. Then every section is
        // refreshed in turn, and the push token is registered last, after the page is filled.
        dataSet = data;

        // 更新未讀訊息數字
        notifyMessageCountChanged(dataSet.getMessageCount());

        //---------------------------------------------------------------------------
        // Ads
        notifyBannerChanged(dataSet.getBanners());

        //---------------------------------------------------------------------------
        // 我的狀態
        notifyUserDataChanged(dataSet.getUser());

        //---------------------------------------------------------------------------
        // 中油價格

        notifyOilInfoChanged(dataSet.getOilInfoList(), dataSet.getOilPrice());

        //---------------------------------------------------------------------------
        // 立即兌換按鈕
        setupRedeemButtons();

        //---------------------------------------------------------------------------
        // 行動支付訊息
        setupPaymentButtons();

        //---------------------------------------------------------------------------
        // 友善連結
        notifyFriendlyLinksChanged(null);

        //---------------------------------------------------------------------------
        registerPushToken();
    }

    /**
     * Shows the count on the toolbar badge only when it is above zero; zero or a negative count
     * clears and hides it. The count is stored in preferences whatever the badge state, and the
     * launcher badge is refreshed only when that store call returns true.
     */
    private void notifyMessageCountChanged(int messageCount) {
        if(badgeView != null){
            if (messageCount > 0) {
                badgeView.setText(String.valueOf(messageCount));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setText("");
                badgeView.setVisibility(View.GONE);
            }
        }
        if (AppSharedPreferences.shared().setNotificationUnreadCount(messageCount)) {
            LauncherBadgeHelper.updateBadgeCount(getApplicationContext());
        }
    }

    /**
     * Same rule as the message badge: an amount of 4 shows "4", and 0 clears and hides the badge.
     * A null view from the lookup in onCreate is skipped.
     */
    private void setMyCouponBadges(int amount) {
        if(myCouponBadges != null){
            if (amount > 0) {
                myCouponBadges.setText(String.valueOf(amount));
                myCouponBadges.setVisibility(View.VISIBLE);
            } else {
                myCouponBadges.setText("");
                myCouponBadges.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 會員資料更新
     *
     * @param user 會員物件
     */
    private void notifyUserDataChanged(User user) {
        // Switches the welcome block between the guest and member layouts; a null user is treated
        // as a guest.
        View wcView = findViewById(R.id.main_welcome);
        if (user == null || user.isGuest()) {
            TextView msgView;
            // Guest login
            wcView.findViewById(R.id.main_welcome_guest).setVisibility(View.VISIBLE);
            msgView = wcView.findViewById(R.id.main_welcome_message);
            msgView.setText(getString(R.string.main_welcome_message_hi));
            msgView.setVisibility(View.VISIBLE);

            wcView.findViewById(R.id.main_welcome_username).setVisibility(View.GONE);
            wcView.findViewById(R.id.main_welcome_mycoupon).setVisibility(View.GONE);
            wcView.findViewById(R.id.main_welcome_info).setVisibility(View.GONE);

            // Guests lose the coupon click listener, so the hidden coupon area cannot open the
            // reward list.
            wcView.findViewById(R.id.main_welcome_mycoupon).setOnClickListener(null);
        } else {
            // 會員
            wcView.findViewById(R.id.main_welcome_guest).setVisibility(View.GONE);
            TextView msgView = wcView.findViewById(R.id.main_welcome_message);
            TextView nameView = wcView.findViewById(R.id.main_welcome_username);
            TextView oilView = wcView.findViewById(R.id.main_welcome_oilvalue);
            msgView.setText(getString(R.string.main_welcome_message_user));
            nameView.setText(user.getName());
            // Total points are shown in the welcome block's oil value view.
            oilView.setText(user.getTotalPoints());

            // Members get the shared handler, which opens the reward list for this view id.
            wcView.findViewById(R.id.main_welcome_mycoupon).setOnClickListener(singleClickHandler);

            msgView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);

            wcView.findViewById(R.id.main_welcome_mycoupon).setVisibility(View.VISIBLE);
            wcView.findViewById(R.id.main_welcome_info).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Banner 資料更新
     *
     * @param banners 要顯示的 banner 資料
     */
    private void notifyBannerChanged(List<AD> banners) {
        List<AD> bannerList;
        // A null or empty list is replaced by one blank AD. BannerViewAdapter recognises it by its
        // empty id and shows it as the placeholder image with the indicator hidden.
        if (banners == null || banners.isEmpty()) {
            // 加入一個空的 banner 到 view 內, 以顯示等待 api 圖片
            AD ad = new AD();
            bannerList = new ArrayList<>(1);
            bannerList.add(ad);
        } else {
            bannerList = banners;
        }
        PageIndicatorView bannerIndicator = findViewById(R.id.main_banner_indicator);
        // A new adapter is built on each call, and the indicator count is read from the pager
        // after setAdapter, so it matches the new list.
        BannerViewAdapter adapter = new BannerViewAdapter(this, bannerList, true);
        bannerView.setAdapter(adapter);
        bannerIndicator.setCount(bannerView.getIndicatorCount());
        bannerView.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
            @Override
            public void onIndicatorProgress(int selectingPosition, float progress) {
            }

            @Override
            public void onIndicatorPageChange(int newIndicatorPosition) {
                // Moves the indicator looked up above to the pager's current page.
                bannerIndicator.setSelection(newIndicatorPosition);
            }
        });

        // banner 自動播放
        bannerView.resumeAutoScroll();
    }

    /**
     * Looping pager adapter that shows each AD as a top-cropped image and opens the ad link on tap
     * while logging the tap to analytics. The ad and its position ride on view tags, so one click
     * listener serves every page.
     */
    private class BannerViewAdapter extends LoopingPagerAdapter<AD> implements View.OnClickListener {
        /**
         * Item count cached by getCount and read in bindView to spot the lone placeholder; it is
         * current only after getCount has run.
         */
        private int listCount;
        /**
         * One LayoutParams instance that fills the container, given to every inflated image view.
         */
        private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        BannerViewAdapter(Context context, List<AD> itemList, boolean isInfinite) {
            super(context, itemList, isInfinite);
        }

        @Override
        protected View inflateView(int viewType, ViewGroup container, int listPosition) {
            TopCropImageView imageView = new TopCropImageView(container.getContext());
            imageView.setLayoutParams(params);
            return imageView;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void bindView(View convertView, int listPosition, int viewType) {
            // A null item is left unbound, without a click listener.
            AD ad = getItem(listPosition);
            if (ad != null) {
                // The indicator is hidden only for a single item with an empty id, the placeholder
                // from notifyBannerChanged; any other bind shows it again.
                View bannerIndicator = AppMainActivity.this.findViewById(R.id.main_banner_indicator);
                // 處理頭圖空白
                if (listCount == 1 && TextUtils.isEmpty(ad.getId())) {
                    bannerIndicator.setVisibility(View.GONE);
                    ((ImageView) convertView).setImageResource(R.drawable.img_banner_placeholder);
                } else {
                    if (bannerIndicator.getVisibility() != View.VISIBLE) bannerIndicator.setVisibility(View.VISIBLE);
                }
                // 載入頭圖
                if (!TextUtils.isEmpty(ad.getImageUrl())) {
                    // NO_CACHE and NO_STORE make Picasso skip reading and writing its disk cache,
                    // so each bind fetches the image again; the placeholder covers both the load
                    // and any error.
                    Picasso.get().load(ad.getImageUrl())
                            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                            .placeholder(R.drawable.img_banner_placeholder)
                            .error(R.drawable.img_banner_placeholder)
                            .into((ImageView) convertView);
                }
                // Position and ad are stored on the view, and onClick reads them back through the
                // same tag ids.
                convertView.setTag(R.id.tag_id, listPosition);
                convertView.setTag(R.id.tag_value, ad);
                convertView.setOnClickListener(this);
            }
        }

        @Override
        public int getCount() {
            // Stores the base class count before returning it, which is what bindView relies on.
            listCount = super.getCount();
            return listCount;
        }

        @Override
        public void onClick(View v) {
            int listPosition = (Integer) v.getTag(R.id.tag_id);
            AD ad = (AD) v.getTag(R.id.tag_value);
            // Ads without a link are neither logged nor opened. Example: a tap on list position 2
            // logs index "2" with the ad's id and name under SELECT_CONTENT, then opens the link
            // through AppUtils.goToWeb.
            if (!TextUtils.isEmpty(ad.getAdLink())) {
                String bannerPosition = String.valueOf(listPosition);
                Bundle param = new Bundle();
                param.putString(FirebaseAnalytics.Param.INDEX, bannerPosition);
                param.putString(FirebaseAnalytics.Param.ITEM_ID, ad.getId());
                param.putString(FirebaseAnalytics.Param.ITEM_NAME, ad.getName());
                param.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "輪播廣告");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param);

                // launch link
                Intent intent = AppUtils.goToWeb(AppMainActivity.this, ad.getName(), ad.getAdLink());
                startActivity(intent);
            }
        }
    }

    /**
     * 更新中油油價資訊
     *
     * @param oilInfoList 車用油品資訊
     * @param oilPrice    油品價差資訊
     */
    private void notifyOilInfoChanged(List<OilInfo> oilInfoList, OilPrice oilPrice) {
        // 價格增減
        TextView gasSpreadView = findViewById(R.id.main_gas_spread);
        // Both parameter objects are changed in place below, and the new left margins apply on the
        // views' next layout pass.
        LinearLayout.LayoutParams gasSpreadViewParams = (LinearLayout.LayoutParams) gasSpreadView.getLayoutParams();
        TextView dieselSpreadView = findViewById(R.id.main_diesel_spread);
        LinearLayout.LayoutParams dieselSpreadViewParams = (LinearLayout.LayoutParams) dieselSpreadView.getLayoutParams();
        // 中油調整日期
        TextView priceApplyDateView = findViewById(R.id.main_oil_change_date);
        // A null price record hides both spread views and the date; the fuel list below is handled
        // separately.
        if (oilPrice != null) {
            // An increase and a decrease each get an arrow icon. Any other state drops the icon
            // and uses a 20 left margin in its place.
            switch (oilPrice.getGasPriceState()) {
                case OilPrice.STATE_SPREAD_UP: // 漲價
                    gasSpreadViewParams.leftMargin = 0;
                    gasSpreadView.setTextColor(ContextCompat.getColor(this, R.color.red5));
                    gasSpreadView.setCompoundDrawablePadding(1);
                    gasSpreadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spread_up, 0, 0, 0);
                    break;
                case OilPrice.STATE_SPREAD_DOWN: // 降價
                    gasSpreadViewParams.leftMargin = 0;
                    gasSpreadView.setTextColor(ContextCompat.getColor(this, R.color.green2));
                    gasSpreadView.setCompoundDrawablePadding(1);
                    gasSpreadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spread_down, 0, 0, 0);
                    break;
                default:
                    // The 20 pixel margin stands in for the arrow icon's room when there is no
                    // icon.
                    gasSpreadViewParams.leftMargin = 20;
                    gasSpreadView.setTextColor(ContextCompat.getColor(this, R.color.gray8));
                    gasSpreadView.setCompoundDrawablePadding(0);
                    gasSpreadView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Diesel follows the same three cases as gas.
            switch (oilPrice.getDieslePriceState()) {
                case OilPrice.STATE_SPREAD_UP: // 漲價
                    dieselSpreadViewParams.leftMargin = 0;
                    dieselSpreadView.setTextColor(ContextCompat.getColor(this, R.color.red5));
                    dieselSpreadView.setCompoundDrawablePadding(1);
                    dieselSpreadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spread_up, 0, 0, 0);
                    break;
                case OilPrice.STATE_SPREAD_DOWN: // 降價
                    dieselSpreadViewParams.leftMargin = 0;
                    dieselSpreadView.setTextColor(ContextCompat.getColor(this, R.color.green2));
                    dieselSpreadView.setCompoundDrawablePadding(1);
                    dieselSpreadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spread_down, 0, 0, 0);
                    break;
                default:
                    dieselSpreadViewParams.leftMargin = 20;
                    dieselSpreadView.setTextColor(ContextCompat.getColor(this, R.color.gray8));
                    dieselSpreadView.setCompoundDrawablePadding(0);
                    dieselSpreadView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            gasSpreadView.setText(oilPrice.getGasPriceSpread());
            dieselSpreadView.setText(oilPrice.getDieslePriceSpread());
            gasSpreadView.setVisibility(View.VISIBLE);
            dieselSpreadView.setVisibility(View.VISIBLE);

            priceApplyDateView.setText(oilPrice.getPriceApplyDateString());
            priceApplyDateView.setVisibility(View.VISIBLE);
        } else {
            gasSpreadView.setVisibility(View.GONE);
            dieselSpreadView.setVisibility(View.GONE);
            priceApplyDateView.setVisibility(View.GONE);
        }
        // 車用油品
        if (oilInfoList != null && !oilInfoList.isEmpty()) {
            // Only the four known ids update a row; other ids are skipped, and a row with no
            // matching entry keeps what it showed before.
            ImageView oil98IconView = findViewById(R.id.main_img_98);
            TextView oil98TextView = findViewById(R.id.main_txt_98);
            TextView oil98PriceView = findViewById(R.id.main_price_oil_98);
            ImageView oil95IconView = findViewById(R.id.main_img_95);
            TextView oil95TextView = findViewById(R.id.main_txt_95);
            TextView oil95PriceView = findViewById(R.id.main_price_oil_95);
            ImageView oil92IconView = findViewById(R.id.main_img_92);
            TextView oil92TextView = findViewById(R.id.main_txt_92);
            TextView oil92PriceView = findViewById(R.id.main_price_oil_92);
            ImageView dieselIconView = findViewById(R.id.main_img_diesel);
            TextView dieselTextView = findViewById(R.id.main_txt_diesel);
            TextView dieselPriceView = findViewById(R.id.main_price_diesel);
            // Entries are applied in list order, so a later entry with the same id overwrites an
            // earlier one.
            for (OilInfo oilInfo : oilInfoList) {
                switch (oilInfo.getId()) {
                    case "九八":
                        oil98IconView.setImageResource(oilInfo.getIconResource());
                        oil98TextView.setTextColor(Color.parseColor(oilInfo.getBackgroundColor()));
                        oil98PriceView.setText(String.valueOf(oilInfo.getPrice()));
                        break;
                    case "九五":
                        oil95IconView.setImageResource(oilInfo.getIconResource());
                        oil95TextView.setTextColor(Color.parseColor(oilInfo.getBackgroundColor()));
                        oil95PriceView.setText(String.valueOf(oilInfo.getPrice()));
                        break;
                    case "九二":
                        oil92IconView.setImageResource(oilInfo.getIconResource());
                        oil92TextView.setTextColor(Color.parseColor(oilInfo.getBackgroundColor()));
                        oil92PriceView.setText(String.valueOf(oilInfo.getPrice()));
                        break;
                    case "柴油":
                        dieselIconView.setImageResource(oilInfo.getIconResource());
                        dieselTextView.setTextColor(Color.parseColor(oilInfo.getBackgroundColor()));
                        dieselPriceView.setText(String.valueOf(oilInfo.getPrice()));
                        break;
                }
            }
        }
    }

    /**
     * 推播訊息 token
     */
    private void registerPushToken() {
        // Registers the token when the user has not refused and notifications are allowed, either
        // by the notification setting on API 24 to 32 or by a granted POST_NOTIFICATIONS
        // permission at any level. Otherwise, unless the user has refused, it requests the
        // permission. Example: on API 33 without the grant, the request launches, and a grant
        // re-enters this method and registers.
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 開始向 FCM server 註冊推播 token
        if (!notifyPermissionDeny &&
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                        && notifyManager.areNotificationsEnabled())
                        || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
        ) {
            // Token state is cleared before registerTokenIfNeed each time registration runs.
            FcmPushTokenHelper pushTkHelper = FcmPushTokenHelper.obtain();
            pushTkHelper.clearTokenState(getApplicationContext());
            pushTkHelper.registerTokenIfNeed(getApplicationContext());
        } else if (!notifyPermissionDeny) {
            notifyPermissionHandler.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private void setupRedeemButtons() {
        // Four fixed redeem entries, laid out four per row with an icon size of 32. Each id is a
        // string resource id, and each uri uses the app's own scheme.
        FriendlyLink[] btns = new FriendlyLink[4];
        FriendlyLink linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_func_btn_reward);
        linkItem.setName(getString(R.string.main_func_btn_reward));
        linkItem.setUri("psmileapp://rewardlist");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_btn_reward));
        btns[0] = linkItem;
        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_func_btn_starbucks);
        linkItem.setName(getString(R.string.main_func_btn_starbucks));
        linkItem.setUri("psmileapp://starbucksmain");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_btn_starbucks));
        btns[1] = linkItem;
        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_func_btn_uni_president);
        linkItem.setName(getString(R.string.main_func_btn_uni_president));
        linkItem.setUri("psmileapp://unipresidentmain");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_btn_uni_president));
        btns[2] = linkItem;
        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_func_btn_others);
        linkItem.setName(getString(R.string.main_func_btn_others));
        linkItem.setUri("psmileapp://othersrewardmain");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_btn_others));
        btns[3] = linkItem;
        redeemBtnViews = findViewById(R.id.main_redeem_btns);
        redeemBtnViews.setRowItemSize(4);
        redeemBtnViews.setIconSize(32);
        redeemBtnViews.setData(btns);
        redeemBtnViews.notifyDataChanged();
    }

    private void setupPaymentButtons() {
        // Payment buttons laid out two per row, with empty names, a 1:0.13 ratio string and item
        // height following content.
        FriendlyLink[] btns = new FriendlyLink[2];

        FriendlyLink linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_func_btn_op_wallet);
        linkItem.setName("");
        linkItem.setUri("https://openpointapp.page.link/ftHK");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_open_wallet));
        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_func_btn_icash_pay);
        linkItem.setName("");
        linkItem.setUri("https://icpbridge.icashsys.com.tw/ICP?Actions=Mainaction&Event=PayQrCode");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_icash_pay));
        btns[0] = linkItem;
        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_func_btn_line_pay);
        linkItem.setName("");
        linkItem.setUri("https://line.me/R/pay/generateQR");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_line_pay));
        btns[1] = linkItem;

        paymentBtnViews = findViewById(R.id.main_m_payment_btns);
        paymentBtnViews.setRowItemSize(2);
        paymentBtnViews.setRatio("1:0.13");
        paymentBtnViews.setItemHeightByContent(true);
        paymentBtnViews.setData(btns);
        paymentBtnViews.notifyDataChanged();
    }

    private void notifyFriendlyLinksChanged(FriendlyLink[] links) {
        // Eight fixed link entries, each with a primary uri and a second uri set through
        // setFailUri, laid out four per row at a 1:0.3 ratio. The Facebook entry takes its primary
        // uri from AppUtils.getFacebookPageUrl.
        FriendlyLink[] friendlyList = new FriendlyLink[8];

        FriendlyLink linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_friend_links_official_web);
        linkItem.setName(getString(R.string.main_friend_links_official_web));
        linkItem.setUri("https://www.fuel-rewards.example/");
        linkItem.setFailUri("https://www.fuel-rewards.example/");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_link_smile));
        friendlyList[0] = linkItem;

        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_friend_links_uniopen);
        linkItem.setName(getString(R.string.main_friend_links_uniopen));
        linkItem.setUri("https://www.uniopen.com/app?utm_source=app&openExternalBrowser=1&utm_medium=promo&utm_campaign=mgm&utm_content=mgmshare");
        linkItem.setFailUri("https://www.uniopen.com/app?utm_source=app&openExternalBrowser=1&utm_medium=promo&utm_campaign=mgm&utm_content=mgmshare");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_link_uniopen));
        friendlyList[1] = linkItem;
        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_friend_links_open_point);
        linkItem.setName(getString(R.string.main_friend_links_open_point));
        linkItem.setUri("openpoint://");
        linkItem.setFailUri("tw.net.zalratec.m.openpoint");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_link_openpoint));
        friendlyList[2] = linkItem;
        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_friend_links_u_tag_go);
        linkItem.setName(getString(R.string.main_friend_links_u_tag_go));
        linkItem.setUri("https://lihi2.me/kx0Bk");
        linkItem.setFailUri("https://lihi2.me/kx0Bk");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_link_u_tag_go));
        friendlyList[3] = linkItem;
        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_friend_links_facebook);
        linkItem.setName(getString(R.string.main_friend_links_facebook));
        linkItem.setUri(AppUtils.getFacebookPageUrl(getApplicationContext()));
        linkItem.setFailUri("https://www.facebook.com/fuelrewardspage");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_link_fb));
        friendlyList[4] = linkItem;

        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_friend_links_uniopen_card);
        linkItem.setName(getString(R.string.main_friend_links_uniopen_card));
        linkItem.setUri("https://mkt.ctbcbank.com/long/creditcard/uniopen-op-app/index.html");
        linkItem.setFailUri("https://mkt.ctbcbank.com/long/creditcard/uniopen-op-app/index.html");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_link_uniopen_card));
        friendlyList[5] = linkItem;
        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_friend_links_open_insurance);
        linkItem.setName(getString(R.string.main_friend_links_open_insurance));
        linkItem.setUri("https://online.opencare.com.tw/?utm_source=SmileAPP&utm_medium=URL&utm_campaign=SmileAPP&utm_content=SmileAPP");
        linkItem.setFailUri("https://online.opencare.com.tw/?utm_source=SmileAPP&utm_medium=URL&utm_campaign=SmileAPP&utm_content=SmileAPP");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_link_open_insurance));
        friendlyList[6] = linkItem;
        linkItem = new FriendlyLink();
        linkItem.setId(R.string.main_friend_links_t_life);
        linkItem.setName(getString(R.string.main_friend_links_t_life));
        linkItem.setUri("https://24tms.pse.is/8ematq");
        linkItem.setFailUri("https://24tms.pse.is/8ematq");
        linkItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_link_t_life));
        friendlyList[7] = linkItem;

        linkListView = findViewById(R.id.main_friendly_link_list);
        linkListView.setRowItemSize(4);
        linkListView.setRatio("1:0.3");
        linkListView.setData(friendlyList);
        linkListView.notifyDataChanged();
    }

    /**
     * Registered during field initialisation, which the Activity Result API requires to happen
     * before the activity is started. A grant clears the refusal flag and retries
     * registerPushToken, and a refusal sets the flag so no further request is made.
     */
    private ActivityResultLauncher<String> notifyPermissionHandler =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    new ActivityResultCallback<Boolean>() {
                        @Override
                        public void onActivityResult(Boolean isGranted) {
                            // isGranted is unboxed from Boolean here.
                            if (isGranted) {
                                // FCM SDK (and your app) can post notifications.
                                notifyPermissionDeny = false;
                                registerPushToken();
                            } else {
                                notifyPermissionDeny = true;

                            }
                        }
                    });
}
