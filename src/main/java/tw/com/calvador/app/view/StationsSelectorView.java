/*
 * Shows a tappable row with the chosen station's text and a down arrow above a dashed line, and
 * lets the user pick a station through two list dialogs. A tap opens a dialog of county names
 * taken from the StationDataHelper that setData builds. Picking a county opens a second dialog
 * with that county's station names. Picking a station stores it, writes the county and station
 * name into the row while the view is visible, and passes both to the listener. setData must be
 * called before the first tap, because the dialogs read the helper it builds.
 */
package tw.com.calvador.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.StationDataHelper;
import tw.com.calvador.app.model.entity.CountiesStation;
import tw.com.calvador.app.model.entity.OilStation;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * Stations selector the UI component
 */
@SuppressWarnings("unused")
public class StationsSelectorView extends LinearLayout {

    /**
     * Built by setData and null until then.
     */
    private StationDataHelper stationDataHelper;
    /**
     * Set by the station dialog or by setSelectedStation.
     */
    private OilStation selectedStation;
    /**
     * Shows the hint until a station is picked through the dialogs.
     */
    private TextView selectedStationView;

    private OnStationSelectListener onStationSelectListener;

    public StationsSelectorView(Context context) {
        super(context);
        createViews(context);
    }

    public StationsSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createViews(context);
    }

    public StationsSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createViews(context);
    }

    private void createViews(Context context) {
        this.setOrientation(VERTICAL);
        // 8 dp and 20 dp, truncated to whole pixels.
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());

        RelativeLayout group = new RelativeLayout(context);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_bottom_arrow);
        // The platform icon1 id gives the arrow an id that the text's LEFT_OF rule can refer to.
        icon.setId(android.R.id.icon1);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        param.leftMargin = right;
        param.rightMargin = side;
        group.addView(icon, param);

        selectedStationView = new TextView(context);
        selectedStationView.setHint(R.string.text_select);
        selectedStationView.setHintTextColor(ContextCompat.getColor(context, R.color.gray3));

        selectedStationView.setTextColor(ContextCompat.getColor(context, R.color.green3));
        selectedStationView.setTextSize(18);

        // The text matches the parent's width, but the LEFT_OF rule ends it at the arrow.
        RelativeLayout.LayoutParams txParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        txParams.addRule(RelativeLayout.CENTER_VERTICAL);
        txParams.addRule(RelativeLayout.LEFT_OF, android.R.id.icon1);
        txParams.leftMargin = side;
        group.addView(selectedStationView, txParams);

        this.addView(group, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View lineView = new View(context);
        lineView.setId(R.id.list_divider);
        // The dashed line is a 2 dp tall view below the row, inset 20 dp on each side.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics());
        LayoutParams dashParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        dashParam.leftMargin = side;
        dashParam.rightMargin = side;
        lineView.setLayoutParams(dashParam);
        lineView.setBackgroundResource(R.drawable.ic_dashline);
        // The line's background is drawn in a software layer rather than with hardware
        // acceleration.
        lineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.addView(lineView);

        // A tap anywhere on the component, row or line, opens the county dialog.
        setOnClickListener(new ClickHandler());
    }

    public void setData(List<CountiesStation> dataSet) {
        stationDataHelper = new StationDataHelper(dataSet);
    }

    public void setOnStationSelectListener(OnStationSelectListener onStationSelectListener) {
        this.onStationSelectListener = onStationSelectListener;
    }

    public OilStation getSelectedStation() {
        return selectedStation;
    }

    /**
     * Only stores the station; the row text is left unchanged.
     */
    public void setSelectedStation(OilStation selectedStation) {
        this.selectedStation = selectedStation;
    }

    public void startSelectorDialog(Context context) {
        // The county order here is the row order of the first dialog.
        List<String> countiesList = stationDataHelper.getCountiesNames();

        ArrayAdapter<String> sAdapter = new SingleTextAdapter(context, android.R.layout.simple_list_item_1, countiesList);

        AlertDialog alertDialog = AlertDialogUtils.showSelectorDialog(context,
                "選擇縣市",
                sAdapter,
                new CountiesHandler());
        alertDialog.show();
    }

    @Override
    public final void setOnClickListener(@Nullable View.OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    private class SingleTextAdapter extends ArrayAdapter<String> {
        SingleTextAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView txt = v.findViewById(android.R.id.text1);
            // Every row, new or recycled, gets its text color set again on each getView call.
            txt.setTextColor(ContextCompat.getColor(v.getContext().getApplicationContext(), R.color.green2));
            return v;
        }
    }

    private class ClickHandler extends OnView1ClickListener {
        ClickHandler() {
            super();
        }

        @Override
        public void on1Click(View view) {
            // Uses the clicked view's context to build the dialogs.
            startSelectorDialog(view.getContext());
        }
    }

    private class CountiesHandler implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AlertDialog alert = (AlertDialog) dialog;
            ListView list = alert.getListView();
            // The county name is read back from the dialog's list at the chosen row.
            String counties = (String) list.getItemAtPosition(which);
            List<OilStation> stations = stationDataHelper.getStationListByCounties(counties);
            List<String> areaList = new ArrayList<>();
            // Station names keep the order the helper returns, so row which in the next dialog
            // matches element which of that list.
            for (OilStation os : stations) {
                String txt = os.getStationName();
                areaList.add(txt);
            }

            ArrayAdapter<String> areaAdapter = new SingleTextAdapter(getContext(), android.R.layout.simple_list_item_1, areaList);
            AlertDialog areaDialog = AlertDialogUtils.showSelectorDialog(getContext(),
                    "選擇站點",
                    areaAdapter,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks the helper again for the same county and takes element which,
                            // so this relies on the helper returning the same order as when the
                            // names were listed.
                            selectedStation = stationDataHelper.getStationListByCounties(counties).get(which);
                            AlertDialog alert = (AlertDialog) dialog;
                            ListView list = alert.getListView();
                            String stationName = (String) list.getItemAtPosition(which);
                            // The label, county and station name joined by one space, is written
                            // only while this view is visible; the station is stored and the
                            // listener is called either way.
                            if (StationsSelectorView.this.getVisibility() == VISIBLE) {
                                selectedStationView.setText(counties + " " + stationName);
                            }

                            if (onStationSelectListener != null) {
                                onStationSelectListener.onStationSelected(counties, selectedStation);
                            }
                        }
                    });
            areaDialog.show();
        }
    }

    /**
     * Receives the county name and the chosen station.
     */
    public interface OnStationSelectListener {
        void onStationSelected(String counties, OilStation station);
    }

}
