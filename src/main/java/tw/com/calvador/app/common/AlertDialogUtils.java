/*
 * Builds and shows AlertDialogs with up to three text buttons, an optional custom view and a
 * cancel callback, then returns the dialog already shown. The showDialog overloads,
 * showErrorDialog and showRedeemItemDialog all pass into the twelve-argument showDialog. That
 * method shows the dialog first and only then puts listeners directly on the button views through
 * bindButton. This replaces the builder's own click handling, so pressing a button does not
 * dismiss the dialog by itself. A listener made by createListenerWithCancel gets its dialog in
 * bindButton and dismisses it before running the listener it wraps.
 */
package tw.com.calvador.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListAdapter;

import tw.com.calvador.app.R;

/**
 * 共用對話框: 顯示後回傳。按鈕不會自動關閉對話框, 需要關閉的按鈕以 createListenerWithCancel 包裝。
 * 三個按鈕依序對應 BUTTON_NEUTRAL (button3)、BUTTON_NEGATIVE (button2)、BUTTON_POSITIVE (button1)。
 */
public class AlertDialogUtils {

    private AlertDialogUtils() {
    }

    public static Dialog showDialog(Context context, String title, CharSequence message,
                                    String btnText, View.OnClickListener btnListener,
                                    View.OnClickListener cancelListener, boolean cancelable) {
        // The single button goes into the btn3 slot, so it becomes the positive button, and the
        // neutral and negative slots stay null.
        return showDialog(context, title, message, null, null, null, null, null,
                btnText, btnListener, cancelListener, cancelable);
    }

    public static Dialog showDialog(Context context, String title, CharSequence message,
                                    String btn1Text, View.OnClickListener btn1Listener,
                                    String btn2Text, View.OnClickListener btn2Listener,
                                    View.OnClickListener cancelListener, boolean cancelable) {
        // The arguments shift by one slot: this overload's btn1 becomes the negative button, btn2
        // becomes the positive button, and the neutral slot is unused.
        return showDialog(context, title, message, null, null, null, btn1Text, btn1Listener,
                btn2Text, btn2Listener, cancelListener, cancelable);
    }

    public static Dialog showDialog(Context context, String title, CharSequence message, View content,
                                    String btn1Text, View.OnClickListener btn1Listener,
                                    String btn2Text, View.OnClickListener btn2Listener,
                                    String btn3Text, View.OnClickListener btn3Listener,
                                    final View.OnClickListener cancelListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setView(content);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) builder.setMessage(message);
        // Unlike title and message, button texts are checked only against null, and each button is
        // registered with a null listener so that bindButton can attach the real one after show.
        if (btn1Text != null) builder.setNeutralButton(btn1Text, null);
        if (btn2Text != null) builder.setNegativeButton(btn2Text, null);
        if (btn3Text != null) builder.setPositiveButton(btn3Text, null);
        if (cancelListener != null) {
            // Runs only when the dialog is cancelled, not when a button calls dismiss. It passes a
            // null View, so a cancel listener must not use its argument.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelListener.onClick(null);
                }
            });
        }
        AlertDialog dialog = builder.create();
        // show must come before bindButton because getButton returns the button views only once
        // the dialog has built its layout; called earlier, every button would be null and no
        // listener would be bound.
        dialog.show();
        bindButton(dialog, AlertDialog.BUTTON_NEUTRAL, btn1Listener);
        bindButton(dialog, AlertDialog.BUTTON_NEGATIVE, btn2Listener);
        bindButton(dialog, AlertDialog.BUTTON_POSITIVE, btn3Listener);
        return dialog;
    }

    private static void bindButton(final AlertDialog dialog, int which, View.OnClickListener listener) {
        Button button = dialog.getButton(which);
        // Button slots with no text are skipped. On a visible button, a null listener still
        // replaces the default handling, so pressing it does nothing, not even dismiss.
        if (button == null || button.getVisibility() != View.VISIBLE) {
            return;
        }
        // A wrapper learns its dialog only here, so a DismissClickListener used outside these
        // dialogs has a null dialog and just runs its listener; a wrapper bound to two dialogs
        // keeps the last one.
        if (listener instanceof DismissClickListener) {
            ((DismissClickListener) listener).dialog = dialog;
        }
        button.setOnClickListener(listener);
    }

    public static Dialog showErrorDialog(Context context, String message) {
        // The OK button is wrapped with a null listener, so pressing it only dismisses the dialog;
        // no cancel callback is set.
        return showDialog(context, context.getString(R.string.dialog_title_general), message,
                context.getString(R.string.dialog_btn_ok), createListenerWithCancel(null), null, true);
    }

    public static Dialog showRedeemItemDialog(Activity activity, String title, View content,
                                              String cancelText, View.OnClickListener cancelListener,
                                              String confirmText, View.OnClickListener confirmListener,
                                              View.OnClickListener dismissListener, boolean cancelable) {
        // The content view becomes the body, cancelText the negative button and confirmText the
        // positive button; dismissListener runs only on cancel, not after either button press.
        return showDialog(activity, title, null, content, null, null, cancelText, cancelListener,
                confirmText, confirmListener, dismissListener, cancelable);
    }

    public static AlertDialog showSelectorDialog(Context context, String title, Adapter adapter,
                                                 DialogInterface.OnClickListener listener) {
        // Unlike showDialog, the listener goes through the builder's setAdapter, so AlertDialog's
        // own list handling dismisses the dialog after a row is picked; an adapter that is not a
        // ListAdapter fails at the cast.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter((ListAdapter) adapter, listener)
                .create();
        dialog.show();
        return dialog;
    }

    /** 公告圖對話框, 尚未顯示: 由呼叫端載入圖片後再顯示. */
    public static Dialog showAnnouncementDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        // A window feature must be requested before setContentView, so this order is required.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_announcement);
        dialog.setCancelable(true);
        return dialog;
    }

    /** 點擊時先關閉所在的對話框, 再執行 listener (可為 null). */
    public static View.OnClickListener createListenerWithCancel(View.OnClickListener listener) {
        return new DismissClickListener(listener);
    }

    private static class DismissClickListener implements View.OnClickListener {
        private final View.OnClickListener listener;
        private Dialog dialog;

        DismissClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Dismissing comes before the wrapped listener, so that listener can open another
            // dialog without this one still showing.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
