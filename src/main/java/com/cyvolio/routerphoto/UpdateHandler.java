/*
 * Updates AboutActivity's update button from messages: 0 marks it current and unclickable, 1
 * restores its label and opens the update dialog, and 2 restores the label and shows a
 * lookup-failure toast.
 */
package com.cyvolio.routerphoto;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpdateHandler extends Handler
{
	final AboutActivity aboutActivity;
	
	UpdateHandler(AboutActivity activity) {
		// The no-argument constructor binds to the Looper of the thread that creates it.
		super();
		aboutActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch(msg.what)
		{
		case 0: {
			aboutActivity.aboutButton.setText("已是最新版本");
			aboutActivity.aboutButton.setClickable(false);
			break;
		}
		
		case 1: {
			//发现新版本
			aboutActivity.aboutButton.setText("检查更新");
			aboutActivity.showUpdateDialog();
			break;
		}
		
		case 2: {
			aboutActivity.aboutButton.setText("检查更新");
			Toast.makeText(aboutActivity.getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
			break;
		}
		}
	}
}
