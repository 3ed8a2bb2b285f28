/*
 * Shows one photo at a time, full screen, from the photo list of the open BrowseActivity. The user
 * can page through the photos by gesture or button, and can share, download or delete the shown
 * photo from a popup bar. onCreate shares the browse adapter's list and reads the start index from
 * the intent; the rest of the class works on piList and mPhotoIndex through getCurrentPhoto.
 * showPhoto starts a PhotoLoadTask for the current photo, and later showBitmap displays the
 * result. The photoReady, operating and switchEnabled flags decide which user actions go ahead at
 * a given moment.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.routerphoto.common.DialogBuilder;
import com.cyvolio.routerphoto.common.LoginManager;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends Activity {
    
	PhotoListAdapter adapter = null;    
	LinearLayout errorView = null;    
    ArrayList piList;
	boolean loading = false;
	boolean photoReady = false;
	/**
	 * Position of the shown photo in piList. It stays -1 until onCreate reads the "index" extra,
	 * and getCurrentPhoto throws whenever it is outside the list.
	 */
	int mPhotoIndex = -1;
	/**
	 * Set to true by shareByDefault and downloadByDefault before their task starts. While it is
	 * true, both methods return at once, so only one share or download runs at a time.
	 */
	boolean operating = false;	
	boolean autoPlaying = false;//slideshow; nothing starts it
	/**
	 * While false, goNext and goPrevious do nothing. playNext ignores this flag and sets it back
	 * to true when the slideshow reaches the end.
	 */
	boolean switchEnabled = true;
	/**
	 * Remembers that setControlsVisible(false) dismissed the bar, so that a later true call shows
	 * it again without toggling a bar the user closed.
	 */
	private boolean barHidden = false;
	
	DragImageView imageView;
	ImageView waitAniView;	
	PopupWindow popupBar;
	
	/**
	 * restoreBitmap shows it again. showPhoto clears it when it starts a slide animation, and
	 * onDestroy recycles it.
	 */
	Bitmap pendingBitmap;//缓存已加载但尚未显示的图片
	private Bitmap thumbBitmap;
	
	int screenWidth;
	int screenHeight;	
	int statusBarHeight = 0;
	
	private GestureDetector gestureDetector;
	float startDistance;
	float curDistance;
	float lastDistance;		
	
	private PhotoLoadTask loadTask = null;//加载图片
    private ViewTreeObserver treeObserver;//用于监听view的layout
    
    PreviewHandler handler = null;    
    private BrowseActivity browseActivity=null;
    /**
     * onWindowFocusChanged hands it a PreviewActionListener on every focus change. How often the
     * listener actually runs is decided by RunOnce.
     */
    private RunOnce taskQueue=new RunOnce();
	int savedIndex;   
	
	/**
	 * Snaps the image view back to full-screen bounds before it takes the new bitmap. A layout
	 * listener is registered only for a non-null bitmap, and each such call adds one more
	 * listener.
	 */
	void showBitmap(Bitmap bm){
		restoreImagePosition();
		imageView.setImageBitmap(bm);	
		if(bm!=null){
			observeLayout();
		}
	}
	
//**************delete*******************	
	
	DeleteResultHandler deleteHandler=new DeleteResultHandler(this);
	
	/**
	 * Static, so that any context can show the same confirm dialog. The caller supplies both
	 * button handlers, so the dialog itself deletes nothing.
	 */
	public static void showDeleteConfirm(Context context,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener){
		DialogBuilder builder=new DialogBuilder(context);
    	builder.setMessage("确定要删除选中文件？");
    	builder.setPositiveButton("确定", okListener);
    	builder.setNegativeButton("取消", cancelListener);
    	builder.setIconResource(R.drawable.icon_warn);
    	Dialog dialog=builder.createDialog();
		dialog.show();
	}
	
	
	//**************end of delete*******************

//******************debug**********************
	
	static void log(String msg){
		Log.i("PreviewActivity",msg);
	}
	
