/*
 * Horizontal row of a fixed number of square PhotoItemView tiles that shows one ROW entry of the
 * photo list. The constructor creates the tiles once; updateImages rebinds them to a run of photos
 * on each reuse, and loadImages then fills bound tiles from the image cache or through the
 * activity's photo loader. The context must be a BrowseActivityBase, because listeners and the
 * loader come from it.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvolio.routerphoto.common.DensityUtil;

import java.util.ArrayList;
import java.util.Map;

public class PhotoRowView extends LinearLayout {

	/**
	 * The side length is the smaller of the width share and the height share. Example: 1080 x 1920
	 * pixels, 4 tiles and a 12 px margin give (1080 - 5 * 12) / 4 = 255 and 1920 / 4 = 480, so
	 * tiles are 255 px. Every tile has a left margin and only the last a right one, so n tiles use
	 * n + 1 margins.
	 */
	private void initImageViews(int marginInDip) {
		Context c = getContext();
		setOrientation(HORIZONTAL);
		DisplayMetrics dm = BitmapUtil.getDisplayMetrics(c);
		int marginInPixel = DensityUtil.dip2px(c, marginInDip);
		int widthOfSidesTotal = (mImageCountPerRow + 1) * marginInPixel;
		int sizeByWidth = (dm.widthPixels - widthOfSidesTotal) / mImageCountPerRow;
		int sizeByHeight = dm.heightPixels / mImageCountPerRow;
		int imgSideLen = sizeByWidth <= sizeByHeight ? sizeByWidth : sizeByHeight;
		for(int i = 0; i < mImageCountPerRow; i++) {
			PhotoItemView iv = new PhotoItemView(c);
			iv.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(imgSideLen, imgSideLen);
			ll.leftMargin = marginInPixel;
			if(i == mImageCountPerRow - 1)
				ll.rightMargin = marginInPixel;
			ll.topMargin = marginInPixel / 2;
			ll.bottomMargin = marginInPixel / 2;
			addView(iv, ll);
			mImageViews.add(iv);
		}

	}

	/**
	 * Empty tiles get null listeners, so taps on blank slots do nothing.
	 */
	private final void setClickListeners(View iv, boolean isEmpty) {
		BrowseActivityBase ctx = (BrowseActivityBase)context;
		iv.setOnClickListener(isEmpty ? null : ctx.getClickListener());
		iv.setOnLongClickListener(isEmpty ? null : ctx.getLongClickListener());
	}

	static void log(String log) {
		Log.i("PhotoListRowItem", log);
	}

	public PhotoRowView(Context c, int imageCountPerRow, int marginInDip) {
		super(c);
		mImageCountPerRow = 0;
		mImageViews = new ArrayList();
		mImageCountPerRow = imageCountPerRow;
		context = c;
		initImageViews(marginInDip);
	}

	/**
	 * The requested size ignores margins, using width / n against height / n, so it is a little
	 * larger than a tile. Tiles marked "more" and unbound tiles are skipped. On a cache miss the
	 * tile is put in WeakViewCache under its thumb path before a min x min bitmap is requested.
	 */
	public void loadImages() {
		DisplayMetrics dm = BitmapUtil.getDisplayMetrics(getContext());
		int sizeByWidth = dm.widthPixels / mImageCountPerRow;
		int sizeByHeight = dm.heightPixels / mImageCountPerRow;
		int min = sizeByWidth > sizeByHeight ? sizeByHeight : sizeByWidth;
		log("asyncLoadImage");
		for(int i = 0; i < mImageCountPerRow; i++) {
			PhotoItemView iv = (PhotoItemView)mImageViews.get(i);
			log("asyncLoadImage1");
			if(iv.isMore())
				continue;
			log("asyncLoadImage2");
			PhotoInfo pi = iv.getPhotoInfo();
			if(pi == null)
				continue;
			log("asyncLoadImage3 " + pi.thumbPath);
			BrowseActivityBase ctx = (BrowseActivityBase)context;
			Bitmap bitmap = MyApplication.getInstance().getImageCache().getBitmap(pi.thumbPath, false);
			if(bitmap == null) {
				log("重新生成,min=" + min);
				WeakViewCache.getInstance().put(pi.thumbPath, iv);
				ctx.photoLoader.requestBitmap(pi, min, min);
			} else {
				log("使用缓存" + bitmap.getWidth() + "*" + bitmap.getHeight());
				iv.setImageBitmap(bitmap);
			} 
		}

	}

	/**
	 * Binds tile i to photos[startPos + i] for i below imageViewCountToBeGenerated and clears the
	 * rest. The last tile becomes the "more" tile only when isMoreNeed is set and the row is full.
	 * Selection is reset, then set again when the tile's path is a key in selectedPhotos.
	 */
	public void updateImages(ArrayList photos, int startPos, int imageViewCountToBeGenerated, boolean isMoreNeed, Map selectedPhotos) {
		int childCount = getChildCount();
		// Leaves the tiles untouched if the child count no longer matches; stack frame 2 names the
		// calling method in the log.
		if(mImageCountPerRow != childCount) {
			Log.e("log", "mImageCountPerRow != childCount in " + Thread.currentThread().getStackTrace()[2].getMethodName());
			return;
		}
		for(int i = 0; i < mImageCountPerRow; i++) {
			final PhotoItemView iv = (PhotoItemView)mImageViews.get(i);
			if(iv == null) {
				Log.e("log", "imageView is null in " + Thread.currentThread().getStackTrace()[2].getMethodName());
				continue;
			}
			iv.setMore(false);
			if(i < imageViewCountToBeGenerated) {
				// The placeholder shows until loadImages sets a real bitmap.
				iv.setImageResource(R.drawable.loading_bitmap);
				iv.setPhotos(photos, startPos + i);
				if(i == mImageCountPerRow - 1 && isMoreNeed) {
					iv.setImageResource(R.drawable.more_by_month);
					iv.setMore(true);
				}
				setClickListeners(iv, false);
			} else {
				iv.setPhotos(null, -1);
				iv.setImageBitmap(null);
				setClickListeners(iv, true);
			}
			iv.setSelected(false);
			PhotoInfo pi = iv.getPhotoInfo();
			if(pi != null && pi.path != null && !pi.path.isEmpty() && selectedPhotos.get(pi.path) != null)
				iv.setSelected(true);
		}

	}

	private int mImageCountPerRow;
	private ArrayList mImageViews;
	private Context context;
}
