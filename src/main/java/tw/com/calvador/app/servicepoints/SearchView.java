/*
 * Builds a one-line search bar in code: a text field, a clear button and a search button, laid out
 * from right to left inside a RelativeLayout. initView creates the three children, wires their
 * listeners and adds them. Both the keyboard's search action and the search button send the
 * field's current text to the registered OnRequestSearchListener. Typing shows or hides the clear
 * button, which empties the field and then reports onKeywordClean. The child fields are dropped on
 * removal or detach and found again on attach, by id for the buttons and by type for the field.
 */
package tw.com.calvador.app.servicepoints;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tw.com.calvador.app.R;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class SearchView extends RelativeLayout {
    private EditText searchBox;
    private ImageButton clearButton;
    private ImageButton searchButton;
    /**
     * Receives both search requests and clear notifications; it stays null until
     * setOnrequestSearchListener is called, and every call site checks for null, so events are
     * dropped while it is unset.
     */
    private OnRequestSearchListener onrequestSearchListener;

    public SearchView(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onViewRemoved(View child) {
        // Clears the field for whichever child is being removed, so this view keeps no reference
        // to a view it no longer holds; removing any other child changes nothing.
        if (child == searchBox) {
            searchBox = null;
        }
        if (child == clearButton)
            clearButton = null;
        if (child == searchButton)
            searchButton = null;
        super.onViewRemoved(child);
    }

    @Override
    protected void onDetachedFromWindow() {
        // All three child references are cleared on detach and found again on attach.
        searchBox = null;
        clearButton = null;
        searchButton = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The children stay in this layout while it is detached, so their fields come back when
        // it is attached again.
        searchButton = findViewById(android.R.id.button3);
        clearButton = findViewById(android.R.id.button2);
        // The text field has no id, so it is found by scanning the children for an EditText; if
        // there were several, the last one in child order would win.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) searchBox = (EditText) getChildAt(i);
        }
    }

    /**
     * When an AttributeSet is given, each child is built with the same set as this layout, so
     * attributes written on the SearchView in XML are also read by the EditText and both
     * ImageButtons.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (null != attrs) {
            searchBox = new EditText(context, attrs);
            clearButton = new ImageButton(context, attrs);
            searchButton = new ImageButton(context, attrs);
        } else {
            searchBox = new EditText(context);
            clearButton = new ImageButton(context);
            searchButton = new ImageButton(context);
        }

        searchBox.setBackground(null);
        // This is the action that onEditorAction checks for below, so the keyboard's action key
        // starts a search.
        searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBox.setSingleLine(true);
        searchBox.setHint(R.string.srv_point_edit_hit_search);
        searchBox.setTextSize(16.0f);
        searchBox.setMaxLines(1);
        searchBox.setFreezesText(true);
        searchBox.setEllipsize(TextUtils.TruncateAt.END);
        searchBox.setHintTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.gray8));
        searchBox.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.gray5));

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text shows the clear button and empty text hides it; this also
                // runs when the clear button empties the field, which hides the button again.
                if (s.length() > 0)
                    clearButton.setVisibility(VISIBLE);
                else clearButton.setVisibility(GONE);
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action, while any other action returns false
                // so its default handling still runs; the text is sent untrimmed and may be empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (onrequestSearchListener != null)
                        onrequestSearchListener.onRequestKeywordSearch(getSearchWords());
                    return true;
                }
                return false;
            }
        });

        searchButton.setImageResource(R.drawable.ic_point_search);
        searchButton.setBackground(null);
        clearButton.setImageResource(R.drawable.ic_point_search_clear);
        clearButton.setBackground(null);

        // Margins are 11dp between items and 12dp at the outer edges, truncated to whole pixels by
        // the int cast; at density 1.5, 11dp gives 16.5 and then 16 px, and 12dp gives 18 px.
        int defMarginPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) 11, context.getResources().getDisplayMetrics());
        int edgeMarginPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) 12, context.getResources().getDisplayMetrics());
        //setup search Button.
        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        buttonParams.leftMargin = defMarginPX;
        buttonParams.rightMargin = edgeMarginPX;
        // The id has to be set before the clear button's LEFT_OF rule reads it through getId, and
        // onAttachedToWindow finds this button again by the same id.
        searchButton.setId(android.R.id.button3);
        addView(searchButton, buttonParams);
        searchButton.setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View view) {
                if (onrequestSearchListener != null)
                    onrequestSearchListener.onRequestKeywordSearch(getSearchWords());
            }
        });

        buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.LEFT_OF, searchButton.getId());
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        buttonParams.leftMargin = defMarginPX;
        clearButton.setId(android.R.id.button2);
        // Starts hidden because the field starts empty; afterTextChanged shows it once text
        // appears.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides this button, before the
                // listener is told onKeywordClean.
                searchBox.setText("");
                if (onrequestSearchListener != null)
                    onrequestSearchListener.onKeywordClean();
            }
        });
        addView(clearButton, buttonParams);

        LayoutParams editParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The field runs from the parent's left edge to the clear button, so its width is whatever
        // the two buttons leave.
        editParams.addRule(RelativeLayout.LEFT_OF, clearButton.getId());
        editParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        editParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        editParams.leftMargin = edgeMarginPX;
        addView(searchBox, editParams);
    }

    public void setOnrequestSearchListener(OnRequestSearchListener onrequestSearchListener) {
        this.onrequestSearchListener = onrequestSearchListener;
    }

    /**
     * Returns the text as typed, untrimmed; an untouched field gives an empty string.
     */
    public String getSearchWords() {
        return searchBox.getEditableText().toString();
    }
}
