package tw.net.zalratec.android.lib.java.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import tw.net.zalratec.android.lib.java.R;

public class ToolBarConfig {

	/** 设定目标 Toolbar. */
	private Toolbar toolBar;
    /** STATUS BAR 底色控制. */
	private int statusBarBackgroundColorResource;
	/** TOOL BAR 底色控制. */
	private int toolBarBackgroundResource;
	/** 首页按钮是否可以回退呼叫, 且直接忽略onHomeClickListener及载入默认的图示. */
	private boolean enableHomeAsBack;
    /** 首页按钮显示的图示的边界间距控制. */
	private int[] homeIconPadding;
	/** 首页按钮显示的图示控制. */
	private Drawable homeIcon;
	/** 首页按钮显示的图示来自于R档的控制. */
	private int homeIconRes;
	/** 首页按钮显示的图示的显示大小控制. */
	private int homeIconSize;
	/** 首页按钮被点击的功能控制. */
	private View.OnClickListener onHomeClickListener;

    /** ACTION BAR 左按钮显示的图示的边界间距控制. */
	private int[] leftButtonPadding;
	/** ACTION BAR 左按钮显示的图示控制 drawable. */
	private Drawable leftButtonIcon;
	/** ACTION BAR 左按钮显示的图示来自于R档的控制. */
	private int leftButtonRes;
	/** ACTION BAR 左按钮显示的图示的显示大小控制. */
	private int leftIconSize;
	/** ACTION BAR 左按钮被点击的功能控制. */
	private View.OnClickListener onLeftButtonClickListener;

    /** ACTION BAR 右按钮显示的图示的边界间距控制. */
	private int[] rightButtonPadding;
	/** ACTION BAR 右按钮显示的图示控制 drawable. */
	private Drawable rightButtonIcon;
	/** ACTION BAR 右按钮显示的图示来自于R档的控制. */
	private int rightButtonRes;
    /** ACTION BAR 右按钮显示的图示的显示大小控制. */
	private int rightIconSize;
	/** ACTION BAR 右按钮被点击的功能控制. */
	private View.OnClickListener onRightButtonClickListener;


    /** ACTION BAR 中央标题显示的文字. */
	private CharSequence title;
	/** ACTION BAR 中央标题显示的文字大小控制. */
	private int titleSize;
	/** ACTION BAR 中央标题显示的文字对齐控制. */
	private int titleGravity;
    /** ACTION BAR 中央标题显示的边界距离.*/
	private int titleMarginLeft;
    private int titleMarginRight;
	/** ACTION BAR 中央标题显示的自定义内容控制, 可以替换默认图示及TITLE设定. */
	private View custCenterView;

	/** ACTION BAR 中首页显示的的自定义内容控制. */
	private View customHomeView;

    /**
	 * 创建 设定目标.
	 *
	 * @param toolbar the toolbar
	 */
	private ToolBarConfig(Toolbar toolbar) {
        this.toolBar = toolbar;
        this.enableHomeAsBack = false; //预设点击首页时,不呼叫finish
	}


	/**
	 * 创造设定器.
	 *
	 * @param actionbar the actionbar
	 *
	 * @return the tool bar config
	 */
	public final static ToolBarConfig target(Toolbar actionbar) {
        return new ToolBarConfig(actionbar);
	}

