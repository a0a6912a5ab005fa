/*
 * Forwards lifecycle events to the annotated methods of PicApplication: ON_STOP calls
 * onAppBackgrounded and ON_START calls onAppForegrounded, and other events do nothing.
 */
package tw.net.zalratec.android.lib.java.app;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class PicApplication_LifecycleAdapter implements GeneratedAdapter {

    final PicApplication mReceiver;

    PicApplication_LifecycleAdapter(PicApplication receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver has no ON_ANY method, so ON_ANY dispatches are ignored.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            // With a logger present, the method runs only if the logger approves the call, which
            // keeps it from running twice in one dispatch.
            if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                mReceiver.onAppBackgrounded();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
                mReceiver.onAppForegrounded();
            }
            return;
        }
    }
}
