package com.cyvolio.routerphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GroupItemView extends RelativeLayout {

	public GroupItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
		inflater.inflate(R.layout.group_item, this, true);
		titleView = (TextView)findViewById(R.id.groupTitleTextView);
		positionView = (TextView)findViewById(R.id.positionTextView);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 16 sp.
		titleView.setTextSize(2, 16F);
		positionView.setTextSize(2, 16F);
	}

	public void setTitleAndPosition(String title, String imageNames) {
		titleView.setText(title);
		positionView.setText(imageNames);
	}

	private TextView titleView;
	private TextView positionView;
}
