/*
 * Tracks whether any of the app's activities is started by observing the process lifecycle, and
 * exposes it through the static isAppVisible.
 */
package tw.net.zalratec.android.lib.java.app;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

public class PicApplication extends Application
    implements LifecycleObserver {

  /**
   * False until the first ON_START, and false again after each ON_STOP of the process.
   */
  private static boolean appRunning;

  @Override
  public void onCreate() {
    super.onCreate();
    // Registering once in onCreate makes the two annotated methods below receive process ON_START
    // and ON_STOP events.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  public static final boolean isAppVisible() {
    return appRunning;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onAppBackgrounded() {
    appRunning = false;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onAppForegrounded() {
    appRunning = true;
  }
}
