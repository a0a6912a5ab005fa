/*
 * Shows the details of one purchase, fetched by the trade number passed in the intent under
 * KEY_TRADE_NO. onResume runs the sign-in check and starts the load when the app is initialized.
 * onAppStatusInited starts it when initialization completes later, provided onResume has kept a
 * helper with no sign-in under way. Both paths require detailData and observable to be null, so at
 * most one request runs and a loaded result is not fetched again. The content view stays invisible
 * until onPurchaseDetailDataChanged binds the returned data.
 */
package tw.com.calvador.app.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import tw.com.calvador.app.AppInitStatusManager;
import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.HistoryProduct;
import tw.com.calvador.app.model.entity.PurchasedData;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.api.PicApiException;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class UserPurchaseDetailActivity extends SmileStatusActivity {

    /**
     * Passed to Firebase Analytics as the current screen name in onCreate.
     */
    private static final String SCREEN_NAME = "會員中心/消費紀錄/消費紀錄明細";

    /**
     * Intent extra key for the trade number. It is package-private so classes in this package can
     * put the value under it when starting this screen.
     */
    static final String KEY_TRADE_NO = "key_trade_no";

    private FirebaseAnalytics analytics;

    private UserSignInCheckHelper signInCheckHelper;

    /**
     * The pending detail request, null when none is running. Both callbacks reset it, so a failed
     * load can start again on a later resume.
     */
    private Observable observable;

    /**
     * Set only by a successful response; while non-null, no further load is started.
     */
    private PurchasedData detailData;
    private View detailContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, SCREEN_NAME, null);

        super.onCreate(savedInstanceState);

        final int buttonSize = AppUtils.getActionBarButtonSize(getApplicationContext());
        final int buttonPadding = AppUtils.getActionBarButtonPadding(getApplicationContext());
        final int[] paddings = {
                buttonPadding, buttonPadding, buttonPadding, buttonPadding
        };

        final ToolBarLayout toolBarLayout = (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);

        setSupportActionBar(toolBarLayout.getToolbar());

        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.usr_purchase_detail_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(buttonSize)
                .setHomeIconPadding(paddings)
                .setup(this);

        toolBarLayout.setContentView(R.layout.app_usr_purchase_detail_layout);

        detailContentView = toolBarLayout.findViewById(R.id.usr_phsd_content_view);
        if (detailContentView != null) {
            // Hidden rather than gone until data arrives, so it keeps its place in the layout.
            detailContentView.setVisibility(View.INVISIBLE);
        }

        setContentView(toolBarLayout);
    }

    @Override
    protected void onAppStatusInited() {
        // signInCheckHelper is set only in onResume and is nulled when a sign-in starts, so this
        // path loads only after a resume that passed the check.
        if (signInCheckHelper != null && !signInCheckHelper.isUserSignInStarted() && (detailData == null) && (observable == null)) {
            startLoadPurchaseDetail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (signInCheckHelper == null) {
            signInCheckHelper = UserSignInCheckHelper.obtain();
        }

        if (!signInCheckHelper.isUserSignInStarted()) {
            signInCheckHelper.doCheck(this);
        }

        // A sign-in that has just started drops the helper and skips loading; the next resume
        // checks again.
        if (signInCheckHelper.isUserSignInStarted()) {
            signInCheckHelper = null;
            return;
        }

        if (AppInitStatusManager.shared().isAppInitialized() && (detailData == null) && (observable == null)) {
            startLoadPurchaseDetail();
        }
    }

    /**
     * Does nothing when the extra is missing or empty: no progress bar appears and the content
     * stays invisible.
     */
    private void startLoadPurchaseDetail() {
        final String tradeNo = getIntent().getStringExtra(KEY_TRADE_NO);

        if (!TextUtils.isEmpty(tradeNo)) {
            showDataLoadingProgressBar();
            final SimpleRxObserver<SmileApiData, PurchasedData> purchaseDetailHandler = new SimpleRxObserver<SmileApiData, PurchasedData>() {
                @Override
                public void onError(Throwable error) {
                    observable = null;

                    // A PicApiException with code 201 goes to handleGeneralApiError first, and
                    // that dialog's button finishes the activity. If that call returns non-null,
                    // handling ends there; otherwise the error falls through to the re-login check
                    // like any other error.
                    if (error instanceof PicApiException) {
                        final PicApiException picApiException = (PicApiException) error;
                        if (picApiException.getErrorCode() == 201) {
                            dismissDataLoadingProgressBar();
                            if (ErrorUtils.handleGeneralApiError(
                                    UserPurchaseDetailActivity.this,
                                    error,
                                    new OnView1ClickListener() {
                                        @Override
                                        public void on1Click(View view) {
                                            finish();
                                        }
                                    }) != null) {
                                return;
                            }
                        }
                    }

                    dismissDataLoadingProgressBar();

                    ErrorUtils.handleApiErrorFromReLoginCheck(UserPurchaseDetailActivity.this, error);
                }

                @Override
                protected void onResult(PurchasedData data) {
                    // The request is done, so clearing it lets later guards see that no request is
                    // running.
                    observable = null;

                    detailData = data;

                    onPurchaseDetailDataChanged();

                    dismissDataLoadingProgressBar();
                }
            };

            // The returned Observable is kept as the marker of a running request.
            observable = SmileApiManager.shared().getPurchasedDetail(tradeNo, purchaseDetailHandler);
        }
    }

    /**
     * Fills every field from detailData and then shows the content. With no data it only hides the
     * content again.
     */
    private void onPurchaseDetailDataChanged() {
        if (detailData != null && detailContentView != null) {
            final TextView usrPhsdDatetime = detailContentView.findViewById(R.id.usr_phsd_datetime);
            final TextView usrPhsdStation = detailContentView.findViewById(R.id.usr_phsd_station);
            final TextView usrPhsdInvoiceNo = detailContentView.findViewById(R.id.usr_phsd_invoice_no);
            final TextView usrPhsdTotal = detailContentView.findViewById(R.id.usr_phsd_total);

            usrPhsdDatetime.setText(detailData.getTradeDateTime());
            usrPhsdStation.setText(detailData.getStationName());
            usrPhsdInvoiceNo.setText(detailData.getInvoiceNo());
            // Amounts show a dollar sign before the raw value, e.g. a total cost of 120 becomes
            // $120.
            usrPhsdTotal.setText("$" + detailData.getTotalCost());

            final boolean noProduct = (
                    (detailData.getPurchasedProducts() == null)
                    || detailData.getPurchasedProducts().isEmpty());

            final ViewGroup itemsContainer = detailContentView.findViewById(R.id.app_usr_phsd_prods_container);
            // Old product rows are removed first, so binding again does not duplicate them. The
            // list is hidden when the product list is null or empty and shown otherwise, and
            // visibility is changed only when it differs.
            itemsContainer.removeAllViews();

            if (noProduct && itemsContainer.getVisibility() == View.VISIBLE) {
                itemsContainer.setVisibility(View.GONE);
            } else if (!noProduct && itemsContainer.getVisibility() != View.VISIBLE) {
                itemsContainer.setVisibility(View.VISIBLE);
            }

            if (!noProduct) {
                final List<HistoryProduct> products = detailData.getPurchasedProducts();
                final LayoutInflater inflater = getLayoutInflater();
                // 11dp in pixels, e.g. 22 px at density 2.0, computed once before the loop.
                final int topSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());

                for (HistoryProduct item : products) {
                    final View itemView = inflater.inflate(R.layout.app_usr_phsd_prod_item, itemsContainer, false);
                    final TextView itemNameView = itemView.findViewById(R.id.usr_phsd_item_name);
                    final TextView itemPriceView = itemView.findViewById(R.id.usr_phsd_item_price);

                    // Name and quantity are formatted through the usr_history_desc_item string
                    // resource.
                    itemNameView.setText(getString(R.string.usr_history_desc_item, item.getName(), item.getQuantity()));
                    itemPriceView.setText("$" + item.getPrice());

                    // The top margin is set on the params the row got from inflating against
                    // itemsContainer.
                    itemsContainer.addView(itemView);

                    ((LinearLayout.LayoutParams) itemView.getLayoutParams()).topMargin = topSpace;
                }
            }

            final TextView usrPhsdDiscount = detailContentView.findViewById(R.id.usr_phsd_discount);
            final TextView usrPhsdTotalCount = detailContentView.findViewById(R.id.usr_phsd_total_count);
            final TextView usrPhsdPaymentType = detailContentView.findViewById(R.id.usr_phsd_payment_type);
            final TextView usrPhsdOpenPoint = detailContentView.findViewById(R.id.usr_phsd_openpoint);

            usrPhsdDiscount.setText("$" + detailData.getDiscount());
            usrPhsdTotalCount.setText("$" + detailData.getTotalCost());
            usrPhsdPaymentType.setText(detailData.getPaymentType());
            usrPhsdOpenPoint.setText(detailData.getOpenPoints());

            // The content is shown only after every field has been filled.
            if (detailContentView.getVisibility() != View.VISIBLE) {
                detailContentView.setVisibility(View.VISIBLE);
            }
        } else {
            if (detailContentView.getVisibility() == View.VISIBLE) {
                detailContentView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
