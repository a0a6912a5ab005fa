/*
 * Lays out link items as a grid of tappable TextViews, each showing a link's name with its icon
 * above it. Callers set the data and options through the setters and then call notifyDataChanged.
 * That call removes every child and rebuilds the rows, so the setters alone change nothing on
 * screen. Items fill horizontal rows of rowItemSize equal-width cells, and blank views pad a short
 * last row. Each item gets its own handler from FriendLinkHandlerFactory, with analytics attached.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.calvador.app.R;
import tw.com.calvador.app.model.entity.FriendlyLink;

public class FriendlyLinkView extends LinearLayout {

    /**
     * Number of cells in each row, default 4; notifyDataChanged flushes a row once it holds this
     * many items.
     */
    private int rowItemSize = 4;
    private FriendlyLink[] data;
    /**
     * The value -1 means unset for all three sizes; in resizeIcon, iconSize is checked before the
     * width/height pair.
     */
    private int iconSize = -1;
    private int iconWidth = -1;
    private int iconHeight = -1;
    private boolean itemHeightByContent = false;

    FriendlyLinkView(Context context) {
        super(context);
    }
    public FriendlyLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FriendlyLinkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set all icons the same size. So the other methods for setting different icon sizes
     * are useless after invoking this one.
     */
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }
    /**
     * Set different sizes (width/height) for icons.
     */
    public void setIconSize(int iconWidth, int iconHeight) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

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
     * Sizes are in dp and converted to pixels for the current display, and bitmaps are scaled
     * without filtering. For example, iconSize 40 on a density-2.0 display gives an 80×80 pixel
     * bitmap. Any drawable that is not a BitmapDrawable yields null.
     */
    private Drawable resizeIcon(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            if (iconSize != -1) { // all icons are the same size
                int squareSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        iconSize, getResources().getDisplayMetrics());
                Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(),
                        squareSize, squareSize, false);
                return new BitmapDrawable(getResources(), bitmap);
            }
            else if (iconWidth != -1 && iconHeight != -1) { // icon width/height specified
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        iconWidth, getResources().getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        iconHeight, getResources().getDisplayMetrics());
                Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(),
                        width, height, false);
                return new BitmapDrawable(getResources(), bitmap);
            }
            else {
                // Neither size is set, so the original drawable is returned unscaled.
                return drawable;
            }
        }
        return null;
    }

    void notifyDataChanged() {
        removeAllViews();
        // A null or empty array leaves the view with no children, because removeAllViews already
        // ran.
        if (data == null || data.length <= 0) {
            return;
        }

        List<View> currColViewList = new ArrayList<>();
        for (int index = 0 ; index < data.length ; index++) {
            // Inflating with a null parent drops the layout_ attributes from the item's XML root;
            // the linkViewParams built below supply its width, height and weight instead.
            TextView text = (TextView) ((LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.app_main_friendly_item_view, null);
            FriendlyLink link = data[index];
            text.setText(link.getName());
            // Resizing happens when a uniform iconSize or a width/height pair is positive.
            Drawable icon = iconSize > 0 || (iconWidth > 0 && iconHeight > 0)
                    ? resizeIcon(link.getIcon()) : link.getIcon();
            // When resizing ran on a drawable that is not a bitmap, icon is null here and the item
            // shows its text with no icon.
            if (icon != null) {
                text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null, null);
            }
            // A null handler, returned for an unknown link id, leaves this item unclickable.
            FriendLinkHandler clickListener = FriendLinkHandlerFactory.
                    getFriendLinkHandler(link.getId(), link.getUri(), link.getFailUri());
            if (clickListener != null) {
                clickListener.setAnalytics(FirebaseAnalytics.getInstance(getContext()));
                text.setOnClickListener(clickListener);
            }
            currColViewList.add(text);

            // add row
            if (currColViewList.size() == rowItemSize || index == (data.length - 1)) {
                // A row is built when the pending list reaches rowItemSize or the last item has
                // just been added. For example, 6 items with rowItemSize 4 give a full row at
                // index 3 and, at index 5, a row of two items plus two blank views.
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        getContext().getResources().getDisplayMetrics());
                layoutParams.rightMargin = layoutParams.leftMargin;

                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                // getChildCount counts the rows added since removeAllViews, so only rows after the
                // first get the 16dp top margin.
                if (getChildCount() > 0) { // not the first row... add top margin
                    layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                            getContext().getResources().getDisplayMetrics());
                }
                // Cells are a fixed 64dp tall unless itemHeightByContent lets each one wrap its
                // content.
                int height = itemHeightByContent ? LayoutParams.WRAP_CONTENT :
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getContext().getResources().getDisplayMetrics());
                // Width 0 with weight 1 splits the row's width evenly across its cells; the same
                // params object is used for every cell in the row.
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
                            // The blank view takes one share of the width, so the real cells in a
                            // short row are as wide as those in full rows.
                            rowLayout.addView(new View(getContext().getApplicationContext()), linkViewParams);
                        }
                    }
                }
                // Emptying the list starts the next row fresh; the views already moved into
                // rowLayout stay there.
                currColViewList.clear();
                this.addView(rowLayout, layoutParams);
            }
        } // outer loop for all data items
    }

}
