/*
 * Shows the detail page for one reward item passed in through the intent, lets the user choose how
 * many units to redeem, and runs the redemption. onCreate reads the item, builds the toolbar and
 * layout, seeds the amount and total points, then fills the views through updateContentView. The
 * minus and plus buttons change the shared amount field and recompute pointCount through
 * onAmountChanged. The redeem button first refreshes the user's point balance in fetchSmilePoints,
 * then showRedeemDialog asks for confirmation, and its confirm button calls startingRedeem, which
 * sends the amount read back from amountView. On success the result goes to RedeemedActivity and
 * this screen finishes.
 */
package tw.com.calvador.app.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.core.Observable;

import java.math.BigDecimal;
import java.text.ParseException;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.RedeemResult;
import tw.com.calvador.app.model.entity.RewardItemV2;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.com.calvador.app.view.htmltextview.ExtendedHtmlTextView;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class StarBucksDetailActivity extends BaseActivity implements View.OnClickListener
{
  /** Intent extra key:兌換項目資料 */
  public static final String KEY_ITEM_ID = "item_id";

  /** GA/Firebase 螢幕名稱(繁體) */
  private static final String SCREEN_NAME = "優惠商品明細";

  /** 欲查看的兌點項目的資料 */
  private RewardItemV2 _data;

  /** 選取的兌換份數 */
  private int amount = 1;
  /** 總共所需的point */
  private double pointCount;

  private TextView amountView, pointView;
  private Button   redeemBtn;
  private FirebaseAnalytics analytics;

  /**
   * The item extra is read before anything else because the toolbar title depends on its uiType.
   * setContentView must run before the findViewById calls below, and updateContentView runs last
   * so every view it looks up already exists.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    Intent intent = getIntent();
    _data = intent.getParcelableExtra(KEY_ITEM_ID);

    analytics = FirebaseAnalytics.getInstance(this);
    analytics.setCurrentScreen(this, SCREEN_NAME, null /* class override */);

    super.onCreate(savedInstanceState);

    Context context = getApplicationContext();
    int buttonSize = AppUtils.getActionBarButtonSize(context);
    int paddingVal = AppUtils.getActionBarButtonPadding(context);
    // The same padding value is used for all four sides of the home icon.
    int[] padding = new int[]{paddingVal, paddingVal, paddingVal, paddingVal};

    // uiType picks the toolbar title: the Uni-President and other zones get their own titles,
    // while the Starbucks type and any unknown value fall back to the Starbucks title.
    int uiType = _data.getUiType();
    String rewardTitle;
    switch(uiType)
    {
      case RewardItemV2.TYPE_UNI_PRESIDENT:
        rewardTitle = getString(R.string.uni_president_main_title);
        break;

      case RewardItemV2.TYPE_OTHERS:
        rewardTitle = getString(R.string.others_main_title);
        break;

      case RewardItemV2.TYPE_STARBUCKS: default:
        rewardTitle = getString(R.string.starbucks_main_title);
    }

    // main toolbar setup
    ToolBarLayout toolBarLayout = (ToolBarLayout)getLayoutInflater().inflate(
      R.layout.common_toolbar_layout, null);

    Toolbar toolbar = toolBarLayout.getToolbar();
    setSupportActionBar(toolbar);

    toolBarLayout
      .startToolBarSetup()
      .setTitle(rewardTitle)
      .setTitleGravity(Gravity.CENTER)
      .setToolBarBackgroundResource(R.color.colorPrimary)
      .setHomeIconRes(R.drawable.ic_act_back)
      .setEnableHomeAsBack(true)
      .setHomeIconSize(buttonSize)
      .setHomeIconPadding(padding)
      .setup(this);

    toolBarLayout.setContentView(R.layout.app_starbucks_detail_layout);

    setContentView(toolBarLayout);

    // widgets references
    findViewById(R.id.stbks_btn_minus).setOnClickListener(this);
    findViewById(R.id.stbks_btn_plus).setOnClickListener(this);

    redeemBtn   = findViewById(R.id.stbks_btn_redeem);
    amountView  = findViewById(R.id.stbks_amount);
    pointView   = findViewById(R.id.stbks_point_count);

    // The amount starts from whatever text the layout gives amountView. Empty text counts as 1,
    // and any other text is parsed as an integer. The amount field itself keeps its initial value
    // of 1 either way.
    int point = (TextUtils.isEmpty(amountView.getText())) ?
      1 : Integer.parseInt(amountView.getText().toString());

    // For example, with empty text and an open point of 120, point is 1 and pointCount is 120,
    // which is shown formatted below. A null item gives 0.
    pointCount = point * ((_data == null) ? 0 : _data.getOpenPoint());

    // When the count is 1, the value is written back so that an empty amount view shows the
    // default.
    if (point == 1)
      amountView.setText(String.valueOf(point));

    pointView.setText(AppUtils.formatNumber(new BigDecimal(pointCount), 0));

    updateContentView(this._data);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  /**
   * The redeem button reaches this handler only when updateContentView registers it, which does
   * not happen for exchange status "N". With no item, openPoint is 0, so totals become 0.
   */
  public void onClick(View view)
  {
    int viewId = view.getId();
    double openPoint = (_data == null) ? 0d : _data.getOpenPoint();

    switch (viewId)
    {
      case R.id.stbks_btn_minus:
      {
        // The minus button never takes the amount below 1. At 1 a click does nothing.
        if (amount > 1)
        {
          amount--;
          onAmountChanged(amount, openPoint);
        }
        break;
      }

      case R.id.stbks_btn_plus:
      {
        // 單次上限為零==沒上限; 不為0且大於0, 則判斷瀏覽中的份數是否大於等於單次上限值
        if ((_data.getRedeemLimit() == 0) ||
            (_data.getRedeemLimit() > 0 && amount < _data.getRedeemLimit()))
        {
          // With a limit of 3, an amount of 2 becomes 3 and the total is recomputed, but at 3
          // nothing changes. A negative limit fails both tests, so the plus button does nothing.
          onAmountChanged(++amount, openPoint);
        }

        break;
      }

      case R.id.stbks_btn_redeem:
        fetchSmilePoints();
        break;
    }
  }

  /**
   * Builds the text from the string resource and values through AppUtils.readValuesText, which
   * must return a Spanned for the cast to work. The first span found, of any type, is enlarged
   * 1.29 times by a RelativeSizeSpan on a copy of the text. With no spans, the text is returned
   * unchanged.
   */
  private CharSequence convertNumHtml(int resId, String ... values)
  {
    CharSequence origTxt = AppUtils.readValuesText(getApplicationContext(), resId, values);
    Object[] spans = ((Spanned)origTxt).getSpans(0, origTxt.length(), Object.class);
    CharSequence convertedTxt = origTxt;

    if (spans != null && spans.length > 0)
    {
      int spanStart = ((Spanned) origTxt).getSpanStart(spans[0]),
          spanEnd   = ((Spanned) origTxt).getSpanEnd(spans[0]);

      Spannable span = new SpannableStringBuilder(origTxt);

      span.setSpan(new RelativeSizeSpan(1.29f),
        spanStart, spanEnd,
        0);

      convertedTxt = span;
    }

    return convertedTxt;
  }

  /**
   * The parameter shadows the amount field, so the caller must update the field itself. For
   * example, amount 3 at 150 points each sets pointCount to 450 and shows it formatted.
   */
  private void onAmountChanged(int amount, double openPoint)
  {
    // update amount
    amountView.setText(String.valueOf(amount));
    // calc. point
    pointCount = amount * openPoint;
    // update point
    pointView.setText(AppUtils.formatNumber(new BigDecimal(pointCount), 0));
  }

  /**
   * Does nothing when data is null, and in that case the redeem button never gets a click
   * listener. When called from onCreate, data and _data are the same item, so the mix of both
   * below reads one object.
   */
  private void updateContentView(RewardItemV2 data)
  {
    if (data != null)
    {
      Picasso picasso;
      ImageView img = findViewById(R.id.stbks_detail_img);
      TextView imgDesc = findViewById(R.id.stbks_detail_img_desc);
      imgDesc.setBackgroundResource(R.drawable.bg_btn_yellow1_normal);

      TextView accountLimit = findViewById(R.id.stbks_account_limit);
      TextView singleLimit  = findViewById(R.id.stbks_single_limit);
      TextView openPoint    = findViewById(R.id.stbks_per_openpoint);
      TextView station      = findViewById(R.id.rew_detail_station);
      TextView expiration   = findViewById(R.id.rew_detail_expiration);
      ExtendedHtmlTextView notice      = findViewById(R.id.rew_detail_notice);
      ExtendedHtmlTextView precaution  = findViewById(R.id.rew_detail_precaution);

      // build images
      picasso = Picasso.get();
      picasso.setIndicatorsEnabled(false);
      if (!TextUtils.isEmpty(data.getBigImageUrl()))
      {
        picasso.load(data.getBigImageUrl())
          .placeholder(R.drawable.img_banner_placeholder)
          .error(R.drawable.img_banner_placeholder)
          .into(img);
      }

      // build texts
      imgDesc.setText(data.getName());

      // A per-account limit of 0 shows the unlimited text. Otherwise the limit number is placed in
      // the resource string and its first span is enlarged by convertNumHtml.
      CharSequence accountLimitText = (_data.getRedeemLimit4Person() == 0) ?
        getString(R.string.stbks_redeemed_account_redeem_unlimit) :
        convertNumHtml(R.string.stbks_redeemed_account_redeem_limit, String.valueOf(_data.getRedeemLimit4Person()));

      // A per-redemption limit of 0 likewise shows the unlimited text. Otherwise the number is
      // enlarged by the same 1.29 factor through AppUtils.formatRelativeFontSize.
      CharSequence singleLimitText = (_data.getRedeemLimit() == 0) ?
        getString(R.string.stbks_redeemed_single_redeem_unlimit) :
        AppUtils.formatRelativeFontSize(getApplicationContext(),
          R.string.stbks_redeemed_single_redeem_limit, 1.29f,
          String.valueOf(_data.getRedeemLimit()));

      accountLimit.setText(accountLimitText);
      singleLimit.setText(singleLimitText);

      openPoint.setText(getString(R.string.rew_list_txt_open_point,
        AppUtils.formatNumber(new BigDecimal(_data.getOpenPoint()), 0)));
      station.setText(_data.getChannelType());

      String fmtStartDate = "", fmtEndDate = "";

      // If either date fails to parse, both fall back to empty, so the expiration line shows only
      // "-".
      try
      {
        fmtStartDate = data.getFormatStartDate();
        fmtEndDate   = data.getFormatEndDate();
      }
      catch (ParseException e)
      {
        e.printStackTrace();
        fmtStartDate = "";
        fmtEndDate   = "";
      }

      expiration.setText(fmtStartDate + "-" +  fmtEndDate);

      AppUtils.setHtml(notice, data.getDescription());
      AppUtils.setHtml(precaution, data.getNotice());

      // Status "N" disables the button, grays its text and shows the finished label, without
      // attaching a listener. Any other status, including null, enables redemption.
      if ("N".equals(data.getExchangeStatus()))
      {
        redeemBtn.setEnabled(false);
        redeemBtn.setTextColor(getResources().getColor(R.color.gray5));
        redeemBtn.setText(R.string.common_finish_redeem);
      }
      else
      {
        redeemBtn.setEnabled(true);
        redeemBtn.setOnClickListener(this);
      }
    }
  }

  /**
   * Forwards the item's uiType and the result as extras. finish() then removes this page from the
   * back stack, so going back does not return to an already-redeemed item.
   */
  private void onRedeemSuccessfully(RedeemResult data)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setClass(getApplicationContext(), RedeemedActivity.class);
    intent.putExtra(RedeemedActivity.KEY_REDEEM_TYPE, _data.getUiType());
    intent.putExtra(RedeemedActivity.KEY_REDEEM_RESULT, data);

    startActivity(intent);
    finish();
  }

  private void onRedeemFailure(String errMessage)
  {
    // The error description from the response is passed to the shared general-error handler.
    ErrorUtils.handleGeneralException(this, errMessage, null);
  }

  /**
   * Shows a progress indicator, then fetches the user's current points before the confirmation
   * dialog opens, so the dialog shows a fresh total. An unsuccessful response or null data opens
   * no dialog and only ends the progress. onError dismisses the progress and passes the error to
   * the re-login check.
   */
  private void fetchSmilePoints()
  {
    final Progressor progressor = Progressor.obtain(this, getString(R.string.api_loading), false);
    final SimpleRxObserver2<SmileApiData<User>> observer = new SimpleRxObserver2<SmileApiData<User>>()
    {
      protected void onResult(SmileApiData<User> data)
      {
        if (data.isSuccessful() && data.getData() != null)
        {
          AppSharedPreferences sharedPreferences = AppSharedPreferences.shared();
          User responseUser = data.getData();
          User shared = sharedPreferences.getUser();

          // 非訪客才更新本機儲存的點數資料
          if (!responseUser.isGuest())
          {
            shared.setPointLastExpireDate(responseUser.getPointLastExpireDate());
            shared.setLastYearPoints(responseUser.getLastYearPoints());
            shared.setPointCurrentExpireDate(responseUser.getPointCurrentExpireDate());
            shared.setThisYearPoints(responseUser.getThisYearPoints());
            shared.setTotalPoints(responseUser.getTotalPoints());

            sharedPreferences.saveUser(shared);
          }

          showRedeemDialog(sharedPreferences.getUser());
        }

        progressor.apiFinish();
      }

      public void onError(Throwable e)
      {
        e.printStackTrace();
        progressor.dismissProgressBar();
        ErrorUtils.handleApiErrorFromReLoginCheck(StarBucksDetailActivity.this, e);
      }
    };

    Observable<SmileApiData<User>> observable = SmileApiManager.shared()
      .fetchSmilePoints(observer);

    // The same observer is given to both the API call and the progressor.
    progressor.handleApiStart(observable, observer);
  }

  /**
   * Returns without showing anything when either the user or the item is missing. The cancel
   * button gets a null listener. The confirm button starts redemption with this user's id.
   */
  private void showRedeemDialog(final User user)
  {
    if (user == null || _data == null)
      return;

    View dialogView = getLayoutInflater().inflate(R.layout.app_dialog_starbucks_redeem_view, null);
    TextView total    = dialogView.findViewById(R.id.stbks_dialog_op_total);
    TextView itemName = dialogView.findViewById(R.id.stbks_dialog_item_name);
    TextView amount   = dialogView.findViewById(R.id.stbks_dialog_item_amount);
    TextView point    = dialogView.findViewById(R.id.stbks_dialog_item_point);
    TextView count    = dialogView.findViewById(R.id.stbks_point_count);

    // Empty total-point text is shown as "0.00". Otherwise the stored string is shown as it is.
    total.setText((TextUtils.isEmpty(user.getTotalPoints())) ? "0.00" : user.getTotalPoints());
    itemName.setText(_data.getName());
    // The dialog copies the amount text from the detail page, and the total from pointCount with
    // the 點 suffix, so both match what the user last saw.
    amount.setText(this.amountView.getText());
    point.setText(getString(
      R.string.stbks_detail_redeem_dialog_val_point,
      AppUtils.formatNumber(new BigDecimal(_data.getOpenPoint()), 0)));
    count.setText(AppUtils.formatNumber(new BigDecimal(pointCount), 0) + "點");

    String cancel = getString(R.string.stbks_detail_redeem_cancel);
    String conf   = getString(R.string.stbks_detail_redeem_confirm);

    AlertDialogUtils.showRedeemItemDialog(this,
      getString(R.string.stbks_detail_redeem_dialog_title),
      dialogView,
      cancel, AlertDialogUtils.createListenerWithCancel(null),
      conf, AlertDialogUtils.createListenerWithCancel(new OnView1ClickListener()
      {
        public void on1Click(View view)
        {
          startingRedeem(user.getId());
        }
      }),
      null, false).show();
  }

  /**
   * The amount sent is parsed again from amountView rather than taken from the amount field, with
   * 0 for empty text. The request carries the user id, the item id and name, the per-unit open
   * point and that amount. On success the response description is stored in the result before
   * navigating. Otherwise the description is shown as an error.
   */
  private void startingRedeem(String id)
  {
    final Progressor progressor = Progressor.obtain(this, getString(R.string.api_loading), false);
    final SimpleRxObserver2<SmileApiData<RedeemResult>> observer = new SimpleRxObserver2<SmileApiData<RedeemResult>>()
    {
      protected void onResult(SmileApiData<RedeemResult> data)
      {
        if (data.isSuccessful() && data.getData() != null)
        {
          RedeemResult result = data.getData();
          result.setResultMessage(data.getRetrunDesc());
          onRedeemSuccessfully(result);
        }
        else
          onRedeemFailure(data.getRetrunDesc());

        progressor.apiFinish();
      }

      public void onError(Throwable e)
      {
        ErrorUtils.handleApiErrorFromReLoginCheck(StarBucksDetailActivity.this, e);
        progressor.dismissProgressBar();
      }
    };

    int amount = (TextUtils.isEmpty(amountView.getText()) ?
      0 :
      Integer.parseInt(amountView.getText().toString()));

    Observable<SmileApiData<RedeemResult>> observable = SmileApiManager.shared()
      .redeemProduct(
        id,
        _data.getId(),
        _data.getName(),
        _data.getOpenPoint(),
        amount,
        observer);

    progressor.handleApiStart(observable, observer);
  }
}
