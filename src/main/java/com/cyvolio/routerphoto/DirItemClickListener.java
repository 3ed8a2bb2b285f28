/*
 * Opens SelectPhotoListActivity for a tapped directory row, passing the directory's id and name
 * and forwarding the launching intent's "className" extra as "browserClassName".
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DirItemClickListener implements AdapterView.OnItemClickListener
{
    final SelectPhotoDirActivity activity;

    DirItemClickListener(SelectPhotoDirActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Id and name are read from the row's own text views, so each row layout must contain
        // itemDirId and itemDirName.
        String dirId = ((TextView)view.findViewById(R.id.itemDirId)).getText().toString();
        String dirName = ((TextView)view.findViewById(R.id.itemDirName)).getText().toString();
        // 点击转到子菜单
        Intent intent = new Intent(activity, SelectPhotoListActivity.class);
        intent.putExtra("dirId", dirId);
        intent.putExtra("dirName", dirName);
        intent.putExtra("browserClassName", activity.intent.getStringExtra("className"));
        activity.startActivity(intent);

    }

}