    /**
	 * 设定首页按钮为图片或图档.
	 * <pre>
	 * 1. 采用.setHomeIconSize 控制大小
	 * 2. 直接采用 .setHomeIconRes|setHomeIcon 控制换掉home的图标
	 * 3. 采用 .setEnableHomeAsBack 点击首页按钮将仅执行返回上页
	 * </pre>
	 *
	 * @param customHomeView the new custom home view
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setCustomHomeView(View customHomeView){
		this.customHomeView = customHomeView;
	    return this;
	}

	/**
	 * 设定首页按钮显示的图示的显示大小控制.
	 *
	 * @param homeIconSize 大小
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setHomeIconSize(int homeIconSize){
		this.homeIconSize = homeIconSize;
	    return this;
	}

	/**
	 * 设定左按钮显示的图示的显示大小控制.
	 *
	 * @param leftIconSize 大小
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setLeftIconSize(int leftIconSize){
		this.leftIconSize = leftIconSize;
	    return this;
	}

	/**
	 * 设定右按钮显示的图示的显示大小控制.
	 *
	 * @param rightIconSize 大小
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setRightIconSize(int rightIconSize){
		this.rightIconSize = rightIconSize;
	    return this;
	}


	/**
	 * 设定tool bar的整体图档设定,预设获取style定义的图档.
	 *
	 * @param toolBarBackgroundResource the tool bar background resource
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setToolBarBackgroundResource(int toolBarBackgroundResource){
		this.toolBarBackgroundResource = toolBarBackgroundResource;
	    return this;
	}

	/**
	 * 设定首页按钮点击时,仅呼叫 finish 逻辑.
	 *
	 * @param enableHomeAsBack the enable home as back
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setEnableHomeAsBack(boolean enableHomeAsBack){
		this.enableHomeAsBack = enableHomeAsBack;
	    return this;
	}


	/**
	 * 设定状态栏资源.
	 *
	 * @param statusBarBackgroundColorResource the status bar background color resource
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setStatusBarBackgroundColorResource(int statusBarBackgroundColorResource){
		this.statusBarBackgroundColorResource = statusBarBackgroundColorResource;
	    return this;
	}

	/**
	 * 入力四个值, 依序为左, 上, 右, 下.
	 *
	 * @param homeIconPadding the new home icon padding
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setHomeIconPadding(int[] homeIconPadding){
		this.homeIconPadding = homeIconPadding;
	    return this;
	}

	/**
	 * 设定首页按钮显示的图示控制 Drawable.
	 *
	 * @param homeIcon the new home icon
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setHomeIcon(Drawable homeIcon){
		this.homeIcon = homeIcon;
	    return this;
	}

	/**
	 * 设定首页按钮显示的图示来自于R档的id.
	 *
	 * @param homeIconRes the new home icon res
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setHomeIconRes(int homeIconRes){
		this.homeIconRes = homeIconRes;
	    return this;
	}

	/**
	 * 入力四个值, 依序为左, 上, 右, 下.
	 *
	 * @param leftButtonPadding the new left button padding
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setLeftButtonPadding(int[] leftButtonPadding){
		this.leftButtonPadding = leftButtonPadding;
	    return this;
	}

	/**
	 * 设定左按钮显示的图示控制 Drawable.
	 *
	 * @param leftButtonIcon the new left button icon
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setLeftButtonIcon(Drawable leftButtonIcon){
		this.leftButtonIcon = leftButtonIcon;
	    return this;
	}


	/**
	 * 设定左按钮显示的图示来自于R档的id.
	 *
	 * @param leftButtonRes the new left button res
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setLeftButtonRes(int leftButtonRes){
		this.leftButtonRes = leftButtonRes;
	    return this;
	}

	/**
	 * 入力四个值, 依序为左, 上, 右, 下.
	 *
	 * @param rightButtonPadding the new right button padding
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setRightButtonPadding(int[] rightButtonPadding){
		this.rightButtonPadding = rightButtonPadding;
	    return this;
	}


	/**
	 * 设定右按钮显示的图示控制 Drawable.
	 *
	 * @param rightButtonIcon the new right button icon
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setRightButtonIcon(Drawable rightButtonIcon){
		this.rightButtonIcon = rightButtonIcon;
	    return this;
	}

	/**
	 * 设定右按钮显示的图示来自于R档的id.
	 *
	 * @param rightButtonRes the new right button res
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setRightButtonRes(int rightButtonRes){
		this.rightButtonRes = rightButtonRes;
	    return this;
	}

	/**
	 * 设定首页按钮点击事件.
	 *
	 * @param onHomeClickListener the new on home click listener
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setOnHomeClickListener(View.OnClickListener onHomeClickListener){
		this.onHomeClickListener = onHomeClickListener;
	    return this;
	}

	/**
	 * 设定左按钮点击事件.
	 *
	 * @param onLeftButtonClickListener the new on left button click listener
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setOnLeftButtonClickListener(View.OnClickListener onLeftButtonClickListener){
		this.onLeftButtonClickListener = onLeftButtonClickListener;
	    return this;
	}

	/**
	 * 设定右按钮点击事件.
	 *
	 * @param onRightButtonClickListener the new on right button click listener
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setOnRightButtonClickListener(View.OnClickListener onRightButtonClickListener){
		this.onRightButtonClickListener = onRightButtonClickListener;
	    return this;
	}

	/**
	 * 设定标题.
	 *
	 * @param title the new title
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setTitle(CharSequence title){
		this.title = title;
	    return this;
	}

	/**
	 * 设定标题大小.
	 *
	 * @param titleSize the new title size
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setTitleSize(int titleSize){
		this.titleSize = titleSize;
	    return this;
	}

	/**
	 * 设定标题对齐方式.
	 *
	 * @param titleGravity the new title gravity
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setTitleGravity(int titleGravity){
		this.titleGravity = titleGravity;
	    return this;
	}

	/**
	 * 设定标题边界 左 大小.
	 *
	 * @param titleMarginLeft the new title margin left
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setTitleMarginLeft(int titleMarginLeft){
		this.titleMarginLeft = titleMarginLeft;
	    return this;
	}

	/**
	 * 设定标题边界 右 大小.
	 *
	 * @param titleMarginRight the new title margin right
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setTitleMarginRight(int titleMarginRight){
		this.titleMarginRight = titleMarginRight;
	    return this;
	}

	/**
	 * 设定自定义的内容.
	 *
	 * @param custCenterView the new custom center view
	 *
	 * @return the tool bar config
	 */
	public ToolBarConfig setCustomCenterView(View custCenterView){
		this.custCenterView = custCenterView;
	    return this;
	}

