/*
 * Lists the member's group coupons from the offer-info API, each as a collapsible row with a Code
 * 128 barcode, a QR code and a five-minute countdown. fetchData hides both the list and the empty
 * message. fetchOfferInfo then fills the adapter, reopens the row saved in BarcodeTimerHelper,
 * stores a fresh end time there and restarts the timer. The CountDownTimer passes the remaining
 * time to the adapter every second. When it reaches zero, it fetches again only if some row is
 * expanded. Clicking a row's title leaves at most that row open.
 */
package tw.com.calvador.app.memberbarcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.GroupCoupons;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;

public class GroupCouponsBarcodeFragment extends Fragment implements UserBarcodeActivity.OnFetchDataListener {
    private RecyclerView recyclerView;
    private TextView tvNoneData;
    private GroupCouponsBarcodeAdapter adapter;
    /**
     * Null whenever no countdown is running. startTimer relies on this to avoid starting a second
     * timer.
     */
    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_coupons_barcode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        tvNoneData = view.findViewById(R.id.none_data);

        initRecycleView();
        fetchData();
    }

    private void initRecycleView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds 17 dp below each row and 30 dp below the last one.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getContext(), 17, 30));
        // The expand callback runs after the click has already rebuilt the list. Posting to the
        // view defers the work to the UI thread's queue, behind the pending layout, so the row is
        // measured at its new size.
        adapter = new GroupCouponsBarcodeAdapter(
                (position, view) ->
                view.post(() -> {
                    if (getContext() == null) return;
                    // The rectangle reaches 30 dp past the row's bottom so the scroll also reveals
                    // the gap below it. Passing true scrolls at once instead of animating.
                    Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight()+ AppUtils.dpToPx(getContext(), 30));
                    recyclerView.requestChildRectangleOnScreen(view, rect, true);
                    // Closing the last open row stops the countdown, and opening a row starts it
                    // again from the end time kept in BarcodeTimerHelper. Collapsing and reopening
                    // therefore does not reset the remaining time.
                    if (adapter.isAllItemCollapsed()) {
                        cancelTimer();
                    } else if (countDownTimer == null) {
                        startTimer();
                    }
                }),
                () -> fetchData(),
                this::showFullBarcodeDialog
            );
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // With no item animator, the once-a-second rebind of the open row redraws in place instead
        // of playing the default change animation.
        recyclerView.setItemAnimator(null);
    }

    /**
     * The dialog is attached to the child fragment manager, so it belongs to this fragment.
     */
    public void showFullBarcodeDialog(String title, String barcode) {
        FullBarcodeDialogFragment dialogFragment = FullBarcodeDialogFragment.newInstance(title, barcode);
        dialogFragment.show(getChildFragmentManager(), "FullBarcodeDialog");
    }

    /**
     * Exactly one of the list and the empty message is visible afterwards.
     */
    private void handleDataShowing(boolean isShowList) {
        if (isShowList) {
            recyclerView.setVisibility(View.VISIBLE);
            tvNoneData.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            tvNoneData.setVisibility(View.VISIBLE);
        }
    }

    private void fetchOfferInfo() {
        final Progressor progressor = Progressor.obtainForApi(getActivity());
        SimpleRxObserver2<SmileApiData<GroupCoupons>> observer = new SimpleRxObserver2<SmileApiData<GroupCoupons>>() {
            @Override
            protected void onResult(SmileApiData<GroupCoupons> item) {
                // An unsuccessful response or missing data is shown as empty, the same as an empty
                // list.
                if (item.isSuccessful() && item.getData() != null) {
                    List<GroupCoupons.GroupCouponsDetail> lists = item.getData().getList();
                    if (lists != null && !lists.isEmpty()) {
                        handleDataShowing(true);
                        // This is the row that updateCountdownTime last recorded as open.
                        int lastPosition = BarcodeTimerHelper.getInstance().getGroupCouponsLastPosition();
                        // The list may have shrunk since the last position was saved
                        if (lastPosition < 0 || lastPosition >= lists.size()) {
                            lastPosition = 0;
                        }
                        // The item is marked before it reaches the adapter, so the restored row is
                        // bound already expanded.
                        lists.get(lastPosition).setExpanded(true);
                        adapter.updateItems(lists);
                        // Each successful load starts a fresh five-minute window, so a refresh
                        // shows 05:00 again.
                        BarcodeTimerHelper.getInstance().setGroupCouponsEndTime(System.currentTimeMillis() + BarcodeTimerHelper.COUNTDOWN_DURATION);
                        // The old timer must be cancelled first, because startTimer does nothing
                        // while a timer exists.
                        cancelTimer();
                        startTimer();
                    } else {
                        handleDataShowing(false);
                    }
                } else {
                    handleDataShowing(false);
                }
                // The progressor is only finished on a result. An error dismisses the progress bar
                // and shows the empty message.
                progressor.apiFinish();
            }
            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                // A failed request shows the empty message rather than a blank page.
                handleDataShowing(false);
                progressor.dismissProgressBar();
            }
        };
        progressor.handleApiStart(SmileApiManager.shared().getOfferInfo(observer), observer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the countdown from the stored end time, so time spent paused still counts. If
        // the window ran out in the meantime, startTimer refreshes at once.
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled so no tick touches the adapter while the fragment is paused. The end time
        // stays in BarcodeTimerHelper.
        cancelTimer();
    }

    /**
     * Reached from the refresh icon, from refreshData when the countdown expires, and through the
     * listener interface.
     */
    @Override
    public void fetchData() {
        // Both views stay hidden until the response decides which one to show.
        recyclerView.setVisibility(View.GONE);
        tvNoneData.setVisibility(View.GONE);
        fetchOfferInfo();
    }

    private void startTimer() {
        // With no rows there is nothing to count down, and a running timer must not be duplicated.
        if (adapter.itemList.isEmpty() || countDownTimer != null) {
            return;
        }
        long remainingTime = BarcodeTimerHelper.getInstance().getGroupCouponsRemainingTime();
        // An already expired window, for example after a long pause, shows 00:00 and refetches
        // immediately instead of starting a zero-length timer.
        if (remainingTime <= 0) {
            adapter.updateCountdownTime(0);
            refreshData();
            return;
        }
        // Ticks every 1000 ms. For example, 300,000 ms remaining gives about 300 ticks before
        // onFinish.
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                adapter.updateCountdownTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                adapter.updateCountdownTime(0);
                refreshData();
            }
        }.start();
    }

    private void refreshData() {
        // With every row collapsed, expiry does not refetch. When a row is opened later,
        // startTimer sees the expired time and refetches then.
        if (adapter.isAllItemCollapsed()) {
            return;
        }
        fetchData();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            // Reset to null so that startTimer can create a new timer.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Holds the rows, one countdown value shared by all rows, and three callbacks into the
     * fragment. Only the expanded row is rebound when the countdown changes.
     */
    public static class GroupCouponsBarcodeAdapter extends RecyclerView.Adapter<GroupCouponsBarcodeAdapter.GroupCouponsBarcodeViewHolder> {
        /**
         * Replaced only through updateItems, which keeps it in step with the DiffUtil
         * notifications.
         */
        private final List<GroupCoupons.GroupCouponsDetail> itemList = new ArrayList<>();
        /**
         * Milliseconds left, as last passed to updateCountdownTime.
         */
        private long countdownTime = 0;
        private final OnItemExpandListener expandListener;
        private final OnRefreshListener refreshListener;
        private final OnBiggerBarcodeListener biggerBarcodeListener;

        public GroupCouponsBarcodeAdapter(
                OnItemExpandListener expandListener,
                OnRefreshListener refreshListener,
                OnBiggerBarcodeListener biggerBarcodeListener
                ) {
            this.expandListener = expandListener;
            this.refreshListener = refreshListener;
            this.biggerBarcodeListener = biggerBarcodeListener;
        }

        @NonNull
        @Override
        public GroupCouponsBarcodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_coupons_barcode, parent, false);
            return new GroupCouponsBarcodeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupCouponsBarcodeViewHolder holder, final int position) {
            GroupCoupons.GroupCouponsDetail detail = itemList.get(position);
            holder.tvGroupNumber.setText(detail.getKind());
            holder.tvGroupTitle.setText(detail.getName());
            Context context = holder.itemView.getContext();
            // Sizes come from the screen width. For example, a 1080 px wide screen gives a 680 px
            // barcode with 170 px bars and a 345 px QR code.
            final int barcodeWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.63f);
            final int barcodeBarHeight = (int) (barcodeWidth * 0.25f);
            final int qrcodeSize = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.32f);


            // Both images are regenerated on every bind, including each one-second rebind of the
            // open row.
            Bitmap barcodeBitmap = AppUtils.generateBarcode(detail.getBarcode(), BarcodeFormat.CODE_128, barcodeWidth, barcodeBarHeight);
            // When the barcode image is null, the number text is not updated either.
            if (barcodeBitmap != null) {
                holder.ivBarcode.setImageBitmap(barcodeBitmap);
                holder.tvBarcodeNumber.setText(detail.getBarcode());
            }
            Bitmap qrcodeBitmap = AppUtils.generateBarcode(detail.getBarcode(), BarcodeFormat.QR_CODE, qrcodeSize, qrcodeSize);
            if (qrcodeBitmap != null) {
                holder.ivQrcode.setImageBitmap(qrcodeBitmap);
            }

            holder.llContent.setVisibility(detail.isExpanded() ? View.VISIBLE : View.GONE);
            holder.ivArrow.setImageResource(detail.isExpanded() ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);

            // The click flips the item's own flag first. setItemExpandHandler then builds the new
            // list from that flag, so the clicked row ends up open or closed as flipped and every
            // other row ends up closed.
            holder.clTitleBlock.setOnClickListener(v -> {
                detail.setExpanded(!detail.isExpanded());
                setItemExpandHandler(position);
                if (expandListener != null) {
                    expandListener.onItemExpanded(position, holder.itemView);
                }
            });

            // Rounded up to whole seconds. So 299,001 ms shows 05:00, any remainder under one
            // second shows 00:01, and only a final 0 shows 00:00.
            int seconds = (int) Math.ceil(countdownTime / 1000.0);
            int minutes = seconds / 60;
            int remainingSeconds = seconds % 60;
            String timeText = String.format(Locale.ROOT, "%02d:%02d", minutes, remainingSeconds);
            holder.tvCountDown.setText(timeText);
            holder.ivRefresh.setOnClickListener(v -> {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            });
            holder.ivBigger.setOnClickListener(v -> {
                if (biggerBarcodeListener != null) {
                    // The dialog title joins the kind and the name with one space.
                    biggerBarcodeListener.onBigger(detail.getKind()+" "+detail.getName(), detail.getBarcode());
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        /**
         * Stores the value for all later binds but refreshes only the expanded row. It also
         * records that row's position in BarcodeTimerHelper so the next load can reopen it. With
         * nothing expanded, the saved position stays as it was.
         */
        public void updateCountdownTime(long countdownTime) {
            this.countdownTime = countdownTime;
            int position = getExpandedPosition();
            if (position >= 0) {
                notifyItemChanged(position);
                BarcodeTimerHelper.getInstance().setGroupCouponsLastPosition(position);
            }
        }

        /**
         * Returns the first expanded row's position, or -1 when no row is expanded.
         */
        public int getExpandedPosition() {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).isExpanded()) {
                    return i;
                }
            }
            return -1;
        }

        public interface OnItemExpandListener {
            void onItemExpanded(int position, View view);
        }

        public interface OnRefreshListener {
            void onRefresh();
        }
        public interface OnBiggerBarcodeListener {
            void onBigger(String title, String barcode);
        }

        /**
         * Builds copies so DiffUtil compares the current items against new objects. Each copy is
         * expanded only if it is at the clicked position and that item is now expanded. For
         * example, clicking closed row 2 while row 0 is open leaves only row 2 open, and clicking
         * open row 2 leaves none open.
         */
        private void setItemExpandHandler(int position) {
            List<GroupCoupons.GroupCouponsDetail> copyList = new ArrayList<>();
            for (int i = 0; i < itemList.size(); i++) {
                GroupCoupons.GroupCouponsDetail originalItem = itemList.get(i);
                GroupCoupons.GroupCouponsDetail copiedItem = new GroupCoupons.GroupCouponsDetail(originalItem);
                copiedItem.setExpanded(i == position && originalItem.isExpanded());
                copyList.add(copiedItem);
            }
            updateItems(copyList);
        }

        public void updateItems(List<GroupCoupons.GroupCouponsDetail> newItems) {
            // The diff must be computed before the list is cleared, because the callback holds
            // itemList itself as its old list.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MyDiffCallback(itemList, newItems));
            itemList.clear();
            itemList.addAll(newItems);
            diffResult.dispatchUpdatesTo(this);
        }

        public boolean isAllItemCollapsed() {
            // Also true when the list is empty.
            return getExpandedPosition() == -1;
        }

        public static class GroupCouponsBarcodeViewHolder extends RecyclerView.ViewHolder {
            private final ConstraintLayout clTitleBlock;
            private final TextView tvGroupNumber;
            private final TextView tvGroupTitle;
            private final LinearLayout llContent;
            private final ImageView ivBarcode;
            private final TextView tvBarcodeNumber;
            private final ImageView ivQrcode;
            private final TextView tvCountDown;
            private final ImageView ivRefresh;
            private final ImageView ivArrow;
            private final ImageView ivBigger;

            public GroupCouponsBarcodeViewHolder(@NonNull View itemView) {
                super(itemView);
                clTitleBlock = itemView.findViewById(R.id.title_block);
                tvGroupNumber = itemView.findViewById(R.id.group_number);
                tvGroupTitle = itemView.findViewById(R.id.group_title);
                llContent = itemView.findViewById(R.id.content);
                ivBarcode = itemView.findViewById(R.id.barcode);
                tvBarcodeNumber = itemView.findViewById(R.id.barcode_number);
                ivQrcode = itemView.findViewById(R.id.qrcode);
                tvCountDown = itemView.findViewById(R.id.count_down);
                ivRefresh = itemView.findViewById(R.id.refresh);
                ivArrow = itemView.findViewById(R.id.iv_arrow);
                ivBigger = itemView.findViewById(R.id.iv_bigger);
            }
        }

        /**
         * Compares two snapshots of the rows for updateItems.
         */
        public static class MyDiffCallback extends DiffUtil.Callback {
            private final List<GroupCoupons.GroupCouponsDetail> oldList;
            private final List<GroupCoupons.GroupCouponsDetail> newList;

            public MyDiffCallback(List<GroupCoupons.GroupCouponsDetail> oldList, List<GroupCoupons.GroupCouponsDetail> newList) {
                this.oldList = oldList;
                this.newList = newList;
            }

            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Identity is the kind alone, so rows with equal kinds are matched to each other,
                // and getKind must not return null for any row.
                return oldList.get(oldItemPosition).getKind().equals(newList.get(newItemPosition).getKind());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                GroupCoupons.GroupCouponsDetail oldItem = oldList.get(oldItemPosition);
                GroupCoupons.GroupCouponsDetail newItem = newList.get(newItemPosition);
                // Content equality is left to the item's own equals.
                return oldItem.equals(newItem);
            }
        }

    }

    /**
     * 自訂 RecyclerView 的垂直間距
     */
    public static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int spaceHeight;
        private final int lastItemSpaceHeight;

        public VerticalSpaceItemDecoration(Context context, int itemSpaceHeight, int lastItemSpaceHeight) {
            // Converted once from dp to pixels at construction.
            this.spaceHeight = AppUtils.dpToPx(context, itemSpaceHeight);
            this.lastItemSpaceHeight = AppUtils.dpToPx(context, lastItemSpaceHeight);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // With no adapter attached, the offsets stay as passed in.
            if (parent.getAdapter() == null) return;
            // Only the bottom offset is set. The last adapter position gets the larger gap and
            // every other row gets the normal one.
            outRect.bottom = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1 ? lastItemSpaceHeight : spaceHeight;
        }
    }
}
