/*
 * Turns on backup from a browse dialog, then opens the backup screen.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;
import android.content.Intent;

class StartBackupDialogListener
  implements DialogInterface.OnClickListener
{
  final BrowseActivity activity;

  StartBackupDialogListener(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    Intent serviceIntent = new Intent();
    // The service is addressed by action string, with nBackupEnable set to 1 to enable backup.
    serviceIntent.setAction("com.cyvolio.routerphoto.service.PhotoSyncService");
    serviceIntent.putExtra("nBackupEnable", 1);
    // Started before the backup screen opens, so the screen can bind to a running service.
    this.activity.startService(serviceIntent);
    Intent backupIntent = new Intent(this.activity, BackupActivity.class);
    this.activity.startActivity(backupIntent);
  }
}