//******************end of debug***************	
	
//******************file and bitmap****************
	
	public static void scanFile(String path,Context context){
        // Asks the system media scanner to index the file at this path, so that a newly written
        // file appears in the device's media store.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
        log(path);
        File file = new File(path); 
        Uri uri = Uri.fromFile(file); 
        intent.setData(uri);
        context.sendBroadcast(intent);		
	}
	
	/**
	 * Inserts "_share" before the last dot, so "/a/b/photo.jpg" becomes "/a/b/photo_share.jpg" and
	 * "x.tar.gz" becomes "x.tar_share.gz". A path with no dot makes lastIndexOf return -1, and
	 * substring(0, -1) then throws.
	 */
	String buildShareName(String filepath){
		int lastdot= filepath.lastIndexOf(".");
		return filepath.substring(0, lastdot)+"_share"+filepath.substring(lastdot, filepath.length());		
	}
	
	/**
	 * The spinner view and the image view take each other's place, so exactly one of them is
	 * visible after either call.
	 */
	void showLoading(boolean show){
		if(show){
			log("显示菊花~~~");
			imageView.setVisibility(View.GONE);
			waitAniView.setVisibility(View.VISIBLE);			
		}else{
			log("隐藏菊花~~~");
			imageView.setVisibility(View.VISIBLE);
			waitAniView.setVisibility(View.GONE);	
		}
	}
	
//******************end of file and bitmap****************	
	
//******************touch and gesture*********************
	
	boolean handleTouchEvent(MotionEvent event) {
		// The detector is built on the first touch, because the gesture and double-tap listeners
		// need the activity to be set up.
		if(gestureDetector==null){			
			gestureDetector = new GestureDetector(this,new PreviewGestureListener(this));
			gestureDetector.setOnDoubleTapListener(new PreviewDoubleTapListener(this));
		}		
	
		int mode = event.getAction();
		// A cancelled gesture is swallowed before the detector sees it.
		if (mode == MotionEvent.ACTION_CANCEL) {
			return true;
		}
		
		if ( gestureDetector.onTouchEvent(event)) {
			return true;
		}else if (popupBar.isShowing() && imageView.hasFrame == false ) {
			if(mode==MotionEvent.ACTION_UP){
				restoreImagePosition();
			}			
		}
		// Always reports the event as handled. onTouchEvent ignores this result anyway.
		return true;
	}
	
//******************end of touch and gesture*****************	
	
//******************network error****************		
	
	final void showErrorView(boolean show) {
		// The error view is created once, centred in the container, and removed and nulled when
		// hidden. A non-null errorView is what shareByDefault and downloadByDefault check to
		// refuse work after a network failure.
		if (show) {
			imageView.setVisibility(View.GONE);
			if (errorView == null) {
				errorView = new NetworkErrorView(this);
				RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rl.addRule(RelativeLayout.CENTER_IN_PARENT);
				container.addView(errorView, rl);
			}
		} else {
			imageView.setVisibility(View.VISIBLE);
			if (errorView != null) {
				ViewGroup container = (ViewGroup) findViewById(R.id.container);
				container.removeView(errorView);
				errorView = null;
			}
		}
	}	
	
