/*
 * Lists redeemable reward items and opens the detail screen for a chosen one. onCreate sets up the
 * toolbar and a vertical RecyclerView. Each onResume reloads the list through
 * SmileApiManager.getSmileRedeemProducts, so returning to the screen refreshes it. A successful,
 * non-empty response gets a new adapter, is shown, and then any pending deep link is handled. An
 * empty response, or a failure with nothing loaded before, shows the no-data view. Both taps and
 * deep links go through showStarbucksDetail.
 */
package tw.com.calvador.app.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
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

public class StarbucksMainActivity extends SmileStatusActivity
{
  /** GA/Firebase 螢幕名稱(繁體) */
  private static final String SCREEN_NAME = "星巴克專區";

  /** 資料來源 */
  private List<RewardItemV2> _data;

  /** 列表 */
  private RecyclerView listView;
  private FirebaseAnalytics analytics;
  private Progressor progressor;
  private Observable observable;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    analytics = FirebaseAnalytics.getInstance(this);
    analytics.setCurrentScreen(this, SCREEN_NAME, null /* class override */);

    super.onCreate(savedInstanceState);

    Context context = getApplicationContext();
    int buttonSize = AppUtils.getActionBarButtonSize(context);
    int paddingVal = AppUtils.getActionBarButtonPadding(context);
    int[] padding = new int[]{paddingVal, paddingVal, paddingVal, paddingVal};

    // main toolbar setup
    ToolBarLayout toolBarLayout = (ToolBarLayout)getLayoutInflater().inflate(
      R.layout.common_toolbar_layout, null);

    Toolbar toolbar = toolBarLayout.getToolbar();
    setSupportActionBar(toolbar);

    toolBarLayout
      .startToolBarSetup()
      .setTitle(getString(R.string.starbucks_main_title))
      .setTitleGravity(Gravity.CENTER)
      .setToolBarBackgroundResource(R.color.colorPrimary)
      .setHomeIconRes(R.drawable.ic_act_back)
      .setEnableHomeAsBack(true)
      .setHomeIconSize(buttonSize)
      .setHomeIconPadding(padding)
      .setup(this);

    toolBarLayout.setContentView(R.layout.app_starbucks_main_layout);

    setContentView(toolBarLayout);

    // list
    listView = findViewById(android.R.id.list);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(RecyclerView.VERTICAL);
    listView.setLayoutManager(manager);
  }


  @Override
  protected void onResume()
  {
    super.onResume();
    // A new progressor is obtained on every resume, since each resume starts a new request.
    progressor = Progressor.obtain(this, getString(R.string.api_loading), false);
    SimpleRxObserver2<SmileApiData<List<RewardItemV2>>> obr = new SimpleRxObserver2<SmileApiData<List<RewardItemV2>>>()
    {
      protected void onResult(SmileApiData<List<RewardItemV2>> data)
      {
        // An unsuccessful response leaves _data as it was, so a list that was already loaded stays
        // visible. The empty view appears only when nothing was loaded before, and onError follows
        // the same rule.
        if (data.isSuccessful())
        {
          _data = data.getData();
          if (_data == null || _data.isEmpty())
          {
            onEmptyData();
          }
          else
            onShowContent();
        }
        else if (_data == null || _data.isEmpty())
          onEmptyData();

        progressor.dismissProgressBar();
      }

      @Override
      public void onError(Throwable e)
      {
        progressor.dismissProgressBar();
        if (_data == null || _data.isEmpty())
          onEmptyData();
      }
    };

    observable = SmileApiManager.shared().getSmileRedeemProducts(obr);
    progressor.handleApiStart(observable, obr);
  }

  private void onShowContent()
  {
    // adapter assignment
    ListItemAdapter2 adapter = new ListItemAdapter2(_data);
    adapter.setOnRewardListItemClickListener(new ListItemClickHandler());
    listView.setAdapter(adapter);

    // The no-data view is hidden again in case an earlier empty result showed it.
    View empty = findViewById(R.id.mission_no_data);
    if (empty.getVisibility() == View.VISIBLE)
      empty.setVisibility(View.GONE);
    listView.setVisibility(View.VISIBLE);

    handleDeepLinkAfterLoad();
  }

  /**
   * Runs only after a non-empty list is shown, so the target item can be looked up. The pending
   * action is consumed first, then an item id is extracted from it with the "offers" key. The
   * first item whose id matches is opened; no id or no match does nothing.
   */
  private void handleDeepLinkAfterLoad()
  {
    String pendingDeepLink = DeepLinkRouter.consumePendingAction();
    if (pendingDeepLink == null || _data == null) return;
    String targetId = DeepLinkRouter.extractItemId(pendingDeepLink, "offers");
    if (targetId == null) return;
    for (RewardItemV2 item : _data) {
      if (targetId.equals(item.getId())) {
        showStarbucksDetail(item);
        break;
      }
    }
  }

  private void showStarbucksDetail(RewardItemV2 data)
  {
    if (data != null)
    {
      // Setting uiType to TYPE_STARBUCKS makes the detail screen's title switch pick that title
      // for items opened from this list.
      data.setUiType(RewardItemV2.TYPE_STARBUCKS);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setClass(getApplicationContext(), StarBucksDetailActivity.class);
      intent.putExtra(StarBucksDetailActivity.KEY_ITEM_ID, data);

      startActivity(intent);
    }
  }

  private void onEmptyData()
  {
    // The list is hidden here; onShowContent shows it again.
    findViewById(R.id.mission_no_data).setVisibility(View.VISIBLE);
    listView.setVisibility(View.GONE);
  }

  /**
   * Sends every list tap to showStarbucksDetail, the same path that deep links take.
   */
  private class ListItemClickHandler implements ListItemAdapter2.OnRewardListItemClickListener2
  {
    @Override
    public void onListItemClick(int position, RewardItemV2 data)
    {
      showStarbucksDetail(data);
    }
  }
}
