/*
 * Opens the settings screen and closes the backup screen.
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.view.View;

class BackupSettingClickListener
  implements View.OnClickListener
{
  final BackupActivity activity;

  BackupSettingClickListener(BackupActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, SettingActivity.class);
    this.activity.startActivity(intent);
    // Finishing removes the backup screen from the back stack, so Back from settings does not
    // return to it.
    this.activity.finish();
  }
}
