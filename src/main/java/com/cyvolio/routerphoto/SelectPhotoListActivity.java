/*
 * Shows the photos of one directory as a grid, titled by the intent's "dirName" extra, and lets
 * the user select photos to upload. onCreate binds to the photo sync service by its action name,
 * builds the title bar with a select-all button, and starts LoadPhotosTask with a ThumbLoadHandler
 * that the task can report to. The selection is kept in selectedPhotos, and updateUploadButton and
 * updateSelectAllButton bring the two buttons in line with it. onDestroy cancels the load, unbinds
 * the service and releases the adapter.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.routerphoto.common.PhotoGridAdapter;
import com.cyvolio.routerphoto.common.DensityUtil;
import com.cyvolio.routerphoto.common.TitleBar;
import com.cyvolio.routerphoto.service.ServiceBinder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SelectPhotoListActivity extends Activity {
	private Resources resources;
	private LoadPhotosTask loadTask;
	private Handler handler;	
	PhotoGridAdapter adapter;
	GridView gridView;	
	Intent intent;
	Map selectedPhotos = new HashMap();
	private Button uploadButton;	
	private Button selectAllButton;
	
	ServiceBinder serviceBinder;

	private ServiceConnection serviceConnection = new SelectPhotoServiceConnection(this);
	
	/**
	 * A positive count enables upload and shows it, so 3 gives the label with "(3)". Zero or a
	 * negative count disables the button and drops the number.
	 */
	void updateUploadButton(int count){
		if(count>0){
			uploadButton.setEnabled(true);
			uploadButton.setText("开始上传  ("+count+")");
		}else{
			uploadButton.setEnabled(false);
			uploadButton.setText("开始上传");
		}
	}
	
	/**
	 * The tag holds true only when every photo is selected, and the label then offers to cancel.
	 * An empty grid, with 0 of 0 selected, also counts as all selected.
	 */
	final void updateSelectAllButton(int seletedCount,int total){
		if(seletedCount==total){
			selectAllButton.setText("取消");
			selectAllButton.setTag(true);
		}else{
			selectAllButton.setText("全选");
			selectAllButton.setTag(false);		
		}
	}
	
//************************backup related******************************	
	
	public String buildSmbPath(String filePath){
		String ip=NetworkUtil.getGatewayIp(getApplicationContext());
		String[] ss=filePath.split(File.separator);
		String dirName=ss[ss.length-2];
		String s="smb://"+ip+"/XiaoMi/图片/手机相册（"+
					Build.MODEL+"_"+Build.SERIAL+"）/"+dirName;
		return s;	
	}
	
//************************end of backup related******************************	

//************************Life cycle*******************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo_list);		
		
		//读入Intent
		intent=getIntent();
		Intent serviceIntent=new Intent();     
		serviceIntent.setAction("com.cyvolio.routerphoto.service.PhotoSyncService");
		// The service is bound by action name with auto-create. serviceBinder is filled in by
		// SelectPhotoServiceConnection once the connection is made.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		resources=getResources();
		
		//title
		selectAllButton=new Button(getApplicationContext());
		selectAllButton.setText("全选");
		selectAllButton.setTextColor(getResources().getColor(R.color.white));
		selectAllButton.setTextSize(16);
		selectAllButton.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		selectAllButton.setPadding(DensityUtil.dip2px(this,3), 0, DensityUtil.dip2px(this,3), 0);		
		selectAllButton.setBackgroundResource(R.drawable.bar_background_state);
		selectAllButton.setOnClickListener(new SelectAllClickListener(this));
		// The title text comes straight from the "dirName" extra and may be null if the caller did
		// not set it.
		TitleBar titleBar=new TitleBar(this,intent.getStringExtra("dirName"), true, null, new View[]{selectAllButton}, null);
		titleBar.showInActivity();
		
		uploadButton=(Button) findViewById(R.id.btnStartUpload);
		gridView=(GridView) findViewById(R.id.photoGridList);
		handler=new ThumbLoadHandler(this);
		
		((Button) findViewById(R.id.btnStartUpload)).setOnClickListener(new UploadClickListener(this));
		
		loadTask = new LoadPhotosTask(this);	
		// The handler is passed in as the task's only parameter, and the task reports through it
		// to update the grid.
		loadTask.execute(new Handler[]{handler});		
	}
	
	@Override
	protected void onDestroy(){			
		// The load task is cancelled before teardown, and the service bound in onCreate is unbound
		// here.
		loadTask.cancel(true);
		super.onDestroy();
		unbindService(serviceConnection);
		if(adapter!=null){
			adapter.release();
		}else{
			Log.i("adapter_log", "adapter release");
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
	
//************************end of Life cycle*******************************	
}
