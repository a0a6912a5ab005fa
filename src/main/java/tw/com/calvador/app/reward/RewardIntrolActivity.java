/*
 * Shows the details of one reward item, fetched by the id passed in the launching intent. onCreate
 * reports the screen to analytics and builds the layout: the toolbar container wraps the content
 * layout and becomes the activity's view. onResume reads the id and asks SmileApiManager for the
 * detail without blocking. The observer hands the result to updateContentView, which fills the
 * image, booking flag, name, description and open-point text. Because the request is made in
 * onResume rather than onCreate, the details are fetched again each time the screen comes back to
 * the foreground.
 */
package tw.com.calvador.app.reward;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.RewardItem;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.com.calvador.app.view.htmltextview.ExtendedHtmlTextView;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.widget.TopCropImageView;

/**
 * 兌換好禮詳細
 */
public class RewardIntrolActivity extends BaseActivity {
    /**
     * Intent extra key for the reward id. It is package-private so RewardListActivity can set it
     * when opening this screen.
     */
    static final String KEY_INTRO_ID        = "rew_intro_id";

    //Google analytics
    private static final String SCREEN_NAME = "兌換好禮/明細";
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(this);
        // The screen name is reported before super.onCreate, so it is set even before the layout
        // exists.
        analytics.setCurrentScreen(this, SCREEN_NAME, null /* class override */);
        super.onCreate(savedInstanceState);

        int sizeOfButton = AppUtils.getActionBarButtonSize(this.getApplicationContext());
        int iconPadding = AppUtils.getActionBarButtonPadding(this.getApplicationContext());
        // The same padding is used on all four sides of the home icon.
        int[] paddings = new int[]{iconPadding, iconPadding, iconPadding, iconPadding};
        // Inflated with no parent. It only becomes the activity's view through setContentView
        // below.
        ToolBarLayout containerLayout = (ToolBarLayout) this.getLayoutInflater()
                .inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(containerLayout.getToolbar());
        containerLayout.startToolBarSetup()
                .setTitle(this.getString(R.string.rew_detail_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(sizeOfButton)
                .setHomeIconPadding(paddings)
                .setup(this);
        // The detail layout is placed inside the toolbar container, so the findViewById calls in
        // updateContentView only find views after this step and the next one.
        containerLayout.setContentView(R.layout.app_reward_intro_layout);
        setContentView(containerLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String rewId = getIntent().getStringExtra(KEY_INTRO_ID);
        // With a missing or empty id, no request is made and the views keep their inflated
        // defaults.
        if (TextUtils.isEmpty(rewId)) return;
        //Step 1 : 取得接口資料(異步)
        SmileApiManager.shared().getRewardDetail(rewId, new SimpleRxObserver<RewardItem, RewardItem>() {
            @Override
            protected void onResult(RewardItem item) {
                // A null item is passed through as well and is dropped by the guard in
                // updateContentView.
                updateContentView(item);
            }

            @Override
            public void onError(Throwable e) {
                //不需要針對error處理
            }
        });
    }

    private void updateContentView(RewardItem item) {
        if (item == null) return;
        //Icon
        TopCropImageView icon = this.findViewById(R.id.rew_detail_img);
        TextView msgFlag = this.findViewById(R.id.rew_detail_flag);
        TextView title = this.findViewById(R.id.rew_detail_name);
        TextView introHead = this.findViewById(R.id.rew_detail_introduction);
        ExtendedHtmlTextView desc = this.findViewById(R.id.rew_detail_desc);
        TextView openPoint = this.findViewById(R.id.rew_detail_openpoint);

        Picasso picasso = Picasso.get();
        picasso.setIndicatorsEnabled(false);
        // With an empty URL nothing is loaded, and the image view keeps its current content.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            picasso.load(item.getImageUrl())
                    .placeholder(R.drawable.img_banner_placeholder)
                    .error(R.drawable.img_banner_placeholder)
                    .into(icon);
        }
        //Booking flag
        if (item.needBooking()) {
            msgFlag.setVisibility(View.VISIBLE);
        } else {
            msgFlag.setVisibility(View.GONE);
        }
        //Title
        title.setText(item.getName());

        //Description
        if (TextUtils.isEmpty(item.getDescription())) {
            introHead.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
        } else {
            introHead.setVisibility(View.VISIBLE);
            // The HTML is set before the view is made visible, so the text appears already
            // formatted.
            AppUtils.setHtml(desc, item.getDescription());
            desc.setVisibility(View.VISIBLE);
        }
        //OpenPoint
        openPoint.setText(item.getOpenPointStr());
    }
}
