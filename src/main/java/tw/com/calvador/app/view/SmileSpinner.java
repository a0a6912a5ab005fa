/*
 * Builds a horizontal control with a text label followed by an icon, which steps through a set of
 * text options on each tap. It starts with two built-in options and shows the first. selectItem
 * stores the index, writes the option's text and notifies a listener only when a valid, different
 * index is chosen, while resetToStartItem returns to the first option without a callback. The
 * label and icon references are dropped on detach and taken back by child position on attach,
 * which relies on the order in which initView adds them.
 */
package tw.com.calvador.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import java.util.List;

import tw.com.calvador.app.R;

/**
 * Smile Spinner view
 */

public class SmileSpinner extends LinearLayout {

    /**
     * -1 means nothing is chosen yet, so initView's selectItem(0) counts as a change and writes
     * the first label.
     */
    private int selectedItem = -1;
    private String[] optionItems;
    private ImageView spinnerIcon;
    private TextView spinnerText;
    private OnItemChangeListener onItemChangeListener;

    public SmileSpinner(Context context) {
        super(context);
        initView(context);
    }

    public SmileSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public SmileSpinner(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The label and icon stay children while detached, so they come back here; the options
        // are kept.
        spinnerText = (TextView) getChildAt(0);
        spinnerIcon = (ImageView) getChildAt(1);
    }

    @Override
    protected void onDetachedFromWindow() {
        spinnerIcon = null;
        spinnerText = null;
        super.onDetachedFromWindow();
    }

    private void initView(Context context) {
        // The label is centred vertically with margins of 12 dp left, 8 dp right and 4 dp top and
        // bottom; the icon uses the same margins.
        ViewGroup.LayoutParams txParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LayoutParams) txParam).gravity = Gravity.CENTER_VERTICAL;

        // Dip values are truncated to whole pixels, e.g. 4 dp at density 2.625 gives 10.5, stored
        // as 10.
        int topAndBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.getResources().getDisplayMetrics());
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.getResources().getDisplayMetrics());
        ((LayoutParams) txParam).setMargins(left, topAndBottom, right, topAndBottom);

        ViewGroup.LayoutParams icParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LayoutParams) icParam).gravity = Gravity.CENTER_VERTICAL;
        ((LayoutParams) icParam).setMargins(left, topAndBottom, right, topAndBottom);

        spinnerIcon = new ImageView(context);
        spinnerText = new TextView(context);
        spinnerText.setTextSize(14);
        spinnerText.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.yellow2));

        // Label first, icon second: onAttachedToWindow reads them back by these child indexes.
        this.addView(spinnerText, txParam);
        this.addView(spinnerIcon, icParam);

        setBackgroundResource(R.drawable.bg_orange_1_border);
        setDisplayIcon(R.drawable.ic_coupon_spinner);
        setOptions(new String[]{"未使用", "已使用/已過期/已轉贈"});
        // No listener is set at this point, so this call only writes the first option's text.
        selectItem(0);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From 0 the target is 1 and from 1 it is 0; any other index goes up by one, and
                // selectItem keeps the current choice if that passes the last option.
                int target = selectedItem;
                if (target == 1) {
                    target -= 1;
                } else {
                    target += 1;
                }
                selectItem(target);
            }
        });
    }

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        this.onItemChangeListener = onItemChangeListener;
    }

    /**
     * Replaces the options without changing the selected index or the label text.
     */
    public void setOptions(String[] optionItems) {
        this.optionItems = optionItems;
    }

    public void setOptions(List<String> optionItems) {
        // A null or empty list is ignored, and the current options stay.
        if (optionItems != null && !optionItems.isEmpty()) {
            String[] optionItemsArray = new String[optionItems.size()];
            optionItems.toArray(optionItemsArray);
            setOptions(optionItemsArray);
        }
    }

    public void setDisplayIcon(Drawable drawable) {
        spinnerIcon.setImageDrawable(drawable);
    }

    public void setDisplayIcon(@DrawableRes int resId) {
        spinnerIcon.setImageResource(resId);
    }

    public void selectItem(int index) {
        int lastSelectedIndex = this.selectedItem;
        // Only an index in range is stored, so getSelectedItem always reads an option.
        if (index >= 0 && index < this.optionItems.length) {
            this.selectedItem = index;
        }
        // Called even for an out-of-range index; doItemChange checks the range again and also
        // ignores the index that is already selected.
        this.doItemChange(lastSelectedIndex, index);
    }

    /**
     * Sets index 0 without calling the listener.
     */
    public void resetToStartItem() {
        selectedItem = 0;
        // The label changes only when there is an option, but the index is set to 0 either way.
        if (this.optionItems.length > 0) {
            String selected = this.optionItems[0];
            this.spinnerText.setText(selected);
        }
    }

    public int getSelectedItemPosition() {
        return selectedItem;
    }

    public String getSelectedItem() {
        // Returns null when there are no options.
        if (this.optionItems != null && this.optionItems.length != 0) {
            return this.optionItems[this.selectedItem];
        } else {
            return null;
        }
    }

    private void doItemChange(int lastSelectedIndex, final int index) {
        // e.g. with two options, choosing index 1 after 0 sets the label and calls the listener,
        // while choosing 1 again or choosing 2 does nothing.
        if (index >= 0 && this.optionItems.length > 0 && index < this.optionItems.length && index != lastSelectedIndex) {
            String selected = this.optionItems[index];
            this.spinnerText.setText(selected);
            if (this.onItemChangeListener != null) {
                this.onItemChangeListener.onItemChanged(this, selected, index);
            }
        }
    }

    /**
     * Receives the spinner, the chosen option's text and its index.
     */
    public interface OnItemChangeListener {
        void onItemChanged(SmileSpinner source, String item, int index);
    }

}
