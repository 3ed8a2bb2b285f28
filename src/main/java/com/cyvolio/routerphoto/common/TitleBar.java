/*
 * Builds a title bar row from an inflated LinearLayout and then attaches it above an activity's
 * content. The constructor inflates the layout, creates the title TextView, sets its text,
 * optionally wires the back area, adds toolbar buttons, and then inserts any extra views. The
 * title view only joins the bar when showInActivity or showOnDecorView runs, and each picks the
 * container from titleMode, so setTitleMode must be called before either. Toolbar buttons are kept
 * in buttonViews so setButtons can replace them, and popupWindow is shared by addMenuButton,
 * getPopupContentView and dismissPopup.
 */
package com.cyvolio.routerphoto.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvolio.routerphoto.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 页面顶部的标题栏
 */
public class TitleBar {

	Context context;
	/**
	 * Read once by showInActivity or showOnDecorView to choose where the title goes. The
	 * constructor sets it to LEFT_BACK.
	 */
	private TitleLayout titleMode;

	/**
	 * Maps a ToolbarButton ordinal to the view added to rootLayout for it, so a later setButtons
	 * call can remove those views.
	 */
	private HashMap buttonViews;

	/** 标题文本 */
	TextView titleView;
	/** 居中标题 */
	private TextView centerTitleView;

	/**
	 * Stays null until addMenuButton runs, so its readers check for null.
	 */
	PopupWindow popupWindow;

	/**
	 * The constructor casts the context, so a context that is not an Activity throws
	 * ClassCastException.
	 */
	private Activity activity;

	/**
	 * Only the show methods read this, for the centered title. The constructor sets it to null,
	 * and setTitle writes titleView, not this field.
	 */
	private String title;

	/** 新功能引导标签 */
	private ImageView newFlagView;

	/** 标题栏布局 */
	private int layoutRes;

	/**
	 * The bar's root. Buttons and extra views are added at the current child count, so they appear
	 * in the order they are added.
	 */
	private LinearLayout rootLayout;

	public TitleBar(Context context, String text, boolean isBackBtnShow,
			ToolbarButton[] buttons, View[] titleButtons, InsertPosition[] positions) {
		this(context, text, isBackBtnShow, buttons, titleButtons, positions,
				null);
	}

	public TitleBar(Context context, String text, boolean isBackBtnShow,
			ToolbarButton[] buttons, View[] titleButtons, InsertPosition[] positions,
			View.OnClickListener onClickListener) {
		this(context, R.layout.bar_main, text, isBackBtnShow, buttons,
				titleButtons, positions, onClickListener);
	}

