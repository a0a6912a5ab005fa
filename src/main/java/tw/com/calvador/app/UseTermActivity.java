/*
 * Shows a web page inside the app under a toolbar with a back arrow. The toolbar title and the
 * page URL both come from the launching intent's extras, and AppUtils.goToWeb fills those extras.
 * When no title is given, the member-terms string is used.
 */
package tw.com.calvador.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.view.ToolBarLayout;

/**
 * App 內網頁: 會員條款 (action ACTION_USE_TERM) 及其他以 AppUtils.goToWeb 開啟的網址。
 */
public class UseTermActivity extends BaseActivity {
    public static final String ACTION_USE_TERM = "tw.com.calvador.app.ACTION_USE_TERM";
    public static final String KEY_CONTENT = "term_content";
    public static final String KEY_TITLE = "web_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(KEY_TITLE);
        // isEmpty covers both a missing extra (null) and an empty title, so either one falls back
        // to the member-terms title.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.set_item_term);
        }
        int size = AppUtils.getActionBarButtonSize(getApplicationContext());
        int pad = AppUtils.getActionBarButtonPadding(getApplicationContext());
        ToolBarLayout layout = (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(layout.getToolbar());
        layout.startToolBarSetup()
                .setTitle(title)
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(size)
                .setHomeIconPadding(new int[]{pad, pad, pad, pad})
                .setup(this);
        layout.setContentView(R.layout.app_web_layout);
        // The toolbar layout hosts the page layout, so web_view exists in the window only after
        // this call; calling findViewById before it would return null.
        setContentView(layout);

        WebView webView = findViewById(R.id.web_view);
        // With a plain WebViewClient set, links tapped in the page load in this WebView instead of
        // being handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(KEY_CONTENT);
        // With no URL extra the WebView stays blank, and nothing reports it.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
