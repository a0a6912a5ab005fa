/*
 * Lists the signed-in user's coupons. It fetches them once through SmileApiManager.getUsersCoupons
 * and keeps the result in CouponsDataHolder. The RecyclerView adapter reads its rows straight from
 * that holder, and the detail screen looks up tapped coupons there too. A row tap sends the
 * coupon's serial number to UserCouponDetailActivity. The observable field marks a request in
 * flight, and both callbacks clear it. The holder's life is tied to this screen: it is filled here
 * and destory is called in onDestroy.
 */
package tw.com.calvador.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.UserCoupon;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * 會員優惠券清單。
 *
 */
public class UserCouponListActivity extends SmileStatusActivity {
  /** 頁面-名稱。 */
  private static final String SCREEN_NAME = "我的優惠券";
  // 紀錄分析。
  private FirebaseAnalytics analytics;
  // 使用者登入檢查。
  private UserSignInCheckHelper signInCheckHelper;
  // 取得優惠券清單流程。
  private Observable observable;
  // 顯示優惠券清單的View。
  private RecyclerView listView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    analytics = FirebaseAnalytics.getInstance(this);
    analytics.setCurrentScreen(this, SCREEN_NAME, null);
    super.onCreate(savedInstanceState);

    int size = AppUtils.getActionBarButtonSize(getApplicationContext());
    int pad = AppUtils.getActionBarButtonPadding(getApplicationContext());
    ToolBarLayout view = (ToolBarLayout) getLayoutInflater()
        .inflate(R.layout.common_toolbar_layout, null);
    setSupportActionBar(view.getToolbar());
    view.startToolBarSetup()
        .setTitle(getString(R.string.usr_coupon_title))
        .setTitleGravity(Gravity.CENTER)
        .setToolBarBackgroundResource(R.color.colorPrimary)
        .setHomeIconRes(R.drawable.ic_act_back)
        .setEnableHomeAsBack(true)
        .setHomeIconSize(size)
        .setHomeIconPadding(new int[] { pad, pad, pad, pad })
        .setup(this);
    view.setContentView(R.layout.app_usr_coupon_list_layout);
    setContentView(view);

