/*
 * Stand-in for the SegmentedButton library's button (not served by the registries here): one
 * selectable segment of a SegmentedButtonGroup, showing its text and an optional drawable.
 */
package com.addisonelliott.segmentedbutton;

import android.content.Context;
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
        if (drawable != null && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        applyDrawable();
    }

    public void setDrawableGravity(int gravity) {
        this.drawableGravity = gravity;
        applyDrawable();
    }

    private void applyDrawable() {
        setCompoundDrawables(drawableGravity == Gravity.LEFT ? drawable : null,
                drawableGravity == Gravity.TOP ? drawable : null,
                drawableGravity == Gravity.RIGHT ? drawable : null,
                drawableGravity == Gravity.BOTTOM ? drawable : null);
    }
}
