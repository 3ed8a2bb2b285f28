/*
 * Reacts to taps on photo tiles: outside selection mode it opens PreviewActivity at the tapped
 * photo, and in selection mode it toggles that photo through BrowseActivity.updateSelection.
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

class PhotoClickListener implements View.OnClickListener {
	final BrowseActivity browseActivity;

	PhotoClickListener(BrowseActivity self) {
		browseActivity = self;
	}

	private void startPreview(ArrayList<PhotoInfo> pis, int set) {
		
		BrowseActivity.log("startPreviewActivity~~");
		if (browseActivity == null) {
			return;
		}
		browseActivity.ignoreBroadcasts = true;
		Intent i = new Intent(browseActivity, PreviewActivity.class);
		
		browseActivity.photoListView.getRealAdapter();
		Bundle b = new Bundle();
		// Only the position is sent, under the key "index".
		b.putInt("index", set);

		i.putExtras(b);
		
		browseActivity.startActivity(i);
	}

	@Override
	public void onClick(View v) {
		if (!(v instanceof PhotoItemView)) {
			return;
		}
		PhotoItemView piv = (PhotoItemView) v;
		// normal case.
		if (browseActivity.selectMenu == null) {
			// resumed works as a guard: once a preview starts it is set true, and further taps
			// open nothing while it stays true.
			if(!(browseActivity.resumed)){
				ArrayList<PhotoInfo> pis = piv.getPhotoInfoArray();
				int set = piv.getPhotoIndex();
				if (pis == null || set < 0) {
					return;
				}
				startPreview(pis, set);
				browseActivity.resumed = true;
			}
		} else {
			browseActivity.updateSelection(piv);
		}
	}
}
