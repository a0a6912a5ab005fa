/*
 * Lays out link items in the same row grid as FriendlyLinkView, but each cell is an inflated
 * ConstraintLayout holding an icon image and a title. The icon keeps its own drawable, and its
 * shape comes from the ratio string, which is set as the image view's dimensionRatio. Callers set
 * the data and options, then call notifyDataChanged to clear and rebuild every row. Row grouping,
 * margins, blank padding cells and per-item click handlers follow the same steps as
 * FriendlyLinkView.
 */
package tw.com.calvador.app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.calvador.app.R;
import tw.com.calvador.app.model.entity.FriendlyLink;

public class LinkItemView extends LinearLayout {

    private int rowItemSize = 4;
    private FriendlyLink[] data;
    private int iconSize = -1;
    /**
     * Width:height ratio in ConstraintLayout's format. ConstraintLayout applies it only when at
     * least one side of the image is 0dp (match constraint) in the layout. With the default
     * "1:0.1", the height is a tenth of the width.
     */
    private String ratio = "1:0.1";
    private int iconWidth = -1;
    private int iconHeight = -1;
    private boolean itemHeightByContent = false;

    LinkItemView(Context context) {
        super(context);
    }
    public LinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public LinkItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }
    public void setIconSize(int iconWidth, int iconHeight) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }
    public void setRatio(String ratio){ this.ratio = ratio;}
    public void setRowItemSize(int rowItemSize) {
        this.rowItemSize = rowItemSize;
    }
    public void setData(FriendlyLink[] data) {
        this.data = data;
    }
    public void setItemHeightByContent(boolean byContent) {
        this.itemHeightByContent = byContent;
    }

    /**
     * Scales the bitmap to iconWidth by iconHeight, read as raw pixels with no dp conversion,
     * unlike FriendlyLinkView. Any drawable that is not a BitmapDrawable gives null.
     */
    private Drawable resizeIcon(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // scale to the raw icon width/height
            Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(),
                    iconWidth, iconHeight, false);
            return new BitmapDrawable(getContext().getResources(), bitmap);
        }
        return null;
    }

    void notifyDataChanged() {
        removeAllViews();
        // A null or empty array leaves the view with no children, because removeAllViews already
        // ran.
        if (data == null || data.length == 0) {
            return;
        }

        List<View> currColViewList = new ArrayList<>();
        for (int index = 0 ; index < data.length ; index++) {
            // Inflating with a null parent drops the layout_ attributes from the item's XML root;
            // the row's linkViewParams replace them when the item is added.
            ConstraintLayout layout = (ConstraintLayout) ((LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.link_item_view, null);
            ImageView iv_icon = layout.findViewById(R.id.iv_icon);
            TextView tv_title = layout.findViewById(R.id.tv_title);
            FriendlyLink link = data[index];
            tv_title.setText(link.getName());
            Drawable icon = link.getIcon();
            // The drawable is set as supplied; notifyDataChanged does no resizing here.
            iv_icon.setImageDrawable(icon);
            // The cast holds only while iv_icon is a direct child of the ConstraintLayout root,
            // since layout params take the type of the direct parent.
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams)iv_icon.getLayoutParams();
            param.dimensionRatio = ratio;
            iv_icon.setLayoutParams(param);
            // A null handler, returned for an unknown id, leaves the whole cell unclickable;
            // otherwise the handler listens on the cell root, so taps on the image or title reach
            // it.
            FriendLinkHandler clickListener = FriendLinkHandlerFactory.
                    getFriendLinkHandler(link.getId(), link.getUri(), link.getFailUri());
            if (clickListener != null) {
                clickListener.setAnalytics(FirebaseAnalytics.getInstance(getContext()));
                layout.setOnClickListener(clickListener);
            }
            currColViewList.add(layout);

            // add row
            if (currColViewList.size() == rowItemSize || index == (data.length - 1)) {
                // A row is built when rowItemSize items are pending or the last item was added.
                // For example, 5 items with rowItemSize 4 give one full row, then a row of one
                // item plus three blank cells.
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        getContext().getResources().getDisplayMetrics());
                layoutParams.rightMargin = layoutParams.leftMargin;

                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Only rows after the first get the 16dp top margin, because getChildCount counts
                // the rows already added.
                if (getChildCount() > 0) { // not the first row... add top margin
                    layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                            getContext().getResources().getDisplayMetrics());
                }
                // Cells are a fixed 64dp tall unless itemHeightByContent lets each one wrap its
                // content.
                int height = itemHeightByContent ? LayoutParams.WRAP_CONTENT :
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getContext().getResources().getDisplayMetrics());
                // Width 0 with weight 1 gives each of the rowItemSize cells an equal share of the
                // row's width.
                LayoutParams linkViewParams = new LayoutParams(0,
                        height, 1);
                linkViewParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;//top aligned, horizontally centered
                if (currColViewList.size() == rowItemSize) {
                    for (View view : currColViewList) {
                        rowLayout.addView(view, linkViewParams);
                    }
                }
                // the last row which missed some columns
                else {
                    for (int i = 0; i < rowItemSize; i++) {
                        if (i < currColViewList.size()) {
                            rowLayout.addView(currColViewList.get(i), linkViewParams);
                        }
                        else { // add a 'dummy' view to make all columns have the same size
                            // Blank cells hold the empty columns, so a short last row keeps the
                            // same column widths as full rows.
                            rowLayout.addView(new View(getContext().getApplicationContext()), linkViewParams);
                        }
                    }
                }
                currColViewList.clear();
                this.addView(rowLayout, layoutParams);
            }
        } // outer loop for all data items
    }

}
