/*
 * Runs the account screen, which shows a title bar, the account nickname, a device list and a
 * logout button. Device names, ids and the selected index are read from the LoginManager singleton
 * during onCreate. The hidden-path section is built only when LoginManager reports
 * lanDeviceListed, and its data comes from a LoadHiddenDirsTask that is handed this activity.
 * Lists are sized to their full content height by setListViewHeight. Closing the screen calls
 * notifySwitchDevice on the manager.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.routerphoto.common.DialogBuilder;
import com.cyvolio.routerphoto.common.LoginManager;
import com.cyvolio.routerphoto.common.TitleBar;

public class MyAccountActivity extends Activity {

	Context appContext;
	LoginManager accountManager;

	/**
	 * These start as empty arrays rather than null, and onCreate replaces them with the values
	 * LoginManager returns.
	 */
	String[] deviceNames = {};
	String[] deviceAddresses = {};

	String[] hiddenPathNames = {};
	Boolean[] hiddenPathFlags = {};

	TextView loginTitleView;
	Button logoutButton;
	ListView deviceListView;
	ListView hiddenPathView;

	TextView hiddenPathTitleView;

	/**
	 * Holds LoginManager's selected index as read in onCreate.
	 */
	int previewType;

	OptionAdapter deviceAdapter = null;
	HiddenDirAdapter hiddenPathAdapter = null;

	/**
	 * Measures every row the adapter builds and makes the list exactly as tall as the rows plus
	 * dividers, so the list shows all rows at once. A list with no adapter is left untouched.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int height = 0;
			for (int i = 0; i < listAdapter.getCount(); ++i) {
				// A null convertView makes the adapter build a fresh row for each position instead
				// of reusing one.
				View listItem = listAdapter.getView(i, null, listView);
				// A spec of 0 is UNSPECIFIED with size 0, so each row reports its natural height.
				listItem.measure(0, 0);
				height += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			// Dividers fall only between rows, so there are count - 1 of them; e.g. 3 rows of 40px
			// with 2px dividers gives 124px. An empty adapter gets no divider and height 0.
			layoutParams.height = height + listView.getDividerHeight()
					* Math.max(0, listAdapter.getCount() - 1);
			listView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Asks the user to confirm logout. The positive button goes to LogoutConfirmListener and the
	 * negative one to DismissListener, and both get this activity.
	 */
	protected void showExitDialog() {

		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessage("退出登录后将无法进行远程访问，是否确定退出？");
		builder.setPositiveButton("确定", new LogoutConfirmListener(this));
		builder.setNegativeButton("取消", new DismissListener(this));
		builder.setIconResource(R.drawable.icon_warn);
		builder.createDialog().show();
	}

	/**
	 * Re-sets the adapter and then re-measures the height, because the row count may have changed.
	 * This touches views, so it must run on the UI thread.
	 */
	protected void updateListView(ArrayAdapter adapter, ListView listView) {
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		setListViewHeight(listView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);

		new TitleBar(this, "我的账户", true, null, null, null).showInActivity();
		appContext = getApplicationContext();

		loginTitleView = (TextView) findViewById(R.id.loginTitle);
		logoutButton = (Button) findViewById(R.id.loginOutBtn);
		deviceListView = (ListView) findViewById(R.id.deviceListView);

		deviceAdapter = new OptionAdapter(this, this, R.layout.device_list);

		deviceListView.setAdapter(deviceAdapter);
		accountManager = LoginManager.getInstance();

		deviceNames = accountManager.getDeviceNames();
		deviceAddresses = accountManager.getDeviceIds();
		previewType = accountManager.getSelectedIndex();

		// Runs after the arrays are filled, so the measurement happens once the device data is in
		// place.
		setListViewHeight(deviceListView);

		// When lanDeviceListed is false, hiddenPathView, hiddenPathTitleView and hiddenPathAdapter
		// stay null, so any code using them must check for that.
		if (accountManager.lanDeviceListed) {
			hiddenPathView = (ListView) findViewById(R.id.hiddenPathView);
			hiddenPathTitleView = (TextView) findViewById(R.id.hiddenPathTitle);

			hiddenPathAdapter = new HiddenDirAdapter(this, this,
					R.layout.device_list);

			LoadHiddenDirsTask task = new LoadHiddenDirsTask(this);
			// Starts the task with an empty varargs array.
			task.execute(new Void[0]);
		}

		loginTitleView.setText(accountManager.getNickname());

		logoutButton.setOnClickListener(new MyAccountClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs every time this screen is destroyed, whether the user logged out or just left.
		accountManager.notifySwitchDevice();
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.f.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.f.b(this);
	}
}
