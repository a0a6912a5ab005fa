/*
 * Stacks an inflated toolbar above a FrameLayout that holds the caller's content, inside a
 * RelativeLayout. On VANILLA_ICE_CREAM and later it also adds a scrim view above the toolbar and
 * an insets listener. Depending on the scrim flag, the listener either sizes the scrim to the top
 * inset or pads the toolbar by that inset, and it pads the content's bottom for the navigation bar
 * or keyboard. Each constructor builds the content frame before calling init, which attaches all
 * children. Removal and detach clear the child fields, so later calls see null.
 */
package tw.com.calvador.app.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import tw.com.calvador.app.R;
import tw.net.zalratec.android.lib.java.app.ToolBarConfig;

public class ToolBarLayout extends RelativeLayout
{
    private Toolbar     toolbar;
    private FrameLayout contentLayout;
    private View        statusBarScrim;
    /**
     * Read by the insets listener; false means the toolbar pads itself under the status bar
     * instead of the scrim filling that space.
     */
    private boolean     useStatusBarScrim = false;

    public ToolBarLayout(Context context)
    {
        super(context);
        // The content frame must exist before init, which sets its layout rules and adds it as a
        // child; each constructor gives it the same attributes and style as this layout.
        contentLayout = new FrameLayout(context);
        init(null, 0, 0);
    }

