/*
 * Lists photo directories for the user to choose from. When the intent's "src" extra is
 * "setBackupDir", it instead lets the user pick directories for automatic backup. onCreate builds
 * the title bar, with a confirm button only in backup mode, attaches the item click listener, and
 * starts LoadPhotoDirsTask with a DirThumbnailHandler the task can report to. onDestroy cancels
 * that task and releases the adapter if one was set.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.routerphoto.common.CheckablePhotoAdapter;
import com.cyvolio.routerphoto.common.DensityUtil;
import com.cyvolio.routerphoto.common.TitleBar;

import java.util.ArrayList;

public class SelectPhotoDirActivity extends Activity {
	/**
	 * Holds the directories already chosen for backup. In backup mode it is replaced by the
	 * intent's list, which is null if the "backupDirs" extra is absent.
	 */
	ArrayList backupDirs = new ArrayList();
	boolean setBackupMode=false;//true-->选择备份目录
	Intent intent;	
	private Resources resources;
	private LoadPhotoDirsTask loadTask;
	private Handler handler;
	ListView dirList;
	CheckablePhotoAdapter adapter;
		
//********************************Life cycle****************************	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_select_photo_dir);
		
		resources=getResources();
		//读入Intent
		intent=getIntent();
		String src=intent.getStringExtra("src");
		if(src!=null && src.equals("setBackupDir")){
			setBackupMode=true;
			// A null backupDirs here would be left for the confirm and item listeners to handle.
			backupDirs=intent.getStringArrayListExtra("backupDirs");
		}		
		
		//title
		TitleBar titleBar=null;
		if(setBackupMode){
			Button ok=new Button(getApplicationContext());
			ok.setText("确定");
			ok.setTextColor(getResources().getColor(R.color.white));
			ok.setTextSize(16);
			ok.setPadding(DensityUtil.dip2px(this,3), 0, DensityUtil.dip2px(this,3), 0);
			ok.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ok.setBackgroundResource(R.drawable.bar_background_state);
			// The confirm button exists only in backup mode, so only that mode can return a chosen
			// set of directories.
			ok.setOnClickListener(new ConfirmDirsClickListener(this));
			titleBar = new TitleBar(this,"选择自动备份相册", true, 
					null, new View[]{ok}, null);
		}else{
			titleBar = new TitleBar(this,"选择相册", true, null, null, null);
		}
		titleBar.showInActivity();				
		
		dirList=(ListView) findViewById(R.id.photoDirList);
		handler=new DirThumbnailHandler(this);
		
		((ListView) findViewById(R.id.photoDirList)).setOnItemClickListener(new DirItemClickListener(this));
		
		loadTask = new LoadPhotoDirsTask(this);	
		// The handler is passed in as the task's only parameter.
		loadTask.execute(new Handler[]{handler});	
	}	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancels with interruption. adapter may still be null if the task never filled the list.
		loadTask.cancel(true);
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
	 
//********************************end of Life cycle****************************	
}
