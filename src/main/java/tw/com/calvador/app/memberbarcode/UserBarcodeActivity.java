/*
 * Hosts three barcode pages (member, group coupons, personal) in a ViewPager2 driven by a
 * segmented button group, with swiping turned off so only the buttons change pages. Picking a
 * button moves the pager and sets the toolbar title. Each page selection resets the shared
 * BarcodeTimerHelper state and asks the visible page to reload through OnFetchDataListener. Screen
 * brightness is raised to maximum while the activity is resumed and restored on pause; the
 * write-settings permission is checked at creation, and brightness is raised again when the
 * settings screen or permission prompt returns. The adapter remembers the fragments it creates, so
 * the page callback can reach them.
 */
package tw.com.calvador.app.memberbarcode;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.widget.AutoBrighter;

public class UserBarcodeActivity extends BaseActivity {

    /**
     * Implemented by pages that reload their barcode when selected, such as
     * PersonalBarcodeFragment.
     */
    public interface OnFetchDataListener {
        void fetchData();
    }

    private static final String SCREEN_NAME = "會員條碼";
    /**
     * The same code is used for the settings-screen result and the permission result, and both
     * handlers filter on it.
     */
    private static final int REQ_CODE_BRIGHTNESS_SETTINGS = 10;

    private FirebaseAnalytics analytics;

    private AutoBrighter autoBrighter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(this);
        // Firebase 記錄使用者瀏覽紀錄
        analytics.setCurrentScreen(this, SCREEN_NAME, null);
        super.onCreate(savedInstanceState);

        int iconSize = AppUtils.getActionBarButtonSize(getApplicationContext());
        int padding = AppUtils.getActionBarButtonPadding(getApplicationContext());

