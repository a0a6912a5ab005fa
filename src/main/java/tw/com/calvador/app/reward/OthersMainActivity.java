/*
 * Shows the featured-zone list of redeemable reward items and opens a detail screen for a tapped
 * item or for an item named by a pending deep link. onCreate sets up the toolbar and a vertical
 * list. Each onResume shows a progress indicator and requests the products from the API again. The
 * observer stores the returned list in _data, then either builds a fresh adapter through
 * onShowContent or shows the no-data view through onEmptyData. onShowContent checks for a pending
 * deep link last, so the link is resolved only against a loaded list.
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

public class OthersMainActivity extends SmileStatusActivity {
    private static final String SCREEN_NAME = "精選品排專區明細";

    private RecyclerView listView;
    private List<RewardItemV2> _data;
    private FirebaseAnalytics analytics;
    private Progressor progressor;
    /**
     * Holds the request built in onResume and is replaced on each resume.
     */
    private Observable observable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The analytics screen name is set before super.onCreate runs.
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, SCREEN_NAME, null);
        super.onCreate(savedInstanceState);

        int toolbarBtnSize = AppUtils.getActionBarButtonSize(getApplicationContext());
        int toolbarBtnPadding = AppUtils.getActionBarButtonPadding(getApplicationContext());
        // The same padding is applied to all four sides of the home icon.
        int[] toolbarBtnPaddings = new int[]{
                toolbarBtnPadding, toolbarBtnPadding, toolbarBtnPadding, toolbarBtnPadding
        };

        ToolBarLayout toolBarLayout = (ToolBarLayout) getLayoutInflater()
                .inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(toolBarLayout.getToolbar());

        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.others_main_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(toolbarBtnSize)
                .setHomeIconPadding(toolbarBtnPaddings)
                .setup(this);
        toolBarLayout.setContentView(R.layout.app_starbucks_main_layout);
        setContentView(toolBarLayout);

        listView = findViewById(android.R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressor = Progressor.obtain(this, getString(R.string.api_loading), false);
        SimpleRxObserver2<SmileApiData<List<RewardItemV2>>> observer =
                new SimpleRxObserver2<SmileApiData<List<RewardItemV2>>>() {
                    @Override
                    protected void onResult(SmileApiData<List<RewardItemV2>> transformedData) {
                        // A successful response replaces _data even when the new list is null or
                        // empty; in that case the no-data view is shown.
                        if (transformedData.isSuccessful()){
                            _data = transformedData.getData();
                            if (_data != null && !_data.isEmpty()){
                                onShowContent();
                            }
                            else{
                                onEmptyData();
                            }
                        }
                        else{
                            // A failed response keeps any list already shown from an earlier
                            // resume. The no-data view appears only when nothing has been loaded
                            // yet.
                            if (_data == null || _data.isEmpty()){
                                onEmptyData();
                            }
                        }
                        progressor.dismissProgressBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error follows the same rule as a failed response, after first
                        // dismissing the progress indicator.
                        progressor.dismissProgressBar();
                        if (_data == null || _data.isEmpty()){
                            onEmptyData();
                        }
                    }
                };

        observable = SmileApiManager.shared().getOthersRedeemProducts(observer);
        progressor.handleApiStart(observable, observer);
    }

    private void onShowContent(){
        // A new adapter is built on every successful load, so tap positions always refer to the
        // latest _data.
        ListItemAdapter2 adapter = new ListItemAdapter2(_data);
        adapter.setOnRewardListItemClickListener(new ListItemClickHandler());
        listView.setAdapter(adapter);

        final View noDataView = findViewById(R.id.mission_no_data);
        // onEmptyData hides the list, so it is shown again here.
        if (noDataView.getVisibility() == View.VISIBLE){
            noDataView.setVisibility(View.GONE);
        }
        listView.setVisibility(View.VISIBLE);

        handleDeepLinkAfterLoad();
    }

    private void handleDeepLinkAfterLoad(){
        // Runs after the adapter is set, so the target is searched in the freshly loaded list. A
        // null action or missing data ends the lookup.
        String pendingAction = DeepLinkRouter.consumePendingAction();
        if (pendingAction == null || _data == null){
            return;
        }
        // Only links for the featured zone yield an id. The first item whose id matches opens its
        // detail screen, and no match does nothing.
        String itemId = DeepLinkRouter.extractItemId(pendingAction, "featured");
        if (itemId == null){
            return;
        }
        for (RewardItemV2 item : _data){
            if (itemId.equals(item.getId())){
                showOthersDetail(item);
                return;
            }
        }
    }

    private void showOthersDetail(RewardItemV2 itemData){
        if (itemData != null){
            // Marks the item as an others-zone item before passing it to the detail screen. This
            // changes the same object held in _data.
            itemData.setUiType(RewardItemV2.TYPE_OTHERS);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setClass(getApplicationContext(), StarBucksDetailActivity.class);
            // The whole item goes in the extra, not just its id.
            i.putExtra(StarBucksDetailActivity.KEY_ITEM_ID, itemData);
            startActivity(i);
        }
    }

    private void onEmptyData(){
        // Shows the no-data view and hides the list, the reverse of onShowContent.
        final View noDataView = findViewById(R.id.mission_no_data);
        noDataView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private class ListItemClickHandler implements ListItemAdapter2.OnRewardListItemClickListener2{
        @Override
        public void onListItemClick(int index, RewardItemV2 itemData) {
            showOthersDetail(itemData);
        }
    }
}
