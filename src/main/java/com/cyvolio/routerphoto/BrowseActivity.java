/*
 * Shows the photo list grouped by day, fetching it in pages of 100 from the network connector, and
 * runs a multi-select mode over it. Paging rests on pageIndex, the list offset of the first loaded
 * photo, together with the adapter's photo count. requestPage refuses a new fetch while the
 * inherited requesting flag is set. Select mode sets ignoreBroadcasts, which makes refreshData,
 * loadMore, loadPrevious and reload skip their fetches. The static instance, deletePhoto and
 * buildSmbPath give other classes access to the activity and to photo removal on the phone or the
 * router share.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.cyvolio.routerphoto.common.CommonUtility;
import com.cyvolio.routerphoto.common.DialogBuilder;
import com.cyvolio.routerphoto.common.LoginManager;
import com.cyvolio.routerphoto.common.SmbUtil;
import com.cyvolio.routerphoto.common.TitleBar;
import com.cyvolio.routerphoto.common.TitleLayout;
import com.cyvolio.routerphoto.common.ToolbarButton;
import com.cyvolio.routerphoto.common.WifiNetworkInfo;

import java.io.File;
import java.util.ArrayList;

public class BrowseActivity extends BrowseActivityBase {
	/**
	 * Set by onCreate to the most recently created activity and returned by getInstance.
	 */
	private static BrowseActivity instance = null;
	/**
	 * Replaced each time initActionBar runs; handleBackPress posts a delayed message to it, so it
	 * must be set before the first back press.
	 */
	private static Handler quitHandler;
	boolean exitPending = false;
	/**
	 * Starts at 0 and only prependPhotos lowers it.
	 */
	int pageIndex = 0;
	private RunOnce focusDispatcher = new RunOnce();
	private WifiStateListener wifiListener = new WifiStateListener(this);
	private BrowseTopMenuView selectTitleBar = null;
	final boolean hasSelectMenu() {
		return selectMenu != null;
	}
	ImageMenuView selectMenu = null;
	@Override
	void initContentView() {
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		setContentView(R.layout.activity_browse);
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiListener, wifiFilter);
	}
	
	@Override
	protected void switchStatus(int newStatus)
	{
		// Any status other than 0 ends select mode before the base class switches.
		if (newStatus != 0)
			setSelectMode(false);
		
		super.switchStatus(newStatus);
	}

	protected boolean requestPage(int start, int count, PageCallback callback) {
		log("requestPage");
		boolean result = true;
		// While a fetch is in flight the call is dropped and false is returned, so callers can end
		// their own refresh indicator.
		if (!requesting) {
			requesting = true;
			NetworkUtil.getInstance().createConnector()
					.fetchDayList(this, start, count, new BrowseRequestCallback(this, callback));
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected boolean handleNetworkError(RequestState state) {
		if (super.handleNetworkError(state)) {

		}
		return true;
	}


	@Override
	void initActionBar() {
		photoListView.setScrollToTopCallback(new BrowseEmptyCallback(this));
		titleBar = new TitleBar(
				this,
				"",
				false,
				getActionButtons(),
				null,
				null,
				null);
		titleBar.setTitleMode(TitleLayout.CENTER);

		LocalOrRouterMenu menu = new LocalOrRouterMenu(this, this);

		String text = menu.getCurrentText();
		titleButton = titleBar.addMenuButton(menu, text);
		titleBar.addView(titleButton, 0);

		titleBar.showInActivity();
		// Created after the title bar so that handleBackPress has a handler to post to.
		quitHandler = new BrowseExitHandler(this);
	}

	@Override
	public View.OnClickListener getClickListener()
	{
		return new PhotoClickListener(this);
	}

	@Override
	public View.OnLongClickListener getLongClickListener() {
		return new PhotoLongClickListener(this);
	}

	/**
	 * Both branches null-check each view, so entering twice adds no duplicates and leaving twice
	 * is harmless.
	 */
	final void setSelectMode(boolean isStart) {
		if (isStart) {
			if (selectMenu == null) {
				selectMenu = new ImageMenuView(this);
				rootLayout.addView(selectMenu);
			}

			if (selectTitleBar == null) {
				selectTitleBar = new BrowseTopMenuView(this);
				rootLayout.addView(selectTitleBar, 0);
				titleBar.getRootView().setVisibility(View.GONE);
			}

			// Blocks paging fetches so the list cannot change under an active selection.
			ignoreBroadcasts = true;

			photoListView.setRefreshable(false);

			showProgressBar(false);
		} else {
			if (selectMenu != null) {
				rootLayout.removeView(selectMenu);
				selectMenu = null;
			}

			if (selectTitleBar != null) {
				rootLayout.removeView(selectTitleBar);
				selectTitleBar = null;
				titleBar.getRootView().setVisibility(View.VISIBLE);
			}
			// Selections are cleared even when no menu was showing.
			photoListView.getRealAdapter().selectedPhotos.clear();
			photoListView.notifyPhotosChanged();

			ignoreBroadcasts = false;

			photoListView.setRefreshable(true);
		}
	}

	/**
	 * Runs after every toggle: with 3 photos selected it enters select mode (no-op if already in
	 * it) and shows the count in the bar; at 0 it sets the prompt text and then leaves select
	 * mode.
	 */
	private void refreshSelectionTitle() {
		int count = photoListView.getRealAdapter().selectedPhotos.size();
		if (count > 0) {
			setSelectMode(true);
			if (selectTitleBar != null) {
				String text = "已选择" + count + "个";
				selectTitleBar.setTitleText(text);
			}
		} else {
			if (selectTitleBar != null) {
				String text = this.getString(R.string.txt_please_select_photo);
				selectTitleBar.setTitleText(text);
			}
			setSelectMode(false);
		}

	}

	void updateSelection(PhotoItemView itemView) {
		PhotoInfo photoInfo = itemView.getPhotoInfo();
		if (photoInfo != null) {
			// The view's current selected flag picks the direction: an unselected item is selected
			// by its path, a selected one deselected.
			if (!itemView.getSelected())
				photoListView.getRealAdapter().selectPhoto(photoInfo.path, itemView);
			else
				photoListView.getRealAdapter().deselectPhoto(photoInfo.path, itemView);
		}
		refreshSelectionTitle();
	}

	// Puts an earlier page in front of the list and keeps the current photo in view.
	void prependPhotos(ArrayList list) {
		// pageIndex is the list offset of the first loaded photo, so prepending N photos moves it
		// back by N.
		pageIndex -= list.size();
		// Example: pageIndex 250 with 100 photos prepended becomes 150, and the list jumps to the
		// position insertPhotosAtTop returns.
		int position = photoListView.insertPhotosAtTop(list);
		photoListView.notifyPhotosChanged();
		photoListView.setSelection(position);
	}

	/**
	 * With clear true the page replaces the list; otherwise it is appended.
	 */
	void addPhotos(ArrayList list, boolean clear) {
		if (clear)
			photoListView.clearPhotos();
		photoListView.appendPhotos(list);
		photoListView.notifyPhotosChanged();
	}

	static void log(String text)
	{
		Log.i("BrowseActivity", text);
	}

	int getOffset() {
		return pageIndex;
	}

	int getAdapterCount() {
		return photoListView.getRealAdapter().getPhotoCount();
	}

	/**
	 * Used as the size of the first page, the next page and the backward step.
	 */
	int pageSize() {
		return 100;
	}

	@Override
	TimeScale getGroupType() {
		return TimeScale.DAY;
	}

	@Override
	protected ToolbarButton[] getActionButtons() {
		// The add button appears only when browsing the router, not the phone.
		if (LoginManager.getInstance().getIsBrowsingPhone())
			return new ToolbarButton[] { ToolbarButton.BY_MONTH_BUTTON, ToolbarButton.SETTING_BUTTON };
		else
			return new ToolbarButton[] { ToolbarButton.BY_MONTH_BUTTON, ToolbarButton.ADD_BUTTON, ToolbarButton.SETTING_BUTTON };
	}

	// query specified photos by 'path'
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a non-empty path extra starts a path fetch; it bypasses requestPage, so the
		// requesting flag is neither checked nor set.
		String path = intent.getStringExtra("getListByPath");
		if (path != null && !path.isEmpty()) {
			showRefreshing(true);
			NetworkUtil.getInstance().createConnector()
					.fetchPathList(this, path, pageSize(), new BrowseLoadCallback(this));
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Re-syncs the flag with whether select mode is still active when the activity returns to
		// the foreground.
		ignoreBroadcasts = (selectMenu != null);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		focusDispatcher.runOnce(new AutoLoginCallback(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	public static BrowseActivity getInstance() {
		return instance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wifiListener);
	}

	/**
	 * Returns true only when the source was handled: a MediaStore row matched locally, or the
	 * file was deleted from the Samba share. Only then are the files at the title and subtitle
	 * paths removed.
	 */
	public static boolean deletePhoto(Context context, PhotoInfo info)
	{
		// A null context or info returns false and deletes nothing.
		if (context != null && info != null)
		{
			boolean result = false;
			if (LoginManager.getInstance().getIsBrowsingPhone())
			{
				String path = info.path;
				log("local remove: "+ path);
				String[] array = {path};
				// DATA = ? matches that exact file path only.
				final int n = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media.DATA+" = ?", array);
				// n is the number of MediaStore rows removed; 0 means no row held that path.
				if (n > 0)
				{
					result = true;
				}
			}
			else
			{
				String path = info.getRemoteUrl(context);
				log("samba remove: " +path);
				result = SmbUtil.deleteSmbFile(path);
			}

			if (result)
			{
				log("remove file suc!");
				// Cached copies are deleted only when they exist as regular files.
				String path = info.getLocalPath(context);
				File f = new File(path);
				if (f != null && f.isFile())
				{
					f.delete();
				}
				path = info.getLocalThumbPath(context);
				f = new File(path);
				if (f != null && f.isFile())
				{
					f.delete();
				}

			}
			else
			{
				log("remove file failed!");
			}
			return result;
		}
		return false;
	}

	// Router share path of the backup folder that holds the photo's directory.
	public static String buildSmbPath(String filePath, Context context)
	{
		String ip = NetworkUtil.getGatewayIp(context);
		// The second-to-last path segment is the parent folder, e.g. "/sdcard/DCIM/Camera/a.jpg"
		// gives "Camera"; filePath must contain at least one separator.
		String[] array = filePath.split(File.separator);
		String dirName = array[array.length - 2];
		// Device model and serial make a separate backup folder for each phone.
		return "smb://" + ip + "/XiaoMi/图片/手机相册（" + Build.MODEL + "_" + Build.SERIAL + "）/" + dirName;
	}

	/**
	 * Example: offset 250 requests start 150, count 100; offset 40 requests start 0, count 40;
	 * offset 0 requests nothing.
	 */
	private void requestPreviousPage()
	{
		if (getOffset() != 0)
		{
			int start, count;
			if (getOffset() - pageSize() < 0)
			{
				start = 0;
				count = getOffset();
			}
			else
			{
				start = getOffset() - pageSize();
				count = pageSize();
			}
			// A rejected request still ends the pull-to-refresh indicator so it does not stay
			// spinning.
			if (!requestPage(start, count, new BrowsePreviousPageCallback(this)))
				photoListView.onRefreshComplete();
		}
	}

	@Override
	protected void refreshData() {
		log("requestHead");
		if (!ignoreBroadcasts)
		{
			showRefreshing(true);
			// Always reloads from offset 0 and hides the indicator if the request is rejected.
			if (!requestPage(0, pageSize(), new BrowseFirstPageCallback(this)))
				showRefreshing(false);
		}
	}

	@Override
	protected void loadMore() {
		if (!ignoreBroadcasts) {
			// The next page starts just past the loaded photos, e.g. offset 100 with 100 loaded
			// requests from 200.
			requestPage(getOffset() + getAdapterCount(), pageSize(), new BrowseNextCallback(this));
		}
	}

	@Override
	protected void loadPrevious() {
		log("requestDrag, start=" + getOffset());
		// In select mode the pull gesture is completed without fetching.
		if (ignoreBroadcasts)
			photoListView.onRefreshComplete();
		else if (getOffset() > 0) {
			requestPreviousPage();
		} else {
			// At offset 0 there is no earlier page, so the first page is fetched again.
			if (!requestPage(0, pageSize(), new BrowsePullFirstPageCallback(this)))
				photoListView.onRefreshComplete();
		}
	}

	@Override
	protected void reload() {
		// Sets requesting itself instead of going through requestPage, with a retry callback.
		if (!ignoreBroadcasts && !requesting) {
			showRefreshing(true);
			requesting = true;
			NetworkUtil.getInstance().createConnector().fetchDayList(this, 0, pageSize(), new BrowseRetryCallback(this));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super.onKeyDown, so default back handling does not run; an active
		// select mode is left first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selectMenu != null)
				setSelectMode(false);
			else
				handleBackPress();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Leaves to the home screen on a second back press within two seconds.
	private void handleBackPress()
	{
		// The first press sets exitPending and posts message 0 after 2000 ms; a press while the
		// flag is still set opens the home screen and ends the process.
		if (exitPending) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		} else {
			exitPending = true;
			String text = this.getString(R.string.press_again_to_quit);
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			quitHandler.sendEmptyMessageDelayed(0, 2 * 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		titleBar.hideNewFlag();

		// At most one prompt shows per resume: the second flag is consumed only when the first was
		// not.
		if (CommonUtility.consumeFirstShowFlag(this))
		{
			DialogBuilder builder = new DialogBuilder(this);
			builder.setMessage("开启手机相册自动备份（仅wifi下）路由放心保存");
			builder.setNegativeButton("取消", new BrowseDismissDialogListener(this));
			builder.setPositiveButton("开启备份", new StartBackupDialogListener(this));
			builder.createDialog().show();
		}
		else if (CommonUtility.consumeFirstInFlag(this))
		{
			WifiNetworkInfo info = new WifiNetworkInfo(this);
			String network = info.getSsid();
			DialogBuilder builder = new DialogBuilder(this);
			builder.setMessage("提示：您连接到了一台陌生路由器！(" + network + ")是否需要对其关闭照片自动备份？");
			builder.setPositiveButton("关闭备份", new CancelDialogListener(this));
			builder.setNegativeButton("继续开启", new BackupConfirmListener(this));
			builder.createDialog().show();
		}
	}


}