    listView = findViewById(R.id.usr_coup_list);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(RecyclerView.VERTICAL);
    listView.setLayoutManager(manager);
  }

  @Override
  protected void onAppStatusInited() {
    UserSignInCheckHelper helper = signInCheckHelper;
    // Loading is skipped when the holder already has a list, so coming back from the detail screen
    // does not fetch again.
    if ((helper != null) && (!helper.isUserSignInStarted())
        && (CouponsDataHolder.getHolder().getUserCouponList() == null))
      startLoadData();
  }

  @Override
  protected void onResume() {
    super.onResume();

    UserSignInCheckHelper helper = signInCheckHelper;
    if (helper == null)
      signInCheckHelper = helper = UserSignInCheckHelper.obtain();
    if (!helper.isUserSignInStarted())
      helper.doCheck(this);
    // If sign-in started, the helper is dropped so the next resume checks again. Otherwise, a load
    // starts only while the holder has no list.
    if (helper.isUserSignInStarted())
      signInCheckHelper = null;
    else if (CouponsDataHolder.getHolder().getUserCouponList() == null)
      startLoadData();
  }

  @Override
  protected void onDestroy() {
    // This runs before super.onDestroy, while the detail screen depends on the holder for its
    // lookups.
    CouponsDataHolder.destory();
    super.onDestroy();
  }

  private void startLoadData() {
    // A non-null observable means a request is still running. Returning here stops onResume and
    // onAppStatusInited from sending a second request.
    if (observable != null)
      return;

    showDataLoadingProgressBar();
    // SimpleRxObserver hands onResult the List<UserCoupon> typed by its second parameter, while
    // onError gets the failure.
    observable = SmileApiManager.shared().getUsersCoupons(new SimpleRxObserver<SmileApiData, List<UserCoupon>>() {
      @Override
      public void onError(Throwable e) {
        // Clearing the field lets a later resume retry, since the holder still has no list after a
        // failure.
        observable = null;
        dismissDataLoadingProgressBar();
        ErrorUtils.handleApiErrorFromReLoginCheck(UserCouponListActivity.this, e);
        // The view is refreshed even on failure, so the empty placeholder appears instead of a
        // blank screen.
        updateContentView();
      }

      @Override
      protected void onResult(List<UserCoupon> t) {
        observable = null;
        dismissDataLoadingProgressBar();
        // The list is stored before updateContentView because the adapter reads rows from the
        // holder, not from t.
        CouponsDataHolder.getHolder().holdDataSet(t);
        updateContentView();
      }
    });
  }

  private void updateContentView() {
    View empty = findViewById(R.id.usr_coup_empty);
    List<UserCoupon> data = CouponsDataHolder.getHolder().getUserCouponList();
    // A null list and an empty list both show the empty view and hide the RecyclerView.
    if ((data == null) || (data.isEmpty())) {
      empty.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
    }
    else {
      // The adapter is created only on the first non-empty result. It holds no data of its own and
      // always reads the holder.
      if (listView.getAdapter() == null)
        listView.setAdapter(new ListViewAdapter());
      empty.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    }
  }

  private class ListViewAdapter extends RecyclerView.Adapter<CouponListItemViewHolder> {
    @Override
    public CouponListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = getLayoutInflater();
      return new CouponListItemViewHolder(inflater
          .inflate(R.layout.app_usr_coupon_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CouponListItemViewHolder holder, int position) {
      // getItemCount returns 0 while the holder list is null, so binding happens only once a list
      // is present.
      UserCoupon item = CouponsDataHolder.getHolder().getUserCouponList().get(position);
      Picasso picasso = Picasso.get();
      picasso.setIndicatorsEnabled(false);
      if (!TextUtils.isEmpty(item.getSmallImage())) {
        picasso.load(item.getSmallImage())
            .placeholder(R.drawable.ic_smile_placeholder)
            .error(R.drawable.ic_smile_placeholder)
            .into(holder.iconView);
      } else {
        // A recycled row drops the image, and the load still pending, of the coupon it showed.
        picasso.cancelRequest(holder.iconView);
        holder.iconView.setImageResource(R.drawable.ic_smile_placeholder);
      }
      holder.titleView.setText(item.getName());

      // The redeemed flag picks both the border background and the label text, so the two always
      // agree.
      int res = item.isRedeemed() ? R.drawable.bg_border_redeemed : R.drawable.bg_border_unredeem;
      holder.flagView.setBackgroundResource(res);
      holder.flagView.setText(item.isRedeemed() ? getString(R.string.usr_coup_item_txt_redeemed)
          : getString(R.string.usr_coup_item_txt_unredeem));

      // The expiry date string is filled into the formatted resource text, not shown raw.
      String str = getString(R.string.usr_coup_item_txt_expiration,
          item.getCouponExpireDateTime());
      holder.dateView.setText(str);

      // The serial number is stored on the row view so that the shared click handler can tell
      // which coupon was tapped.
      holder.itemView.setTag(R.id.tag_value, item.getSerialNo());
      holder.itemView.setOnClickListener(itemClickHandler);
    }

    @Override
    public int getItemCount() {
      List<UserCoupon> data = CouponsDataHolder.getHolder().getUserCouponList();
      return (data == null) ? 0 : data.size();
    }
  }

  private static class CouponListItemViewHolder extends RecyclerView.ViewHolder {
    private ImageView iconView;
    private TextView titleView;
    private TextView flagView;
    private TextView dateView;

    public CouponListItemViewHolder(View itemView) {
      super(itemView);

      // The icon uses the framework id android.R.id.icon1, while the other views use app ids.
      iconView = itemView.findViewById(android.R.id.icon1);
      titleView = itemView.findViewById(R.id.usr_coup_title);
      flagView = itemView.findViewById(R.id.usr_coup_flag);
      dateView = itemView.findViewById(R.id.usr_coup_expiration);
    }
  }

  private View.OnClickListener itemClickHandler = new OnView1ClickListener() {
    @Override
    public void on1Click(View view) {
      // The tag holds the serial set in onBindViewHolder. The detail screen matches it against the
      // same holder list.
      String sn = (String) view.getTag(R.id.tag_value);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // The intent names the target class explicitly, so ACTION_VIEW does not decide where it
      // goes.
      intent.setClass(getApplicationContext(), UserCouponDetailActivity.class);
      intent.putExtra(UserCouponDetailActivity.KEY_SN, sn);
      startActivity(intent);
    }
  };
}