//*********************popup bar***************************	
	
	final void togglePopupBar() {
		// Returns without doing anything when the window or its decor view is not there yet.
		// Otherwise the bar is shown full size at the container's top-left corner.
		Window window = getWindow();
		if (window == null || window.getDecorView()==null) {
			return;
		}
		if (popupBar != null) {
			if (popupBar.isShowing()) {
				Log.i("PreviewActivity", "dismiss popupBar");
				popupBar.dismiss();
			} else {
				Log.i("PreviewActivity", "show popupBar");
				popupBar.showAtLocation((View) this.findViewById(R.id.container),
						Gravity.TOP | Gravity.LEFT, 0, 0);
			}
		} else {
			Log.i("PreviewActivity", "popupBar is null");
		}
		
	}
	
	final void hidePopupBar() {
		Window window = getWindow();
		if (window == null || window.getDecorView()==null) {
			return;
		}
		if (popupBar != null) {
			if (popupBar.isShowing()) {
				Log.i("PreviewActivity", "dismiss popupBar");
				popupBar.dismiss();
			} 
		} else {
			Log.i("PreviewActivity", "popupBar is null");
		}	
	}

	/**
	 * Inflates the bar layout and wires each button to its listener. Because it calls
	 * getCurrentPhoto, piList and mPhotoIndex must already be valid when it runs.
	 */
	private PopupWindow createPopupMenu() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View customView = inflater.inflate(R.layout.popup_preview_menu, null);	
		View emptyLayout= customView.findViewById(R.id.emptyLayout);
		View shareButton = customView.findViewById(R.id.buttonShare);
		View downloadButton = customView.findViewById(R.id.buttonDownload);
		View delButton = customView.findViewById(R.id.buttonDelete);
		View btnClose= customView.findViewById(R.id.goBackToBrowse);
		// The title is set only for a non-empty path. showPhoto updates the same TextView each
		// time the photo changes.
		if(getCurrentPhoto()!=null && !getCurrentPhoto().path.isEmpty()){
			String name=PathUtil.getFileName(getCurrentPhoto().path);
			TextView t=(TextView) customView.findViewById(R.id.barTitleImageFileName);		
			t.setText(name);
		}
		shareButton.setOnClickListener(new PreviewShareClickListener(this));
		downloadButton.setOnClickListener(new PreviewDownloadClickListener(this));
		delButton.setOnClickListener(new PreviewDeleteClickListener(this));
		btnClose.setOnClickListener(new PreviewCloseClickListener(this));
		emptyLayout.setOnTouchListener(new PreviewTouchListener(this));
		// When browsing the phone's own photos there is nothing to download, so the button is
		// removed from the layout.
		if(LoginManager.getInstance().getIsBrowsingPhone()){//不显示下载按钮
			downloadButton.setVisibility(View.GONE);
		}
		PopupWindow popup = LoadingPopupUtils.createPopupWindow(customView, 
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		popup.setAnimationStyle(R.style.AnimationPreviewMenu);
		return popup;
	}
	
//*********************end of popup bar***************************
	
//********************share download del*************************
	
	final void shareByDefault() {
		// Share needs a fully loaded photo and no share or download already running.
		if(!photoReady || operating){
            return;
        }
		
		if (errorView != null) {
			ToastUtils.showToast(PreviewActivity.this,
					getString(R.string.txt_network_error_please_retry_after_check_network),R.drawable.icon_warn);
			return;
		}

		operating = true;
		// The local path is shared, so the photo must already exist on the device.
		String path = getCurrentPhoto().getLocalPath(this);
		Log.i("PreviewActivity", "share pic by default"+ path);
		new ShareTask(this).execute(path);
		
	}
	
	final void downloadByDefault() {	
		if(!photoReady || operating){
            return;
        }
		
		if (errorView != null) {
			ToastUtils.showToast(PreviewActivity.this,
					getString(R.string.txt_network_error_please_retry_after_check_network),R.drawable.icon_warn);
			return;
		}
		operating = true;
		Log.i("PreviewActivity", "download pic by default:"+ getCurrentPhoto().path);
		ToastUtils.showTimedToast(PreviewActivity.this, "下载中 ...", false);
		// The download task gets the whole PhotoInfo. Its listener reports the result back to this
		// activity.
		new DownloadTask(this,new PreviewLoadListener(this)).execute(getCurrentPhoto());	
		MobclickAgent.onEvent(this, "id_download");
	}

	/**
	 * Unlike share and download, delete does not check or set operating. It only opens the confirm
	 * dialog, and PreviewDeleteConfirmListener does the deletion.
	 */
	final void deleteByDefault() {		
		if(!photoReady){
            return;
        }
		// Delete is refused in remote mode, unless the user is browsing the phone's own photos.
		if(LoginManager.getInstance().getIsBrowsingPhone()==false && LoginManager.getInstance().isRemoteMode()){
			  ToastUtils.showToast(this, "无法在远程访问状态进行该操作！",
              		R.drawable.icon_warn); 
			  return;
		  }	
		Log.i("PreviewActivity", "del pic by default" + getCurrentPhoto().path);
		showDeleteConfirm(this, new PreviewDeleteConfirmListener(this),new DismissDialogListener(this));		
	}

