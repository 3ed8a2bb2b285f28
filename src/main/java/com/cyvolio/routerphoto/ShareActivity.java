/*
 * Shares one local photo, whose path comes from the localFile intent extra, to WeChat chat or
 * timeline, QQ, Qzone, or any app that accepts an image send. Each button's listener calls one
 * share method, and every method first checks that the file exists; if it does not, it shows a
 * toast with the path and stops. The WeChat, QQ and Qzone paths build their requests with each
 * SDK, while shareMore uses a plain Android chooser.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.File;
import java.util.ArrayList;

public class ShareActivity extends Activity{
	private Button weixinBtn;
	private Button weixinCircleBtn;
	private Button qqBtn;
	private Button qzoneBtn;
	
	private com.tencent.mm.sdk.openapi.e wxApi;
	
	private com.tencent.connect.c.a_2 shareApi = null;
	/**
	 * Static and public, so it can be reached outside this activity; it is reassigned each time
	 * shareToQQ runs.
	 */
	public static com.tencent.connect.b.s qqApi;
	private com.tencent.tauth.c tencentAuth;
	
	String localFilePath = "";
	
	private final String qqAppId = "YOUR_QQ_APP_ID";
	/**
	 * Edge length in pixels of the square WeChat thumbnail.
	 */
	private int thumbSize = 150;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
	   
	    localFilePath = getIntent().getStringExtra("localFile");
	    
	    weixinBtn = (Button)findViewById(R.id.WeixinBtn);
	    weixinBtn.setOnClickListener(new WeixinShareClickListener(this));
	    weixinCircleBtn = (Button)findViewById(R.id.WeixinCircleBtn);
	    weixinCircleBtn.setOnClickListener(new WxFriendShareClickListener(this));
	    qqBtn = (Button)findViewById(R.id.QQBtn);
	    qqBtn.setOnClickListener(new QqShareClickListener(this));
	    qzoneBtn = (Button)findViewById(R.id.QzoneBtn);
	    qzoneBtn.setOnClickListener(new QzoneShareClickListener(this));
	    qzoneBtn = (Button)findViewById(R.id.MoreBtn);
	    qzoneBtn.setOnClickListener(new MoreShareClickListener(this));
	}
	//用前缀加当前时间生成一个字符串
	private String makeUniqueName(String prefix) {
		// A null prefix yields just the millisecond count, while "img" yields "img" followed by
		// it.
		return (prefix == null) ? String.valueOf(System.currentTimeMillis()) : (prefix + System.currentTimeMillis());
	}
	
	void shareToWeixin(Boolean timeline) {
		// The API handle is made afresh on each share.
		wxApi = com.tencent.mm.sdk.openapi.n.a(this, "YOUR_WEIXIN_APP_ID");
		
		//检查文件是否存在
		if(!checkFileExists())
			return;
		
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(localFilePath);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		

		Bitmap bmp = BitmapFactory.decodeFile(localFilePath);
		// A file that does not decode is sent without a thumbnail.
		if (bmp != null) {
			// Scaled to thumbSize on both sides, so the aspect ratio is not kept; the full bitmap
			// is recycled right after to free its memory.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
			bmp.recycle();
			msg.setThumbImage(thumbBmp);
			thumbBmp.recycle();
		}

		com.tencent.mm.sdk.openapi.j req = new com.tencent.mm.sdk.openapi.j();
		// A time-based name gives each request a distinct value.
		req.a = makeUniqueName("img");
		req.b = msg;
		req.c_3 = timeline ? 1 : 0;
		// A false return shows the not-installed toast; nothing else reports failure.
		if(!wxApi.a(req))
		{
			Toast.makeText(getApplicationContext(), "分享失败，请确认您是否安装了微信", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private Boolean checkFileExists()
	{
		Boolean result = true;
		File filePhoto = new File(localFilePath);
		if (!filePhoto.exists())
		{
			result = false;
			Toast.makeText(ShareActivity.this, "文件不存在  path = " + localFilePath, Toast.LENGTH_LONG).show();
		}
		return result;
	}
	
	public void shareToQQ() {
		//检查文件是否存在
		if(!checkFileExists())
			return;
				
		qqApi = com.tencent.connect.b.s.a(qqAppId, ShareActivity.this);	
		shareApi = new com.tencent.connect.c.a_2(ShareActivity.this, qqApi.a());
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 5);
		// The image is passed as a local path, not an uploaded URL.
		bundle.putString("imageLocalUrl", localFilePath);
		
		shareApi.a(ShareActivity.this, bundle, new ShareAuthListener(this));
	}
	
	public void shareToQzone() {
		//检查文件是否存在
		if(!checkFileExists())
				return; 
				
		tencentAuth = com.tencent.tauth.c.a(qqAppId, ShareActivity.this);
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", "照片分享");
		bundle.putString("summary", "");
		bundle.putString("targetUrl", "http://www.photo-share.example/");
		ArrayList<String> imageUrl = new ArrayList<String>();
		// Qzone takes a list of image locations; here it holds the single local path.
		imageUrl.add(localFilePath);
		bundle.putStringArrayList("imageUrl", imageUrl);
		tencentAuth.a(this, bundle, new ShareAuthListener(this));
	}
	
	public void shareMore() {
		//检查文件是否存在
		if(!checkFileExists())
				return;
				
		Intent shareIntent = new Intent(Intent.ACTION_SEND); 
		shareIntent.putExtra(Intent.EXTRA_TEXT, "分享内容");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "路由照片管家"); 
		// The stream is a file URI built from the raw path.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + localFilePath)); 
		shareIntent.setType("image/*"); 
		// The chooser lists every app that handles an image send, under a title prompt.
		startActivity(Intent.createChooser(shareIntent, "选择完成动作方式")); 
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.f.a(this);
	}

	public void onResume() {
		super.onResume();
		com.umeng.a.f.b(this);
	}
}
