/*
 * Shows the details of one fuel station in a layout inflated once at construction, and slides that
 * panel in and out. A caller stores the station with setData and then calls notifyDataChanged,
 * which looks up each child view by id and fills or hides it from the stored station; setData
 * alone changes nothing on screen. Fuel types become coloured tags, with colours looked up per
 * fuel key, and services become text tags. Tapping the address starts a navigation intent for the
 * station's coordinates. infoExpand and infoCollapse animate the view and switch its visibility,
 * and the expanding flag stops repeated calls from replaying the animation.
 */
package tw.com.calvador.app.servicepoints;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.lujun.androidtagview.TagContainerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.entity.OilInfo;
import tw.com.calvador.app.model.entity.OilStation;
import tw.com.calvador.app.view.ModelView;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class StationInfoView extends FrameLayout implements ModelView<OilStation> {
    /**
     * Station read by notifyDataChanged and again by the address click; null gives an empty panel.
     */
    private OilStation data;
    /**
     * Starts false whatever the view's initial visibility, so infoCollapse does nothing until
     * infoExpand has run once.
     */
    private boolean expanding;

    public StationInfoView(Context context) {
        super(context);
        initView(context);
    }

    public StationInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StationInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public StationInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    public void setData(OilStation data) {
        this.data = data;
    }

    @Override
    public void notifyDataChanged() {
        // Views are looked up on every call rather than cached; all of them come from the layout
        // that initView inflates.
        TextView tvName = findViewById(R.id.srv_stat_name);
        TextView tvDistance = findViewById(R.id.srv_stat_distance);
        TagContainerLayout tagOils = findViewById(R.id.srv_stat_oil_tags);
        TextView tvTel = findViewById(R.id.srv_stat_telephone);
        TextView tvBizTime = findViewById(R.id.srv_stat_business_time);
        TextView tvCarWashTime = findViewById(R.id.srv_stat_carwash_time);
        TextView tvAddress = findViewById(R.id.srv_stat_address);
        TagContainerLayout tagServices = findViewById(R.id.srv_stat_service_tags);
        TextView tvSummary = findViewById(R.id.srv_stat_summary);
        // With no station, the texts are cleared and the address click is removed; the car wash
        // line and the summary are hidden, but the other lines and the oil tag row keep whatever
        // visibility they had.
        if (data == null) {
            tvName.setText("");
            tvDistance.setText("");
            tvTel.setText("");
            tvBizTime.setText("");
            tvCarWashTime.setText("");
            tvCarWashTime.setVisibility(GONE);
            tvAddress.setText("");
            tvAddress.setOnClickListener(null);
            tvSummary.setText("");
            tvSummary.setVisibility(GONE);
            tagOils.removeAllTags();
            tagServices.removeAllTags();
        } else {
            tvName.setText(data.getStationName());
            // Only a positive distance is shown; zero or a negative value hides the line.
            if (data.getDistance() > 0) {
                tvDistance.setText(AppUtils.formatDistance(data.getDistance()));
                tvDistance.setVisibility(VISIBLE);
            } else {
                tvDistance.setText("");
                tvDistance.setVisibility(GONE);
            }
            // The number is wrapped in a tel: link, and LinkMovementMethod makes that link respond
            // to taps.
            String htm = "<a href=\"tel:" + data.getTelephoneNumber() + "\">" + data.getTelephoneNumber() + "</a>";
            tvTel.setText(AppUtils.removeURLUnderlineInText(htm));
            tvTel.setMovementMethod(LinkMovementMethod.getInstance());

            // A suspended station hides its hours even when it has some; TextUtils.isEmpty treats
            // both null and empty hours as missing.
            if (data.isSuspending() || TextUtils.isEmpty(data.getBusinessHours())) {
                tvBizTime.setText("");
                tvBizTime.setVisibility(GONE);
            } else {
                tvBizTime.setText(getContext().getString(R.string.srv_point_txt_business_time, data.getBusinessHours()));
                tvBizTime.setVisibility(VISIBLE);
            }
            if (data.isSuspending() || TextUtils.isEmpty(data.getCarWashHours())) {
                tvCarWashTime.setText("");
                tvCarWashTime.setVisibility(GONE);
            } else {
                tvCarWashTime.setText(getContext().getString(R.string.srv_point_txt_carwash_time, data.getCarWashHours()));
                tvCarWashTime.setVisibility(VISIBLE);
            }

            if (data.getOilTypes() == null || data.getOilTypes().isEmpty()) {
                tagOils.removeAllTags();
                // INVISIBLE rather than GONE, so an empty oil row still takes up its space in the
                // layout.
                tagOils.setVisibility(INVISIBLE);
            } else {
                tagOils.removeAllTags();
                // Colours are added in the same order as the fuel keys, so tag i is drawn with
                // entry i of oilColors.
                List<int[]> oilColors = new ArrayList<>(data.getOilTypes().size());
                for (String oilKey : data.getOilTypes()) {
                    // A key that PointsDataHolder does not know returns null and takes the gray
                    // fallback below.
                    OilInfo oilInfo = PointsDataHolder.dataHolder().getOilInfo(oilKey);
                    int[] oilcolor;
                    // A colour string that Color.parseColor cannot read throws
                    // IllegalArgumentException, and nothing here catches it.
                    if (oilInfo != null && oilInfo.getBackgroundColor() != null) {
                        // Each tag gets four colours in a fixed order as the tag library expects.
                        // A fuel type with its own background colour uses it; an unknown key, or
                        // a type without a colour, falls back to gray and black.
                        oilcolor = new int[]{
                                Color.parseColor(oilInfo.getBackgroundColor()),
                                Color.TRANSPARENT,
                                ContextCompat.getColor(getContext().getApplicationContext(), R.color.white1),
                                Color.parseColor(oilInfo.getBackgroundColor())
                        };
                    } else {
                        oilcolor = new int[]{
                                ContextCompat.getColor(getContext().getApplicationContext(), R.color.gray8),
                                Color.TRANSPARENT,
                                Color.BLACK,
                                ContextCompat.getColor(getContext().getApplicationContext(), R.color.gray8)
                        };
                    }
                    oilColors.add(oilcolor);
                }
                // The raw fuel keys become the tag labels, paired one to one with the colour list.
                tagOils.setTags(data.getOilTypes(), oilColors);
                tagOils.setVisibility(VISIBLE);
            }

            tvAddress.setText(getContext().getString(R.string.srv_point_txt_address, data.getAddress()));
            tvAddress.setOnClickListener(new OnView1ClickListener() {
                @Override
                public void on1Click(View view) {
                    // The click reads data at the moment of the tap, so it navigates to whichever
                    // station is set then, which may differ from the one shown when the listener
                    // was attached.
                    // The coordinates take a decimal point whatever the device's language.
                    String gMapURI = String.format(Locale.US, "google.navigation:q=%f,%f", data.getLatitude(), data.getLongitude());
                    // %f prints six decimals, so latitude 25.033 and longitude 121.5654 give
                    // google.navigation:q=25.033000,121.565400.
                    Intent gMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gMapURI));
                    try {
                        view.getContext().startActivity(gMapIntent);
                    } catch (ActivityNotFoundException e) {
                        // No navigation app is installed.
                        e.printStackTrace();
                    }
                }
            });

            // A suspended station shows its summary in place of the service tags.
            if (data.isSuspending()) {
                tvSummary.setText(data.getSummary());
                tagServices.removeAllTags();
                tagServices.setVisibility(GONE);
                tvSummary.setVisibility(VISIBLE);
            } else {
                tvSummary.setVisibility(GONE);
                tagServices.removeAllTags();
                // A null service list leaves the tag row empty, but the row is still made visible;
                // each name is formatted through the service item string.
                List<String> serviceNames = new ArrayList<>(data.getServices() != null ? data.getServices().size() : 0);
                if (data.getServices() != null) {
                    for (String service : data.getServices()) {
                        serviceNames.add(getContext().getString(R.string.srv_point_txt_service_item, service));
                    }
                }
                tagServices.setTags(serviceNames);
                tagServices.setVisibility(VISIBLE);
            }
        }
    }

    private void initView(Context context) {
        // Inflated with this view as parent but not attached, then added with explicit match-width
        // and wrap-height params, which replace the params the layout root would take from its
        // XML.
        View rootView = LayoutInflater.from(context).inflate(R.layout.app_service_station_info_layout, this, false);
        addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isExpanding() {
        return expanding;
    }

    /**
     * The view is set GONE right after the slide-down animation starts, and clearing the flag
     * makes a second collapse do nothing.
     */
    public void infoCollapse() {
        if (expanding) {
            Animation down = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            startAnimation(down);
            this.setVisibility(GONE);
            expanding = false;
        }
    }

    public void infoExpand() {
        // Mirrors infoCollapse: slides up, shows the view and sets the flag, so a second expand
        // does nothing.
        if (!expanding) {
            Animation up = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            startAnimation(up);
            this.setVisibility(VISIBLE);
            expanding = true;
        }
    }
}
