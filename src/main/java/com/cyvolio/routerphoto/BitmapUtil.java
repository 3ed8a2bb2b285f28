/*
 * Bitmap helpers: center-crop to a square, decode an image file subsampled toward an expected
 * size, read display metrics through an activity, and write a bitmap as JPEG over any existing
 * file. The loader makes two decode passes: the first reads only the image bounds and the second
 * decodes the pixels at the computed sample size.
 */
package com.cyvolio.routerphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/** 
 * 位图操作类
 */
public class BitmapUtil {

	/**
	 * 将位图居中裁切为正方形
	 * @param src
	 * @return
	 */
	public static Bitmap cropToSquare(Bitmap src){
		int w = src.getWidth();
		int h = src.getHeight();
		int wh = w > h ? h : w;// 裁切后所取的正方形区域边长  
  
        // Landscape input splits the extra width evenly and portrait input shifts down instead.
        // For example, 400x300 gives side 300 with retX = 50 and retY = 0, while a square source
        // keeps both offsets at 0.
        int retX = w > h ? (w - h)/2 : 0;  
        int retY = w > h ? 0 : (h - w)/2;  
        // 裁切位图，并返回新位图 
        return Bitmap.createBitmap(src, retX, retY, wh, wh, null, false);  
	}

	/** 
	 * 按期望宽高缩放加载图片
	 * @param photoPath 
	 * @param expectedWidth 
	 * @param expectedHeight 
	 * @return 
	 */  
	public static Bitmap loadSquareBitmap(String photoPath, int expectedWidth,
			int expectedHeight, boolean fullTan) {        

		log("LoadBitmapAsSquare, file=" + photoPath + ",期望宽度=" + expectedWidth + ",期望高度=" + expectedHeight);

		// A missing path or a directory returns null before any decoding.
		File photoFile = new File(photoPath);
		if(photoFile == null){                        
			log("LoadBitmapShortcut：new file 失败");                        
			return null;                
		}else if(!photoFile.isFile()){
			log("LoadBitmapShortcut：不是文件");                        
			return null;                
		}
		
		/** 位图缓存器 **/        
		Bitmap retBitmap;          
		/** 位图参数 **/		
		BitmapFactory.Options opt=new BitmapFactory.Options();                
		/** 只读取边框信息 **/
		opt.inJustDecodeBounds=true;                
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated, so this pass is cheap.
		retBitmap = BitmapFactory.decodeFile(photoPath,opt);                 
		
		/** 结合期望宽度和期望高度计算缩放比例 **/                
		int actualHeight = opt.outHeight;                
		int actualWidth = opt.outWidth;                
		
		// Each ratio is the ceiling of actual over expected, and the smaller one is used. For
		// example, a 4000x3000 image with expected 1000x1000 gives xRatio 4 and yRatio 3, so the
		// sample size is 3.
		int xRatio = (int) Math.ceil((float) actualWidth / (float) expectedWidth);                
		int yRatio = (int) Math.ceil((float) actualHeight / (float) expectedHeight);                 
		int ratio = (xRatio < yRatio) ? xRatio : yRatio ;                 
		// A ratio of 0 or below falls back to 1, which means no subsampling.
		int scaleRatio = (ratio > 0) ? ratio : 1;                        
		             
		opt.inSampleSize = scaleRatio;                
		log("缩放比=" + scaleRatio + "/" + xRatio + "/" + yRatio);
		/** 正式读取图片像素信息 **/
		opt.inJustDecodeBounds=false;                        
		// A decode exception and running out of memory both return null instead of propagating to
		// the caller.
		try {                                
			retBitmap = BitmapFactory.decodeFile(photoPath,opt);                        
		} catch (Exception e) {                              
			e.printStackTrace();                                
			return null;                        
		} catch (OutOfMemoryError e) {                                
			e.printStackTrace();                                
			return null;                        
		}                 
		return retBitmap;
	}
	
	/**
	 * The context must be an Activity, because it is cast to reach the window manager's default
	 * display.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context){
		DisplayMetrics metrics = new DisplayMetrics();                
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);                
		return metrics;
	}
	
	static void log(String msg){
        Log.i("log",msg);
	}
	
    /**
	 * 保存位图
	 * @param ret
	 * @param filepath
	 * @return
	 */
    public static boolean saveBitmap(Bitmap ret, String filepath, int quality){
    	// Anything already at the path is deleted first so that createNewFile can succeed. Any
    	// exception along the way leaves the result false.
    	boolean result = false;
		try {
			File file = new File(filepath);
			if(file !=null){
				if(file.exists()){
					PathUtil.deleteRecursively(file);
				}
				if(file.createNewFile()){
					// quality is passed straight to JPEG compression, and the method returns
					// whatever compress reports.
					FileOutputStream out = new FileOutputStream(filepath);
					if(out != null){
						/** 压缩输出图片 **/
						result = ret.compress(Bitmap.CompressFormat.JPEG, quality, out);
						out.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
}
