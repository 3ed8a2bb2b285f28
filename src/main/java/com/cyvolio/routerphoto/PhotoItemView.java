/*
 * Grid cell view that inflates an image together with a selection overlay. It remembers which
 * photo list and index it shows, plus a more flag. The selected state lives only in the overlay's
 * visibility, so setSelected and getSelected agree through that view.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class PhotoItemView extends RelativeLayout {
	/**
	 * The caller's list is stored by reference, so later changes to it show up in getPhotoInfo.
	 */
	private ArrayList photoInfos = null;
	/**
	 * -1 means no photo has been assigned, and getPhotoInfo returns null for it.
	 */
	private int photoIndex = -1;
	private boolean more = false;

	private ImageView imageView = null;
	private View selectView = null;

	public PhotoItemView(Context context) {
		super(context);
		initView(context);
	}

	private final void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the layout's views are added under this view, so the ids below
		// are looked up on this.
		inflater.inflate(R.layout.row_image_item, this, true);
		imageView = (ImageView) this.findViewById(R.id.itemListImg);
		selectView = this.findViewById(R.id.select);
	}

	public void setPhotos(ArrayList photos, int index) {
		this.photoInfos = photos;
		this.photoIndex = index;
	}

	public boolean isMore() {
		return more;
	}

	public int getPhotoIndex() {
		return photoIndex;
	}
	
	public PhotoInfo getPhotoInfo() {
		// Returns null unless a list is set and the index lies inside it; for example, index 5
		// with 5 photos gives null.
		if (photoInfos != null && photoIndex >= 0
				&& photoIndex < photoInfos.size()) {
			return (PhotoInfo) photoInfos.get(photoIndex);
		} else {
			return null;
		}
	}

	public ArrayList getPhotoInfoArray() {
		return this.photoInfos;
	}
	
	public boolean getSelected(){
		if(this.selectView.getVisibility() == View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}

	public void setMaxHeight(int maxHeight) {
		imageView.setMaxHeight(maxHeight);
	}

	public void setMaxWidth(int maxWidth) {
		imageView.setMaxWidth(maxWidth);
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public void setScaleType(ImageView.ScaleType type) {
		imageView.setScaleType(type);
	}

	/**
	 * The overlay is shown or hidden here and super is not called, so View's own selected flag
	 * stays unchanged. GONE also frees the overlay's layout space.
	 */
	@Override
	public void setSelected(boolean selected) {
		if(selected){
			this.selectView.setVisibility(View.VISIBLE);
		}else{
			this.selectView.setVisibility(View.GONE);
		}
	}
}
