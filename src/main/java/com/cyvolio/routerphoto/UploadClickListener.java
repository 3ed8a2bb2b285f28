/*
 * Starts uploading the selected photos and returns to a browse screen. An empty selection does
 * nothing; if WifiNetworkInfo reports the target unreachable, or anything in that block throws, a
 * toast is shown and the screen stays. Otherwise every selected path goes to serviceBinder.enqueue
 * with a destination built from the first path.
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cyvolio.routerphoto.common.WifiNetworkInfo;

import java.util.Collection;

class UploadClickListener implements View.OnClickListener {
	final SelectPhotoListActivity activity;
	
	UploadClickListener(SelectPhotoListActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
        if (activity.selectedPhotos.size() < 1) {
            return;
        }

        Collection<String> filePathCollection = activity.selectedPhotos.values();

        try{
            WifiNetworkInfo networkInfo =
                    new WifiNetworkInfo(activity.getApplicationContext());
            if(!networkInfo.checkReachable()){
                Toast.makeText(activity, "未连接上小米路由器，请连接后再上传照片", Toast.LENGTH_SHORT).show();

                return;
            }else{
                activity.serviceBinder.enqueue(filePathCollection, activity.buildSmbPath(filePathCollection.iterator().next()));
            }
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(activity, "wifi功能未开启，请开启后再上传照片", Toast.LENGTH_SHORT).show();

            return;
        }
		Intent intent;
		// Any browserClassName other than BrowseActivity's leads to BrowseByMonthActivity;
		// CLEAR_TOP reuses an existing instance.
		if(activity.intent.getStringExtra("browserClassName").equals("com.cyvolio.routerphoto.BrowseActivity")){
			intent=new Intent(activity,BrowseActivity.class);
		}else{
			intent=new Intent(activity,BrowseByMonthActivity.class);	
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
    }

}
