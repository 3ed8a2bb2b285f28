/*
 * Static helpers shared across the app: bitmap downscaling with optional center crop, a timestamp
 * string, a form POST and a reverse-geocode GET returning JSON, one-shot flags, path helpers,
 * screen width, and DatabaseHelper creation. The flag methods use the same "backup"
 * SharedPreferences file as BackupPreferences; consumeFirstInFlag reads the router set and
 * bFirstIn_ keys that BackupPreferences.setRouterBackupEnabled writes. The two HTTP methods
 * perform blocking network I/O on the calling thread. The database helper is versioned by the
 * app's versionCode.
 */
package com.cyvolio.routerphoto.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.format.Time;
import android.util.Log;

import com.cyvolio.routerphoto.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共通函数
 *
 */
public class CommonUtility {

	/**
	 * 解码缩小图片
	 * 
	 * @param strFilePath
	 * @param nDesWidth
	 * @param nDesHeight
	 * @param bProportion
	 * @return
	 */
	public static Bitmap decodeScaledBitmap(String strFilePath, int nDesWidth, int nDesHeight,
			boolean bProportion) {
		Bitmap resizedBitmap = null;
		try {
			Log.i("CommonUtility", "strFilePath:" + strFilePath + " nDesWidth:" + nDesWidth
					+ " nDesHeight:" + nDesHeight);
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			// The first decode reads only the dimensions into bfOptions, allocating no pixels.
			bfOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strFilePath, bfOptions);

			int nSrcWidth = bfOptions.outWidth;
			int nSrcHeight = bfOptions.outHeight;
			Log.i("CommonUtility", " nSrcWidth:" + nSrcWidth + " nSrcHeight:" + nSrcHeight);

			// 计算出缩放的比例
			int nHeightRatio = (int) Math.floor((float) nSrcHeight / nDesHeight);
			// Whole-number ratios, e.g. a 4000x3000 source for a 200x200 target gives width ratio
			// 20 and height ratio 15.
			int nWidthRatio = (int) Math.floor((float) nSrcWidth / nDesWidth);

			if (bProportion) {
				// 按比例模式计算，确保图片的长或宽不超出目标大小
				if (nHeightRatio > 1 && nWidthRatio > 1) {
					// Proportion mode takes the smaller ratio, 15 in the example, so both sampled
					// sides stay at least the target for the crop below; it samples only when both
					// ratios exceed 1, and the decoder may round inSampleSize down to a power of
					// two.
					if (nHeightRatio > nWidthRatio)
						bfOptions.inSampleSize = nWidthRatio;
					else
						bfOptions.inSampleSize = nHeightRatio;
				}
			} else {
				// 放大模式计算，缩放图片直到看到图片的全貌
				if (nHeightRatio > 1 || nWidthRatio > 1) {
					// Fit mode takes the larger ratio, 20 in the example (200x150), so the whole
					// image fits; one ratio above 1 is enough.
					if (nHeightRatio > nWidthRatio)
						bfOptions.inSampleSize = nHeightRatio;
					else
						bfOptions.inSampleSize = nWidthRatio;
				}
			}

			// 解码得到图片资源
			bfOptions.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(strFilePath, bfOptions);
			// null when the file is missing or not a decodable image.
			if (bitmap == null) {
				return null;
			}
			int nImgWidth = bitmap.getWidth();
			int nImgHeight = bitmap.getHeight();
			Log.i("CommonUtility", "nImgWidth:" + nImgWidth + " nImgHeight:" + nImgHeight);
			if (bProportion) {
				int nCroppedImgWidth = nImgWidth;
				int nCroppedImgHeight = nImgHeight;

				// Crops to the target's aspect around the center. E.g. a 500x375 bitmap for
				// 200x100: 2.0 > 1.33, so the crop height is 500*100/200 = 250, the crop starts at
				// y = 62, and both scales are 0.4, giving 200x100.
				if (((float) nDesWidth / nDesHeight) > ((float) nImgWidth / nImgHeight))
				// 判断缩放的图形宽度是否比缩略图宽度更宽，是的话要加大截图高度
				{
					// 原始图像的宽≥指定区域宽按比例比计算得到的原始图形剪切高度
					nCroppedImgHeight = (int) ((float) (nImgWidth * nDesHeight) / nDesWidth);
				} else {
					// 原始图像的高≥指定区域高时按比例计算得到的原始图像剪切宽度
					nCroppedImgWidth = (int) ((float) (nImgHeight * nDesWidth) / nDesHeight);
				}
				Matrix matrix = new Matrix();

				// 截取完成之后计算出缩放的比例
				float scaleWidth = ((float) nDesWidth / nCroppedImgWidth);
				float scaleHeight = ((float) nDesHeight / nCroppedImgHeight);

				// 按比例缩放图片
				matrix.postScale(scaleWidth, scaleHeight);
				// 裁剪出来的位图(缩放过)
				resizedBitmap = Bitmap.createBitmap(bitmap, (nImgWidth - nCroppedImgWidth) / 2,
						(nImgHeight - nCroppedImgHeight) / 2,
						nCroppedImgWidth, nCroppedImgHeight, matrix, true);


				// 复制为可编辑的位图，并释放裁剪位图和原始位图
				Bitmap copiedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);

				// Both the crop and the decoded bitmap are recycled, so the caller receives only
				// the mutable ARGB_8888 copy.
				resizedBitmap.recycle();
				bitmap.recycle();
				return copiedBitmap;

			} else {
				// 是否需要按比率对图片进行缩放
				if (1.0 * nImgWidth / nImgHeight > 1.0 * nDesWidth / nDesHeight) {
					// Image wider than the target box: the target height shrinks so width limits
					// the fit, e.g. 500x250 in a 200x200 box gives height 100, then width
					// 500*100/250 = 200.
					int nReImgWidth = nDesWidth;
					nDesHeight = (int) (nReImgWidth * (1.0 * nImgHeight) / nImgWidth);
				}

				// Otherwise height limits, e.g. 250x500 in a 200x200 box becomes 100x200.
				int resizedWidth = (int) (1.0 * nImgWidth * nDesHeight / nImgHeight);
				int resizedHeight = nDesHeight;

				// 图片的水平/垂直缩放比例
				float scaleWidth = (float) resizedWidth / nImgWidth;
				float scaleHeight = (float) resizedHeight / nImgHeight;

				// 无需缩小时直接返回原图
				if (scaleWidth >= 1.0 && scaleHeight >= 1.0) {
					// No upscaling: the decoded bitmap itself is returned when it already fits.
					return bitmap;
				}

				// CreateBitmap时所需的matrix参数
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
						.getHeight(), matrix,
						true);
				Log.i("CommonUtility", "resizedBitmap width:" + resizedBitmap.getWidth()
						+ " resizedBitmap height:" + resizedBitmap.getHeight());
				// The source is recycled once scaled, so only resizedBitmap remains usable.
				bitmap.recycle();
				return resizedBitmap;
			}
		}
		catch (OutOfMemoryError e)
		{
			// Running out of memory during decoding or scaling yields null, the same as an
			// undecodable file.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 通过系统的接口获取当前的时间字符串，格式为YYYY-MM-DD hh:mm:ss
	 * 
	 * @return
	 */
	public static String currentTimeString() {
		final Time t = new Time();
		t.setToNow();
		// Local time zone, 24-hour clock, zero-padded fields.
		return t.format("%Y-%m-%d %H:%M:%S");
	}

	/**
	 * 根据 targeturl,params 返回 post返回字符串
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String postForm(String url, List params) {
		// The empty string is returned for any non-200 status and for every exception, so callers
		// cannot tell failure from an empty body.
		String result = "";
		HttpPost httpRequest = new HttpPost(url);
		try {
			// params must hold NameValuePair elements, sent as UTF-8 form data.
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			// The form entity is in memory and repeatable, so reading it for the log does not stop
			// it being sent.
			Log.i("log", EntityUtils.toString(httpentity));
			httpRequest.setEntity(httpentity);

			// A new client is built on each call.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
				Log.i("log", ">>>Http>>> " + result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 调用地理位置逆编码接口
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static JSONObject reverseGeocode(Double latitude, Double longitude) {
		// Coordinates are appended with their toString form, e.g. 12.5 and 45.25 give
		// location=12.5,45.25; a null argument appends the text null.
		String strUrl = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_API_KEY&location="
				+ latitude + "," + longitude + "&pois=0&output=json";

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(strUrl);
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(entity.getContent(), Charset.forName("UTF-8")));
					String line = "";
					StringBuilder strJson = new StringBuilder();
					// Lines are joined without separators, which leaves JSON content intact.
					while ((line = reader.readLine()) != null) {
						strJson.append(line);
					}
					return new JSONObject(strJson.toString());
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// null on a non-200 status, an empty entity, or an I/O or JSON error.
		return null;
	}

	/**
	 * 判断是否第一次显示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean consumeFirstShowFlag(Context context) {
		boolean bFirstShow = false;
		SharedPreferences pref = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// True once until the app data is cleared: the first call stores false, and every later
		// call reads it.
		bFirstShow = pref.getBoolean("bFirstShow", true);
		if (bFirstShow == true) {
			editor.putBoolean("bFirstShow", false);
			editor.commit();
		}
		return bFirstShow;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param strFile
	 * @return
	 */
	public static boolean fileExists(String strFile) {
		File f = new File(strFile);
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 从文件路径中取出文件名
	 * 
	 * @param strFile
	 * @return
	 */
	public static String getFileName(String strFile) {
		String fileName = null;
		// Text after the last '/', e.g. "/a/b.jpg" gives "b.jpg"; no '/' gives null, and a
		// trailing '/' gives an empty string.
		int start = strFile.lastIndexOf("/");
		if (start != -1) {
			fileName = strFile.substring(start + 1, strFile.length());
		}
		return fileName;
	}

	/**
	 * 从配置文件中读取是否第一次进入配置成功的路由器，若已配置成功过，则不在弹出通知
	 * 
	 * @param context
	 * @return 标识
	 */
	public static boolean consumeFirstInFlag(Context context) {
		boolean bFirstIn = false;
		SharedPreferences pref = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		WifiNetworkInfo networkInfo = new WifiNetworkInfo(context);

		// 获取当前路由器bssid
		String strBssid = networkInfo.getBssid();
		// 获取路由器备份列表
		Set<String> routerSet = pref.getStringSet("xiaomi_backup_router_set", new HashSet<String>());
		// Only the set's size matters here: while no router is enabled for backup, the flag is
		// never raised.
		int nCallTimes = routerSet.size();
		boolean bFlag = false;
		if (nCallTimes > 0) {
			// 网络可用且不在备份路由器列表中，说明未配置成功过,且第一次进
			if (networkInfo.checkReachable() && !routerSet.contains(strBssid)
					&& pref.getBoolean("bFirstIn_" + strBssid, true)) {
				// All three must hold: the network is reachable, the current BSSID is not enabled
				// for backup, and its bFirstIn_ key is unset or true.
				bFlag = true;
			}
		}
		if (bFlag) {
			bFirstIn = true;
			// Cleared so each router yields true at most once; setRouterBackupEnabled clears the
			// same key.
			editor.putBoolean("bFirstIn_" + strBssid, false);
			editor.commit();
		}
		return bFirstIn;
	}


	/**
	 * 返回当前设备的屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		// Width of the default display in pixels; a context that is not an Activity throws
		// ClassCastException.
		return ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * 创建数据库操作Helper类
	 * 
	 * @param context 上下文
	 * @return DatabaseHelper 实例
	 */
	public static DatabaseHelper createDatabaseHelper(Context context) throws PackageManager.NameNotFoundException{
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
		
		// The app's versionCode becomes the schema version, so it selects the SQL asset read in
		// onCreate and each version change triggers onUpgrade.
		return new DatabaseHelper(context, context.getResources().getString(R.string.db_name),
				null, info.versionCode);
	}
}
