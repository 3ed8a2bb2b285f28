/*
 * Long-pressing a photo toggles its selection and, when the photo sits in the last row, sets the
 * list's scroll-to-bottom flag.
 */
package com.cyvolio.routerphoto;

import android.view.View;

//长按监听
class PhotoLongClickListener implements View.OnLongClickListener {
	final BrowseActivity browseActivity;

	PhotoLongClickListener(BrowseActivity self) {
		browseActivity = self;
	}

	@Override
	public boolean onLongClick(View v) {
		if (!(v instanceof PhotoItemView))
			return true;
		// normal case.
		PhotoItemView piv = (PhotoItemView) v;
		
		//若选中的图片在最后一行，设置滚动到底部的标记
		browseActivity.updateSelection(piv);
		int cnt = browseActivity.photoListView.getRealAdapter().rows.size();
		 ListItem tail =  (ListItem) browseActivity.photoListView.getRealAdapter().rows.get(cnt - 1);
		 
		 int sel = piv.getPhotoIndex();
		 // A photo is in the last row when its index is at or past that row's first index; a tail
		 // starting at 40 flags photo 42.
		 if(sel >= tail.getPhotoIndex(0))
		 {
			 browseActivity.photoListView.setToBottomFlag(true);
		 }
		return true;
	}
}
