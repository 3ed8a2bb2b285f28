/*
 * Forwards photo list operations to the underlying PhotoListAdapter, unwrapping the header wrapper
 * that ListView adds. It follows the scroll state to tell the adapter when scrolling starts and
 * stops. When scrolling ends, it asks each visible PhotoRowView to load its images and fires the
 * bottom or top callback. A one-shot flag makes the next size change jump the selection to the
 * end.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class PhotoListView extends DragRefreshListView implements AbsListView.OnScrollListener {
	public PhotoListView(Context context) {
		super(context);
		initView(context);
	}

	public PhotoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PhotoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Set by setToBottomFlag and cleared by onSizeChanged after one use.
	 */
	private boolean toBottomFlag = false;

	private Callback scrollToBottomCallback, scrollToTopCallback;

	private final void initView(Context context) {
	}

	public void appendPhotos(ArrayList photoItems) {
		getRealAdapter().pushBack(photoItems);
	}

	public void setScrolling(boolean isScrolling) {
		getRealAdapter().setScrolling(isScrolling);
	}

	public int insertPhotosAtTop(ArrayList photoItems) {
		return getRealAdapter().pushFront(photoItems);
	}

	public void notifyPhotosChanged() {
		log("flush");
		getRealAdapter().notifyDataSetChanged();
	}

	public void clearPhotos() {
		getRealAdapter().clear();
	}

	public int getPhotoCount() {
		PhotoListAdapter adapter = getRealAdapter();
		// Returns 0 when there is no adapter, whereas appendPhotos and the other forwarders call
		// the adapter directly and need one to be set.
		return adapter != null ? adapter.getPhotoCount() : 0;
	}

	public int getModeCode() {
		PhotoListAdapter adapter = getRealAdapter();
		return adapter != null ? adapter.getModeCode() : 0;
	}
	/**
	 * Once headers or footers are added, ListView wraps the adapter in a HeaderViewListAdapter, so
	 * the real adapter is unwrapped here. Returns null when no adapter is set.
	 */
	public PhotoListAdapter getRealAdapter() {
		ListAdapter adapter = super.getAdapter();
		if (adapter instanceof PhotoListAdapter) {
			return (PhotoListAdapter) adapter;
		} else if (adapter instanceof HeaderViewListAdapter) {
			return (PhotoListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);

		String[] stateArray = new String[] {"IDLE","SCROLL","FILING",};
		// Only states 0 to 2 have names; any other value is logged with its number.
		String statusHint = scrollState < 3 ? stateArray[scrollState] : "未知状态" + scrollState;
		log("滚动状态改变：[" + statusHint + "]");

		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// Clears the scrolling flag first, then has every visible PhotoRowView load its
			// images; other child views are skipped.
			setScrolling(false);

			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = view.getChildAt(i);
				if (child instanceof PhotoRowView) {
					((PhotoRowView) child).loadImages();
				}
			}

			// The bottom check comes first. A list short enough to show every item, say 5 items
			// with positions 0 to 4 all visible, has last visible position 4 equal to count minus
			// 1, so only the bottom callback fires.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (scrollToBottomCallback != null) {
					scrollToBottomCallback.onAction();
				}
			} else if (view.getFirstVisiblePosition() == 0) {
				if (scrollToTopCallback != null) {
					scrollToTopCallback.onAction();
				}
			}
			break;
		// Touch scrolling and flinging both count as scrolling for the adapter.
		case SCROLL_STATE_TOUCH_SCROLL:
			setScrolling(true);
			break;
		case SCROLL_STATE_FLING:
			setScrolling(true);
			break;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (toBottomFlag) {
			// Moves the selection to the position equal to the adapter's row count, then clears
			// the flag so this happens once for each setToBottomFlag(true).
			setSelection(getRealAdapter().rows.size());
			toBottomFlag = false;
		}
	}

	public void setScrollToBottomCallback(Callback scrollToBottomCallback) {
		this.scrollToBottomCallback = scrollToBottomCallback;
	}

	public void setScrollToTopCallback(Callback scrollToTopCallback) {
		this.scrollToTopCallback = scrollToTopCallback;
	}

	public void setToBottomFlag(boolean toBottomFlag) {
		this.toBottomFlag = toBottomFlag;
	}
}
