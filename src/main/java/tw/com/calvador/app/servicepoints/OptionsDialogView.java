/*
 * A vertical list of check boxes, two per row, used as the body of a dialog for picking station
 * service or oil options. Each data item is expected to be a StationService[] or an OilInfo[]
 * whose first two entries may be null. Ticking a box writes the option id straight into the shared
 * PointsDataHolder, which notifies its own listener. showDialog wraps the view with a clear-all
 * button that empties one option list and rebinds the rows. It also adds an OK button that calls
 * onRequestOptionSearch once and then drops the listener. Callers set data and then call
 * notifyDataChanged, and PointsDataHolder.init must run before rows bind.
 */
package tw.com.calvador.app.servicepoints;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.model.entity.OilInfo;
import tw.com.calvador.app.model.entity.StationService;
import tw.com.calvador.app.view.ModelView;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class OptionsDialogView<E> extends RecyclerView implements ModelView<List<E>> {

    /**
     * Each box is tagged with this type. showDialog also uses it to choose the title and which
     * option list clear-all empties.
     */
    static final int TYPE_SERVICE = 0x01;
    static final int TYPE_OIL_INFO = 0x02;

    /**
     * Items that are neither StationService[] nor OilInfo[] bind as a row with both boxes hidden.
     */
    private List<E> data;

    public OptionsDialogView(Context context) {
        super(context);
        initView(context);
    }

    public OptionsDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OptionsDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(layoutManager);
    }

    @Override
    public void setData(List<E> data) {
        this.data = data;
    }

    @Override
    public void notifyDataChanged() {
        // The adapter is created on the first notify, so setData alone shows nothing.
        if (getAdapter() == null) {
            setAdapter(new OptionAdapter());
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Cleared after one OK press, so it must be set again before each dialog that should trigger a
     * search.
     */
    private OnRequestSearchListener onRequestSearchListener;

    public void setOnRequestSearchListener(OnRequestSearchListener onRequestSearchListener) {
        this.onRequestSearchListener = onRequestSearchListener;
    }

    public Dialog showDialog(Activity activity, final int type) {
        // A type other than the two constants gives an empty title.
        String title = "";
        if (type == TYPE_SERVICE) {
            title = activity.getString(R.string.srv_point_title_service_opts);
        } else if (type == TYPE_OIL_INFO) {
            title = activity.getString(R.string.srv_point_title_oil_opts);
        }
        return AlertDialogUtils.showDialog(activity,
                title,
                null,
                this,
                null,
                null,
                activity.getString(R.string.btn_clear_all),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 0 matches no constant, so clear-all does nothing for it.
                        if (type == 0) return;
                        PointsDataHolder dataHolder = PointsDataHolder.dataHolder();
                        if (type == TYPE_SERVICE) {
                            dataHolder.clearServiceOptions();
                        } else if (type == TYPE_OIL_INFO) {
                            dataHolder.clearOilOptions();
                        }
                        // Rows are rebound so the boxes show the emptied list. The clear itself
                        // has already notified the holder's listener once.
                        notifyDataChanged();
                    }
                },
                activity.getString(R.string.dialog_btn_ok),
                AlertDialogUtils.createListenerWithCancel(new OnView1ClickListener() {
                    @Override
                    public void on1Click(View view) {
                        if (onRequestSearchListener != null)
                            onRequestSearchListener.onRequestOptionSearch();
                        // Dropping the listener stops later OK presses from searching again until
                        // setOnRequestSearchListener is called anew.
                        onRequestSearchListener = null;
                    }
                }),
                null,
                true);
    }

    private class OptionAdapter extends Adapter<OptViewHolder> {

        OptionAdapter() {}

        @Override
        public OptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The item layout must contain check boxes with ids option1 and option2.
            View root = inflater.inflate(R.layout.app_service_search_option_item, parent, false);
            return new OptViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull OptViewHolder holder, int position) {
            // Rows are recycled, so both boxes are reset and hidden before binding, with the
            // listener off so that the reset doesn't take the row's earlier option out of the holder.
            holder.optionView1.setOnCheckedChangeListener(null);
            holder.optionView1.setChecked(false);
            holder.optionView1.setOnCheckedChangeListener(holder);
            holder.optionView1.setVisibility(View.GONE);
            holder.optionView2.setOnCheckedChangeListener(null);
            holder.optionView2.setChecked(false);
            holder.optionView2.setOnCheckedChangeListener(holder);
            holder.optionView2.setVisibility(View.GONE);
            PointsDataHolder dataHolder = PointsDataHolder.dataHolder();
            Object item = data.get(position);
            if (item instanceof StationService[]) {
                List<String> optiondSet = dataHolder.getServiceOptions();
                StationService[] optns = (StationService[]) item;
                if (optns != null) {
                    // Entries 0 and 1 are read directly, so each array needs at least two
                    // elements. A null entry leaves its box hidden.
                    StationService srv1 = optns[0];
                    StationService srv2 = optns[1];
                    if (srv1 != null) {
                        holder.optionView1.setVisibility(View.VISIBLE);
                        holder.optionView1.setText(srv1.getName());
                        holder.optionView1.setTag(R.id.tag_id, TYPE_SERVICE);
                        holder.optionView1.setTag(R.id.tag_value, srv1.getId());
                        // The listener is attached again by now, so this setChecked fires
                        // onCheckedChanged, which finds the id already stored and changes nothing.
                        // For example, with stored service options ["A"] and a row of ids "A" and
                        // "B", the first box shows checked and the second unchecked.
                        if (optiondSet != null && !optiondSet.isEmpty() && optiondSet.contains(srv1.getId())) {
                            holder.optionView1.setChecked(true);
                        }
                    }
                    if (srv2 != null) {
                        holder.optionView2.setVisibility(View.VISIBLE);
                        holder.optionView2.setText(srv2.getName());
                        holder.optionView2.setTag(R.id.tag_id, TYPE_SERVICE);
                        holder.optionView2.setTag(R.id.tag_value, srv2.getId());
                        if (optiondSet != null && !optiondSet.isEmpty() && optiondSet.contains(srv2.getId())) {
                            holder.optionView2.setChecked(true);
                        }
                    }
                }
            } else if (item instanceof OilInfo[]) {
                List<String> optiondSet = dataHolder.getOilOptions();
                OilInfo[] ois = (OilInfo[]) item;
                OilInfo oi1 = ois[0];
                OilInfo oi2 = ois[1];
                if (oi1 != null) {
                    holder.optionView1.setVisibility(View.VISIBLE);
                    holder.optionView1.setText(oi1.getName());
                    holder.optionView1.setTag(R.id.tag_id, TYPE_OIL_INFO);
                    holder.optionView1.setTag(R.id.tag_value, oi1.getId());
                    if (optiondSet != null && !optiondSet.isEmpty() && optiondSet.contains(oi1.getId())) {
                        holder.optionView1.setChecked(true);
                    }
                }
                if (oi2 != null) {
                    holder.optionView2.setVisibility(View.VISIBLE);
                    holder.optionView2.setText(oi2.getName());
                    holder.optionView2.setTag(R.id.tag_id, TYPE_OIL_INFO);
                    holder.optionView2.setTag(R.id.tag_value, oi2.getId());
                    if (optiondSet != null && !optiondSet.isEmpty() && optiondSet.contains(oi2.getId())) {
                        holder.optionView2.setChecked(true);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Null data gives zero rows, so the list stays empty.
            return data == null ? 0 : data.size();
        }
    }

    /**
     * Each holder listens to its own two boxes and writes changes into PointsDataHolder.
     */
    private static class OptViewHolder extends ViewHolder implements CompoundButton.OnCheckedChangeListener {

        CheckBox optionView1;
        CheckBox optionView2;

        public OptViewHolder(View itemView) {
            super(itemView);
            optionView1 = itemView.findViewById(R.id.option1);
            optionView1.setOnCheckedChangeListener(this);
            optionView2 = itemView.findViewById(R.id.option2);
            optionView2.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tags hold the TYPE constant and the option id set at bind time. A box that was
            // never bound has no tag, and the int cast would fail on it.
            int tag = (int) buttonView.getTag(R.id.tag_id);
            String id = (String) buttonView.getTag(R.id.tag_value);
            PointsDataHolder dataHolder = PointsDataHolder.dataHolder();
            if (tag == TYPE_SERVICE) {
                if (isChecked) {
                    // The contains checks, together with the holder's own checks, make repeated
                    // events no-ops, so the condition listener fires only on a real change.
                    if (!dataHolder.getServiceOptions().contains(id))
                        dataHolder.putServiceOption(id);
                } else {
                    if (dataHolder.getServiceOptions().contains(id))
                        dataHolder.removeServiceOption(id);
                }
            } else if (tag == TYPE_OIL_INFO) {
                if (isChecked) {
                    if (!dataHolder.getOilOptions().contains(id))
                        dataHolder.putOilOption(id);
                } else {
                    if (dataHolder.getOilOptions().contains(id))
                        dataHolder.removeOilOption(id);
                }
            }
        }
    }
}
