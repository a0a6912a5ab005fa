/*
 * Shows a settings screen under a standard toolbar that displays the app version, device name and
 * OS version. Tapping the terms item opens the terms page using the URL from the CDN links that
 * start-up saved.
 */
package tw.com.calvador.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.entity.CdnLinks;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.data.AppInformation;
import tw.net.zalratec.android.lib.java.util.PicUtils;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class AppSettingsActivity extends BaseActivity {

    private FirebaseAnalytics analytics;

    private final static String SCREEN_NAME = "系統設定";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The analytics screen name is set before super.onCreate runs.
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, SCREEN_NAME, null);
        super.onCreate(savedInstanceState);
        int btnSize = AppUtils.getActionBarButtonSize(getApplicationContext());
        final int btnPadding = AppUtils.getActionBarButtonPadding(getApplicationContext());
        // The same padding is used on all four sides of the home icon.
        int[] iconPadding = new int[] { btnPadding, btnPadding, btnPadding, btnPadding };
        ToolBarLayout layout = (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(layout.getToolbar());
        layout.startToolBarSetup()
                .setTitle(getString(R.string.set_main_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(btnSize)
                .setHomeIconPadding(iconPadding)
                .setup(this);
        layout.setContentView(R.layout.app_settings_main_layout);
        setContentView(layout);

        AppInformation appinfo = PicUtils.getAppInfo(getApplication());
        TextView tv = findViewById(R.id.set_data_app_ver);
        // Debuggable builds append a debug marker string to the version, joined with an
        // underscore.
        if (PicUtils.isDebuggable(getApplicationContext())) {
            String envMark = getString(R.string.debug_version_increase);
            tv.setText(String.format("%s_%s", appinfo.getAppVersion(), envMark));
        } else {
            tv.setText(appinfo.getAppVersion());
        }

        tv = findViewById(R.id.set_data_device_name);
        tv.setText(appinfo.getDeviceName());

        tv = findViewById(R.id.set_data_device_os);
        tv.setText(appinfo.getOsVersion());

        findViewById(R.id.set_item_term).setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View view) {
                Intent termIntent = new Intent(UseTermActivity.ACTION_USE_TERM);
                // An explicit class is set as well as the action, so the intent always opens
                // UseTermActivity.
                termIntent.setClass(view.getContext().getApplicationContext(), UseTermActivity.class);
                // Relies on AppSharedPreferences already being initialized; the links are saved by
                // start-up, and before that there is no terms URL.
                CdnLinks cdnLinks = AppSharedPreferences.shared().getLocalCdnLinks();
                final String useTerms = cdnLinks == null ? null : cdnLinks.getTermsURL();

                // With no saved links or an empty terms URL, the tap does nothing.
                if (TextUtils.isEmpty(useTerms)) {
                    return;
                }

                termIntent.putExtra(UseTermActivity.KEY_CONTENT, useTerms);
                startActivity(termIntent);
            }
        });
    }

}
