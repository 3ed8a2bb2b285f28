/*
 * Top bar shown while selecting photos. It inflates its layout into itself and wires the cancel
 * button to a listener that clears the selection. It also exposes setters for the cancel button's
 * visibility and the title text.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BrowseTopMenuView extends RelativeLayout {

	View cancelButton;
	TextView countText;
	/**
	 * Kept so the cancel listener can cast it to the browse activity.
	 */
	Context context;

	public BrowseTopMenuView(Context c) {
		super(c);

		context = c;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.browse_image_top_menu, this, true);
		cancelButton = findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new TopMenuCancelListener(this));
		countText = (TextView) findViewById(R.id.textViewSelCount);
	}

	public void setCancelBtnVisibility(boolean visible) {
		if (visible) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
	}

	public void setTitleText(String txt) {
		countText.setText(txt);
	}
}
