/*
 * Click handler that returns the chosen backup directories to SelectPhotoDirActivity's caller
 * under the extra "backupDirList" with RESULT_OK, then closes the activity.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class ConfirmDirsClickListener implements View.OnClickListener
{
    final SelectPhotoDirActivity activity;

    ConfirmDirsClickListener(SelectPhotoDirActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        ArrayList<String> list = new ArrayList<String>();
        // If reading the adapter's selection throws, e.g. a NullPointerException when adapter is
        // null, the activity's backupDirs are returned instead.
        try
        {
            list = activity.adapter.selectedDirs;
        }
        catch (Exception e)
        {
            list = activity.backupDirs;
        }

        Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("backupDirList", list);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
    
}
