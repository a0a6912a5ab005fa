/*
 * AppCompatActivity base that gives each subclass a UIComponentHelper bound to itself, reachable
 * through the protected field or getActivityHelper.
 */
package tw.net.zalratec.android.lib.java.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 提供輔助組件以減低 UI 初始化好所需要的流程
 */
public class PicAppCompatActivity extends AppCompatActivity {
  protected UIComponentHelper activityHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Created before super.onCreate, so the helper is already set while the superclass's onCreate
    // runs.
    activityHelper = new UIComponentHelper(this);
    super.onCreate(savedInstanceState);
  }

  protected UIComponentHelper getActivityHelper () {
    return activityHelper;
  }
}
