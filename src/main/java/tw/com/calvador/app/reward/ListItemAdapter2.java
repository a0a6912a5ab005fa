/*
 * Binds a list of reward items to RecyclerView rows, each showing an image, a name, an optional
 * redeem-status flag and an open-point value. The owner passes the list to the constructor and may
 * register a click listener. onCreateViewHolder inflates the row layout, and the view holder looks
 * up its child views once; onBindViewHolder then fills them for each position. A tap passes the
 * bound position and item to whichever listener is registered when the tap happens.
 */
package tw.com.calvador.app.reward;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.entity.RewardItemV2;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class ListItemAdapter2 extends RecyclerView.Adapter<ListItemAdapter2.ListItemViewHolder2> {
    /**
     * Held by reference, not copied; a null list yields zero rows in getItemCount.
     */
    private List<RewardItemV2> _data;
    /**
     * May stay null, in which case row taps are ignored.
     */
    private OnRewardListItemClickListener2 clickListener;

    ListItemAdapter2(List<RewardItemV2> data){
        _data = data;
    }

    void setOnRewardListItemClickListener(OnRewardListItemClickListener2 listener){
        clickListener = listener;
    }

    @Override
    public ListItemViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.app_reward_list_item_view2, parent, false);
        return new ListItemViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListItemViewHolder2 holder, int index) {
        RewardItemV2 itemData = null;
        if (_data != null && index < _data.size()){
            itemData = _data.get(index);
        }
        // Turns off Picasso's debug indicators, which mark where each image was loaded from.
        Picasso picassoObj = Picasso.get();
        picassoObj.setIndicatorsEnabled(false);

        // An empty or null URL shows the placeholder at once without starting a load; for a real
        // URL the same placeholder covers both the loading and the failure state.
        if (TextUtils.isEmpty(itemData.getSmallImageUrl())){
            holder.iconView.setImageResource(R.drawable.ic_smile_placeholder);
        }
        else{
            picassoObj.load(itemData.getSmallImageUrl())
                    .placeholder(R.drawable.ic_smile_placeholder)
                    .error(R.drawable.ic_smile_placeholder)
                    .into(holder.iconView);
        }
        holder.titleView.setText(itemData.getName());

        String redeemStatus = itemData.getRedeemStatus();
        // With no status the flag is collapsed with GONE, so a recycled row never keeps a previous
        // item's flag visible.
        if (TextUtils.isEmpty(redeemStatus)){
            holder.flagView.setVisibility(View.GONE);
        }
        else{
            holder.flagView.setText(redeemStatus);
            holder.flagView.setVisibility(View.VISIBLE);
        }

        // The open point is formatted with zero decimals and inserted into the
        // rew_list_item_point_value string, with 1.33f passed as the relative font size factor.
        CharSequence pointText = AppUtils.formatRelativeFontSize(holder.itemView.getContext(),
                R.string.rew_list_item_point_value, 1.33f,
                AppUtils.formatNumber(new BigDecimal(itemData.getOpenPoint()), 0));
        holder.pointView.setText(pointText);

        // Stores the item id on the row view under tag_value.
        holder.itemView.setTag(R.id.tag_value, itemData.getId());
        // A final copy lets the anonymous listener capture the item. clickListener is read when
        // the tap happens, so a listener set after binding still receives it.
        final RewardItemV2 rewardItemV2 = itemData;
        holder.itemView.setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                if (clickListener != null){
                    clickListener.onListItemClick(index, rewardItemV2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (_data == null) ? 0 : _data.size();
    }

    interface OnRewardListItemClickListener2{
        void onListItemClick(int index, RewardItemV2 itemData);
    }

    public static class ListItemViewHolder2 extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView flagView;
        private TextView titleView;
        private ImageView arrowView;
        private TextView pointView;

        /**
         * Each row's child views are looked up only once. The rew_list_smile_point view is hidden
         * so that only the open-point value shows.
         */
        public ListItemViewHolder2(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(android.R.id.icon1);
            flagView = itemView.findViewById(R.id.rew_list_flag);
            titleView = itemView.findViewById(R.id.rew_list_title);
            arrowView = itemView.findViewById(android.R.id.icon2);
            pointView = itemView.findViewById(R.id.rew_list_open_point);
            View ptView2 = itemView.findViewById(R.id.rew_list_smile_point);
            ptView2.setVisibility(View.GONE);
        }
    }
}
