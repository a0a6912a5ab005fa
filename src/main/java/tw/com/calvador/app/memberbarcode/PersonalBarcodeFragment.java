/*
 * Shows the member's personal barcode as a CODE_128 strip with its digits plus a QR code, fetched
 * from the API, and keeps it valid for five minutes behind an on-screen countdown. fetchData hides
 * both the content and the no-data view, then sends the request. A non-empty barcode draws both
 * images, stores an end time in the shared BarcodeTimerHelper and restarts the timer; an empty,
 * unsuccessful or failed response shows the no-data view instead. The countdown runs only while
 * the fragment is resumed, and when it reaches zero it calls fetchData again, so the code keeps
 * renewing itself. UserBarcodeActivity also calls fetchData through OnFetchDataListener when this
 * page is selected.
 */
package tw.com.calvador.app.memberbarcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;

import java.util.Locale;

import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.PersonalBarcode;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;

public class PersonalBarcodeFragment extends Fragment
        implements UserBarcodeActivity.OnFetchDataListener {

    private LinearLayout llBarcodeContent;
    private ImageView ivBarcode;
    private TextView tvBarcodeNumber;
    private ImageView ivQrcode;
    private TextView tvCountDown;
    private TextView tvNoneData;

    /**
     * Last barcode drawn, and the value passed to the full-screen dialog; it stays null until a
     * fetch returns a non-empty barcode, and startTimer does nothing while it is empty.
     */
    private String barcodeData;

    /**
     * Non-null only while a countdown runs; cancelTimer sets it back to null, and startTimer's
     * null check keeps a second timer from starting.
     */
    private CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_barcode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llBarcodeContent = view.findViewById(R.id.barcode_content);
        ivBarcode = view.findViewById(R.id.barcode);
        tvBarcodeNumber = view.findViewById(R.id.barcode_number);
        ivQrcode = view.findViewById(R.id.qrcode);
        tvCountDown = view.findViewById(R.id.count_down);
        tvNoneData = view.findViewById(R.id.none_data);

        ImageView ivRefresh = view.findViewById(R.id.refresh);
        ivRefresh.setOnClickListener(v -> {
            fetchData();
        });

        ImageView ivBigger = view.findViewById(R.id.iv_bigger);
        ivBigger.setOnClickListener(v -> {
            // The dialog gets whatever barcodeData holds at tap time, which is null before the
            // first non-empty result.
            final FullBarcodeDialogFragment fragment = FullBarcodeDialogFragment.newInstance(
                    getString(R.string.barcode_type_personal), barcodeData
            );
            fragment.show(getChildFragmentManager(), "FullBarcodeDialog");
        });

        // The first fetch happens as soon as the views exist, whether or not the activity's page
        // callback also asks for one.
        fetchData();
    }

    private void handleDataShowing(boolean haveData) {
        if (haveData) {
            llBarcodeContent.setVisibility(View.VISIBLE);
            tvNoneData.setVisibility(View.GONE);
        } else {
            llBarcodeContent.setVisibility(View.GONE);
            tvNoneData.setVisibility(View.VISIBLE);
        }
    }

    private void fetchPersonalInfo() {
        final Progressor progressor = Progressor.obtainForApi(getActivity());
        SimpleRxObserver2<SmileApiData<PersonalBarcode>> observer = new SimpleRxObserver2<SmileApiData<PersonalBarcode>>() {
            @Override
            protected void onResult(SmileApiData<PersonalBarcode> data) {
                if (data.isSuccessful() && data.getData() != null) {
                    PersonalBarcode barcodeInfo = data.getData();
                    if (TextUtils.isEmpty(barcodeInfo.getBarcode())) {
                        handleDataShowing(false);
                    } else {
                        handleDataShowing(true);
                        setBarcode(barcodeInfo.getBarcode());
                        // End time is now plus 300,000 ms (5 × 60 × 1000). It is kept in the
                        // helper rather than in the timer, so a pause and resume can continue from
                        // the same deadline.
                        BarcodeTimerHelper.getInstance().setPersonalEndTime(System.currentTimeMillis() + 5 * 60 * 1000L);
                        // The old timer must be cancelled first, because startTimer returns early
                        // while countDownTimer is set, and the old one would keep counting toward
                        // the previous end time.
                        cancelTimer();
                        startTimer();
                    }
                } else {
                    handleDataShowing(false);
                }
                progressor.apiFinish();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed request shows the no-data view rather than a blank page.
                handleDataShowing(false);
                progressor.dismissProgressBar();
            }
        };
        progressor.handleApiStart(SmileApiManager.shared().getPersonalInfo(observer), observer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the countdown from the stored end time; if that time passed while paused,
        // startTimer shows 00:00 and refetches at once.
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer here means no ticks or refetches happen while the fragment is not
        // resumed.
        cancelTimer();
    }

    @Override
    public void fetchData() {
        // Both views are hidden while loading, so neither the old barcode nor the no-data message
        // shows until the result arrives.
        llBarcodeContent.setVisibility(View.GONE);
        tvNoneData.setVisibility(View.GONE);
        fetchPersonalInfo();
    }

    private void setBarcode(String barcode) {
        barcodeData = barcode;
        // Sizes follow the screen width. On a 1080 px screen the strip is 734 px wide (1080 × 0.68
        // = 734.4) and 183 px tall (734 × 0.25 = 183.5), and the QR code is 345 px square (1080 ×
        // 0.32 = 345.6).
        int barcodeWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.68f);
        int qrcodeSize = (int) (getResources().getDisplayMetrics().widthPixels * 0.32f);
        Bitmap bitmap = AppUtils.generateBarcode(
                barcodeData, BarcodeFormat.CODE_128,
                barcodeWidth, (int) (barcodeWidth * 0.25f)
        );
        // When generation returns null, the previous image and number stay on screen.
        if (bitmap != null) {
            ivBarcode.setImageBitmap(bitmap);
            tvBarcodeNumber.setText(barcodeData);
        }

        bitmap = AppUtils.generateBarcode(
                barcodeData, BarcodeFormat.QR_CODE, qrcodeSize, qrcodeSize
        );
        if (bitmap != null) {
            ivQrcode.setImageBitmap(bitmap);
        }
    }

    private void startTimer() {
        // Needs a barcode to count down for, and no timer already running.
        if (!TextUtils.isEmpty(barcodeData) && countDownTimer == null) {
            long remainingTime = BarcodeTimerHelper.getInstance().getPersonalRemainingTime();
            // Zero or negative remaining time means the barcode has expired, so it is renewed at
            // once instead of starting a timer.
            if (remainingTime > 0) {
                countDownTimer = new CountDownTimer(remainingTime, 1000) {
                    @Override
                    public void onTick(long l) {
                        tvCountDown.setText(getCountDownText(l));
                    }

                    @Override
                    public void onFinish() {
                        tvCountDown.setText(getCountDownText(0));
                        // The refetch's success path records a new end time and starts a fresh
                        // timer.
                        fetchData();
                    }
                }.start();
            } else {
                tvCountDown.setText(getCountDownText(0));
                fetchData();
            }
        }
    }

    private String getCountDownText(long millis) {
        // Rounds up, so 299,001 ms gives 300 s, shown as "05:00", and 999 ms shows "00:01"; only 0
        // gives "00:00".
        int seconds = (int) Math.ceil(millis / 1000.0);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        // Locale.ROOT keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
