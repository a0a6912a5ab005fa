/*
 * Shows one coupon, chosen by the serial number passed in the KEY_SN intent extra and looked up in
 * the list that CouponsDataHolder holds for the coupon list screen. Each resume runs the sign-in
 * check. When no sign-in flow is running, it loads the coupon; otherwise it drops the helper so
 * that the next resume obtains a new one. onAppStatusInited can also load, but only while a helper
 * is in place. startLoadData returns at once after a coupon has been found, so repeated calls
 * leave the views as they are.
 */
package tw.com.calvador.app.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.List;

import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.model.entity.UserCoupon;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.widget.TopCropImageView;

/**
 * 會員優惠券明細。
 *
 */
public class UserCouponDetailActivity extends SmileStatusActivity {
  /** KEY：序號。 */
  static final String KEY_SN = "coupon_sn";
  /** 頁面-名稱。 */
  private static final String SCREEN_NAME = "我的優惠券/明細";
  // 紀錄分析。
  private FirebaseAnalytics analytics;
  // 使用者登入檢查。
  private UserSignInCheckHelper signInCheckHelper;
  // 選定顯示優惠券。
  private UserCoupon coupon;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    analytics = FirebaseAnalytics.getInstance(this);
    analytics.setCurrentScreen(this, SCREEN_NAME, null);
    super.onCreate(savedInstanceState);

    int size = AppUtils.getActionBarButtonSize(getApplicationContext());
    int pad = AppUtils.getActionBarButtonPadding(getApplicationContext());
    // The wrapper is inflated with no parent because it becomes the activity's whole content
    // below.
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
    // The detail layout goes inside the toolbar wrapper, which is then set as the content, so the
    // findViewById calls in startLoadData reach the detail views.
    view.setContentView(R.layout.app_usr_coupon_detail_layout);
    setContentView(view);
  }

  @Override
  protected void onAppStatusInited() {
    UserSignInCheckHelper helper = signInCheckHelper;
    // The helper is null before the first onResume and after a resume that started sign-in, so
    // this path loads only when a check has run and found no sign-in flow.
    if ((helper != null) && (!helper.isUserSignInStarted()))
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
    // The state is read again after doCheck, since that check may start the sign-in flow itself.
    if (!helper.isUserSignInStarted())
      startLoadData();
    else
      signInCheckHelper = null;
  }

  private void startLoadData() {
    // 檢查是否已取得資料。
    if (coupon != null)
      return;

    List<UserCoupon> coupons = CouponsDataHolder.getHolder().getUserCouponList();
    String sn = getIntent().getStringExtra(KEY_SN);
    // A null list or an empty serial leaves coupon null, so the screen stays blank. With duplicate
    // serials, the first match wins because of the break.
    if ((coupons != null) && (!TextUtils.isEmpty(sn)))
      for (UserCoupon item : coupons)
        if (TextUtils.equals(item.getSerialNo(), sn)) {
          coupon = item;
          break;
        }
    // 檢查是否有資料。
    if (coupon == null)
      return;
    // 填入資料。
    TopCropImageView img = findViewById(R.id.usr_coup_detail_img);
    TextView title = findViewById(R.id.usr_coup_detail_title);
    TextView date = findViewById(R.id.usr_coup_detail_expiration);
    TextView code = findViewById(R.id.usr_coup_detail_code);
    TextView serialNo = findViewById(R.id.usr_coup_detail_sn);
    TextView desc = findViewById(R.id.usr_coup_detail_desc);
    Picasso picasso = Picasso.get();
    picasso.setIndicatorsEnabled(false);
    // An empty image URL skips the load, and the image view keeps whatever the layout gives it.
    if (!TextUtils.isEmpty(coupon.getBigImage())) {
      picasso.load(coupon.getBigImage())
          .placeholder(R.drawable.ic_smile_placeholder)
          .error(R.drawable.ic_smile_placeholder)
          .into(img);
    }
    title.setText(coupon.getName());
    date.setText(coupon.getCouponExpireDateTime());
    code.setText(coupon.getCode());
    serialNo.setText(coupon.getSerialNo());
    desc.setText(coupon.getDescription());
  }
}
