/*
 * Shows a toolbar inflated from R.layout.pic_base_tool_bar along the top and a FrameLayout below
 * it that holds the caller's content. Each constructor creates the frame and then runs init, which
 * adds both children. The fields are cleared when a child is removed or the layout is detached, so
 * each public method first calls findChildViews before using the toolbar or frame.
 * startToolBarSetup hands the toolbar to ToolBarConfig for further setup.
 */
package tw.net.zalratec.android.lib.java.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;

import tw.net.zalratec.android.lib.java.R;
import tw.net.zalratec.android.lib.java.app.ToolBarConfig;

public class PicToolBarLayout extends RelativeLayout {

    private Toolbar toolbar;
    private FrameLayout contentLayout;

    public PicToolBarLayout(Context context) {
        super(context);
        contentLayout = new FrameLayout(context);
        init(null, 0, 0);
    }

    public PicToolBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The content frame is built without this layout's attributes and style, so its padding,
        // background and id stay on this layout alone.
        contentLayout = new FrameLayout(context);
        init(attrs, 0, 0);
    }

    public PicToolBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentLayout = new FrameLayout(context);
        init(attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PicToolBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        contentLayout = new FrameLayout(context);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        toolbar = (Toolbar) LayoutInflater.from(getContext()).inflate(R.layout.pic_base_tool_bar, this, false);
        // The toolbar spans the full width at the top, with its height taken from its own content.
        final RelativeLayout.LayoutParams toLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        toLp.addRule(ALIGN_PARENT_TOP);
        toolbar.setLayoutParams(toLp);
        addView(toolbar);

        final LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The frame is placed under the toolbar by the toolbar's id and fills the height left
        // below it.
        lp.addRule(BELOW, toolbar.getId());
        contentLayout.setLayoutParams(lp);
        addView(contentLayout);
    }

    @Override
    public void onViewRemoved(View child) {
        // A field is cleared when its view is removed, so later calls do not act on a view that is
        // no longer in this layout.
        if (child == toolbar) {
            toolbar = null;
        }
        if (child == contentLayout) {
            contentLayout = null;
        }
        super.onViewRemoved(child);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both references are dropped on detach and found again wherever they are used.
        toolbar = null;
        contentLayout = null;
        super.onDetachedFromWindow();
    }

    private void findChildViews() {
        // The toolbar and the content frame stay children while detached, so they are found again.
        for (int i = 0; i < getChildCount(); i++) {
            // Each null field takes the first matching child: any Toolbar, and only a child whose
            // class is exactly FrameLayout, so FrameLayout subclasses are never taken as the
            // content frame.
            if (toolbar == null && getChildAt(i) instanceof Toolbar) {
                toolbar = (Toolbar) getChildAt(i);
            } else if (contentLayout == null && getChildAt(i).getClass() == FrameLayout.class) {
                contentLayout = (FrameLayout) getChildAt(i);
            }
        }
    }

    public Toolbar getToolbar() {
        findChildViews();
        return toolbar;
    }

    public void setContentView(@LayoutRes int layoutResID) {
        findChildViews();
        // The frame serves as parent only to supply layout parameters during inflation; the
        // overload below then adds the view.
        setContentView(
                LayoutInflater
                        .from(getContext())
                        .inflate(layoutResID, contentLayout, false));
    }

    public void setContentView(View contentView) {
        findChildViews();
        // Views are added, not swapped, so calling this twice keeps both views in the frame.
        contentLayout.addView(contentView);
    }

    public ToolBarConfig startToolBarSetup() {
        findChildViews();
        // The toolbar can be null here if it was removed from this layout.
        return ToolBarConfig.target(toolbar);
    }

    public void setTitle(String title) {
        findChildViews();
        if (toolbar == null) {
            return;
        }
        // The title goes to a TextView with id android.R.id.text1 inside the toolbar; without one,
        // the call has no effect.
        TextView textView = toolbar.findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setText(title);
        }
    }
}
