/*
 * Offline view with one refresh button: it inflates its layout into itself and wires the button to
 * reload data through the hosting activity.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

public class NoConnectionView extends LinearLayout {

	/**
	 * Must be a browse activity, since the refresh listener casts it.
	 */
	Context context;
	private Button button;

	public NoConnectionView(Context c) {
		super(c);

		context = c;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.no_connection, this, true);
		button = (Button) findViewById(R.id.buttonRefresh);
		button.setOnClickListener(new NoConnectionRefreshListener(this));
	}
}
