/*
 * Settings screen that shows login state, cache size and the router backup switch, with buttons
 * that hand off to listener classes. onCreate binds every view before calling refreshLoginState
 * and updateCacheSize, which write to those views, and onResume refreshes the login state again. A
 * login result arrives through onActivityResult, which shows the shared loading popup and starts
 * SettingLoginTask; onDestroy dismisses that popup.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvolio.routerphoto.common.LoginManager;
import com.cyvolio.routerphoto.common.TitleBar;

public class SettingActivity extends Activity 
{
	TextView sizeText, sizeType, loginTitle, loginTitleTips;
	FileSizeHelper cacheManager;
	String[] cacheSizes;
	ImageView  loginImage,newImage, loginArrow;
	TextView deviceName;
	android.content.Context appContext;
	com.cyvolio.routerphoto.common.LoginManager accountManager;
	com.cyvolio.routerphoto.common.LoginListener authHelper;
	com.umeng.fb.m feedbackAgent = null;
    
	private Button feedbackBtn;
	private Button aboutBtn;
	private Button clearBtn;
	private LinearLayout loginBtn;
	private LinearLayout backupBtn;
	Button switchBtn;
	/**
	 * Mirrors the switch as setSwitchState last drew it.
	 */
	boolean switchOn;
	
	/**
	 * One popup, created on first show and reused until onDestroy.
	 */
	private PopupWindow loadingPopup = null;
	boolean loginInProgress = false;
	
	protected void refreshLoginState() {
		String nickName = accountManager.getNickname();
		String deviceNameStr = accountManager.getDeviceName();
		// The logged-out look is used when the nickname is empty or loggedIn is false; both
		// conditions must pass for the name and device to show.
		if("".equals(nickName) || !accountManager.loggedIn)
		{
			loginTitle.setText(R.string.txt_no_login);
			loginTitleTips.setVisibility(View.VISIBLE);
			loginImage.setImageResource(R.drawable.icon_login_normal);
			deviceName.setVisibility(View.INVISIBLE);
			loginArrow.setVisibility(View.INVISIBLE);
		}
		else
		{
			loginTitle.setText(nickName);
			loginTitleTips.setVisibility(View.GONE);
			loginImage.setImageResource(R.drawable.icon_login_focus);
			deviceName.setText(deviceNameStr);
			deviceName.setVisibility(View.VISIBLE);
			loginArrow.setVisibility(View.VISIBLE);
		}
		//explain loginbtn is click 
		if(accountManager.getPreference("uFirstLoginClick"))
		{
			newImage.setVisibility(View.INVISIBLE);
		}
	}
	public void setSwitchState( boolean bOn){
		switchOn = bOn;
		if(bOn){
			switchBtn.setBackgroundResource(R.drawable.activity_backup_switch_on);
		}else{
			switchBtn.setBackgroundResource(R.drawable.activity_backup_switch_off);
		}
	}
	protected void showLoading(boolean show, String text) {
		Window window = getWindow();
		
		// show loading
		if(window == null || window.getDecorView() == null) return;
		if(show) {
			View loadingView;
			if(loadingPopup == null) {
				loadingView = LoadingPopupUtils.createLoadingView(this, "");
				loadingPopup = LoadingPopupUtils.createPopupWindow(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
			}
			else {
				loadingView = loadingPopup.getContentView();
			}
			// An empty text falls back to the default refreshing message.
			LoadingPopupUtils.setLoadingText(loadingView, (text.isEmpty() ? "刷新中 ..." : text));
			// Anchored to the settings list at the top-left with zero offset and sized
			// MATCH_PARENT in both directions.
			loadingPopup.showAtLocation((View) findViewById(R.id.listViewSetting), Gravity.TOP | Gravity.LEFT, 0, 0);
		}
		else {
			if(loadingPopup != null) {
				loadingPopup.dismiss();
			}
		}
	}
	
	public void updateCacheSize()
	{
		try
		{
			// When external storage is mounted, both cache folders are summed; otherwise only the
			// internal cache counts.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				cacheSizes = cacheManager.formatSize(cacheManager
						.calculateSize(appContext.getExternalCacheDir())
						+ cacheManager
								.calculateSize(appContext.getCacheDir()));
			}
			else
			{
				cacheSizes = cacheManager.formatSize(cacheManager
						.calculateSize(appContext.getCacheDir()));
			}
			// formatSize returns a pair split between two labels: element 0 goes to sizeText and
			// element 1 goes to sizeType.
			this.sizeText.setText(cacheSizes[0]);
			this.sizeType.setText(cacheSizes[1]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
    	loginInProgress = false;
    	// A missing result only clears loginInProgress.
    	if(data == null) return;
    	Bundle extras = data.getExtras();
    	// The single-pass loop lets break leave early once the request code matches.
    	do {
    		if(com.xiaomi.channel.openauth.b.b == reqCode) {
    			// The login task runs only if the account manager accepts the returned extras and
    			// result code.
    			if(this.accountManager.parseAuthResult(extras, resultCode)) {
    				showLoading(true, "正在登录中 ...");
    				new SettingLoginTask(this).execute();
    			}
    			break;
    		}
    		
    	}  while(false);
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// 标题栏
		new TitleBar(this, "设置", true, null, null, null).showInActivity();
		appContext = getApplicationContext();
		//内存清理
		cacheManager = FileSizeHelper.getInstance();
		clearBtn = (Button) findViewById(R.id.clearBtn);
		sizeText = (TextView) findViewById(R.id.sizeText);
		sizeType = (TextView) findViewById(R.id.sizeType);
		loginTitle = (TextView) findViewById(R.id.loginTitle);
		loginTitleTips = (TextView) findViewById(R.id.loginTitleTips);
		loginImage = (ImageView) findViewById(R.id.loginImage);
		newImage = (ImageView) findViewById(R.id.newImage);
		deviceName = (TextView) findViewById(R.id.deviceName);
		loginArrow = (ImageView) findViewById(R.id.loginArrow);
		accountManager = LoginManager.getInstance();
		accountManager.setActivity(this);
		// Needs every view above to be bound first, since it writes to them.
		refreshLoginState();
		updateCacheSize();
		clearBtn.setOnClickListener(new ClearCacheClickListener(this));
		//意见反馈
		feedbackBtn = (Button) findViewById(R.id.feedbackBtn);
		feedbackBtn.setOnClickListener(new FeedbackClickListener(this));
		aboutBtn = (Button) findViewById(R.id.aboutBtn);
		aboutBtn.setOnClickListener(new AboutClickListener(this));
		backupBtn = (LinearLayout) findViewById(R.id.backupBtn);
		backupBtn.setOnClickListener(new BackupClickListener(this));
		
		loginBtn = (LinearLayout) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new LoginClickListener(this));
		//照片自动备份
       	switchBtn=(Button) findViewById(R.id.switchBtn);
    	switchBtn.setText("");
    	switchBtn.setOnClickListener(new BackupToggleListener(this));

    	Context ctx=this.getApplicationContext();
    	// The switch starts from the stored router-backup preference.
    	if(com.cyvolio.routerphoto.common.BackupPreferences.isRouterBackupEnabled(ctx)){
    	   	setSwitchState(true);
    	}
    	else
    	{
    		setSwitchState(false);
    	}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(loadingPopup != null) {
			loadingPopup.dismiss();
			// Nulled so that a later showLoading builds a fresh popup.
			loadingPopup = null;
		}
    }
    

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.f.a(this);
	}


	public void onResume() {
		super.onResume();
		// Recomputed on every resume, not just in onCreate.
		refreshLoginState();
		com.umeng.a.f.b(this);
	}
	}
