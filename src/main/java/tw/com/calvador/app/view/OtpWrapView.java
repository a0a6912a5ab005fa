/*
 * Wraps an inflated OTP layout that holds a code input, a send button and a countdown label, and
 * counts down to a fixed deadline. preparedCountDown stores the deadline, and startCountDown or
 * resumeCountDown starts a one-second timer for the time left. The timer writes each tick to the
 * label and notifies the registered listener when it ends. Completing the code hides the soft
 * keyboard. Detaching stops the timer and drops the label, which onAttachedToWindow looks up
 * again.
 */
package tw.com.calvador.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class OtpWrapView extends FrameLayout {

    private CountDownFinishedListener countDownEventsListener;
    private View otpLayout;
    private TextView cdTextView;
    /**
     * Absolute deadline in wall-clock milliseconds; it stays 0 until preparedCountDown is called,
     * and at 0 startCountDown does nothing.
     */
    private long endTimeMills;
    /**
     * The running timer, or null when none runs; both stopCountDown and onFinish reset it.
     */
    private CountDownTimer countDownTimer;

    public OtpWrapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadLayout(context);
    }

    public OtpWrapView(Context context) {
        super(context);
        loadLayout(context);
    }

    public OtpWrapView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        loadLayout(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout stays a child while detached, so the listener and the label come back here.
        getOTPView().setOtpCompletionListener(new OTPCompletionHandler());
        cdTextView = findViewById(R.id.otpv_cd_text);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the countdown, removes the listener and drops the view references so the inflated
        // layout is not held after detach. Timer callbacks check for a null label for this reason.
        stopCountDown();
        getOTPView().setOtpCompletionListener(null);
        cdTextView = null;
        otpLayout = null;
        super.onDetachedFromWindow();
    }

    private void loadLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the inflated children are
        // looked up through findViewById on this.
        otpLayout = layoutInflater.inflate(R.layout.otpview_layout, this, true);
        getOTPView().setOtpCompletionListener(new OTPCompletionHandler());
        cdTextView = otpLayout.findViewById(R.id.otpv_cd_text);
    }

    private Button getSendButton() {
        return this.findViewById(R.id.optv_btn_otp_send);
    }

    public void setCountDownFinishedListener(CountDownFinishedListener countDownFinishedListener) {
        this.countDownEventsListener = countDownFinishedListener;
    }

    public OtpView getOTPView() {
        return this.findViewById(R.id.otpv_inputer);
    }

    public void preparedCountDown(int minutes) {
        // e.g. 3 minutes gives 3 * 60 * 1000 = 180000 ms; the long factors keep the product in
        // long arithmetic.
        long mills = minutes * 60L * 1000L;
        this.endTimeMills = System.currentTimeMillis() + mills;
    }

    public void startCountDown() {
        long nowMills = System.currentTimeMillis();
        // Starts only when a deadline was prepared and has not passed; a running timer is
        // cancelled first, so two timers never tick the same label.
        if (this.endTimeMills > 0 && nowMills <= this.endTimeMills) {
            stopCountDown();
            // Time left comes from the stored deadline, e.g. 40 s after preparing 3 minutes gives
            // 140000 ms.
            long countMills = this.endTimeMills - nowMills;
            this.countDownTimer = new CDTimer(countMills, 1000L).start();
        }
    }

    public void resumeCountDown() {
        // Reuses the stored deadline, so time spent paused still counts down.
        startCountDown();
    }

    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void setSendOTPListener(OnView1ClickListener onSendClickListener) {
        Button button = getSendButton();
        button.setOnClickListener(onSendClickListener);
    }

    public String getEnteredOTP() {
        OtpView otpView = getOTPView();
        // Returns whatever text is in the input at the moment.
        return otpView.getEditableText().toString();
    }

    public void clearOTP() {
        OtpView otpView = getOTPView();
        otpView.setText(null);
    }

    private class OTPCompletionHandler implements OnOtpCompletionListener {
        @Override
        public void onOtpCompleted(String otp) {
            Context ctx = getContext();
            // The keyboard is hidden only when the view's context is an Activity; any other
            // context skips it.
            if (ctx instanceof Activity) {
                AppUtils.hideSoftKeyboard((Activity) ctx);
            }
        }
    }

    /**
     * Ticks every 1000 ms and writes the remaining time to the label, formatted by AppUtils.
     */
    private class CDTimer extends CountDownTimer {
        CDTimer(long countMills, long countInterval) {
            super(countMills, countInterval);
        }

        @Override
        public void onTick(long millsUntilFinished) {
            if (cdTextView != null) {
                String cd = AppUtils.minuteSecondToString(millsUntilFinished);
                cdTextView.setText(cd);
            }
        }

        @Override
        public void onFinish() {
            if (cdTextView != null) {
                // The final label is written here because the last onTick may not show zero.
                cdTextView.setText("00:00");
            }
            // Clearing the reference makes a later stopCountDown do nothing and lets
            // startCountDown start fresh.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (countDownEventsListener != null) {
                countDownEventsListener.onCountDownFinished();
            }
        }
    }

    /**
     * Called when a timer runs to its end, after the label shows 00:00.
     */
    public interface CountDownFinishedListener {
        void onCountDownFinished();
    }

}
