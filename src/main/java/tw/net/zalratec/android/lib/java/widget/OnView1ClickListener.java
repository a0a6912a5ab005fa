/*
 * Click listener that forwards a click to on1Click only if at least CLICK_INTERVAL_MILLS has
 * passed since the last click it accepted on the same instance. SystemClock.elapsedRealtime is
 * used, so changes to the wall clock do not affect it.
 */
package tw.net.zalratec.android.lib.java.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * 單次點擊監聽器：同一個實例在間隔時間內的重複點擊會被忽略，避免連點造成重複動作。
 */
public abstract class OnView1ClickListener implements View.OnClickListener {

  /** 兩次有效點擊之間的最短間隔 (毫秒). */
  public static final long CLICK_INTERVAL_MILLS = 800L;

  private long lastClickMills;

  public OnView1ClickListener() {
  }

  @Override
  public void onClick(View v) {
    long now = SystemClock.elapsedRealtime();
    // A value of zero means no click has been accepted yet. With clicks at 1000 ms and 1500 ms,
    // the second is dropped because 500 is less than 800.
    if (lastClickMills != 0 && now - lastClickMills < CLICK_INTERVAL_MILLS) {
      return;
    }
    // Only accepted clicks reset the timer, so a steady stream of fast taps still lets one through
    // every 800 ms.
    lastClickMills = now;
    on1Click(v);
  }

  public abstract void on1Click(View v);
}
