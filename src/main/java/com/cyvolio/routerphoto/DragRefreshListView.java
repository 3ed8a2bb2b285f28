/*
 * Adds a pull-down-to-refresh header to a ListView. The header is measured once and hidden above
 * the list with negative top padding equal to its height. While the first item is visible,
 * dragging down reveals it by a third of the finger travel, and onTouchEvent moves state through
 * DONE, PULL_To_REFRESH and RELEASE_To_REFRESH; releasing in the last state switches to REFRESHING
 * and calls the listener. updateHeaderState makes the header widgets match the state, and the
 * owner must call onRefreshComplete to hide the header again.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

public class DragRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header states; drag input is ignored while the state is REFRESHING or LOADING.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;

	/**
	 * Previous refresh time as a short time string; empty until updateRefreshTime first runs.
	 */
	private String lastRefreshTime = new String();
	/**
	 * The body is empty, so every log call in this class has no effect.
	 */
	static void log(String msg){
	}
	/**
	 * Header size measured once in initView; the height is both the hidden offset and the reveal
	 * needed to reach RELEASE_To_REFRESH.
	 */
	private int headerWidth;
	private int headerHeight;
	private LinearLayout headerView;
	private LayoutInflater inflater;
	private ImageView arrowImageView;
	private View progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int firstVisibleItem;
	/**
	 * Y where the pull began, taken at ACTION_DOWN or at the first ACTION_MOVE seen while the
	 * first item is visible.
	 */
	private int touchStartY;
	private int state;
	private boolean isDragging;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private EventListener refreshListener;
	/**
	 * Set on entering RELEASE_To_REFRESH, so that a fall back to PULL_To_REFRESH plays the reverse
	 * arrow flip once.
	 */
	private boolean bounceBack;
	/**
	 * Pull handling runs only while this is true; it is false after construction and turned on by
	 * setRefreshable or setOnRefreshListener.
	 */
	private boolean refreshable;

	public DragRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public DragRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DragRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		log("My~~ init");
		this.setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.drag_refresh_head, null);
		arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = headerView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is measured before layout so its height is known; a top padding of minus that
		// height moves it fully out of sight. It is added as a non-selectable header.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();	
		headerView.setPadding(0, -1*headerHeight, 0, 0);		
		headerView.invalidate();
		log("width:" + headerWidth + " height:" + headerHeight);
	
		this.addHeaderView(headerView, null, false);
		this.setOnScrollListener(this);

		// Turns the arrow half a turn about its centre; fill-after keeps it in the flipped pose.
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);
		state = DONE;
		refreshable = false;
	}

	private void measureView(View child) {
		log("My~~ measureView");
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With FILL_PARENT the width spec has size 0. The height is exact for a positive fixed
		// height; otherwise it is unspecified, so the header reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void updateHeaderState() {
		log("My~~ changeHeaderViewByState" + state);
		switch (state) {
		case RELEASE_To_REFRESH: {
			log("RELEASE_To_REFRESH");
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(flipUpAnimation);
			tipsTextView.setText("松开刷新");
			log("当前状态，松开刷新");
			break;
		}
		case PULL_To_REFRESH: {
			log("PULL_To_REFRESH");
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (bounceBack) {
				bounceBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(flipDownAnimation);
				tipsTextView.setText("下拉刷新");
			} else {
				tipsTextView.setText("下拉刷新");
			}
			log("当前状态，下拉刷新");
			break;
		}
		case REFRESHING: {
			log("REFRESHING");
			// Zero padding shows the whole header while refreshing; DONE restores the negative
			// padding.
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			log("当前状态,正在刷新...");
			break;
		}
		case DONE: {
			log("DONE");
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.drag_refresh_arrow);
			tipsTextView.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			
			log("当前状态，done");
			break;
		}
		default:
			break;
		}
	}

	// 此方法用于设置当前的刷新时间
	private void updateRefreshTime() {
		// Shows the time stored by the previous call, then stores now, so the label lags one
		// refresh. Calls at 10:00 and then 10:05 both show 10:00; the first call ever shows its
		// own time.
		String curTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
		String lastUpdateTime = null;
		if (lastRefreshTime.isEmpty()) {
			lastRefreshTime = curTime;
		}
		lastUpdateTime = lastRefreshTime;
		lastUpdatedTextView.setText("最近更新:" + lastUpdateTime);
		lastRefreshTime = curTime;
	}

	// 刷新成功后调用该方法
	public void onRefreshComplete() {
		log("My~~ onRefreshComplete");
		// Until this runs, the state stays REFRESHING and further pulls are ignored.
		state = DONE;
		updateRefreshTime();
		updateHeaderState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Kept so that a pull starts only while the first row, the header, is visible.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		log("onTouchEvent begin >>>>>");
		log("getCount = " + this.getCount() + ", adaptercount="+ this.getAdapter().getCount());
		if (refreshable) {
			log("My~~ 进入 isRefreshable");
			// getAction is not masked, so secondary-pointer events fall through to default.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				log("ACTION_DOWN");
				if (firstVisibleItem == 0 && !isDragging) {
					isDragging = true;
					touchStartY = (int) event.getY();
					log("在down时候记录当前位置‘");
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				log("ACTION_UP");
				// Release from PULL_To_REFRESH hides the header; release from RELEASE_To_REFRESH
				// starts a refresh and calls the listener once.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						updateHeaderState();
						log("由下拉刷新状态，到done状态");
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						updateHeaderState();
						if (refreshListener != null) {
							refreshListener.onEvent();
						}
						log("由松开刷新状态，到done状态");
					}
				}
				isDragging = false;
				bounceBack = false;
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				// A gesture taken away (e.g. by a parent) hides the header again without refreshing.
				if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
					state = DONE;
					updateHeaderState();
				}
				isDragging = false;
				bounceBack = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				log("ACTION_MOVE");
				int currentY = (int) event.getY();
				if (!isDragging && firstVisibleItem == 0) {
					log("在move时候记录下位置");
					isDragging = true;
					touchStartY = currentY;
				}
				if (state != REFRESHING && isDragging && state != LOADING) {
					// 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
					if (state == RELEASE_To_REFRESH) {
						setSelection(0);
						// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
						if ((currentY - touchStartY) / 3 < headerHeight && (currentY - touchStartY) > 0 ) {
							state = PULL_To_REFRESH;
							updateHeaderState();
							log("由松开刷新状态转变到下拉刷新状态");
						}
						// 一下子推到顶了
						else if (currentY - touchStartY <= 0) {
							state = DONE;
							updateHeaderState();
							log("由松开刷新状态转变到done状态");
						}
					}
					// These checks run one after another, so a state changed by an earlier check
					// can be handled again in the same event.
					if (state == PULL_To_REFRESH) {
						setSelection(0);
						// 下拉到可以进入RELEASE_TO_REFRESH的状态
						if ((currentY - touchStartY)/3 >= headerHeight) {
							state = RELEASE_To_REFRESH;
							bounceBack = true;
							updateHeaderState();
							log("由done或者下拉刷新状态转变到松开刷新");
						}
						// 上推到顶了
						else if (currentY - touchStartY <= 0) {
							state = DONE;
							updateHeaderState();
							log("由DOne或者下拉刷新状态转变到done状态");
						}
					}
					// done状态下
					if (state == DONE) {
						if (currentY - touchStartY > 0) {
							state = PULL_To_REFRESH;
							updateHeaderState();
						}
					}
					// 更新headView的size
					if (state == PULL_To_REFRESH) {
						// Padding follows a third of the drag: a 60 px header dragged 90 px gets
						// padding -30, so half the header shows.
						headerView.setPadding(0, -1 * headerHeight + (currentY - touchStartY)/ 3, 0, 0);
					}
					// 更新headView的paddingTop
					if (state == RELEASE_To_REFRESH) {
						headerView.setPadding(0, (currentY - touchStartY) / 3 - headerHeight, 0, 0);
					}
				}
				break;
			}
			default:
				break;
			}
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		boolean result = super.onTouchEvent(event);
		log("onTouchEvent end >>>>>");
		return result;
	}

	/**
	 * This overloads ListView.setAdapter, and only calls whose argument is declared as BaseAdapter
	 * reach it; it fills the last-updated label first.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.updateRefreshTime();
		super.setAdapter(adapter);
	}

	public void setRefreshable(boolean value) {
		refreshable = value;
	}

	/**
	 * Registering a listener also turns pulling on.
	 */
	public void setOnRefreshListener(EventListener listener) {
		refreshListener = listener;
		refreshable = true;
	}
}
