/*
 * Shows the member's purchases and redemptions in one RecyclerView, switched by a segmented tab
 * control. onCreate starts both history requests at once. Each result replaces its own list and
 * refreshes the view. The adapter reads the current tab position on every count and every bind, so
 * switching tabs needs only a refresh. The loading bar is dismissed by whichever request finishes
 * first, whether it succeeds or fails. Tapping a purchase row opens its detail screen by trade
 * number.
 */
package tw.com.calvador.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

import java.util.ArrayList;
import java.util.List;

import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.PurchasedData;
import tw.com.calvador.app.model.entity.RedeemedData;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * 消費與點數履歷: 消費紀錄 (點選看明細) 與兌換紀錄兩個分頁。
 */
public class UserHistoryActivity extends SmileStatusActivity {
    /**
     * Tab position 0 shows purchases; any other position shows redemptions.
     */
    private static final int TAB_PURCHASE = 0;

    /**
     * Both lists start empty so the adapter can count before results arrive; a result may replace
     * a list with null, which getItemCount treats as empty.
     */
    private List<PurchasedData> purchases = new ArrayList<>();
    private List<RedeemedData> redeems = new ArrayList<>();
    private SegmentedButtonGroup tabs;
    /**
     * The adapter has no data of its own; it reads the activity's lists and tab control directly.
     */
    private final HistoryAdapter adapter = new HistoryAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int size = AppUtils.getActionBarButtonSize(getApplicationContext());
        int pad = AppUtils.getActionBarButtonPadding(getApplicationContext());
        ToolBarLayout layout = (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(layout.getToolbar());
        layout.startToolBarSetup()
                .setTitle(getString(R.string.usr_history_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(size)
                .setHomeIconPadding(new int[]{pad, pad, pad, pad})
                .setup(this);
        layout.setContentView(R.layout.app_usr_history_layout);
        setContentView(layout);

        RecyclerView listView = findViewById(R.id.usr_hst_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        tabs = findViewById(R.id.usr_hst_tabs);
        // A tab change reuses updateContentView, because every position now maps into the other
        // list and the whole view must rebind.
        tabs.setOnPositionChangedListener(position -> updateContentView());

        // One loading bar covers both requests.
        showDataLoadingProgressBar();
        SmileApiManager.shared().getPurchasedDataHistory(new HistoryObserver<PurchasedData>() {
            @Override
            protected void onResult(List<PurchasedData> data) {
                purchases = data;
                updateContentView();
            }
        });
        SmileApiManager.shared().getRedeemedDataHistory(new HistoryObserver<RedeemedData>() {
            @Override
            protected void onResult(List<RedeemedData> data) {
                redeems = data;
                updateContentView();
            }
        });
    }

    private void updateContentView() {
        // Called after each result and each tab change. The bar is therefore hidden on the first
        // result, even while the other request is still running.
        dismissDataLoadingProgressBar();
        adapter.notifyDataSetChanged();
        // The empty view follows only the current tab: with 3 purchases and 0 redemptions, it
        // shows only on the redemption tab.
        findViewById(R.id.usr_hst_empty).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Subclasses supply only onResult; on failure both requests share this path, which hides the
     * bar and passes the error to ErrorUtils with this activity.
     */
    private abstract class HistoryObserver<T> extends SimpleRxObserver<SmileApiData, List<T>> {
        @Override
        public void onError(Throwable e) {
            dismissDataLoadingProgressBar();
            ErrorUtils.handleApiErrorFromReLoginCheck(UserHistoryActivity.this, e);
        }
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HistoryViewHolder(getLayoutInflater().inflate(R.layout.app_usr_history_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            // The tab is read again at bind time, so the row comes from the same list that
            // getItemCount counted.
            if (tabs.getPosition() == TAB_PURCHASE) {
                PurchasedData item = purchases.get(position);
                holder.title.setText(item.getStationName());
                holder.amount.setText("$" + item.getAmount());
                holder.date.setText(item.getTradeDateTime());
                holder.points.setText(getString(R.string.usr_history_desc_points, item.getOpenPoints()));
                // The click listener is set again on every bind because holders are recycled
                // across rows, and each listener captures its own item.
                holder.itemView.setOnClickListener(new OnView1ClickListener() {
                    @Override
                    public void on1Click(View v) {
                        // The explicit class means this ACTION_VIEW intent goes only to the detail
                        // screen; the trade number is the only data passed.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClass(getApplicationContext(), UserPurchaseDetailActivity.class);
                        intent.putExtra(UserPurchaseDetailActivity.KEY_TRADE_NO, item.getTradeNo());
                        startActivity(intent);
                    }
                });
            } else {
                RedeemedData item = redeems.get(position);
                holder.title.setText(item.getStationName());
                // The holder may last have shown a purchase, so the amount and the click listener
                // are cleared to keep old text and taps from carrying over.
                holder.amount.setText(null);
                holder.date.setText(item.getRedeemDateTime());
                holder.points.setText(getString(R.string.usr_history_desc_points, item.getOpenPoints()));
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            List<?> data = tabs.getPosition() == TAB_PURCHASE ? purchases : redeems;
            // A null list counts as zero rows.
            return data == null ? 0 : data.size();
        }
    }

    private static class HistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each row's views are found once, when the holder is created, and reused on every bind.
         */
        final TextView title, amount, date, points;

        HistoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.usr_hst_item_title);
            amount = itemView.findViewById(R.id.usr_hst_item_amount);
            date = itemView.findViewById(R.id.usr_hst_item_date);
            points = itemView.findViewById(R.id.usr_hst_item_points);
        }
    }
}
