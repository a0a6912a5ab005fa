/*
 * Base observer for API responses wrapped in SmileApiData. It shows the server's return
 * description as a long toast when the response asks for a success message.
 */
package tw.com.calvador.app.common;

import android.app.Activity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import tw.com.calvador.app.model.entity.SmileApiData;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;

public abstract class RxSmileApiHandler<T> extends SimpleRxObserver2<SmileApiData<T>> {

    /**
     * Held weakly so a pending call does not keep a finished Activity alive. Once the Activity is
     * collected, the toast is skipped.
     */
    private WeakReference<Activity> activityRef;

    protected RxSmileApiHandler(Activity activity) {
        super();
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onResult(SmileApiData<T> data) {
        Activity activity = activityRef.get();
        if ((data != null && data.needToShowSuccessMessage()) && activity != null) {
            Toast.makeText(activity, data.getRetrunDesc(), Toast.LENGTH_LONG).show();
        }
    }
}