        ToolBarLayout toolBarLayout =
                (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(toolBarLayout.getToolbar());

        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.main_title_barcode_member))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(iconSize)
                .setHomeIconPadding(new int[]{padding, padding, padding, padding})
                .setup(this);

        // The barcode layout sits inside the toolbar layout, which becomes the content view, so
        // the findViewById calls below find the tabs and pager inside it.
        toolBarLayout.setContentView(R.layout.activity_user_barcode);
        setContentView(toolBarLayout);

        final SegmentedButtonGroup segmentedButtonGroup =
                findViewById(R.id.barcode_type_tabs);
        final ViewPager2 viewPager2 = findViewById(R.id.view_pager);
        // Turning off swiping leaves the segmented buttons as the only way to change pages, which
        // keeps the tab and the page in step.
        viewPager2.setUserInputEnabled(false);

        final UserBarcodeAdapter adapter = new UserBarcodeAdapter(this);
        viewPager2.setAdapter(adapter);

        segmentedButtonGroup.setOnPositionChangedListener(position -> {
            viewPager2.setCurrentItem(position, false);
            // Titles follow the positions used by createFragment: 0 member, 1 group coupons, 2
            // personal.
            if (position == 0) {
                toolBarLayout.setTitle(getString(R.string.barcode_type_member));
            } else if (position == 1) {
                toolBarLayout.setTitle(getString(R.string.barcode_type_group_coupons));
            } else if (position == 2) {
                toolBarLayout.setTitle(getString(R.string.barcode_type_personal));
            }
        });

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Timer state in BarcodeTimerHelper is reset on every page change, before the
                // newly selected page fetches.
                BarcodeTimerHelper.getInstance().resetEndTime();
                BarcodeTimerHelper.getInstance().resetLastPosition();
                // Null when the page has no view yet, as on a first selection before it is
                // created; fetchData is then skipped, and the page fetches itself once its view is
                // created.
                Fragment fragment = adapter.getRegisteredFragment(position);
                if (fragment instanceof OnFetchDataListener) {
                    ((OnFetchDataListener) fragment).fetchData();
                }
            }
        });

        // Opens on position 2, the personal barcode, without animation.
        segmentedButtonGroup.setPosition(2, false);

        autoBrighter = new AutoBrighter(REQ_CODE_BRIGHTNESS_SETTINGS);
        doCheckingBrightnessPermission();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoBrighter != null) {
            // Raised on each resume because onPause restores it.
            autoBrighter.maxBrightness();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Brightness is restored whenever the activity leaves the foreground, and onResume raises
        // it again.
        if (autoBrighter != null) {
            autoBrighter.resetBrightness();
        }
    }

    @Override
    protected void onDestroy() {
        if (autoBrighter != null) {
            // AutoBrighter is released before the activity's own teardown.
            autoBrighter.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the system settings screen, AutoBrighter updates its permission
        // state and brightness is raised again under the new permission.
        if (autoBrighter != null && requestCode == REQ_CODE_BRIGHTNESS_SETTINGS) {
            autoBrighter.onActivityResult(this);
            autoBrighter.maxBrightness();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (autoBrighter != null && requestCode == REQ_CODE_BRIGHTNESS_SETTINGS) {
            // Same handling for the runtime permission prompt: the result goes to AutoBrighter and
            // brightness is raised again.
            autoBrighter.onRequestPermissionsResult(this, requestCode, grantResults);
            autoBrighter.maxBrightness();
        }
    }

    private void doCheckingBrightnessPermission() {
        // 檢查是否開啟調整亮度的權限
        autoBrighter.checkingWriteSettingsPermission(this,
                new AutoBrighter.OnCheckPermissionListener() {
                    @Override
                    public void onBeforeRequestPermission(@NonNull final AutoBrighter autoBrighter) {
                        // Explains the request before asking: the cancel button only closes the
                        // dialog, and the other button starts the permission request through
                        // AutoBrighter.
                        AlertDialogUtils.showDialog(
                                UserBarcodeActivity.this,
                                getString(R.string.dialog_title_general),
                                getString(R.string.msg_request_brightness_permissions),
                                getString(android.R.string.cancel),
                                AlertDialogUtils.createListenerWithCancel(null),
                                getString(R.string.dialog_btn_network_settings),
                                AlertDialogUtils.createListenerWithCancel(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        autoBrighter.doRequestPermissions(UserBarcodeActivity.this);
                                    }
                                }),
                                null,
                                false
                        );
                    }
                }
        );
    }

    public static class UserBarcodeAdapter extends FragmentStateAdapter {

        /**
         * Keyed by pager position and filled in createFragment; entries are overwritten, never
         * removed.
         */
        private final SparseArray<Fragment> registeredFragments = new SparseArray<>();
        private final FragmentManager fragmentManager;

        public UserBarcodeAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            // FragmentStateAdapter adds its pages to this same manager, which is where
            // getRegisteredFragment looks for restored ones.
            fragmentManager = fragmentActivity.getSupportFragmentManager();
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            switch (position) {
                case 1:
                    fragment = new GroupCouponsBarcodeFragment();
                    break;
                case 2:
                    fragment = new PersonalBarcodeFragment();
                    break;
                // Position 0 and any position outside 1–2 both get the member page.
                case 0:
                default:
                    fragment = new MemberBarcodeFragment();
                    break;
            }
            registeredFragments.put(position, fragment);
            return fragment;
        }

        public Fragment getRegisteredFragment(int position) {
            // Pages that the fragment manager restored, without createFragment, are found by the
            // pager's tag ("f" and the item id) once their views are back.
            Fragment fragment = registeredFragments.get(position);
            if (fragment == null) {
                fragment = fragmentManager.findFragmentByTag("f" + getItemId(position));
            }
            // A fragment without a view is reported as null, so callers only get pages that can
            // update their UI.
            return fragment == null || fragment.getView() == null ? null : fragment;
        }

        @Override
        public int getItemCount() {
            // Three pages, matching the cases in createFragment and the three titles set by the
            // tab listener.
            return 3;
        }
    }
}
