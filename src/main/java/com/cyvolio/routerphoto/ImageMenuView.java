/*
 * Builds the bottom action bar for selected photos: a delete button plus either an upload or a
 * download button, chosen by LoginManager's browsing-phone flag.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvolio.routerphoto.common.LoginManager;

//图片的底部操作按钮
public class ImageMenuView extends LinearLayout {
	View actionButton;
	View deleteButton;
	
	Context context;
	public ImageMenuView(Context c) {
		super(c);
		context = c;
		
		LoginManager accountManager = LoginManager.getInstance();
		boolean isBrowsingPhone = accountManager.getIsBrowsingPhone();
		buildMenu(isBrowsingPhone);
	}
	
	void buildMenu(boolean isBrowsingPhone) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
	      Context.LAYOUT_INFLATER_SERVICE);
		
		//如果是手机图片管理，显示备份路由器按钮，否则，显示下载到手机
		if(LoginManager.getInstance().getIsBrowsingPhone()) {
			// Inflating with attachToRoot true adds the layout under this view, which lets the
			// findViewById calls below find its buttons.
			inflater.inflate(R.layout.browse_image_menu_phone, this, true);
			actionButton = findViewById(R.id.buttonUpload);
			actionButton.setOnClickListener(new UploadToRouterListener(this));
		} else {
			inflater.inflate(R.layout.browse_image_menu, this, true);
			actionButton = findViewById(R.id.buttonDownload);
			actionButton.setOnClickListener(new DownloadSelectedListener(this));
		}
				
		// bind actions
		deleteButton = findViewById(R.id.buttonDelete);
		deleteButton.setOnClickListener(new DeleteSelectedListener(this));		
	}
}
