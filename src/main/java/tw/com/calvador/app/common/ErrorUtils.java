/*
 * Turns errors from API calls into alert dialogs on an Activity. handleApiErrorFromReLoginCheck
 * tries three handlers in turn: a sign-in prompt for the not-logged-in and logged-out error codes,
 * a network or HTTP problem dialog, and then a general dialog built from the error's code and
 * message. The handlers unwrap RxJava's CompositeException to reach an inner PicApiException or
 * HttpException, and GetTitle picks each dialog title from the error code. Every public handler
 * returns null for a non-Activity context. The general handlers end in a fixed generic error
 * message when no usable message is found.
 */
package tw.com.calvador.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.List;

import retrofit2.HttpException;

import tw.com.calvador.app.R;
import tw.com.calvador.app.member.UserSignInActivity;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.net.zalratec.android.lib.java.api.PicApiException;
import tw.net.zalratec.android.lib.java.manager.AbstractApiManager;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class ErrorUtils {

    private static final String NET_ERROR_CONNECT_FAILURE = "Failed to connect to";

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private ErrorUtils() {
    }

    /**
     * Each handler runs only when the one before returned null. handleNetworkProblemOnUI already
     * falls back to handleGeneralApiErrorToShowMessage on its own, so the third step matters only
     * when the network step yields null. The result can still be null for a non-Activity context.
     */
    public static final Dialog handleApiErrorFromReLoginCheck(final Context context, Throwable th) {
        Dialog dialog = handleReLoginIfNeed(context, th);
        if (dialog == null) {
            dialog = handleNetworkProblemOnUI(context, th);
        }
        if (dialog == null) {
            dialog = handleGeneralApiErrorToShowMessage(context, th);
        }
        return dialog;
    }

    /**
     * Returns null, so callers can try the next handler, when the context is not an Activity, when
     * no PicApiException is found, or when its code is neither of the two login codes.
     */
    public static final Dialog handleReLoginIfNeed(final Context context, Throwable th) {
        if (!(context instanceof Activity)) {
            return null;
        }
        PicApiException apiException = null;
        if (th instanceof PicApiException) {
            apiException = (PicApiException) th;
        } else if (th instanceof CompositeException) {
            // search the inner exceptions from the last one
            if (((CompositeException) th).getExceptions() != null &&
                    !((CompositeException) th).getExceptions().isEmpty()) {
                List<Throwable> tmp = ((CompositeException) th).getExceptions();
                // Walks backward from the last inner exception, so the last PicApiException wins.
                // For example, [PicApiException A, IOException, PicApiException B] picks B.
                for (int i = tmp.size(); i > 0; i--) {
                    Throwable item = tmp.get(i-1);
                    if (item instanceof PicApiException) {
                        apiException = (PicApiException) item;
                        break;
                    }
                }
            }
        }

        if (apiException == null) {
            return null;
        }
        int code = apiException.getErrorCode();
        if (code != SmileApiData.ERR_NOT_LOG_IN && code != SmileApiData.ERR_IS_LOGED_OUT) {
            return null;
        }
        // For not-logged-in the text is a local string resource. For logged-out it is the server's
        // own message carried by the exception.
        return AlertDialogUtils.showDialog(context
                , GetTitle(context, code)
                , (code == SmileApiData.ERR_NOT_LOG_IN)
                        ? context.getString(R.string.usr_profile_message_not_login)
                        : apiException.getMessage()
                , context.getString(R.string.dialog_btn_ok)
                , AlertDialogUtils.createListenerWithCancel(new OnView1ClickListener() {
                    @Override
                    public void on1Click(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The target class is resolved against the application context, but the
                        // activity is started from the captured Activity context, which needs no
                        // new-task flag.
                        intent.setClass(view.getContext().getApplicationContext(), UserSignInActivity.class);
                        context.startActivity(intent);
                    }
                })
                , null
                , false);
    }

    /**
     * Works like handleGeneralApiErrorToShowMessage, except that the OK button runs
     * correctControllerListener, and the generic fallback dialog carries it as well.
     */
    public static final Dialog handleGeneralApiError(final Context context
            , Throwable th
            , OnView1ClickListener correctControllerListener) {
        String[] match = getErrorFromCompositeException(th);
        if (context instanceof Activity) {
            String title = null, msg = null;
            if (match != null) {
                // An empty code string, as when the composite held no PicApiException with a
                // message, maps to 0 and so to the general title. A non-empty code string was
                // produced from an int, so Integer.valueOf can parse it.
                title = GetTitle(context, !TextUtils.isEmpty(match[0]) ? Integer.valueOf(match[0]) : 0);
                msg = match[1];
            } else if (th instanceof PicApiException) {
                PicApiException ae = (PicApiException) th;
                title = GetTitle(context, ae.getErrorCode());
                msg = ae.getMessage();
            }
            // The dialog with the error's own text is shown only when both title and message are
            // non-empty. Otherwise control falls through to the generic error dialog.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
                return AlertDialogUtils.showDialog(context, title, msg
                        , context.getString(R.string.dialog_btn_ok)
                        , AlertDialogUtils.createListenerWithCancel(correctControllerListener)
                        , null
                        , false);
            }
        }

        // For a non-Activity context this ends in handleGeneralException, which returns null.
        return handleGeneralException(context, context.getString(R.string.api_message_general_error), correctControllerListener);
    }

    /**
     * Variant with no follow-up action: the OK button only closes the dialog, and the fallback is
     * the generic error dialog without a listener.
     */
    public static final Dialog handleGeneralApiErrorToShowMessage(final Context context,
                                                                  Throwable th) {
        String[] match = getErrorFromCompositeException(th);
        if (context instanceof Activity) {
            String title = null, msg = null;
            if (match != null) {
                title = GetTitle(context, !TextUtils.isEmpty(match[0]) ? Integer.valueOf(match[0]) : 0);
                msg = match[1];
            } else if (th instanceof PicApiException) {
                PicApiException ae = (PicApiException) th;
                title = GetTitle(context, ae.getErrorCode());
                msg = ae.getMessage();
            }
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
                return AlertDialogUtils.showDialog(context, title, msg
                        , context.getString(R.string.dialog_btn_ok)
                        , AlertDialogUtils.createListenerWithCancel(null)
                        , null
                        , false);
            }
        }

        return handleGeneralExceptionToShowMessage(context);
    }

    /**
     * Picks one of three dialogs, checked in this order: a connectivity failure found in the
     * message, HTTP status 503, then any other non-empty message. When none applies, it hands over
     * to handleGeneralApiErrorToShowMessage.
     */
    public static final Dialog handleNetworkProblemOnUI(final Context context, Throwable th) {
        if (!(context instanceof Activity)) {
            return null;
        }
        // -99999 marks that no code was found, and GetTitle maps it to the general title.
        int code = -99999;
        String msg = null;
        String[] match = getErrorFromCompositeException(th);
        if (match != null) {
            code = !TextUtils.isEmpty(match[0]) ? Integer.valueOf(match[0]) : -99999;
            msg = match[1];
        }
        HttpException hEx = null;
        if (th instanceof HttpException) {
            hEx = (HttpException) th;
        } else if (th instanceof CompositeException) {
            for (Throwable ex : ((CompositeException) th).getExceptions()) {
                if (ex instanceof HttpException) {
                    hEx = (HttpException) ex;
                    break;
                }
            }
        }
        // An HTTP status from an HttpException overrides any code taken from a PicApiException in
        // the same composite.
        if (hEx != null) {
            code = hEx.code();
        }
        // When the composite gave no message, or th is not a composite, the outer throwable's own
        // message is used.
        if (TextUtils.isEmpty(msg)) {
            msg = th.getMessage();
        }
        // The network check comes first, so a 503 whose message also contains a connectivity
        // marker shows the network dialog rather than the maintenance text.
        if (isNetworkError(msg)) {
            String title = context.getString(R.string.dialog_title_net_err);
            // Two buttons: cancel only closes the dialog, and the second one opens the system
            // Settings screen.
            return AlertDialogUtils.showDialog(context, title
                    , context.getString(R.string.api_message_network_error)
                    , context.getString(android.R.string.cancel)
                    , AlertDialogUtils.createListenerWithCancel(null)
                    , context.getString(R.string.dialog_btn_network_settings)
                    , AlertDialogUtils.createListenerWithCancel(new OnView1ClickListener() {
                        @Override
                        public void on1Click(View view) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(intent);
                        }
                    })
                    , null
                    , false);
        } else if (code == 503) {
            // Example: a bare HttpException with status 503 and no connectivity marker in its
            // message reaches this branch, so the maintenance text replaces its own message.
            return AlertDialogUtils.showDialog(context
                    , GetTitle(context, code)
                    , context.getString(R.string.api_message_system_maintenance)
                    , context.getString(R.string.dialog_btn_ok)
                    , AlertDialogUtils.createListenerWithCancel(null)
                    , null
                    , false);
        } else if (!TextUtils.isEmpty(msg)) {
            // Any other non-empty message is shown, with timeout messages swapped for the generic
            // text by Convert2UIMessage.
            return AlertDialogUtils.showDialog(context
                    , GetTitle(context, code)
                    , Convert2UIMessage(context, msg)
                    , context.getString(R.string.dialog_btn_ok)
                    , AlertDialogUtils.createListenerWithCancel(null)
                    , null
                    , false);
        }

        // Reached only when no message was found. The general handler then finds none either and
        // shows the generic error dialog.
        return handleGeneralApiErrorToShowMessage(context, th);
    }

    /**
     * Returns {code, message} from a CompositeException, or null. Each inner exception in turn
     * overwrites the message slot. The loop stops at the first PicApiException with a non-empty
     * message and records its code. Without such an exception, the code slot stays null and the
     * message is that of the last inner exception. Example: [IOException("a"),
     * PicApiException(998, "b")] gives {"998", "b"}, while [IOException("a"),
     * NullPointerException(null)] ends with an empty message and returns null.
     */
    private static String[] getErrorFromCompositeException(Throwable th) {
        String[] match = null;
        if (th instanceof CompositeException) {
            match = new String[2];
            for (Throwable ex : ((CompositeException) th).getExceptions()) {
                match[1] = ex.getMessage();
                if (!TextUtils.isEmpty(match[1])
                        && (ex instanceof PicApiException)) {
                    match[0] = String.valueOf(((PicApiException) ex).getErrorCode());
                    break;
                }
            }
            if (!TextUtils.isEmpty(match[1])) {
                return match;
            }
        }
        return null;
    }

    public static final Dialog handleGeneralExceptionToShowMessage(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return AlertDialogUtils.showDialog(context
                , GetTitle(context, 0)
                , context.getString(R.string.api_message_general_error)
                , context.getString(R.string.dialog_btn_ok)
                , AlertDialogUtils.createListenerWithCancel(null)
                , null
                , false);
    }

    public static final Dialog handleGeneralException(Context context, String msg
                                                      , OnView1ClickListener correctListener) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return AlertDialogUtils.showDialog(context
                , GetTitle(context, 0)
                , msg
                , context.getString(R.string.dialog_btn_ok)
                , AlertDialogUtils.createListenerWithCancel(correctListener)
                , null
                , false);
    }

    /**
     * Code 100 gets the version title, and 998 and 999 get the system title. All other codes,
     * including 0 and -99999, get the general title. Where the default label sits inside the
     * switch does not change which case matches.
     */
    private static String GetTitle(Context context, int code) {
        switch (code) {
            case 100:
                return context.getString(R.string.dialog_title_ver);
            default:
                return context.getString(R.string.dialog_title_general);
            case 998:
            case 999:
                return context.getString(R.string.dialog_title_sys);
        }
    }

    /**
     * Only a message containing the exact lowercase "timeout" is replaced with the generic error
     * text. Null passes through unchanged.
     */
    private static String Convert2UIMessage(Context context, String errMsg) {
        if (errMsg != null && errMsg.contains("timeout")) {
            return context.getString(R.string.api_message_general_error);
        }
        return errMsg;
    }

    /**
     * True when the message contains either of the two connectivity markers defined by
     * AbstractApiManager, or the phrase "Failed to connect". All three are case-sensitive
     * substring checks.
     */
    private static boolean isNetworkError(String errMsg) {
        if (errMsg == null) {
            return false;
        }
        if (errMsg.contains(AbstractApiManager.ERROR_UNAVAILABLE_CONNECTIVITY)) {
            return true;
        } else if (errMsg.contains(AbstractApiManager.ERROR_UNAVAILABLE_INTERNET)) {
            return true;
        } else if (errMsg.contains("Failed to connect")) {
            return true;
        }
        return false;
    }
}