    public ToolBarLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        contentLayout = new FrameLayout(context, attrs);
        init(attrs, 0, 0);
    }

    public ToolBarLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        contentLayout = new FrameLayout(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    public ToolBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        contentLayout = new FrameLayout(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyle, int defStyleRes)
    {
        Context        context  = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Edge-to-edge path: the views stop using fitsSystemWindows and the listener below places
        // them by the window insets instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            setFitsSystemWindows(false);
            contentLayout.setFitsSystemWindows(false);
            statusBarScrim = new View(context);
            statusBarScrim.setId(View.generateViewId());
            // Starts at zero height and at child index 0, so it is drawn beneath later children;
            // the listener gives it its real height.
            LayoutParams scrimParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            scrimParams.addRule(ALIGN_PARENT_TOP);
            addView(statusBarScrim, 0, scrimParams);

            toolbar = (Toolbar) inflater.inflate(R.layout.pic_base_tool_bar, this, false);
            // The BELOW rule for the content frame refers to this id, so a toolbar without an id
            // gets a generated one.
            if(toolbar.getId() == View.NO_ID)
            {
                toolbar.setId(View.generateViewId());
            }
            toolbar.setFitsSystemWindows(false);

            LayoutParams toolbarParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                          LayoutParams.WRAP_CONTENT);
            toolbarParams.addRule(BELOW, statusBarScrim.getId());
            toolbar.setLayoutParams(toolbarParams);
            addView(toolbar);

            LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                          LayoutParams.MATCH_PARENT);
            contentParams.addRule(BELOW, toolbar.getId());
            contentLayout.setLayoutParams(contentParams);
            addView(contentLayout);

            ViewCompat.setOnApplyWindowInsetsListener(this, (v, windowInsets) ->
            {
                Insets statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type
                                                                        .statusBars() |
                                                                        WindowInsetsCompat.Type
                                                                                .displayCutout());
                Insets navBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                Insets imeInsets    = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
                // The larger of the two wins, for example a 48 px navigation bar and a 300 px
                // keyboard give 300, and 48 once the keyboard closes.
                int    bottomPadding = Math.max(navBarInsets.bottom, imeInsets.bottom);

                if(useStatusBarScrim)
                {
                    ViewGroup.LayoutParams scrimLayoutParams = statusBarScrim.getLayoutParams();
                    // Layout params are reassigned only when the height changes, since that
                    // requests a new layout; a 24 px top inset makes the scrim 24 px tall and
                    // visible, and 0 hides it.
                    if(scrimLayoutParams.height != statusBarInsets.top)
                    {
                        scrimLayoutParams.height = statusBarInsets.top;
                        statusBarScrim.setLayoutParams(scrimLayoutParams);
                    }
                    statusBarScrim.setVisibility(statusBarInsets.top > 0 ? View.VISIBLE : View.GONE);
                    // The scrim already fills the status bar area, so any top padding set earlier
                    // by the other branch is removed.
                    toolbar.setPadding(toolbar.getPaddingLeft(), 0, toolbar.getPaddingRight(),
                                       toolbar.getPaddingBottom());
                }
                else
                {
                    statusBarScrim.setVisibility(View.GONE);
                    // Without a scrim the toolbar's top edge stays under the status bar and
                    // cutout, and its own top padding moves its contents down by that inset.
                    toolbar.setPadding(toolbar.getPaddingLeft(), statusBarInsets.top, toolbar
                            .getPaddingRight(), toolbar.getPaddingBottom());
                }
                // Only the bottom padding is replaced, so the caller's padding on the other sides
                // survives each insets pass.
                contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout
                        .getPaddingTop(), contentLayout.getPaddingRight(), bottomPadding);
                // The insets are returned unchanged rather than consumed.
                return windowInsets;
            });
            // Asks for a pass now so the first layout already has the right paddings and scrim
            // height.
            ViewCompat.requestApplyInsets(this);
        }
        else
        {
            // Older versions keep the plain stacking: toolbar at the top, content below, with no
            // scrim and no insets handling.
            toolbar = (Toolbar) inflater.inflate(R.layout.pic_base_tool_bar, this, false);
            LayoutParams toolbarParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                          LayoutParams.WRAP_CONTENT);
            toolbarParams.addRule(ALIGN_PARENT_TOP);
            toolbar.setLayoutParams(toolbarParams);
            addView(toolbar);

            LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                          LayoutParams.MATCH_PARENT);
            contentParams.addRule(BELOW, toolbar.getId());
            contentLayout.setLayoutParams(contentParams);
            addView(contentLayout);
        }
    }

    @Override
    public void onViewRemoved(View child)
    {
        // Clearing the fields keeps getToolbar, setTitle and startToolBarSetup from reaching a
        // child that is no longer in this layout.
        if(child == toolbar)
        {
            toolbar = null;
        }
        if(child == contentLayout)
        {
            contentLayout = null;
        }
        super.onViewRemoved(child);
    }

    public void enableStatusBarScrim(boolean enable)
    {
        useStatusBarScrim = enable;
        // Re-requests insets so the listener applies the new mode; before VANILLA_ICE_CREAM no
        // listener exists and the flag has no effect.
        ViewCompat.requestApplyInsets(this);
    }

    public void setStatusBarScrimColor(int color)
    {
        // The scrim exists only on the newer path and is cleared on detach, so the call does
        // nothing otherwise.
        if(statusBarScrim != null)
        {
            statusBarScrim.setBackgroundColor(color);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // After detach all three fields are null, so getToolbar returns null and setTitle and
        // setStatusBarScrimColor do nothing.
        toolbar        = null;
        contentLayout  = null;
        statusBarScrim = null;
        super.onDetachedFromWindow();
    }

    public Toolbar getToolbar()
    {
        return toolbar;
    }

    public void setContentView(int resourceId)
    {
        // Inflating against the content frame gives the root layout params from that parent
        // without attaching it; the View overload then adds it.
        setContentView(LayoutInflater.from(getContext()).inflate(resourceId, contentLayout, false));
    }

    public void setContentView(View view)
    {
        // Adds on top of any content added earlier; previous content is not removed.
        contentLayout.addView(view);
    }

    public ToolBarConfig startToolBarSetup()
    {
        // Hands over the current toolbar field, which is null after the toolbar is removed or the
        // view is detached.
        return ToolBarConfig.target(toolbar);
    }

    public void setTitle(String title)
    {
        if(toolbar != null)
        {
            // The title goes into a TextView with id android.R.id.text1 inside the toolbar, not
            // through Toolbar.setTitle; if no such view exists the call has no effect.
            TextView tv = toolbar.findViewById(android.R.id.text1);
            if(tv != null)
            {
                tv.setText(title);
            }
        }
    }
}
