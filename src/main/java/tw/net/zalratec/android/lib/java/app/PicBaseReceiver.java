package tw.net.zalratec.android.lib.java.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Custom implement of {@link BroadcastReceiver} to offer extension to be use
 * interact with application. This class maintain the reference of the combined
 * component for releasing usage. It convenient for user to control and handle
 * the state of relationship with {@link BroadcastReceiver} of application
 */
public abstract class PicBaseReceiver extends BroadcastReceiver {
  /**
   * Tracks only registrations made through this class's helpers. setRegistered can change it
   * without any real registration.
   */
  private boolean registered;
  private boolean registeredInLocal;
  private Context context;

  /**
   * Call to register the current {@link BroadcastReceiver} and save
   * reference instance of the receiver. Subclass should be call when the
   * receiver ready to received the custom broadcast
   *
   * @param context Application environment
   * @return True when the instance of parameter isn't NULL and
   * register successful
   */
  public abstract boolean registerTo(Context context);

  /**
   * Set the flag that present the status of the registered
   * this receiver.
   *
   * @param isRegistered the registered status
   */
  public final void setRegistered(boolean isRegistered) {
    this.registered = isRegistered;
  }

  /**
   * To determine whether this receiver is registered and not
   * un-registered yet.
   *
   * @return Return true when the registered flag sets up
   * to TRUE and receiver hasn't un-register
   */
  public final boolean isRegistered() {
    return registered;
  }

  public final boolean isRegisteredInLocal () {
    return registeredInLocal;
  }

  protected final boolean registerTo(Context context, IntentFilter filter) {
    boolean result = false;
    // A null context leaves the receiver unregistered and returns false.
    if (context != null) {
      // Broadcasts of the app's own components; not exported, as Android 14 requires a choice
      ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
      setRegistered(true);
      this.context = context;
      result = true;
    }
    return result;
  }

  /**
   * Release the reference instance of the receiver and
   * the context environment to disable the broadcast usage for working.
   *
   * @return Released successfully to return true
   */
  public boolean unregisterFrom() {
    boolean result = false;
    // Returns false without doing anything if the receiver was never registered through these
    // helpers, so it never calls unregisterReceiver on a receiver that is not registered.
    if (context != null && isRegistered()) {
      // Prevent release function call to lost the reference of receiver
      // cause the incorrect receiver is removed
      if (!isRegisteredInLocal()) {
        context.unregisterReceiver(this);
      } else {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        registeredInLocal = false;
      }
      context = null;
      setRegistered(false);
      result = true;
    }

    return result;
  }

  /**
   * Registers the receiver only within this app's process through LocalBroadcastManager, and
   * records this so unregisterFrom removes it from the right place.
   */
  protected final boolean localRegisterTo (Context context, IntentFilter filter) {
    boolean result = false;
    if (context != null) {
      LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
      setRegistered(true);
      this.context = context;
      registeredInLocal = true;
      result = true;
    }

    return result;
  }

}
