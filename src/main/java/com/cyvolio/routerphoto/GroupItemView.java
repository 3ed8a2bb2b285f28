/*
 * Header view for one date group in the photo list, showing the group title and the text of its
 * photo names side by side. The group_item layout is inflated into this RelativeLayout, and both
 * text views are held for later rebinding. Because the view is rebound on reuse, callers set its
 * text through setTitleAndPosition.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GroupItemView extends RelativeLayout {

	public GroupItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated layout its children, so findViewById below can
		// find them.
		inflater.inflate(R.layout.group_item, this, true);
		titleView = (TextView)findViewById(R.id.groupTitleTextView);
		positionView = (TextView)findViewById(R.id.positionTextView);
		// A 16 sp size is set in code here, replacing whatever size the layout gives.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
		positionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
	}

	public void setTitleAndPosition(String title, String imageNames) {
		titleView.setText(title);
		positionView.setText(imageNames);
	}

	private TextView titleView;
	private TextView positionView;
}