	/**
	 * Setup. 开启执行
	 */
	public void setup() {
		setup(null);
	}

	/**
	 * Setup. 开启执行
	 *
	 * @param activity the activity
	 */
	public void setup(Activity activity){
		//先复制设定值到区域变数
		int toolBarBackgroundResource = this.toolBarBackgroundResource;
		// Settings are copied to locals because the references are cleared once setup ends.
		// Listeners, drawables and views are released, while int settings keep their values.
		int statusBarBackgroundColorResource = this.statusBarBackgroundColorResource;
		boolean enableHomeAsBack = this.enableHomeAsBack;

		int[] homeIconPadding = this.homeIconPadding;
		int homeIconSize = this.homeIconSize;
		int homeIconRes = this.homeIconRes;
		Drawable homeIcon = this.homeIcon;
		View.OnClickListener onHomeClickListener = this.onHomeClickListener;

		int[] leftButtonPadding = this.leftButtonPadding;
		int leftIconSize = this.leftIconSize;
		int leftButtonRes = this.leftButtonRes;
		Drawable leftButtonIcon = this.leftButtonIcon;
		View.OnClickListener onLeftButtonClickListener = this.onLeftButtonClickListener;

		int[] rightButtonPadding = this.rightButtonPadding;
		int rightIconSize = this.rightIconSize;
		int rightButtonRes = this.rightButtonRes;
		Drawable rightButtonIcon = this.rightButtonIcon;
		View.OnClickListener onRightButtonClickListener = this.onRightButtonClickListener;

		CharSequence title = this.title;
		int titleSize = this.titleSize;
		int titleGravity = this.titleGravity;
		int titleMarginLeft = this.titleMarginLeft;
		int titleMarginRight = this.titleMarginRight;
		View custCenterView = this.custCenterView;

		View customHomeView = this.customHomeView;

		// The toolbar layout must contain R.id.actionbar_home_views with an android.R.id.icon
		// ImageView inside; otherwise the lookups below throw a NullPointerException.
		ViewGroup homeViewGroup = toolBar.findViewById(R.id.actionbar_home_views);
		View homeView;
		if(customHomeView!=null) {
			ImageView tempImageView = homeViewGroup.findViewById(android.R.id.icon);
			tempImageView.setVisibility(View.GONE);
			// The custom home view goes in at index 0 and the default icon is hidden. Each call
			// adds the view again, and a view that already has a parent makes addView throw.
			homeViewGroup.addView(customHomeView, 0);
            
			homeView = customHomeView;
		}
		else {
			homeView = homeViewGroup.findViewById(android.R.id.icon);
		}


		TextView titleView = toolBar.findViewById(android.R.id.text1);
        // A custom center view set up earlier has taken the title's place, so there may be none.
        ViewGroup titlesViewGroup = titleView == null ? null : (ViewGroup)titleView.getParent();
		ViewGroup buttonsViewGroup = toolBar.findViewById(R.id.actionbar_buttons);
		ImageView leftView = buttonsViewGroup.findViewById(android.R.id.button1);
		ImageView rightView = buttonsViewGroup.findViewById(android.R.id.button2);


		if(statusBarBackgroundColorResource!=0&&activity!=null) {
			// The color is resolved only when both a color resource and an activity are given.
			// Calling setup() with no activity never touches the status bar.
			setStatusBarBackbround(activity,ContextCompat.getColor(toolBar.getContext().getApplicationContext(), statusBarBackgroundColorResource));
		}

        if(toolBarBackgroundResource!=0){
            toolBar.setBackgroundResource(toolBarBackgroundResource);
        }

        // This do/while(false) runs exactly once. The break after a custom center view is placed
        // skips the default title handling. Steps after the loop still run.
        do {
            if(homeView!=null){

                if(homeIconSize>0)
                {
                    // Changing the existing LayoutParams in place takes effect at the next layout
                    // pass, because no setLayoutParams call is made. A size of 0 or less keeps the
                    // layout's own size.
                    ViewGroup.LayoutParams params = homeView.getLayoutParams();
                    params.width = homeIconSize;
                    params.height = homeIconSize;
                }

                // Icon choice follows a fixed priority: resource id, then Drawable, then the
                // platform revert icon when home-as-back is on. With none of these, the home group
                // becomes INVISIBLE so it keeps its space. A custom home view skips this block
                // entirely, so its group's visibility stays as it was.
                if(homeView instanceof ImageView) {
                    if(homeIconRes!=0) {
                        ((ImageView)homeView).setImageResource(homeIconRes);
                        if(homeViewGroup.getVisibility()!=View.VISIBLE){
                            homeViewGroup.setVisibility(View.VISIBLE);
                        }
                    }
                    else if(homeIcon!=null) {
                        ((ImageView)homeView).setImageDrawable(homeIcon);
                        if(homeViewGroup.getVisibility()!=View.VISIBLE){
                            homeViewGroup.setVisibility(View.VISIBLE);
                        }
                    }
                    else if(enableHomeAsBack) {
                        ((ImageView)homeView).setImageResource(android.R.drawable.ic_menu_revert);
                        if(homeViewGroup.getVisibility()!=View.VISIBLE){
                            homeViewGroup.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(homeViewGroup.getVisibility() == View.VISIBLE) {
                            homeViewGroup.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Click and padding settings apply only while the home group is visible. When
                // home-as-back is on, it overrides any home click listener.
                if(homeViewGroup.getVisibility() == View.VISIBLE) {
                    if(enableHomeAsBack) {
                        homeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With the no-argument setup(), activity is null, so home-as-back
                                // shows the icon but a click does nothing.
                                if (activity != null)
                                    activity.finish();
                            }
                        });
                    }
                    else if(onHomeClickListener!=null)
                        homeView.setOnClickListener(onHomeClickListener);


                    // Padding is applied only when the array holds at least 4 values, read as
                    // left, top, right, bottom. A shorter array is ignored silently.
                    if (homeIconPadding != null && homeIconPadding.length >= 4)
                        homeView.setPadding(homeIconPadding[0], homeIconPadding[1], homeIconPadding[2], homeIconPadding[3]);
                }

            }



            if(leftView!=null){
                if (leftIconSize > 0) {
                    ViewGroup.LayoutParams leftLayoutParams = leftView.getLayoutParams();
                    leftLayoutParams.width = leftIconSize;
                    leftLayoutParams.height = leftIconSize;
                }

                // The resource id wins over the Drawable. If neither is set, the button keeps the
                // visibility the layout gave it.
                if(leftButtonRes!=0) {
                    leftView.setImageResource(leftButtonRes);
                    if (leftView.getVisibility() != View.VISIBLE) {
                        leftView.setVisibility(View.VISIBLE);
                    }
                }
                else if(leftButtonIcon!=null) {
                    leftView.setImageDrawable(leftButtonIcon);
                    if (leftView.getVisibility() != View.VISIBLE) {
                        leftView.setVisibility(View.VISIBLE);
                    }
                }

                // The listener and padding apply only when the button ends up visible. A button
                // left hidden by the layout gets no listener.
                if(leftView.getVisibility() == View.VISIBLE) {
                    if (leftButtonPadding != null && leftButtonPadding.length >= 4)
                        leftView.setPadding(leftButtonPadding[0], leftButtonPadding[1], leftButtonPadding[2], leftButtonPadding[3]);
                    if (onLeftButtonClickListener != null)
                        leftView.setOnClickListener(onLeftButtonClickListener);
                }

            }



            if(rightView!=null){
                if (rightIconSize > 0) {
                    ViewGroup.LayoutParams rightLayoutParams = rightView.getLayoutParams();
                    rightLayoutParams.width = rightIconSize;
                    rightLayoutParams.height = rightIconSize;
                }
                if(rightButtonRes!=0) {
                    rightView.setImageResource(rightButtonRes);
                    if (rightView.getVisibility() != View.VISIBLE) {
                        rightView.setVisibility(View.VISIBLE);
                    }
                }
                else if(rightButtonIcon!=null) {
                    rightView.setImageDrawable(rightButtonIcon);
                    if (rightView.getVisibility() != View.VISIBLE) {
                        rightView.setVisibility(View.VISIBLE);
                    }
                }

                if(rightView.getVisibility() == View.VISIBLE) {
                    if (rightButtonPadding != null && rightButtonPadding.length >= 4)
                        rightView.setPadding(rightButtonPadding[0], rightButtonPadding[1], rightButtonPadding[2], rightButtonPadding[3]);
                    if (onRightButtonClickListener != null)
                        rightView.setOnClickListener(onRightButtonClickListener);
                }
            }


            /* 中央标题 ACTION BAR */
            if(custCenterView!=null&&titlesViewGroup!=null){
                // The custom center view takes the title's old index, so sibling order in the
                // title container stays the same. The title view is detached and won't be found by
                // later setups.
                int titlePosition = titlesViewGroup.indexOfChild(titleView);
                titlesViewGroup.removeView(titleView);
                titlesViewGroup.addView(custCenterView,titlePosition);
                break;
            }

            if(titleView!=null) {
                // This cast assumes the title's parent is a FrameLayout. Margins are always
                // written, so unset margins reset to 0.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.leftMargin = titleMarginLeft;
                layoutParams.rightMargin = titleMarginRight;

                // An empty title keeps any text already present in the layout. The view is hidden
                // only when no text is there.
                if(!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                    if (titleView.getVisibility() != View.VISIBLE) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
                else if(TextUtils.isEmpty(titleView.getText())) {
                    titleView.setVisibility(View.GONE);
                }

                if(titleView.getVisibility() == View.VISIBLE) {
                    // The size goes to TextView.setTextSize(float), which uses sp units. 0 keeps
                    // the current size.
                    if (titleSize > 0)
                        titleView.setTextSize(titleSize);

                    if (titleGravity != 0)
                        titleView.setGravity(titleGravity);
                }
            }
        }while(false);

        //废了连结关系
        this.homeIconPadding = null;
		this.homeIcon = null;
		this.onHomeClickListener = null;

		this.leftButtonPadding = null;
		this.leftButtonIcon = null;
		this.onLeftButtonClickListener = null;

		this.rightButtonPadding = null;
		this.rightButtonIcon = null;
		this.onRightButtonClickListener = null;

		// The toolbar reference is cleared here, so each instance supports a single setup call. A
		// second call throws at the first findViewById. Always build a fresh config through
		// target() for each setup.
		toolBar = null;
		this.custCenterView = null;
		this.customHomeView = null;

	}


	/**
	 * 透过 ACTIVITY 来调整 STATUS BAR 效果.
	 *
	 * @param activity the activity
	 * @param statusColor the status color
	 */
	public final static void setStatusBarBackbround(Activity activity, int statusColor){
		if(activity!=null) {
			Window window = activity.getWindow();
			//取消设定透明状态栏,使 ContentView 内容不再覆盖状态栏
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//需要设置这个 flag 才能调用 setStatusBarColor 来设定状态栏颜色
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			//设置状态栏颜色
			window.setStatusBarColor(statusColor);
		}
	}

	/**
	 * 获取 STATUS BAR 高度.
	 *
	 * @param activity the activity
	 *
	 * @return the int
	 */
	public static final int getStatusBarHeight(Activity activity) { 
	    int result = 0;  
	    if(activity==null)
	    	return 0;
	    
	    // Looks up the platform's own status bar height dimension. The method returns 0 when the
	    // activity is null or the resource is not found.
	    int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");  
	    if (resourceId > 0) {  
	        result = activity.getResources().getDimensionPixelSize(resourceId);  
	    }  
	    return result;
	}  

	
	/**
	 * 取得 STATUS BAR 高度, 同 getStatusBarHeight.
	 *
	 * @param activity the activity
	 *
	 * @return the int
	 */
	public final static int getStatusBarHeightForKitkat(Activity activity) {
		return getStatusBarHeight(activity);
	}
	
	

}
