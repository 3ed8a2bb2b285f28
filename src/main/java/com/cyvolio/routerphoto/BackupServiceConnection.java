/*
 * Binds the backup screen to the sync service: it stores the binder on the activity, shows either
 * the live backup status or a disabled notice depending on preferences, then hands the activity to
 * the service.
 */
package com.cyvolio.routerphoto;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.cyvolio.routerphoto.common.BackupPreferences;
import com.cyvolio.routerphoto.service.ServiceBinder;

class BackupServiceConnection
  implements ServiceConnection
{
  final BackupActivity activity;

  BackupServiceConnection(BackupActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.syncClient = (ServiceBinder)binder;
    this.activity.logInfo("BackupActivity", "onServiceConnected");
    // With backup disabled the status is not queried; fixed text and a different background are
    // shown and the status icon is hidden.
    if (BackupPreferences.isRouterBackupEnabled(this.activity.activityContext))
    {
      int status = this.activity.syncClient.getBackupStatus();
      this.activity.updateStatus(status);
      this.activity.findViewById(R.id.img_backup_view_back).setBackgroundResource(R.drawable.activity_backup_view_bkg);
    }
    else
    {
      this.activity.statusText.setText("备份已关闭");
      this.activity.describeText.setText("请在设置中开启自动备份");
      this.activity.findViewById(R.id.img_backup_view_back).setBackgroundResource(R.drawable.activity_backup_view_icon);
      this.activity.statusIcon.setVisibility(View.GONE);
    }
    // Runs in both branches, so the service holds the activity whether or not backup is enabled.
    this.activity.syncClient.setActivity(this.activity);
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    // Only logs; the activity's syncClient field keeps its value.
    this.activity.logInfo("BackupActivity", "onServiceDisconnected");
  }
}
