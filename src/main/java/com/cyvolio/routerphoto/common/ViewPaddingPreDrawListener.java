/*
 * Pre-draw hook with the same logic as DecorViewPaddingPreDrawListener: once the title view has a
 * nonzero width, it sets the left padding to screen width minus label width minus twice its x, one
 * time only.
 */
package com.cyvolio.routerphoto.common;

import android.view.ViewTreeObserver;

class ViewPaddingPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    
	private boolean padded;
	final TitleBar host;

	ViewPaddingPreDrawListener(TitleBar titleBar) {
		host = titleBar;
		padded = false;
	}
	
	@Override
	public boolean onPreDraw() {
		if (padded == false) {
		
			int nMinPadding = (int) host.titleView.getX();
			int nLabelWidth = host.titleView.getWidth();
			int nScreenWidth = CommonUtility.getScreenWidth(host.context);
			
			// Returning true lets this frame draw while the padding waits for measurement.
			if (nLabelWidth == 0){
				return true;
			}
			
			host.titleView.setPadding(
					nScreenWidth
							- nLabelWidth
							- nMinPadding - nMinPadding,
					host.titleView.getPaddingTop(),
					host.titleView.getPaddingRight(),
					host.titleView.getPaddingBottom());
			
			// Set only after padding is applied, so a zero-width pass retries on the next frame.
			padded = true;
		}
		
		return true;
	}
}
