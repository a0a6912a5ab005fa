package tw.com.calvador.app;

import tw.net.zalratec.android.lib.java.app.PicAppCompatActivity;

/**
 * App 所有畫面的基礎類別.
 */
public class BaseActivity extends PicAppCompatActivity {
}