//****************end of share downlaod del**********************

	final PhotoInfo getCurrentPhoto() {
		// Throws IllegalStateException instead of returning null when the list is missing or the
		// index is out of range. With five photos, index 5 throws the "mPhotoIndex >= size"
		// message.
		PhotoInfo pi = null;
		if (piList == null) {
			throw new IllegalStateException("pi must no be null!");	
		} else {
			if (mPhotoIndex >= 0 && mPhotoIndex < piList.size()) {
				pi = (PhotoInfo) piList.get(mPhotoIndex);
			}else if(mPhotoIndex < 0) {
				throw new IllegalStateException("mPhotoIndex < 0, mPhotoIndex="+mPhotoIndex);	
			}else{
				throw new IllegalStateException("mPhotoIndex >= size, mPhotoIndex="+mPhotoIndex+",size="+piList.size());	
			}
		}
		return pi;			
	}	
	
	final void releaseImage(){
		restoreImagePosition();
		// Switches the drawing cache on just long enough to take its bitmap, clears the image,
		// then recycles that cached bitmap unless it is already recycled.
		imageView.setDrawingCacheEnabled(true);
		Bitmap b = imageView.getDrawingCache();
		imageView.setDrawingCacheEnabled(false);
		imageView.setImageBitmap(null);
		if (b != null)		
		{			
			if (!b.isRecycled()){				
				b.recycle();
			}
		}
	}
	
	final void restoreBitmap(){		
		if(pendingBitmap!=null){
			showBitmap(pendingBitmap);
		}
	}
	
	/**
	 * Returns the distance between the first two pointers, so the event must carry at least two.
	 * Points (0,0) and (3,4) give 5.
	 */
	float getSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}	

	public void readScreenSize() {
		WindowManager wm = getWindowManager();
		// Called at creation and on each orientation change, so screenWidth and screenHeight
		// follow the current rotation.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}	
	
	public void showPhoto(int direction){//0-->begin,1-->next,2-->prev
		PhotoInfo pi = getCurrentPhoto();
		if (pi != null) {
			showErrorView(false);
			// Any earlier load is cancelled without interrupting its thread before a new task
			// starts for this photo.
			if(loadTask!=null){
				loadTask.cancel(false);
				loadTask=null;
			}
			loadTask=new PhotoLoadTask(this);
			// Clearing photoReady makes share, download and delete return early until the new load
			// sets it again.
			photoReady=false;			
			loadTask.execute(pi);
			MobclickAgent.onEvent(this, "id_bigpic");
			
			if (popupBar != null && !getCurrentPhoto().path.isEmpty()) {
				String name=PathUtil.getFileName(getCurrentPhoto().path);
				View view=popupBar.getContentView();
				TextView t=(TextView) view.findViewById(R.id.barTitleImageFileName);		
				t.setText(name);
			}
			
			if(direction==0){
				loading=true;
				showLoading(true);				
			}else{//点击左右按钮时，或手势动作切换图片时，使用动画
				Log.i("PreviewActivity", "ani start");
				// Next (1) slides the image left by its own width and previous (2) slides it
				// right. The duration is the distance divided by 5 in milliseconds, so a
				// 1080-pixel-wide view animates for 216 ms.
				int nextScreen = 0;
				if(direction==2){
					nextScreen = imageView.getWidth();
				}else{
					nextScreen = -imageView.getWidth();
				}
				log("left="+imageView.getLeft()+",width="+imageView.getWidth());
				Animation scrollLeft = new TranslateAnimation(0, nextScreen, 0, 0);
				scrollLeft.setDuration(Math.abs(0-nextScreen)/5);
				scrollLeft.setRepeatCount(0);
				scrollLeft.setAnimationListener(new PreviewAnimationListener(this));
				imageView.clearAnimation();
				imageView.setAnimation(scrollLeft);
				pendingBitmap=null;
				loading=false;
				scrollLeft.startNow();				
			}
		}
	}
	
	/**
	 * Uses the cached thumbnail, cropped to a square, as the spinner's background while the full
	 * image loads. A missing thumbnail clears the background and, when startLoad is true, starts a
	 * background thread to load it.
	 */
	public void showThumb(boolean startLoad){	
		PhotoInfo pi = getCurrentPhoto();
		thumbBitmap= MyApplication.getInstance().getImageCache().getBitmap(pi.thumbPath,false);
		if(thumbBitmap!=null){	
			thumbBitmap=BitmapUtil.cropToSquare(thumbBitmap);
			Drawable d=new BitmapDrawable(thumbBitmap);
			waitAniView.setBackgroundDrawable(d);	
		}else{//缩略图不存在
			waitAniView.setBackgroundDrawable(null);
			if(startLoad){
				ImageLoadRunnable runnable =new ImageLoadRunnable(this);
				new Thread(runnable).start();
			}			
		}		
	}
	
	public void observeLayout(){
		// Each call adds a new global-layout listener to the image view's current tree observer.
		treeObserver = imageView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new PreviewLayoutListener(this));		
	}
	
	//由于拖动操作，会引起界面布局的变化，这是必须回正
	public void restoreImagePosition(){
		// Uses the display metrics, not the screenWidth and screenHeight fields, and also clears
		// the drag state flags on the view.
		log("restoreImagePosition");
		DisplayMetrics dm=BitmapUtil.getDisplayMetrics(this);
		imageView.hasFrame=false;
		imageView.reachedVerticalEdge=false;
		imageView.reachedHorizontalEdge=false;
		imageView.layout(0, 0, dm.widthPixels, dm.heightPixels);
	}
	
	/**
	 * With five photos, index 3 moves to 4 and returns true, while index 4 returns false and
	 * leaves the index unchanged. getCurrentPhoto runs first, so an index that is already invalid
	 * throws.
	 */
	public boolean moveToNext(){	
		boolean result=true;
		Log.i("PreviewActivity", "go next");
		PhotoInfo pi = getCurrentPhoto();
		if (pi != null) {
			if (mPhotoIndex < piList.size() - 1) {
				mPhotoIndex++;
				Log.i("PreviewActivity", "mPhotoIndex++, val = " + mPhotoIndex);
			}
			else if (mPhotoIndex == piList.size() - 1) {
				Log.i("PreviewActivity", "false");
				result=false;				
			}
			else {
				mPhotoIndex = piList.size() - 1;
				Log.i("PreviewActivity", "mPhotoIndex move to end, val = "
						+ mPhotoIndex);
			}
		} else {
			Log.i("PreviewActivity", "pi is null!");
			result=false;
		}			
		return result;
	}
	
	/**
	 * Steps back one photo. At index 0 it returns false and leaves the index unchanged.
	 */
	public boolean moveToPrevious(){
		boolean result=true;
		Log.i("PreviewActivity", "go preview");
		PhotoInfo pi = getCurrentPhoto();
		if (pi != null) {
			if (mPhotoIndex > 0 && mPhotoIndex <= piList.size() -1) {
				mPhotoIndex--;
				Log.i("PreviewActivity", "mPhotoIndex--, val = " + mPhotoIndex);
			} else if (mPhotoIndex == 0) {
				Log.i("PreviewActivity", "false");
				result=false;
			} else {
				mPhotoIndex = piList.size() - 1;
				Log.i("PreviewActivity", "mPhotoIndex move to end, val = "
						+ mPhotoIndex);
			}

		} else {
			Log.i("PreviewActivity", "pi is null!");
			result=false;
		}
		
		return result;
	}
	
	public void goPrevious(){
		if(!switchEnabled){
			return;
		}
		if(moveToPrevious()){
			showPhoto(2);			
		}else{
			ToastUtils.showTimedToast(this, "已到达第一张", false);
		}		
	}
	
	public void goNext(){
		if(!switchEnabled){
			return;
		}
		if(moveToNext()){
			showPhoto(1);
		}else{
			ToastUtils.showTimedToast(this, "已到达最后一张", false);		
		}
	}
	
	final void setSwitchEnabled(boolean enabled){
		switchEnabled=enabled;
	}
	
	/**
	 * Slideshow step. Reaching the last photo ends autoplay and restores switching and the
	 * controls.
	 */
	final void playNext(){
		if(moveToNext()){
			showPhoto(1);
		}else{
			autoPlaying=false;
			setSwitchEnabled(true);
			setControlsVisible(true);
		}
	}
	
	// The popup bar is the only control; true shows it again only if false hid it.
	final void setControlsVisible(boolean visible){
		if(!visible && popupBar.isShowing()){
			barHidden=true;
			hidePopupBar();
		}else if(visible && barHidden){
			barHidden=false;
			togglePopupBar();
		}
	}
	
