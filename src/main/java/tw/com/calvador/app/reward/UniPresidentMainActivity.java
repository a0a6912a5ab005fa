/*
 * Shows a vertical list of reward items fetched from the API each time the screen resumes. Tapping
 * an item, or a pending deep link that names one, opens a detail screen for it. onCreate builds
 * the toolbar and the list. onResume starts the request behind a progress dialog, and the observer
 * stores the result in _data. It then either fills the list through onShowContent or shows the
 * empty view through onEmptyData. A failed request leaves a list that is already loaded on screen,
 * and only shows the empty view when nothing was loaded before.
 */
package tw.com.calvador.app.reward;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.DeepLinkRouter;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.RewardItemV2;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;

public class UniPresidentMainActivity extends SmileStatusActivity {

    /**
     * Screen name reported to Firebase Analytics in onCreate.
     */
    private final static String SCREEN_NAME = "集團品牌專區明細";

    /**
     * Holds the observable of the latest request and is replaced on every resume.
     */
    private Observable observable;
    /**
     * Last successful result. It survives failed reloads, so a later error does not blank a list
     * that is already shown.
     */
    private List<RewardItemV2> _data;
    private RecyclerView listView;
    private Progressor progressor;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, SCREEN_NAME, null);
        super.onCreate(savedInstanceState);
        int size = AppUtils.getActionBarButtonSize(getApplicationContext());
        int pad = AppUtils.getActionBarButtonPadding(getApplicationContext());
        // The toolbar layout is inflated without a parent. It wraps the content layout set at the
        // next step and becomes the activity's whole content view.
        ToolBarLayout toolBarLayout = (ToolBarLayout)getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(toolBarLayout.getToolbar());
        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.uni_president_main_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(size)
                .setHomeIconPadding(new int[] {pad, pad, pad, pad})
                .setup(this);

        toolBarLayout.setContentView(R.layout.app_starbucks_main_layout);
        setContentView(toolBarLayout);
        // The content layout must contain a view with android.R.id.list, otherwise
        // setLayoutManager below fails on null.
        listView = findViewById(android.R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new progress dialog is obtained on every resume, because the request runs again each
        // time the screen comes back to the foreground.
        this.progressor = Progressor.obtain(this, getString(R.string.api_loading), false);

        SimpleRxObserver2<SmileApiData<List<RewardItemV2>>> observer = new SimpleRxObserver2<SmileApiData<List<RewardItemV2>>>() {
            @Override
            protected void onResult(SmileApiData<List<RewardItemV2>> data) {
                // On success _data is replaced even by a null or empty list, which then shows the
                // empty view. On failure the old _data is kept and only checked for emptiness.
                if (data.isSuccessful()) {
                    UniPresidentMainActivity.this._data = data.getData();
                    if (_data != null && !_data.isEmpty()) {
                        onShowContent();
                    } else {
                        onEmptyData();
                    }
                } else {
                    if (_data == null || _data.isEmpty()) {
                        onEmptyData();
                    }
                }
                progressor.dismissProgressBar();
            }

            @Override
            public void onError(Throwable e) {
                progressor.dismissProgressBar();
                if (_data == null || _data.isEmpty()) {
                    onEmptyData();
                }
            }
        };
        // The observer is handed to the API call first, and the returned observable is then given
        // to the progressor together with the same observer.
        observable = SmileApiManager.shared().getPecosRedeemProducts(observer);
        progressor.handleApiStart(observable, observer);
    }

    private void onShowContent() {
        // A new adapter is built over _data on every successful load rather than updating the old
        // one.
        ListItemAdapter2 adapter = new ListItemAdapter2(_data);
        adapter.setOnRewardListItemClickListener(new ListItemClickHandler());
        listView.setAdapter(adapter);
        View nodata = findViewById(R.id.mission_no_data);
        // The empty view is hidden and the list that onEmptyData hid is shown again.
        if (nodata.getVisibility() == View.VISIBLE) {
            nodata.setVisibility(View.GONE);
        }
        listView.setVisibility(View.VISIBLE);
        handleDeepLinkAfterLoad();
    }

    // Opens the detail of the item named by a pending deep link, once the list is loaded.
    private void handleDeepLinkAfterLoad() {
        // Runs only after a successful, non-empty load, so a link that names a group can be
        // matched against the items just fetched.
        String pending = DeepLinkRouter.consumePendingAction();
        if (pending == null || _data == null) return;
        // If the link has no "group" id, or no item has that id, nothing opens. Otherwise the
        // first item whose id equals it opens.
        String groupId = DeepLinkRouter.extractItemId(pending, "group");
        if (groupId == null) return;
        for (RewardItemV2 item : _data) {
            if (groupId.equals(item.getId())) {
                showUniPresidentDetail(item);
                return;
            }
        }
    }

    /**
     * The UI type is set on the item itself before it is passed as the item extra to the detail
     * screen.
     */
    private void showUniPresidentDetail(RewardItemV2 itemData) {
        if (itemData == null) return;
        // This changes the item inside _data, the same list the adapter shows, so the UI type
        // stays set on it after the detail screen returns.
        itemData.setUiType(RewardItemV2.TYPE_UNI_PRESIDENT);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(getApplicationContext(), StarBucksDetailActivity.class);
        intent.putExtra(StarBucksDetailActivity.KEY_ITEM_ID, itemData);
        startActivity(intent);
    }

    /**
     * The empty view is shown in place of the list. onShowContent reverses this when data arrives.
     */
    private void onEmptyData() {
        View nodata = findViewById(R.id.mission_no_data);
        nodata.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * List taps go straight to the same detail path that deep links use.
     */
    private class ListItemClickHandler implements ListItemAdapter2.OnRewardListItemClickListener2 {
        @Override
        public void onListItemClick(int position, RewardItemV2 data) {
            showUniPresidentDetail(data);
        }
    }

}
