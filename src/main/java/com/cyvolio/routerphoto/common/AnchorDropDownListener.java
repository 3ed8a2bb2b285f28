/*
 * Click handler that opens the host title bar's popup window as a drop-down anchored below the
 * clicked view.
 */
package com.cyvolio.routerphoto.common;

import android.view.View;

class AnchorDropDownListener implements View.OnClickListener {

	TitleBar host;

	AnchorDropDownListener(TitleBar titleBar) {
		host = titleBar;
	}

	@Override
	public void onClick(View anchor) {
		host.popupWindow.showAsDropDown(anchor);
	}

}
