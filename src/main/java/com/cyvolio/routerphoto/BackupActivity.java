/*
 * Shows the state of automatic photo backup and lets the user pick backup folders. onCreate sizes
 * the preview frame from the screen width, binds to the sync service by action string and wires
 * the folder and settings buttons. After a folder change, syncClient restarts the backup, and
 * onDestroy detaches this activity from syncClient. updateStatus switches the text, icons and
 * thumbnail between three states. Logging is gated by a SHOW_LOG flag in the application
 * meta-data.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.routerphoto.common.BackupPreferences;
import com.cyvolio.routerphoto.common.CommonUtility;
import com.cyvolio.routerphoto.common.TitleBar;
import com.cyvolio.routerphoto.service.ServiceBinder;

import java.util.ArrayList;

public class BackupActivity extends Activity {
    TextView statusText;
    TextView describeText;
    private ImageView backupImage;

    ImageView statusIcon;
    private RelativeLayout backupViewLayout;
    private ImageView backupViewIcon;

    /**
     * Null until assigned from outside this class; onDestroy checks for null before detaching.
     */
    ServiceBinder syncClient = null;

     Context activityContext;

    private ServiceConnection syncConnection = new BackupServiceConnection(this);
    /**
     * Reads the application meta-data on every call and logs only when SHOW_LOG is true; a missing
     * key reads as false.
     */
    final void logInfo(String tag, String str) {
        boolean bEnable = false;

        PackageManager packageManager = this.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            bEnable = applicationInfo.metaData.getBoolean("SHOW_LOG");
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (bEnable) {
            Log.i(tag, str);
        }
    }

    /**
     * Same SHOW_LOG check as logInfo, with the tag fixed to BackupActivity.
     */
    private void logBackup(String str) {
        boolean bEnable = false;

        PackageManager packageManager = this.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            bEnable = applicationInfo.metaData.getBoolean("SHOW_LOG");
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (bEnable) {
            Log.i("BackupActivity", str);
        }

    }

    /**
     * 0 means done, 1 running and 2 stopped; any other value is only logged and leaves the views
     * unchanged.
     */
    public void updateStatus(int nStatus) {
        logBackup("UpdateStatus change nStatus:" + nStatus);
        if (nStatus == 0) { // 备份已完成

            statusText.setText("备份已完成");
            describeText.setText("最近备份时间："+BackupPreferences.getLastBackupTime(activityContext) );
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setBackgroundResource(R.drawable.activity_backup_icon_complete);
            backupViewLayout.setVisibility(View.GONE);
            // The done and running states both reload the thumbnail from the last backed-up file;
            // the stopped state keeps the current image.
            showThumbnail(BackupPreferences.getLastBackupFile(getApplicationContext()));
        } else if (nStatus == 1) { // 正在备份

            statusText.setText("备份中");
            describeText.setText("备份到小米路由器，请稍等...");
            statusIcon.setVisibility(View.GONE);
            backupViewLayout.setVisibility(View.VISIBLE);
            backupViewIcon.setBackgroundResource(R.drawable.activity_backup_icon_running);
            showThumbnail(BackupPreferences.getLastBackupFile(activityContext));
        } else if (nStatus == 2) { // 停止备份

            statusText.setText("备份停止");
            describeText.setText("当前网络不可用，自动备份已停止");
            statusIcon.setVisibility(View.VISIBLE);
            // In the stopped state both the small status icon and the preview overlay are visible,
            // each showing a stop image.
            backupViewLayout.setVisibility(View.VISIBLE);
            statusIcon.setBackgroundResource(R.drawable.activity_backup_icon_stop);
            backupViewIcon.setBackgroundResource(R.drawable.activity_backup_icon_stop_big);
        }

    }
    
    public void showThumbnail(String filepath) {
        // Before the first layout pass the view reports zero size, so a 400 x 300 target is used
        // instead.
        int mThumbWidth = backupImage.getWidth();
        int mThumbHeight = backupImage.getHeight();
        if (mThumbWidth <= 0 || mThumbHeight <= 0) {
            mThumbWidth = 400;
            mThumbHeight = 300;
        }
        Bitmap bitmap = CommonUtility.decodeScaledBitmap(filepath, mThumbWidth, mThumbHeight, true);
        // A null bitmap leaves the previous image in place.
        if (bitmap != null) {
            backupImage.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK and a non-null Intent is handled; anything else
        // returns early.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data== null) {
            return;
        }

        ArrayList<String> backupDirList = data.getStringArrayListExtra("backupDirList");
        for (int i = 0; i < backupDirList.size(); i++) {
            Log.i("BackupActivity", backupDirList.get(i));
        }
        
        // The folder list is saved before any restart, and the restart happens only when router
        // backup is enabled.
        BackupPreferences.saveBackupFolders(activityContext, backupDirList);
        boolean bAutoBackup = BackupPreferences.isRouterBackupEnabled(activityContext);
        if (bAutoBackup) {
            syncClient.restartBackup();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        activityContext = this;
        statusText = (TextView) findViewById(R.id.txt_backup_status);
        describeText = (TextView) findViewById(R.id.txt_backup_describe);
        backupImage = (ImageView) findViewById(R.id.img_backup_view);
        statusIcon = (ImageView) findViewById(R.id.img_backup_status_icon);
        backupViewLayout = (RelativeLayout)findViewById(R.id.layout_backup_view);
        backupViewIcon = (ImageView) findViewById(R.id.img_backup_view_icon);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The frame is the screen width minus 80 dp, with a 4:3 height; on a 1080 px screen at
        // density 3 that is 1080 - 240 = 840 by 630.
        int width = metrics.widthPixels - (int) (metrics.density * 80.0f);
        int height = width * 3 / 4;
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) findViewById(R.id.img_backup_view_back)
                .getLayoutParams();
        para.width = width;
        para.height = height;
        findViewById(R.id.img_backup_view_back).setLayoutParams(para);

        para = (RelativeLayout.LayoutParams) backupViewLayout.getLayoutParams();
        // The cast truncates density before the multiply, so the inset is 14 and 12 px per side
        // times the whole density. At density 3 the inner view is 840 - 84 = 756 by 630 - 72 =
        // 558.
        para.width = width - (int) metrics.density * 14 * 2;
        para.height = height - (int) metrics.density * 12 * 2;
        backupViewLayout.setLayoutParams(para);
        logBackup("onResume width:" + width + " height:" + height + " density" + metrics.density);

        Intent mIntent = new Intent();
        mIntent.setAction("com.cyvolio.routerphoto.service.PhotoSyncService");
        // BIND_AUTO_CREATE creates the service if it is not running; syncConnection receives the
        // connection callbacks.
        this.bindService(mIntent, this.syncConnection, Context.BIND_AUTO_CREATE);

        findViewById(R.id.btn_backup_setbacklist).setOnClickListener(new BackupDirClickListener(this));
        TitleBar titleBar = 
                new TitleBar(this, "手机相册自动备份", true, null, null, null,
                new BackupSettingClickListener(this));
        titleBar.showInActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.syncClient != null) {
            // Clears the activity held by the binder before unbinding.
            this.syncClient.setActivity(null);
        }
        // Unbinds without a check, pairing with the bind made in onCreate.
        this.unbindService(this.syncConnection);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens SettingActivity and finishes this activity instead of returning to the
        // previous screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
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
