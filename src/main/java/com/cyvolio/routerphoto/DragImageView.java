/*
 * Shows one image that can be dragged and pinch-zoomed by changing the view's own frame.
 * onTouchEvent sends each action to a handler: one finger starts a drag, and a second finger
 * switches to ZOOM, where spacing changes go to setScale. A drag moves the view only along an axis
 * where it already covers the screen (the reachedVerticalEdge and reachedHorizontalEdge flags, set
 * by the zoom methods). On release, a horizontal swipe can call goPrevious or goNext on the host
 * PreviewActivity. setScreenWidth, setScreenHeight, setActivity and setImageBitmap must run before
 * the first touch, and onLayout reapplies a zoom when the orientation changes.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DragImageView extends ImageView {

	/**
	 * Host activity: every touch event is forwarded to it, and handleTouchUp casts it to
	 * PreviewActivity to switch images.
	 */
	Activity activity;
	/**
	 * Screen size as given by the setters; the methods treat these as portrait values and swap
	 * them locally whenever landscape is true.
	 */
	private int screenWidth;
	private int screenHeight;
	// 图片原始宽度、高度
	private int imageWidth;
	/**
	 * Bitmap size from setImageBitmap; their ratio is used to work out the empty margin around the
	 * bitmap once it is fitted inside the view.
	 */
	private int imageHeight;
	/**
	 * Zoom limits: setScale grows the view only while its width is at most three times the bitmap
	 * width, and shrinks it only while its width is at least half of it.
	 */
	private int maxWidth;
	private int maxHeight;
	private int minWidth;
	private int minHeight;

	/**
	 * Last frame computed by scaleAroundPoint or setScale and applied with setFrame.
	 */
	private int frameBottom;
	private int frameLeft;
	private int frameRight;
	private int frameTop;

	// 图片相对于activity的touch偏移
	private int touchOffsetX;
	/**
	 * Finger position inside the view at ACTION_DOWN (X view-local, Y as raw Y minus the view's
	 * top), subtracted during a drag so the same point of the view stays under the finger.
	 */
	private int touchOffsetY;

	/**
	 * Raw X at ACTION_DOWN, compared with the raw X at ACTION_UP to measure a horizontal swipe.
	 */
	private int previousRawX;
	/**
	 * Raw position from the previous touch event; a drag places the view from this value and then
	 * replaces it with the current event's position.
	 */
	private int lastTouchX;
	private int lastTouchY;

	// 图片相对于container的layout位置
	int layoutTop = -1;
	/**
	 * Bounds passed to onLayout, recorded on the first layout (while layoutTop is still -1) and
	 * again on each orientation change.
	 */
	int layoutRight = -1;
	int layoutBottom = -1;
	int layoutLeft = -1;

	/**
	 * Set once a zoom has given the view an explicit frame; onLayout reapplies a zoom on rotation
	 * only while this is set, and resetImage clears it.
	 */
	public boolean hasFrame = false;
	// 旋转image时变更landscape状态
	public boolean landscape = false;

	// 是否到达当前滚动的左边界
	private boolean atLeftEdge = false;
	// 是否到达当前滚动的右边界
	private boolean atRightEdge = false;

	/**
	 * NONE, DRAG after the first finger goes down, or ZOOM when a second one goes down; ACTION_UP
	 * and ACTION_POINTER_UP return it to NONE.
	 */
	public TouchMode touchMode = TouchMode.NONE;
	// 到达竖直方向边界
	boolean reachedVerticalEdge = false;
	// 到达水平方向边界
	boolean reachedHorizontalEdge = false;
	// 缩放时计算两指间距
	private float lastSpacing;
	/**
	 * Spacing at the last applied zoom step and at the current move; their ratio is the factor
	 * handed to setScale.
	 */
	private float currentSpacing;
	private float scaleFactor;

	// 用于强行reset
	private FrameAnimationTask resetTask;
	/**
	 * Set when shrinking leaves the view not covering the screen on both axes; the next
	 * ACTION_POINTER_UP then calls resetImage.
	 */
	private boolean needsReset = false;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void layoutAt(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}

	void applyFrame(int left, int top, int right, int bottom) {
		setFrame(left, top, right, bottom);
	}

	/**
	 * Passes the current bounds to a new FrameAnimationTask and runs it, swapping width and height
	 * in landscape. It then clears needsReset and hasFrame, so a later rotation does not reapply a
	 * zoom.
	 */
	public void resetImage() {
		int screenWidth = this.screenWidth;
		int imageWidth = getWidth();
		int imageHeight = getHeight();
		if (landscape) {
			screenWidth = this.screenHeight;
			imageWidth = getHeight();
			imageHeight = getWidth();
		}

		resetTask = new FrameAnimationTask(this, screenWidth, imageWidth,
				imageHeight);
		resetTask.setFrame(getLeft(), getTop(), getRight(), getBottom());
		resetTask.execute();
		needsReset = false;
		hasFrame = false;
	}

	/**
	 * Zooms around the view point (x, y) and clamps the frame on each axis. Where the zoomed
	 * bitmap is larger than the screen, no gap may show; otherwise the frame spans the screen.
	 * Finally it recomputes the edge flags.
	 */
	void scaleAroundPoint(float scale, int x, int y) {
		int screenWidth = this.screenWidth;
		int screenHeight = this.screenHeight;

		// Each side moves out by a quarter of the size change: scale 2 on width 400 gives 100 per
		// side, so the width becomes 600.
		int horizontalMargin = (int) (Math.abs(Math.abs(1 - scale)
				* getWidth()))
				/ 4;
		int verticalMargin = (int) (Math.abs(Math.abs(1 - scale)
				* getHeight()))
				/ 4;
		// Float division: with width 400 and margin 200, (400+400)/400 gives 2.0; with margin 100,
		// 1.5.
		float relativeScale = (float) (getWidth() + horizontalMargin * 2)
				/ getWidth();

		// Shifts the frame away from the touch point in proportion to its distance from the
		// centre: width 400, x 300 and relativeScale 1.5 give diffX 150, so the frame moves 150 to
		// the left.
		int diffX = (int) (relativeScale * ((x - getWidth() / 2)));
		int diffY = (int) (relativeScale * ((y - getHeight() / 2)));
		frameLeft = getLeft() - horizontalMargin - diffX;
		frameTop = getTop() - verticalMargin - diffY;
		frameRight = getRight() + horizontalMargin - diffX;
		frameBottom = getBottom() + verticalMargin - diffY;

		if (landscape) {
			screenWidth = this.screenHeight;
			screenHeight = this.screenWidth;
		}

		float realImageRatio = (float) imageWidth / imageHeight;
		// Empty margin of the fitted bitmap, weighted by the integer part of scale: a view 800
		// wide holding a fitted bitmap 400 wide at scale 2 gives (400*3)/4 = 300.
		int viewHelperOffsetX = 0;
		int viewHelperOffsetY = 0;
		if ((float) getWidth() / getHeight() > realImageRatio) {
			int dstWidth = (int) ((float) getHeight() * realImageRatio);
			viewHelperOffsetX = ((getWidth() - dstWidth)
					* ((int) (scale) + 1))
					/ 4;
		} else {
			int dstHeight = (int) ((float) getWidth() / realImageRatio);
			viewHelperOffsetY = ((getHeight() - dstHeight)
					* ((int) (scale) + 1))
					/ 4;
		}

		// The bitmap's height after zooming is taken as width*(int(scale)+1)/2 divided by the
		// aspect ratio. If that exceeds the screen, the top and bottom are pulled in so no gap
		// shows; otherwise the frame is pinned to the screen height.
		if ((getWidth() * ((int) (scale) + 1))
				/ 2
				/ realImageRatio
				> screenHeight) {
			if (frameTop > -viewHelperOffsetY) {
				frameTop = -viewHelperOffsetY;
				frameBottom = getHeight() + verticalMargin * 2
						- viewHelperOffsetY;
			}
			if (frameBottom < screenHeight + viewHelperOffsetY) {
				frameBottom = screenHeight + viewHelperOffsetY;
				frameTop = verticalMargin * -2 + viewHelperOffsetY;
			}
		} else {
			frameBottom = screenHeight + ((int) (scale) - 1)
					* viewHelperOffsetY / 4;
			frameTop = -viewHelperOffsetY * ((int) (scale) - 1) / 4;
		}

		// Same rule for the horizontal axis, using height times the aspect ratio against the
		// screen width.
		if ((getHeight() * ((int) (scale) + 1))
				/ 2
				* realImageRatio
				> screenWidth) {
			if (frameLeft > -viewHelperOffsetX) {
				frameLeft = -viewHelperOffsetX;
				frameRight = getWidth() + horizontalMargin * 2
						- viewHelperOffsetX;
			}
			if (frameRight < screenWidth + viewHelperOffsetX) {
				frameRight = screenWidth + viewHelperOffsetX;
				frameLeft = horizontalMargin * -2 + viewHelperOffsetX;
			}
		} else {
			frameRight = screenWidth + ((int) (scale) - 1)
					* viewHelperOffsetX / 4;
			frameLeft = -viewHelperOffsetX * ((int) (scale) - 1) / 4;
		}

		setFrame(frameLeft, frameTop, frameRight, frameBottom);

		// A flag is true only when the frame covers the whole screen on that axis, and drags move
		// the view only along flagged axes.
		if (frameTop <= 0 && frameBottom >= screenHeight) {
			reachedVerticalEdge = true;
		} else {
			reachedVerticalEdge = false;
		}

		if (frameLeft <= 0 && frameRight >= screenWidth) {
			reachedHorizontalEdge = true;
		} else {
			reachedHorizontalEdge = false;
		}

		hasFrame = true;
	}

	/**
	 * After a drag, a swipe over 100 raw pixels goes to the previous image when the finger moved
	 * right and to the next one when it moved left. It switches only if the view does not cover
	 * the screen horizontally, was at that edge when the last gesture ended, or covers the screen
	 * while its fitted bitmap is narrower.
	 */
	void handleTouchUp(MotionEvent event) {
		int upRawX = (int) event.getRawX();
		int screenWidth = this.screenWidth;
		if (landscape) {
			screenWidth = this.screenHeight;
		}
		// Half the empty horizontal margin of the bitmap fitted to the view height; zero when the
		// bitmap is relatively wider than the view.
		float realImageRatio = (float) imageWidth / imageHeight;
		int viewHelperOffsetX = 0;
		if ((float) getWidth() / getHeight() > realImageRatio) {
			int dstWidth = (int) ((float) getHeight() * realImageRatio);
			viewHelperOffsetX = (getWidth() - dstWidth) / 2;
		}

		int left = getLeft();
		int right = getRight();
		boolean cannotReset = reachedHorizontalEdge
				&& getWidth() - viewHelperOffsetX * 2 < screenWidth;

		// 水平滑动超过100像素时切换图片
		if (touchMode == TouchMode.DRAG) {
			if (previousRawX < upRawX) {
				if (atLeftEdge || !reachedHorizontalEdge || cannotReset) {
					if (Math.abs(previousRawX - upRawX) > 100) {
						atLeftEdge = false;
						((PreviewActivity) activity).goPrevious();
						return;
					}
				}
			} else if (previousRawX > upRawX) {
				if (atRightEdge || !reachedHorizontalEdge || cannotReset) {
					if (Math.abs(previousRawX - upRawX) > 100) {
						atRightEdge = false;
						((PreviewActivity) activity).goNext();
						return;
					}
				}
			}
		}

		// Records which edges the view touches, for the next gesture: a zoomed image has to be
		// dragged to an edge first, and only a further swipe past that edge switches images.
		if (reachedHorizontalEdge
				&& getWidth() - viewHelperOffsetX * 2 > screenWidth) {
			if (left >= -viewHelperOffsetX) {
				atLeftEdge = true;
			} else {
				atLeftEdge = false;
			}
			if (right <= screenWidth + viewHelperOffsetX) {
				atRightEdge = true;
			} else {
				atRightEdge = false;
			}
		}
	}

	/**
	 * Starts a drag: stores the raw position for the swipe distance and the drag steps, plus the
	 * finger's offset inside the view.
	 */
	void handleTouchDown(MotionEvent event) {
		this.touchMode = TouchMode.DRAG;
		lastTouchX = (int) event.getRawX();
		lastTouchY = (int) event.getRawY();
		previousRawX = (int) (event.getRawX());
		touchOffsetX = (int) (event.getX());
		touchOffsetY = lastTouchY - getTop();
	}

	/**
	 * Enters ZOOM only when exactly two pointers are down and stores their starting spacing; a
	 * third pointer leaves the mode unchanged.
	 */
	void handlePointerDown(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			touchMode = TouchMode.ZOOM;
			lastSpacing = getSpacing(event);
		}
	}

	void handleTouchMove(MotionEvent event) {

		int screenWidth = this.screenWidth;
		int screenHeight = this.screenHeight;
		if (landscape) {
			screenWidth = this.screenHeight;
			screenHeight = this.screenWidth;
		}

		// Example: a view 800x400 with a square bitmap fitted to its height shows the bitmap 400
		// wide, leaving an offset of (800-400)/2 = 200 on each side.
		float realImageRatio = (float) imageWidth / imageHeight;
		int viewHelperOffsetX = 0;
		int viewHelperOffsetY = 0;
		if ((float) getWidth() / getHeight() > realImageRatio) {
			int dstWidth = (int) ((float) getHeight() * realImageRatio);
			viewHelperOffsetX = (getWidth() - dstWidth) / 2;
		} else {
			int dstHeight = (int) ((float) getWidth() / realImageRatio);
			viewHelperOffsetY = (getHeight() - dstHeight) / 2;
		}

		if (touchMode == TouchMode.DRAG) {
			// Candidate bounds from the previous event's raw position minus the touch offset,
			// keeping the view's size.
			int left = lastTouchX - touchOffsetX;
			int right = lastTouchX + getWidth() - touchOffsetX;
			int top = lastTouchY - touchOffsetY;
			int bottom = lastTouchY - touchOffsetY + getHeight();

			// X moves only while the view covers the screen horizontally and its fitted bitmap is
			// wider than the screen. Left stops at -offset and right at screenWidth+offset, so a
			// bitmap edge meets the screen edge; otherwise the current X bounds are kept.
			if (reachedHorizontalEdge
					&& getWidth() - viewHelperOffsetX * 2 > screenWidth) {
				if (left >= -viewHelperOffsetX) {
					left = -viewHelperOffsetX;
					right = getWidth() - viewHelperOffsetX;
				}

				if (right <= screenWidth + viewHelperOffsetX) {
					left = screenWidth + viewHelperOffsetX - getWidth();
					right = screenWidth + viewHelperOffsetX;
				}
			} else {
				left = getLeft();
				right = getRight();
			}
			if (reachedVerticalEdge
					&& getHeight() - viewHelperOffsetY * 2 > screenHeight) {
				if (top >= -viewHelperOffsetY) {
					top = -viewHelperOffsetY;
					bottom = getHeight() - viewHelperOffsetY;
				}
				if (bottom <= screenHeight + viewHelperOffsetY) {
					top = screenHeight + viewHelperOffsetY - getHeight();
					bottom = screenHeight + viewHelperOffsetY;
				}
			} else {
				top = getTop();
				bottom = getBottom();
			}
			// With neither axis covered the view stays still, so an unzoomed image only reacts to
			// the swipe test at release.
			if (reachedHorizontalEdge || reachedVerticalEdge) {
				layoutAt(left, top, right, bottom);
			}
			lastTouchX = (int) event.getRawX();
			lastTouchY = (int) event.getRawY();
		} else if (touchMode == TouchMode.ZOOM) {
			currentSpacing = getSpacing(event);
			// Spacing changes of 5 px or less are ignored so finger jitter does not rescale: 200
			// to 220 gives factor 1.1, and 220 becomes the new reference.
			if (Math.abs(currentSpacing - lastSpacing) > 5f) {
				scaleFactor = currentSpacing / lastSpacing;
				setScale(scaleFactor);
				lastSpacing = currentSpacing;
			}
		}
	}

	/**
	 * 两点的距离
	 */
	float getSpacing(MotionEvent event) {
		// Euclidean distance between the first two pointers; it is called only in ZOOM mode, which
		// is entered with two pointers down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		boolean shouldLandscape = false;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			shouldLandscape = true;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			shouldLandscape = false;
		}

		// Runs on the first layout or when the configuration orientation differs from the
		// landscape flag.
		if (layoutTop == -1 || shouldLandscape != landscape) {
			layoutTop = top;
			layoutLeft = left;
			layoutBottom = bottom;
			layoutRight = right;

			landscape = shouldLandscape;
			if (hasFrame) {

				int screenWidth = this.screenWidth;
				int screenHeight = this.screenHeight;
				if (landscape) {
					screenWidth = this.screenHeight;
					screenHeight = this.screenWidth;
				}

				// New zoom for the rotated screen is ratio*screenHeight*4/width - 1, clamped to
				// the range 2 to 3; ratio 1.5, height 480 and width 720 give 3. The zoom is
				// centred on the screen.
				float scale = (float) imageWidth / imageHeight * screenHeight
						* 4 / getWidth() - 1;
				if (scale < 2) {
					scale = 2f;
				}
				if (scale > 3) {
					scale = 3f;
				}

				scaleAroundPoint(scale, screenWidth / 2, screenHeight / 2);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so secondary-finger down and up events match the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			handleTouchDown(event);
			break;
		case MotionEvent.ACTION_UP:
			handleTouchUp(event);
			touchMode = TouchMode.NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			handlePointerDown(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the zoom, and a reset left pending by shrinking runs
			// here.
			touchMode = TouchMode.NONE;
			if (needsReset) {
				resetImage();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			handleTouchMove(event);
			break;
		}

		// Each event also goes to the activity; returning true keeps the rest of the gesture
		// coming to this view.
		activity.onTouchEvent(event);
		return true;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A null bitmap keeps the previous dimensions and zoom limits.
		if (null != bm) {
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();

			maxWidth = imageWidth * 3;
			maxHeight = imageHeight * 3;

			minWidth = imageWidth / 2;
			minHeight = imageHeight / 2;
		}
	}

	/**
	 * Resizes the frame around its current centre, moving each side by |1-factor|/4 of the size:
	 * factor 1.2 on width 500 moves each side by 25, to 550. Growing recomputes the edge flags.
	 * Shrinking keeps the frame pinned to the screen edges while it still covers, and clears an
	 * axis flag once it can no longer cover that axis.
	 */
	void setScale(float factor) {
		int targetWidth = getWidth();
		int targetHeight = getHeight();
		int screenWidth = this.screenWidth;
		int screenHeight = this.screenHeight;

		if (landscape) {
			targetWidth = getHeight();
			targetHeight = getWidth();
			screenWidth = this.screenHeight;
			screenHeight = this.screenWidth;
		}

		float realImageRatio = (float) imageWidth / imageHeight;
		int viewHelperOffsetX = 0;
		int viewHelperOffsetY = 0;
		if ((float) getWidth() / getHeight() > realImageRatio) {
			int dstWidth = (int) ((float) getHeight() * realImageRatio);
			viewHelperOffsetX = (getWidth() - dstWidth) / 2;
		} else {
			int dstHeight = (int) ((float) getWidth() / realImageRatio);
			viewHelperOffsetY = (getHeight() - dstHeight) / 2;
		}

		// The X step uses the width swapped for orientation; the Y step uses the view's unswapped
		// height.
		int scaleUpDifX = (int) ((Math.abs(1 - factor) * targetWidth)) / 4;
		int scaleUpDifY = (int) ((Math.abs(1 - factor) * getHeight())) / 4;

		// scale up
		if (factor > 1 && targetWidth <= maxWidth) {
			frameLeft = getLeft() - scaleUpDifX;
			frameTop = getTop() - scaleUpDifY;
			frameRight = getRight() + scaleUpDifX;
			frameBottom = getBottom() + scaleUpDifY;
			setFrame(frameLeft, frameTop, frameRight, frameBottom);

			if (frameTop <= 0 && frameBottom >= screenHeight) {
				reachedVerticalEdge = true;
			} else {
				reachedVerticalEdge = false;
			}

			if (frameLeft <= 0 && frameRight >= screenWidth) {
				reachedHorizontalEdge = true;
			} else {
				reachedHorizontalEdge = false;
			}
			hasFrame = true;

		} else if (factor < 1 && targetWidth >= minWidth) {
			// scale down
			frameLeft = getLeft() + scaleUpDifX;
			frameTop = getTop() + scaleUpDifY;
			frameRight = getRight() - scaleUpDifX;
			frameBottom = getBottom() - scaleUpDifY;

			// While covering, the top is pinned and the whole height loss is taken from the
			// bottom; if the bottom then rises inside the screen it is pinned too, and vertical
			// coverage ends.
			if (reachedVerticalEdge && frameTop > -viewHelperOffsetY) {
				// prevent top part of image from dropping too far
				frameTop = -viewHelperOffsetY;
				frameBottom = getBottom() - scaleUpDifY * 2;
				if (frameBottom < screenHeight + viewHelperOffsetY) {
					// proceed with vertical scaleDown
					frameBottom = screenHeight + viewHelperOffsetY;
					reachedVerticalEdge = false;
				}
			}
			if (reachedVerticalEdge
					&& frameBottom < screenHeight + viewHelperOffsetY) {
				// prevent bottom part of image from dropping too far
				frameBottom = screenHeight + viewHelperOffsetY;
				frameTop = getTop() + scaleUpDifY * 2;

				if (frameTop > -viewHelperOffsetY) {
					// proceed with vertical scaleDown
					frameTop = -viewHelperOffsetY;
					reachedVerticalEdge = false;
				}
			}

			if (reachedHorizontalEdge && frameLeft >= -viewHelperOffsetX) {
				// prevent left part of image from dropping too far
				frameLeft = -viewHelperOffsetX;
				frameRight = getRight() - scaleUpDifX * 2;
				if (frameRight <= screenWidth + viewHelperOffsetX) {
					// proceed with horizontal scaleDown
					frameRight = screenWidth + viewHelperOffsetX;
					reachedHorizontalEdge = false;
				}
			}
			if (reachedHorizontalEdge
					&& frameRight <= screenWidth + viewHelperOffsetX) {
				// prevent right part of image from dropping too far
				frameRight = screenWidth + viewHelperOffsetX;
				frameLeft = getLeft() + scaleUpDifX * 2;

				if (frameLeft >= -viewHelperOffsetX) {
					// proceed with horizontal scaleDown
					frameLeft = -viewHelperOffsetX;
					reachedHorizontalEdge = false;
				}
			}

			// Both branches apply the frame; only the partial-coverage branch schedules a reset.
			if (reachedHorizontalEdge && reachedVerticalEdge) {
				setFrame(frameLeft, frameTop, frameRight, frameBottom);
			} else {
				// reset flag set, resets on ACTION_POINTER_UP
				setFrame(frameLeft, frameTop, frameRight, frameBottom);
				needsReset = true;
			}
		}
	}

	public void setScreenWidth(int w) {
		screenWidth = w;
	}

	public void setScreenHeight(int h) {
		screenHeight = h;
	}

	public void setActivity(Activity a) {
		activity = a;
	}
}
