/*
 * Draws a dashed horizontal line along the bottom edge of each attached RecyclerView child, on top
 * of the items. The constructor sets the color and the dash length, and optional margins set the
 * side insets. A list of child indexes picks the rows that get no line.
 */
package tw.com.calvador.app.view;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class DashlineDivider extends RecyclerView.ItemDecoration {

    /**
     * Used as the length of each dash and each gap; the Paint's stroke width is left at its
     * default.
     */
    private final int lineWidth;
    private int color;
    /**
     * Indexes of attached children, as counted by getChildAt, that get no line; setSkipDrawingItem
     * replaces the whole list.
     */
    private List<Integer> skipDrawingDashlineItem = new ArrayList<>() ;
    private int marginLeft;
    private int marginRight;

    public DashlineDivider(int color, int width) {
        this.color = color;
        lineWidth = width;
    }

    /**
     * A null array leaves the current skip list unchanged, while a call with no arguments clears
     * it.
     */
    public void setSkipDrawingItem(Integer... skipLocationArray){
        if (skipLocationArray != null){
            skipDrawingDashlineItem.clear();
            skipDrawingDashlineItem.addAll(Arrays.asList(skipLocationArray));
        }
    }

    public void setMarginLeft(int left){
        marginLeft = left;
    }

    public void setMarginRight(int right){
        marginRight = right;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A margin of zero or less falls back to the RecyclerView padding, e.g. marginRight 24 on
        // a 1080-wide list gives right = 1056, while marginRight 0 with padding 16 gives 1064.
        final int left = marginLeft > 0 ? marginLeft : parent.getPaddingLeft();
        final int right = parent.getWidth() - (marginRight > 0 ? marginRight : parent.getPaddingRight());

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // i is the index among currently attached children, not an adapter position.
            if (skipDrawingDashlineItem.isEmpty() || !skipDrawingDashlineItem.contains(i)) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line sits on the child's bottom edge in parent coordinates.
                final int top = child.getBottom();

                Paint myPaint = new Paint();
                myPaint.setStyle(Paint.Style.STROKE);
                myPaint.setColor(color);

                Path myPath = new Path();
                myPath.moveTo(left, top);
                myPath.lineTo(right, top);
                // Dash, gap, dash, gap, each lineWidth pixels long; the phase of 5 shifts where
                // the pattern starts along the path.
                float[] intervals = new float[]{lineWidth, lineWidth, lineWidth, lineWidth};
                float phase = 5;
                myPaint.setPathEffect(new DashPathEffect(intervals, phase));

                c.drawPath(myPath, myPaint);
            }
        }
    }

}
