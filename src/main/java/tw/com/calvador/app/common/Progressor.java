/*
 * Wraps a title-less loading dialog that is shown while an API call runs. obtain or obtainForApi
 * builds the dialog with its message text. handleApiStart records the stream and shows the dialog,
 * and apiFinish hides it and drops the stream reference. destory hides the dialog and discards it
 * for good.
 */
package tw.com.calvador.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;

import tw.com.calvador.app.R;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;

public class Progressor {

    /**
     * Null after destory, which turns every later show or dismiss into a no-op.
     */
    private Dialog progressDialog;

    private SimpleRxObserver subscriber;
    private Observable observable;
    private Flowable flowable;

    /**
     * cancelable governs both the back key and touches outside the dialog.
     */
    private Progressor(Activity context, String message, boolean cancelable) {
        //------------------ 載入顯示 ---------------------
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_progress);
        ((TextView) progressDialog.findViewById(R.id.progressText)).setText(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
    }

    public static final Progressor obtain(Activity context, String message, boolean cancelable) {
        return new Progressor(context, message, cancelable);
    }

    public static final Progressor obtainForApi(Activity context) {
        // The API variant is not cancelable, so the dialog stays up until apiFinish or destory.
        return new Progressor(context, context.getString(R.string.api_loading), false);
    }

    //------------------ 載入顯示 ---------------------------------
    public void handleApiStart(Observable observable, SimpleRxObserver subscriber) {
        // Only the stream is kept; the subscriber argument is not stored.
        this.observable = observable;
        showProgressBar();
    }

    public void handleApiStart(Flowable flowable, SimpleRxObserver subscriber) {
        this.flowable = flowable;
        showProgressBar();
    }

    public void handleApiStart(Observable observable, SimpleRxObserver2 subscriber) {
        this.observable = observable;
        showProgressBar();
    }

    //------------------ 載入顯示 ---------------------------------
    public void handleApiStart(Flowable flowable, SimpleRxObserver2 subscriber) {
        this.flowable = flowable;
        showProgressBar();
    }

    public void apiFinish() {
        dismissProgressBar();
        observable = null;
        flowable = null;
    }

    /**
     * After this the instance can no longer show a dialog.
     */
    public void destory() {
        dismissProgressBar();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    public void showProgressBar() {
        // The isShowing check keeps repeated starts from showing the dialog twice. The spinner is
        // set to indeterminate animation just before the dialog shows.
        if (progressDialog != null && !progressDialog.isShowing()) {
            ((ProgressBar) progressDialog.findViewById(R.id.progressBar)).setIndeterminate(true);
            progressDialog.show();
        }
    }

    public void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            ((ProgressBar) progressDialog.findViewById(R.id.progressBar)).setIndeterminate(false);
            progressDialog.dismiss();
        }
    }
}
