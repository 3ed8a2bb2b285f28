/*
 * Opens the photo-folder picker when the backup service is connected, passing it the backup
 * folders from preferences and a marker naming this request.
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.view.View;

import com.cyvolio.routerphoto.common.BackupPreferences;

class BackupDirClickListener
  implements View.OnClickListener
{
  final BackupActivity activity;

  BackupDirClickListener(BackupActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    // syncClient is only set once BackupServiceConnection has bound, so clicks before that are
    // ignored.
    if (this.activity.syncClient != null)
    {
      Intent intent = new Intent(this.activity.activityContext, SelectPhotoDirActivity.class);
      intent.putStringArrayListExtra("backupDirs", BackupPreferences.getBackupFolders(this.activity.activityContext));
      intent.putExtra("src", "setBackupDir");
      // Request code 1 is what the activity's result handling will receive for this picker.
      this.activity.startActivityForResult(intent, 1);
    }
  }
}
