/*
 * Base Activity for the photo browsing screens. onCreate has the subclass set its layout, binds
 * the upload service, and then wires the photo list, the thumbnail loader and the progress
 * broadcast receiver before the subclass builds its title bar. Subclasses issue the refresh,
 * paging and pull-down requests. Their results and failures come back through switchStatus and
 * handleNetworkError, which swap the photo list for one of three placeholder views inside
 * rootLayout. Upload progress arrives as broadcasts to ActivityReceiver and, on resume, from the
 * static syncClient binder. Both paths feed updateUploadProgress, which draws the progress bar and
 * schedules its hiding through pendingTask and refreshHandler.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.routerphoto.common.LoginListener;
import com.cyvolio.routerphoto.common.LoginManager;
import com.cyvolio.routerphoto.common.TitleBar;
import com.cyvolio.routerphoto.common.ToolbarButton;
import com.cyvolio.routerphoto.common.WifiNetworkInfo;
import com.cyvolio.routerphoto.service.ServiceBinder;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BrowseActivityBase extends Activity {

    static void log(String msg) {
        Log.i("BrowseActivityBase", msg);
    }

    /**
     * Set by a subclass before it starts a fetch; requestMonthNext in BrowseByMonthActivity
     * refuses a new request while it is true.
     */
    protected boolean requesting = false;
    protected boolean resumed = false;
    protected LinearLayout rootLayout = null;
    private PopupWindow refreshPopup = null;
    protected PhotoListView photoListView = null;
    private NoMediaView noMediaView = null;
    private NoConnectionView noConnectionView = null;
    private MultiRouterNoConnectionView offlineView = null;
    protected TitleBar titleBar = null;
    protected Button titleButton = null;
    protected AsyncLoader photoLoader = new AsyncLoader();
    protected int count = 0;
    /**
     * While true, ActivityReceiver drops every broadcast, both progress updates and refresh-only
     * ones.
     */
    protected boolean ignoreBroadcasts = false;
    
    abstract TimeScale getGroupType();
    protected abstract void refreshData();
    protected abstract void loadMore();
    protected abstract void loadPrevious();
    protected abstract void reload();
    protected abstract ToolbarButton[] getActionButtons();
    public abstract View.OnClickListener getClickListener();
    public abstract View.OnLongClickListener getLongClickListener();

    abstract void initContentView();
    abstract void initActionBar();
    
    public static class ActivityReceiver extends BroadcastReceiver {
        final BrowseActivityBase activity;
        
        public ActivityReceiver(BrowseActivityBase act) {
            activity = act;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity.ignoreBroadcasts) {
                return;
            }
            String upload_State = intent.getStringExtra("status");
            // A refresh-only broadcast just posts message 3 to refreshHandler one second later and
            // never touches the progress bar or pendingTask.
            boolean refreshOnly = intent.getBooleanExtra("refreshOnly", false);
            if (refreshOnly) {
                activity.refreshHandler.sendEmptyMessageDelayed(3, 1000);
            } else {
                // A new progress broadcast cancels any delayed hiding of the bar that an earlier
                // error or completion scheduled, so a running upload keeps its bar.
                if (activity.pendingTask != null) {
                    activity.pendingTask.cancel();
                }
                // The counts travel as string extras; Integer.parseInt throws
                // NumberFormatException when an extra is absent or not a decimal number, and
                // nothing here catches it.
                int totalNum = Integer.parseInt(intent.getStringExtra("totalNum"));	//**受到照片上传进度广播消息**
                int completeNum = Integer.parseInt(intent.getStringExtra("completeNum"));
                Log.i("logupload", "接收上传图片广播消息:" + completeNum + "  总数：" + totalNum);
                String curPhoto = intent.getStringExtra("curPhoto");
                String errorCode = intent.getStringExtra("error_code");
                activity.updateUploadProgress(totalNum, completeNum, curPhoto, upload_State, errorCode);
            }
        }
    }
    
    private ActivityReceiver activityReceiver;
    /**
     * Holds the most recently scheduled hide timer. updateUploadProgress replaces it on each error
     * or completion, and the receiver cancels it.
     */
    TimerTask pendingTask;
    /**
     * Assigned only at the end of initViews. Both the receiver and updateUploadProgress post
     * message 3 through it.
     */
    Handler refreshHandler;
    /**
     * The same connection object is bound in onCreate and unbound in onDestroy, so the bind and
     * unbind calls pair up.
     */
    private ServiceConnection serviceConnection = new PhotoServiceConnection(this);
    
    private void initViews() {
        activityReceiver = new ActivityReceiver(this);
        IntentFilter Filter = new IntentFilter();
        Filter.addAction("com.cyvolio.routerphoto.service.PhotoSyncProccess");
        registerReceiver(activityReceiver, Filter);
        
        rootLayout = (LinearLayout)findViewById(R.id.roof);
        photoListView = (PhotoListView)findViewById(R.id.listViewPhoto);
        photoListView.setDividerHeight(0);
        ThumbnailHandler thumbnailHandler = new ThumbnailHandler(this);
        photoLoader.setContext(this);
        photoLoader.setListener(thumbnailHandler);
        // The thumbnail queue is capped at one screen of thumbnails, as computed by
        // calculatePageSize.
        photoLoader.setMaxQueue(calculatePageSize());
        photoLoader.reset();
        photoLoader.startLoader();
        // Blocks the UI thread in 1 ms sleeps until the loader thread reports ready, so the
        // adapter attached below only starts after the loader can take requests.
        while(!photoLoader.loaderThread.isReady()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        photoListView.setScrollToBottomCallback(new BrowseLoadMoreCallback(this));
        photoListView.setOnRefreshListener(new BrowseLoadPreviousListener(this));
        PhotoListAdapter adapter = new PhotoListAdapter(this, getGroupType());
        photoListView.setAdapter(adapter);

        refreshHandler = new BrowseHandler(this);
    }

    // 0: photo list, 1: NoConnectionView, 2: NoMediaView, 3: MultiRouterNoConnectionView
    protected void switchStatus(int status) {
        log("switchStatus: " + status);
        // Each case removes the other placeholder views and nulls their fields, so rootLayout
        // holds at most one placeholder. Repeating the same status reuses the existing view
        // instead of adding a second one. Any other value only logs.
        switch (status) {
        case 0:
            if (noMediaView != null) {
                rootLayout.removeView(noMediaView);
                noMediaView = null;
            }
            if (noConnectionView != null) {
                rootLayout.removeView(noConnectionView);
                noConnectionView = null;
            }
            if (offlineView != null) {
                rootLayout.removeView(offlineView);
                offlineView = null;
            }
            photoListView.setVisibility(View.VISIBLE);
            break;
        case 1:
            if (noMediaView != null) {
                rootLayout.removeView(noMediaView);
                noMediaView = null;
            }
            if (offlineView != null) {
                rootLayout.removeView(offlineView);
                offlineView = null;
            }
            photoListView.setVisibility(View.GONE);
            // The list is hidden and emptied, so status 0 shows only what is loaded after this.
            photoListView.clearPhotos();
            photoListView.notifyPhotosChanged();
            if (noConnectionView == null) {
                noConnectionView = new NoConnectionView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                rootLayout.addView(noConnectionView, layoutParams);
            }
            break;
        case 2:
            if (noConnectionView != null) {
                rootLayout.removeView(noConnectionView);
                noConnectionView = null;
            }
            if (offlineView != null) {
                rootLayout.removeView(offlineView);
                offlineView = null;
            }
            photoListView.setVisibility(View.GONE);
            photoListView.clearPhotos();
            photoListView.notifyPhotosChanged();
            if (noMediaView == null) {
                noMediaView = new NoMediaView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                rootLayout.addView(noMediaView, layoutParams);
            }
            // In remote mode the placeholder shows the device name, otherwise the current Wi-Fi
            // SSID. A null or empty name falls back to a fixed label.
            final String ssid;
            if (LoginManager.getInstance().isRemoteMode()) {
                ssid = LoginManager.getInstance().getDeviceName();
            } else {
                ssid = NetworkUtil.getWifiSsid(this);
            }
            String ssid_display;
            if (ssid == null || ssid.isEmpty()) {
                ssid_display = "未知路由器";
            } else {
                ssid_display = ssid;
            }
            noMediaView.setSsidText(ssid_display);
            break;
        case 3:
            if (noMediaView != null) {
                rootLayout.removeView(noMediaView);
                noMediaView = null;
            }
            if (noConnectionView != null) {
                rootLayout.removeView(noConnectionView);
                noConnectionView = null;
            }
            photoListView.setVisibility(View.GONE);
            photoListView.clearPhotos();
            photoListView.notifyPhotosChanged();
            // No text is set here; showOfflineView fills in the name and the bottom section after
            // calling switchStatus(3).
            if (offlineView == null) {
                offlineView = new MultiRouterNoConnectionView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                rootLayout.addView(offlineView, layoutParams);
            }
        }
    }
    
    public void updateUploadProgress(final int totalNum, final int complete, String curPhoto, String status, String error_code) {
        try {
            ViewStub viewStub = ((ViewStub)findViewById(R.id.uploadProcessBar)); // 加载进度条
            // A ViewStub removes itself from the hierarchy when inflated, so later lookups return
            // null and the bar is inflated only on the first call.
            if (viewStub != null) viewStub.inflate();
            showProgressBar(true);
            ((TextView)findViewById(R.id.upload_state_txt)).setText("照片上传中"); // 显示文字
            findViewById(R.id.upload_num_txt).setVisibility(View.VISIBLE);
            // 显示不同的数字
            ((TextView)findViewById(R.id.laveNum)).setText(Integer.toString(totalNum - complete));
            ProgressBar bar = (ProgressBar)findViewById(R.id.uploadProcess); // 加载进度百分比
            // The bar's maximum is the total count, so 4 of 10 fills it to 40%.
            bar.setMax(totalNum);
            bar.setProgress(complete);
            if (curPhoto != null) { // 显示当前上传图片的缩略图
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The thumbnail is decoded at a reduced size; the decoder may round this factor
                // down to a power of two.
                options.inSampleSize = 15;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(curPhoto, options);
                ImageView curUploadImg = (ImageView)findViewById(R.id.curUploadImg);
                curUploadImg.setImageBitmap(bitmap);
            }
            // A network error leaves the bar up with no hide timer, so the next progress broadcast
            // simply continues it. status and error_code must be non-null here, or equals throws
            // and the catch below only logs it.
            if (status.equals("error")) {
            	//上传状态错误
                if (error_code.equals("NETWORK_ERROR")) {
                    ((TextView)findViewById(R.id.upload_state_txt)).setText("网络错误，正在等待上传...");
                } else {
                    // A non-network error schedules hiding the bar after 5 s and posts message 3 after
                    // 1 s. The task is kept in pendingTask so the next progress broadcast can
                    // cancel it.
                    pendingTask = new HideProgressAfterErrorTask(this);
                    new Timer().schedule(pendingTask, 5000);
                    refreshHandler.sendEmptyMessageDelayed(3, 1000);
                    ((TextView)findViewById(R.id.upload_state_txt)).setText("上传失败，网络恢复后，请重新上传");
                }
            } else if (totalNum <= complete) {
                ((TextView)findViewById(R.id.upload_state_txt)).setText("照片上传完成！");
                findViewById(R.id.upload_num_txt).setVisibility(View.GONE);
                pendingTask = new HideProgressAfterDoneTask(this);
                new Timer().schedule(pendingTask, 3000);
                refreshHandler.sendEmptyMessageDelayed(3, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected void showRefreshing(boolean bShow){
        showRefreshingWindow(bShow, "");
    }
    /**
     * One popup is created on first show and reused afterwards. Hiding only dismisses it and keeps
     * the object for the next show.
     */
    protected void showRefreshingWindow(boolean bShow, String text) {
        Window w = getWindow();
        if(w==null) return;
        final View dv = w.getDecorView();
        if(dv!=null){
            log("showRefreshingWindow:" + bShow + "/" + text);
            if(bShow){
                final View cpv;
                if(refreshPopup==null){
                    cpv = LoadingPopupUtils.createLoadingView(this, "");
                    refreshPopup = LoadingPopupUtils.createPopupWindow(cpv,  android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                            android.widget.LinearLayout.LayoutParams.MATCH_PARENT, false);
                }else{
                    cpv = refreshPopup.getContentView();
                }
                
                // An empty text picks a default. Only remote mode while not browsing the phone
                // gets the remote-loading label; phone browsing and local mode share the refresh
                // label.
                if (text.isEmpty()) {
                    if (LoginManager.getInstance().getIsBrowsingPhone()) {
                        text = "刷新中 ...";
                    } else {
                        if (LoginManager.getInstance().isRemoteMode()) {
                            text = "正在远程加载 ...";
                        } else {
                            text = "刷新中 ...";
                        }
                    }
                }
                LoadingPopupUtils.setLoadingText(cpv, text);
                // The popup fills the window and is anchored at the top-left of the photo list
                // view.
                refreshPopup.showAtLocation((View) findViewById(R.id.listViewPhoto), Gravity.TOP | Gravity.LEFT, 0, 0);
            }else{
                log("showRefreshingWindow false");
                if(refreshPopup!=null){
                    refreshPopup.dismiss();
                }
            }
        }
    }

    protected boolean handleNetworkError(RequestState req) {
        log("handleNetworkError eno=" + req.getStatus());
        // Status 0 does nothing. Every branch returns true.
        switch (req.getStatus()) {
        case 0:
            return true;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            // When logged in with an empty list, the no-connection placeholder is shown. When
            // logged in with photos loaded, only a toast appears and the photos stay visible. When
            // not logged in, the offline view is shown.
            if(LoginManager.getInstance().loggedIn){
                log("photoCount=" + photoListView.getPhotoCount());
                if(photoListView.getPhotoCount() == 0){
                    switchStatus(1);
                }else{
                    ToastUtils.showNetworkError(this);
                }
            }else{
                showOfflineView();
            }
            return true;
        case 8:
            String enoStr = req.getMessage();
            int enoEx = req.getErrorCode();
            log("enoStr=" + enoStr + ", EnoEx=" + enoEx);
            // Error code -10001 shows a toast and starts a new login with this activity attached
            // to LoginManager. Codes -10002 to -10004 get fixed messages, and any other code shows
            // the server's message.
            if (enoEx == -10001) {
                ToastUtils.showTimedToast(this, "用户信息已过期，请重试！", false);
                LoginManager lm = LoginManager.getInstance();
                lm.setActivity(this);
                lm.login("browse");
            } else if (enoEx == -10002) {
                ToastUtils.showTimedToast(this, "第三方开放平台错误", false);
            } else if (enoEx == -10003) {
                ToastUtils.showTimedToast(this, "接口参数不合法", false);
            } else if (enoEx == -10004) {
                ToastUtils.showTimedToast(this, "数据库内部错误", false);
            } else {
                ToastUtils.showTimedToast(this, enoStr, false);
            }
            return true;
        case 9:
            String ensStr = req.getMessage();
            log("enoStr=" + ensStr);
            // A message ending with that phrase is replaced by a localized resource string before
            // it is shown.
            if (ensStr.endsWith("can not support request")) {
                ensStr = getResources().getString(R.string.txt_drag_failed_please_update_router_plugin);
            }
            ToastUtils.showTimedToast(this, ensStr, false);
            return true;
        default:
            String errorMsg = getResources().getString(R.string.txt_unknown_error);
            ToastUtils.showTimedToast(this, errorMsg, false);
            return true;
        }
    }

    protected void showProgressBar(boolean bShow) {
        View progressBar = findViewById(R.id.progressBarLayout);
        // The layout exists only after the upload ViewStub has been inflated, so before that the
        // call does nothing.
        if(progressBar!=null){
            if(bShow){
                progressBar.setVisibility(View.VISIBLE);
            }else{
                progressBar.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle extras = data.getExtras();
            // A result is handled only when data is present and the request code matches this
            // constant. A successful parse shows the login popup and starts LoginTask.
            if (com.xiaomi.channel.openauth.b.b == requestCode) {   //**接收miliao返回的登录授权**
                boolean ret = LoginManager.getInstance().parseAuthResult(extras, resultCode);
                if (ret) {
                    showRefreshingWindow(true, "正在登录中 ...");
                    new LoginTask(this).execute(new Void[0]);
                }
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. The subclass layout must be set before initViews looks up views, and
        // initActionBar runs last. onStart relies on titleBar and titleButton, which initActionBar
        // assigns.
        LoginManager.getInstance().addListener(loginListener);
        initContentView();
        bindUploadService();
        initViews();
        initActionBar();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(activityReceiver);
        unbindUploadService();
        if(refreshPopup!=null){
            refreshPopup.dismiss();
            refreshPopup = null;
        }
        // photoLoader is nulled after quitting, so the null checks in onStart and onStop skip it
        // from then on.
        if(photoLoader != null){
            photoLoader.quitLoader();
            photoLoader = null;
        }
        LoginManager.getInstance().removeListener(loginListener);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        MobclickAgent.onResume(this);
        // The upload bar is redrawn from the bound service's counters rather than waiting for the
        // next broadcast.
        resumed = false;
        resumeUploadProgress();   //**在onResume中更新上传进度显示**
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if(photoLoader != null)
            photoLoader.reset();
        // When the menu's current text differs from the title button's, the toolbar buttons, menu
        // colours and title are updated and the data is reloaded from the newly selected source.
        LocalOrRouterMenu lm = (LocalOrRouterMenu)titleBar.getPopupContentView();
        String curr = lm.getCurrentText();
        if(!titleButton.getText().equals(curr)){
            titleBar.setButtons(getActionButtons());
            lm.updateTextColors();
            titleButton.setText(curr);
            refreshData();
        }
        if(photoListView != null){
            photoListView.notifyPhotosChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(photoLoader != null){
            // Pending thumbnail requests are dropped while the activity is not visible; onStart
            // resets the loader.
            photoLoader.clearRequests();
        }
    }
    
    protected void bindUploadService() {
        Intent intent = new Intent();
        intent.setAction("com.cyvolio.routerphoto.service.PhotoSyncService");
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }
    
    protected void unbindUploadService() {
        unbindService(serviceConnection);
    }
    
    /**
     * Static, so every browse activity reads the same binder. While it is null,
     * resumeUploadProgress does nothing.
     */
    protected static ServiceBinder syncClient = null;
    
    public void resumeUploadProgress() {
        if (syncClient != null) {
            int totalNum = syncClient.getTotalNum();
            int completeNum = syncClient.getCompleteNum();
            Log.i("uploadResume", "totalNum:" + totalNum + " complete:" + completeNum);
            // Equal counts hide the bar. Fewer complete than total redraws it from the service's
            // status map. More complete than total leaves the bar as it is.
            if (totalNum == completeNum) {
                showProgressBar(false);
            } else if (totalNum > completeNum) {
                Map<String, String> map = syncClient.getStatusMap();
                updateUploadProgress(totalNum, completeNum, map.get("uploadingImg"), map.get("status"), map.get("error_code"));
            }
        }
    }
    
    public final LoginListener loginListener = new AccountListener(this);
    
    /**
     * For example, with a 1080x1920 display and 4 per row, pw is 270; 1920/270 is about 7.1, which
     * rounds up to 8 rows, giving a page size of 32.
     */
    protected int calculatePageSize() {
        final DisplayMetrics dm = BitmapUtil.getDisplayMetrics(this);
        final int ppr = PhotoListAdapter.getCountPerRow(getGroupType());
        final int pw = (int)((float)dm.widthPixels/(float)ppr + 0.5f);
        return ppr * (int)(Math.ceil((float) dm.heightPixels / (float) pw));
    }
    
    public void showOfflineView() {
        switchStatus(3);
        LoginManager.getInstance().getLanDeviceId();
        // offlineView is non-null after switchStatus(3). The bottom section is shown only when
        // Wi-Fi is connected and checkReachable succeeds.
        if (offlineView != null) {
            final String deviceName = LoginManager.getInstance().getDeviceName();
            final String ssid;
            if (deviceName == null || deviceName.isEmpty()) {
                ssid = "";
            } else {
                ssid = deviceName;
            }
            offlineView.setSsid(ssid);
            WifiNetworkInfo wNetworkInfo = new WifiNetworkInfo(this);
            if (wNetworkInfo.isWifiConnected()) {
                if (!wNetworkInfo.checkReachable()) {
                    offlineView.setBottomVisibility(false);
                } else {
                    offlineView.setBottomVisibility(true);
                }
            } else {
                offlineView.setBottomVisibility(false);
            }

        }
    }
    
    /**
     * Chooses what to do when a load returns no photos and the list is empty. The phone-browsing
     * check comes first, then remote mode, and otherwise BrowseFetchAction.
     */
    protected BrowseAction createEmptyResultAction() {
        if (LoginManager.getInstance().getIsBrowsingPhone()) {
            return new ResetAdapterAction(this);
        }
        if (LoginManager.getInstance().isRemoteMode()) {
            return new PhotoModeAction(this);
        }
        return new BrowseFetchAction(this);
    }
}