//********************Activity lifecycle related***********************

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		log("onConfigurationChanged");
		// Only the landscape and portrait values trigger a re-read of the screen size.
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE ||
			newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			log("orientation changed");
			readScreenSize();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log("oncreate");		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_preview);
		
		//读入Intent
		Intent intent=getIntent();
		
		//获取上级Activity
		browseActivity=BrowseActivity.getInstance();
		// Throws if the browse screen or its adapter is missing, because the preview has no photo
		// list of its own.
		if(browseActivity!=null){
			adapter = browseActivity.photoListView.getRealAdapter();
			if(adapter!=null){
				// Uses the same list object as the browse adapter, so changes made there show up
				// here.
				piList =adapter.photos;
				mPhotoIndex = intent.getIntExtra("index", 0);
				handler=new PreviewHandler(this);
				waitAniView=(ImageView)findViewById(R.id.waitAni);
				// waitAniView must already be found here, because showThumb sets its background.
				showThumb(true);	
				// Stopping a running animation before start() makes the spinner restart from its
				// first frame.
				AnimationDrawable ad = (AnimationDrawable) waitAniView.getDrawable();  
				if (ad.isRunning()){
					ad.stop();  
				}					
				ad.start();  
				imageView=(DragImageView) findViewById(R.id.imageViewPreview);
				imageView.setMaxWidth(1024);
				imageView.setMaxHeight(1024);				
				imageView.setActivity(this);
				readScreenSize();				
				// Created last, because createPopupMenu reads the current photo through piList and
				// mPhotoIndex.
				popupBar=createPopupMenu();
			}else{
				throw new IllegalStateException("PhotoListAdapter not init yet!");					
			}
		}else{
			throw new IllegalStateException("browseActivity not init yet!");
		}
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the popup bar. Returning false keeps the system options menu from
		// opening.
		togglePopupBar();
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		log("preview onDestroy");
		// Cancels loading, dismisses the bar, recycles the pending bitmap and drops queued handler
		// messages, so nothing touches views after destruction.
		if(loadTask!=null){
			loadTask.cancel(false);
			loadTask=null;
		}		
		if(popupBar!=null){
			popupBar.dismiss();
			popupBar=null;
		}
		if (pendingBitmap != null) {
            if (!pendingBitmap.isRecycled()) {
            	pendingBitmap.recycle();
            }
            pendingBitmap=null;
        }	
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);	
		}
	}	
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture result is ignored and the framework's default answer is returned.
		handleTouchEvent(event);
		return super.onTouchEvent(event);
	}
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus); 
		taskQueue.runOnce(new PreviewActionListener(this));
	}	
}
