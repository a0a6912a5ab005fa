/*
 * Stand-in for the SegmentedButton library's button (not served by the registries here): one
 * selectable segment of a SegmentedButtonGroup, showing its text and an optional drawable.
 */
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class SegmentedButton extends AppCompatTextView {

    static final int COLOR_SELECTED = Color.parseColor("#E8380D");
    static final int COLOR_UNSELECTED = Color.WHITE;

    private Drawable drawable;
    private int drawableGravity = Gravity.LEFT;

    public SegmentedButton(Context context) {
        this(context, null);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        updateSelected(false);
    }

    /** Selected segments are filled, the others are white, so the current one stands out. */
    void updateSelected(boolean selected) {
        setSelected(selected);
        setBackgroundColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
        setTextColor(selected ? COLOR_UNSELECTED : COLOR_SELECTED);
    }

    @Override
    public String getText() {
        CharSequence text = super.getText();
        return text == null ? null : text.toString();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void setDrawableGravity(int gravity) {
        this.drawableGravity = gravity;
        invalidate();
    }

    /**
     * The drawable is drawn beside the text, on its gravity's side and as high as the text's line,
     * so that it shows on the button; one without a size of its own (a badge) starts at the text's
     * edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        int textWidth = (int) getPaint().measureText(getText());
        int width = Math.max(0, drawable.getIntrinsicWidth());
        int left = drawableGravity == Gravity.RIGHT ? (getWidth() + textWidth) / 2 : (getWidth() - textWidth) / 2 - width;
        int top = (getHeight() - getLineHeight()) / 2;
        drawable.setBounds(left, top, left + width, top + getLineHeight());
        drawable.draw(canvas);
    }
}