	public TitleBar(Context context, int resLayoutID, String text,
			boolean isBackBtnShow, ToolbarButton[] buttons, View[] titleButtons,
			InsertPosition[] positions, View.OnClickListener onClickListener) {

		layoutRes = R.layout.bar_main;
		this.title = null;
		this.titleMode = TitleLayout.LEFT_BACK;
		this.buttonViews = new HashMap();

		this.context = context;
		// Needs an Activity, for its layout inflater here and its window in the show methods.
		activity = (Activity) context;
		rootLayout = (LinearLayout) activity.getLayoutInflater().inflate(
				resLayoutID, null);
		// The height comes from a dimension resource; the width fills the parent.
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) context.getResources().getDimension(
						R.dimen.activity_caption_height), 0.0f));

		// Must run before setTitle, because it creates titleView.
		initTitleView();

		if (text == null) {
			setTitle(context.getResources().getString(R.string.app_name));
		} else {
			setTitle(text);
		}

		// Without a back button the title area gets no click listener. A null listener gives the
		// default FinishActivityClickListener.
		if (isBackBtnShow) {
			setBackClickListener(0, onClickListener);
		}
		setButtons(buttons);

		// 按指定位置添加额外的视图，未指定时添加到末尾
		if (titleButtons != null) {
			// Entries past the end of positions are appended. With three views and positions
			// {POSITION_FIRST}, the first goes to index 0 and the other two go to the end.
			for (int i = 0; i < titleButtons.length; i++) {
				if (positions != null && positions.length > i) {
					switch (positions[i]) {
					case POSITION_FIRST:
						rootLayout.addView(titleButtons[i], 0);
						break;
					case POSITION_END:
					default:
						rootLayout.addView(titleButtons[i],
								rootLayout.getChildCount());
						break;
					}
				} else {
					rootLayout
							.addView(titleButtons[i], rootLayout.getChildCount());
				}
			}
		}
	}

	/**
	 * 显示返回按钮并设置标题区域的点击监听
	 */
	public void setBackClickListener(int position, View.OnClickListener listener) {
		// The listener goes on the whole barTitleAndBack container, not only the arrow, so in
		// LEFT_BACK mode a tap on the title also fires it.
		if (listener == null) {
			((LinearLayout) rootLayout.findViewById(R.id.barTitleAndBack))
					.setOnClickListener(new FinishActivityClickListener(this));
		} else {
			((LinearLayout) rootLayout.findViewById(R.id.barTitleAndBack))
					.setOnClickListener(listener);
		}
		((ImageView) rootLayout.findViewById(R.id.barPullBack))
				.setVisibility(View.VISIBLE);
	}

	/**
	 * position counts all children of rootLayout, including buttons and extra views added earlier.
	 */
	public void addView(View view, int position) {
		rootLayout.addView(view, position);
	}

	/**
	 * Has effect only if called before a show method.
	 */
	public void setTitleMode(TitleLayout newMode) {
		titleMode = newMode;
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

	public void setButtons(ToolbarButton[] buttons) {
		// Removes the previous button views first, so calling this again replaces the set, and
		// passing null just clears it.
		Iterator iterator = buttonViews.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			View view = (View) entry.getValue();
			rootLayout.removeView(view);
		}
		buttonViews.clear();
		if (buttons == null) {
			return;
		}

		for (int i = 0; i < buttons.length; i++) {
			View view = null;
			switch (buttons[i]) {
			case SETTING_BUTTON:
				// Each button goes at the current child count, so the bar keeps the order of the
				// array.
				view = addSettingButton(rootLayout.getChildCount());
				break;
			case ADD_BUTTON:
				view = addUploadButton(rootLayout.getChildCount());
				break;
			case BY_MONTH_BUTTON:
				view = addByMonthButton(rootLayout.getChildCount());
				break;
			case BY_DATE_BUTTON:
				view = addByDateButton(rootLayout.getChildCount());
				break;
			default:
				break;
			}
			if (view != null) {
				// Keyed by ordinal, one entry per button kind.
				int key = buttons[i].ordinal();
				buttonViews.put(key, view);
			}
		}

	}

	public void showInActivity() {
		// The title view gets a parent here, so a second show call on the same bar would throw
		// IllegalStateException. Call only one show method, once.
		switch (titleMode) {
		case CENTER:
			// In CENTER mode the title fills the width of barLeft instead of sharing it by weight.
			titleView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout) rootLayout.findViewById(R.id.barLeft))
					.addView(titleView);
			break;
		case LEFT:
			((LinearLayout) rootLayout.findViewById(R.id.barLeft))
					.addView(titleView);
			break;
		case LEFT_BACK:
			((LinearLayout) rootLayout.findViewById(R.id.barTitleAndBack))
					.addView(titleView);
			break;
		default:
			((LinearLayout) rootLayout.findViewById(R.id.barTitleAndBack))
					.addView(titleView);
			break;
		}

		// The centered title is built only when the title field is non-null.
		if (title != null && titleMode == TitleLayout.CENTER) {
			initCenterTitle();
			((LinearLayout) rootLayout.findViewById(R.id.barTitleAndBack))
					.addView(centerTitleView);
		}

		// 获取android.R.id.content对应的FrameLayout，目前并不是最顶部的view
		ViewGroup root = (ViewGroup) activity.getWindow().findViewById(
				android.R.id.content);
		// 用来显示真正的activity视图和TitleBar的Layout的Parent
		ViewGroup decorViewGroup = (ViewGroup) root.getChildAt(0);

		// Index 0 places the bar before the activity's own view in that parent.
		decorViewGroup.addView(rootLayout, 0);

		// In CENTER mode a pre-draw listener holding this bar is attached to the title's view
		// tree, so it runs before frames are drawn.
		if (titleMode == TitleLayout.CENTER) {
			titleView.getViewTreeObserver().addOnPreDrawListener(
					new ViewPaddingPreDrawListener(this));
		}
	}

	/**
	 * Follows showInActivity, but inserts the bar into the upperLayout of the window's decor view,
	 * recolors the title, and uses a different pre-draw listener.
	 */
	public void showOnDecorView() {

		switch (titleMode) {
		case CENTER:
			titleView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout) rootLayout.findViewById(R.id.barLeft))
					.addView(titleView);
			break;
		case LEFT:
			((LinearLayout) rootLayout.findViewById(R.id.barLeft))
					.addView(titleView);
			break;
		case LEFT_BACK:
			((LinearLayout) rootLayout.findViewById(R.id.barTitleAndBack))
					.addView(titleView);
			break;
		default:
			((LinearLayout) rootLayout.findViewById(R.id.barTitleAndBack))
					.addView(titleView);
			break;
		}

		if (title != null && titleMode == TitleLayout.CENTER) {
			initCenterTitle();
			((LinearLayout) rootLayout.findViewById(R.id.barTitleAndBack))
					.addView(centerTitleView);
		}

		// 获取DecorView，标题栏加入其中的upperLayout
		ViewGroup decorViewGroup = (ViewGroup) activity.getWindow()
				.getDecorView();
		// Replaces the white text color from initTitleView, and only on this path.
		titleView.setTextColor(Color.parseColor("#627688"));
		((LinearLayout) decorViewGroup.findViewById(R.id.upperLayout))
				.addView(rootLayout, 0);

		if (titleMode == TitleLayout.CENTER) {
			titleView.getViewTreeObserver().addOnPreDrawListener(
					new DecorViewPaddingPreDrawListener(this));
		}
	}

	public View getRootView() {
		return rootLayout;
	}

	/**
	 * Wraps width and fills height, and is the base for the title and the menu button.
	 */
	public LinearLayout.LayoutParams createButtonParams() {
		return new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
	}

	public void initTitleView() {
		titleView = new TextView(context);
		LinearLayout.LayoutParams params = createButtonParams();
		// Weight 1 lets the title take the width left over by the weight-0 buttons.
		params.weight = 1.0f;
		params.gravity = Gravity.CENTER;
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(context.getResources().getColor(R.color.white));
		titleView.setTextSize(16.0f);
		// Long titles lose their middle, which keeps both ends readable.
		titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		titleView.setLayoutParams(params);
	}

	public void initCenterTitle() {
		centerTitleView = new TextView(context);
		LinearLayout.LayoutParams params = createButtonParams();
		params.weight = 1.0f;
		params.gravity = Gravity.CENTER;
		centerTitleView.setGravity(Gravity.CENTER);
		centerTitleView.setTextColor(context.getResources().getColor(
				R.color.white));
		centerTitleView.setTextSize(16.0f);
		centerTitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		centerTitleView.setLayoutParams(params);
		centerTitleView.setText(title);
	}

	/** 隐藏设置按钮上的新功能标记 */
	public void hideNewFlag() {
		// Hides the flag only once the preference reads true. newFlagView is null if the settings
		// button was never added or the flag was skipped.
		if (LoginManager.getInstance().getPreference("uFirstSettingClick")) {
			if (newFlagView != null) {
				newFlagView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public View getPopupContentView() {
		return (popupWindow != null) ? popupWindow.getContentView() : null;
	}

	/**
	 * The three add*Button methods share one pattern: a container 50 dp wide by
	 * DensityUtil.dip2px, an icon scaled to half size, a click listener holding this bar, and the
	 * container returned so setButtons can track it.
	 */
	public View addUploadButton(int position) {
		ImageView imageView = new ImageView(context);
		LinearLayout bar_btn_layout = new LinearLayout(context);
		LinearLayout.LayoutParams icon_param = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, 50),
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 0 keeps the button at its fixed width while the title takes up the rest.
		icon_param.weight = 0f;
		icon_param.gravity = Gravity.CENTER_VERTICAL;

		imageView.setImageResource(R.drawable.ico_bar_upload);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setScaleX(0.5f);
		imageView.setScaleY(0.5f);

		bar_btn_layout.setBackgroundResource(R.drawable.bar_background_state);

		bar_btn_layout.setOnClickListener(new SelectPhotoDirClickListener(this));
		bar_btn_layout.addView(imageView, 0, icon_param);

		// The same params object serves as both the icon's and the container's layout params.
		rootLayout.addView(bar_btn_layout, position, icon_param);

		return bar_btn_layout;
	}

	/**
	 * Matches addUploadButton except for its icon and click listener.
	 */
	public View addByMonthButton(int position) {
		ImageView imageView = new ImageView(context);
		LinearLayout bar_btn_layout = new LinearLayout(context);
		LinearLayout.LayoutParams icon_param = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, 50),
				LinearLayout.LayoutParams.MATCH_PARENT);
		icon_param.weight = 0f;
		icon_param.gravity = Gravity.CENTER_VERTICAL;

		imageView.setImageResource(R.drawable.ico_bar_by_month);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setScaleX(0.5f);
		imageView.setScaleY(0.5f);

		bar_btn_layout.setBackgroundResource(R.drawable.bar_background_state);

		bar_btn_layout.setOnClickListener(new BrowseByMonthClickListener(this));
		bar_btn_layout.addView(imageView, 0, icon_param);

		rootLayout.addView(bar_btn_layout, position, icon_param);

		return bar_btn_layout;
	}

	/**
	 * Matches addUploadButton except for its icon and its CloseActivityClickListener.
	 */
	public View addByDateButton(int position) {
		ImageView imageView = new ImageView(context);
		LinearLayout bar_btn_layout = new LinearLayout(context);
		LinearLayout.LayoutParams icon_param = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, 50),
				LinearLayout.LayoutParams.MATCH_PARENT);
		icon_param.weight = 0f;
		icon_param.gravity = Gravity.CENTER_VERTICAL;

		imageView.setImageResource(R.drawable.ico_bar_by_date);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setScaleX(0.5f);
		imageView.setScaleY(0.5f);

		bar_btn_layout.setBackgroundResource(R.drawable.bar_background_state);

		bar_btn_layout.setOnClickListener(new CloseActivityClickListener(this));
		bar_btn_layout.addView(imageView, 0, icon_param);

		rootLayout.addView(bar_btn_layout, position, icon_param);

		return bar_btn_layout;
	}

	/**
	 * Uses a FrameLayout so the new-feature flag can overlay the icon.
	 */
	public View addSettingButton(int position) {
		ImageView imageView = new ImageView(context);
		FrameLayout layout = new FrameLayout(context);
		FrameLayout.LayoutParams icon_param = new FrameLayout.LayoutParams(
				DensityUtil.dip2px(context, 50),
				FrameLayout.LayoutParams.MATCH_PARENT);
		icon_param.gravity = Gravity.CENTER_VERTICAL;

		imageView.setImageResource(R.drawable.ico_bar_setting);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setScaleX(0.5f);
		imageView.setScaleY(0.5f);

		layout.setBackgroundResource(R.drawable.bar_background_state);
		layout.setOnClickListener(new OpenSettingClickListener(this));
		layout.addView(imageView, 0, icon_param);

		// 首次点击设置之前显示新功能标记
		if (!LoginManager.getInstance().getPreference("uFirstSettingClick")) {
			newFlagView = new ImageView(context);
			newFlagView.setImageResource(R.drawable.icon_new_flag);
			// Offsets the flag 30 dp right and 9 dp down inside the frame, at 10 dp square.
			newFlagView.setX(DensityUtil.dip2px(context, 30));
			newFlagView.setY(DensityUtil.dip2px(context, 9));
			FrameLayout.LayoutParams flagParam = new FrameLayout.LayoutParams(
					DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
			// Index 1 draws the flag after the icon, on top of it.
			layout.addView(newFlagView, 1, flagParam);
		}
		rootLayout.addView(layout, position, icon_param);

		return layout;
	}

	/**
	 * The returned button is not added to the bar, so the caller must place it, for example with
	 * addView. Each call replaces popupWindow.
	 */
	public Button addMenuButton(View contentView, String menuText) {
		/**
		 * 创建点击后弹出菜单的按钮
		 */
		Button menuBtn = new Button(context);
		LinearLayout.LayoutParams btnParams = createButtonParams();
		menuBtn.setLayoutParams(btnParams);
		menuBtn.setTextColor(context.getResources().getColor(R.color.white));
		menuBtn.setTextSize(16.0f);
		menuBtn.setBackgroundResource(R.drawable.bar_background_state);
		menuBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
				R.drawable.layer_rightmenubtn_bg, 0);
		menuBtn.setCompoundDrawablePadding(DensityUtil.dip2px(context, 8));
		menuBtn.setPadding(DensityUtil.dip2px(context, 8), 0,
				DensityUtil.dip2px(context, 8), 0);
		menuBtn.setText(menuText);

		// The popup is 110 by 90 dp, and the final true makes it focusable.
		popupWindow = new PopupWindow(contentView,
				DensityUtil.dip2px(context, 110), DensityUtil.dip2px(context, 90), true);
		// A non-null background together with setOutsideTouchable lets a touch outside the popup
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		menuBtn.setOnClickListener(new AnchorDropDownListener(this));

		return menuBtn;
	}

	/**
	 * Does nothing if no popup was created or it is not showing.
	 */
	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

}
