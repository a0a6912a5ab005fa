package tw.com.calvador.app.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public abstract class FriendLinkHandler extends OnView1ClickListener {

    /**
     * Set once in the constructor; on1Click hands this value to doMainAction, so that method's
     * parameter always equals this field.
     */
    private String mainActionUrl;
    private String actionUrlWhenFail;

    /**
     * Null until setAnalytics runs, so subclasses check it before logging.
     */
    protected FirebaseAnalytics analytics;

    protected FriendLinkHandler(String mainActionUrl, String actionUrlWhenFail) {
        this.mainActionUrl = mainActionUrl;
        this.actionUrlWhenFail = actionUrlWhenFail;
    }

    public void setAnalytics(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public void on1Click(final View view) {
        final String url = mainActionUrl;
        // A null or empty main URL makes the tap do nothing: no dialog, no analytics event, no
        // launch.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("psmileapp://")) {
            try {
                Intent intent = doMainAction(view.getContext(), url);
                if (intent != null) {
                    // Pinning the package keeps the internal scheme inside this app's own
                    // activities; a failure on this path is only printed, and no fallback is
                    // tried.
                    intent.setPackage(view.getContext().getPackageName());
                    view.getContext().startActivity(intent);
                }
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        else { // external link, show confirmation dialog
            AlertDialogUtils.showDialog(view.getContext(),
                    view.getContext().getString(R.string.dialog_title_general),
                    view.getContext().getString(R.string.dialog_msg_go_2_other_app),
                    view.getContext().getString(android.R.string.cancel),
                    AlertDialogUtils.createListenerWithCancel(null),
                    view.getContext().getString(android.R.string.yes),
                    AlertDialogUtils.createListenerWithCancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Any exception from building or starting this Intent, including
                                // ActivityNotFoundException when no app handles the URL, lands in
                                // the catch below and switches to the fallback URL.
                                Intent intent = doMainAction(view.getContext(), url);
                                if (intent != null) {
                                    view.getContext().startActivity(intent);
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                Intent intent = handleMainActionFailure(view.getContext(), actionUrlWhenFail);
                                if (intent != null) {
                                    // No app may take the fallback either.
                                    try {
                                        view.getContext().startActivity(intent);
                                    } catch (ActivityNotFoundException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        }
                    }), null, false);
        }
    }

    /**
     * Do main action after user click the link button.
     */
    abstract Intent doMainAction(Context context, String mainActionUrl) throws Exception;
    abstract Intent handleMainActionFailure(Context context, String actionUrlWhenFail);

}
