/*
 * Stores photo-backup settings and progress in the private "backup" SharedPreferences file. It
 * keeps the folder list as one semicolon-joined string, a time per folder keyed by the folder
 * path, the last backup time and file, and a set of router BSSIDs where backup is enabled.
 * saveBackupFolders and getBackupFolders are inverses over the joined string; when nothing is
 * saved, getBackupFolders falls back to a camera folder found through MediaStore. saveBackupRecord
 * and getLastModifyTimes share the per-folder keys and are both synchronized on the class, so a
 * record write and a read of all folders do not interleave.
 */
package com.cyvolio.routerphoto.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.cyvolio.routerphoto.NetworkUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 备份缓存
 * 
 */
public class BackupPreferences {
	
	/**
	 * 保存备份文件夹列表
	 * 
	 * @param context 上下文
	 * @param backupList 备份文件夹列表
	 */
	public static void saveBackupFolders(Context context, ArrayList backupList) {
		SharedPreferences pref = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Builds "a;b;c" from the list, so entries must not contain ';' or they split into several
		// on read; an empty list stores an empty string, which getBackupFolders reads back as an
		// empty list.
		String strBackup = "";
		for (int i = 0; i < backupList.size(); i++) {
			if (i != 0) {
				strBackup += ";";
			}
			strBackup += (String) backupList.get(i);

		}
		Log.i("PhotoSyncService", "strBackup " + strBackup);
		editor.putString("backupFolderList", strBackup);
		// commit writes synchronously before returning, so a following getBackupFolders sees the
		// new list.
		editor.commit();
	}
	
	/**
	 * 获取上次备份时间
	 * 
	 * @param context 上下文
	 * @return 上次备份时间
	 */
	public static String getLastBackupTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
		// Only saveBackupRecord writes this key; before the first record the fixed placeholder
		// text is returned.
		return pref.getString("LastBackupTime", "未知");
	}
	
	/**
	 * 获取各文件夹已备份图片的最后添加时间
	 * 
	 * @param context 上下文
	 * @param list 备份文件夹列表
	 * @return 最后添加时间
	 */
	public static synchronized int[] getLastModifyTimes(Context context, ArrayList list) {
		SharedPreferences pref = context.getSharedPreferences("backup", Context.MODE_PRIVATE);

		// One time per folder, in list order; folders with no record read as 0.
		int[] retList = new int[list.size()];

		for (int i = 0; i < list.size(); i++) {
			String strItem = (String) list.get(i);
			// The key is the folder path string as passed to saveBackupRecord, so paths must match
			// exactly to find a record.
			retList[i] = pref.getInt(strItem, 0);
			Log.i("PhotoSyncService", "strItem:" + strItem + "" + " retList[i]:" + retList[i]);
		}
		return retList;
	}

	/**
	 * 获取上次备份文件名称
	 * 
	 * @param context
	 * @return 文件路径
	 */
	public static String getLastBackupFile(Context context) {
		SharedPreferences pref = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
		// Empty until saveBackupRecord has run once.
		return pref.getString("LastBackupFile", "");
	}
	
	/**
	 * 从配置文件中读取当前保存的备份文件夹列表
	 * 
	 * @param context 上下文
	 * @return 备份文件夹列表
	 */
	public static ArrayList getBackupFolders(Context context) {
		SharedPreferences pref = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
		ArrayList list = new ArrayList();
		int prev = 0;
		// null means no list was ever saved; a stored empty string counts as a saved empty list
		// and does not trigger the camera default.
		String strBackup = pref.getString("backupFolderList", null);
		if (strBackup != null) {
			// E.g. "/a;/b": the first search finds ';' at 2, adds "/a" and sets prev to 3; the
			// next finds none and adds "/b". A trailing ';' as in "/a;" ends the loop with prev
			// equal to the length, so no empty entry is added.
			while (prev < strBackup.length()) {
				int next = strBackup.indexOf(";", prev);
				if (next == -1) {
					list.add(strBackup.substring(prev));
					break;
				}
				String str = strBackup.substring(prev, next);
				list.add(str);
				prev = next + 1;
			}
			return list;
		}

		int indexDirBegin = -1;
		int indexDirEnd = -1;
		// 如果未指定，则默认指定为系统相机目录

		String strDefault = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
		String[] arrColumn = { MediaStore.Images.ImageColumns.DATA };

		// Images whose path contains /DCIM/ and whose bucket name matches Camera, oldest first, so
		// the first row gives the earliest camera folder.
		Cursor cursor = MediaStore.Images.Media.query(
				context.getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				arrColumn,
				MediaStore.Images.ImageColumns.DATA + " LIKE '%/DCIM/%'"
						+ "AND " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
						+ " LIKE 'Camera'", MediaStore.Images.ImageColumns.DATE_ADDED + " ASC");

		int nCount = cursor.getCount();
		if (nCount > 0) {
			cursor.moveToFirst();

			// 找到第一张图片所在的目录
			do {
				// 获取文件路径
				String strFilePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				indexDirEnd = strFilePath.lastIndexOf("/");

				if (indexDirEnd != -1) {
					// indexDirBegin stays -1, so the substring starts at 0 and yields the parent
					// directory, e.g. "/sdcard/DCIM/Camera/x.jpg" gives "/sdcard/DCIM/Camera".
					strDefault = strFilePath.substring(indexDirBegin + 1, indexDirEnd);
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		Log.i("PhotoSyncService", "strDefault:" + strDefault);
		// The default is returned but not saved, so the query runs again on each call until
		// saveBackupFolders stores a list.
		list.add(strDefault);
		return list;
	}
	
	/**
	 * 携带硬件信息向服务器请求目标路径
	 * 
	 * @param  context 上下文
	 * @return String 服务器返回结果
	 */
	public static String requestDesPathFromServer(Context context) {
		
		//获取wifi的mac地址
		String mac = NetworkUtil.getWifiMacAddress(context);
		
		// JSON built by concatenation: version is a bare number, serial, model and mac are quoted
		// strings.
		String postStr = "{"
				+ "\"version\":1.0, "
				+ "\"request\":\"GetDesPathFromServer\", "
				+ "\"serial\":\""
				+ Build.SERIAL + "\", "
				+ "\"model\": \""
				+ Build.MODEL + "\", \"mac\":" 
				+ "\"" + mac + "\"}";
		
		// The Wi-Fi gateway is used as the server host, with NetworkUtil's default port; the
		// response is returned unchanged.
		String serverIp = NetworkUtil.getGatewayIp(context);
		int nPort = NetworkUtil.getDefaultPort();
		
		return NetworkUtil.request(serverIp, nPort, postStr);
	}
	
	/**
	 * 保存备份记录
	 * 
	 * @param  context 上下文
	 * @param  strFilePath 备份文件夹路径
	 * @param  filename 上次备份文件
	 * @param  modifyTime 该文件的添加时间
	 */
	public static synchronized void saveBackupRecord(Context context, String strFilePath, String filename, int modifyTime) {
		SharedPreferences pref = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// 获取当前时间
		String strLastBackupTime = CommonUtility.currentTimeString();
		// The time is keyed by the folder path itself, sharing the "backup" file with the fixed
		// keys.
		editor.putInt(strFilePath, modifyTime);
		// LastBackupTime is the wall-clock time of this call from currentTimeString, not the
		// file's added time passed as modifyTime.
		editor.putString("LastBackupTime", strLastBackupTime);
		editor.putString("LastBackupFile", filename);
		editor.commit();
	}

	/**
	 * 设置是否在当前路由器备份照片
	 * 
	 * @param context 上下文
	 * @param isAutoSync 自动备份开启/关闭
	 */
	public static void setRouterBackupEnabled(Context context, boolean isAutoSync) {
		
		// 获取当前bssid
		WifiNetworkInfo networkInfo = new WifiNetworkInfo(context);
		// The current Wi-Fi BSSID identifies the router in both the set and the bFirstIn_ key.
		String strBssid = networkInfo.getBssid();
		
		SharedPreferences pref = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		// 获取路由器备份列表
		Set<String> routerSet = pref.getStringSet("xiaomi_backup_router_set", new HashSet<String>());
		// Adding a BSSID already present or removing one that is absent leaves the set unchanged.
		if (isAutoSync) {
			routerSet.add(strBssid);
		} else {
			routerSet.remove(strBssid);
		}
		
		// 获取是否需要同步标记
		boolean bFlag = pref.getBoolean("saveflag", false);
		
		// saveflag is inverted on every call, whether backup is being enabled or disabled.
		boolean bTemp = !bFlag;
		// Marks this router as seen, so CommonUtility.consumeFirstInFlag no longer returns true
		// for it.
		editor.putBoolean("bFirstIn_" + strBssid, false);
		editor.putBoolean("saveflag", bTemp);
		editor.putStringSet("xiaomi_backup_router_set", routerSet);
		editor.commit();
	}

	/**
	 * 判断当前路由器是否需要备份
	 * 
	 * @param context 上下文
	 * @return 是否备份的路由器
	 */
	public static boolean isRouterBackupEnabled(Context context) {
		// 获取当前bssid
		WifiNetworkInfo networkInfo = new WifiNetworkInfo(context);
		String strBssid = networkInfo.getBssid();
		
		SharedPreferences pref = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
		Set<String> routerSet = pref.getStringSet("xiaomi_backup_router_set", new HashSet<String>());
		// True only after setRouterBackupEnabled(true) on this same BSSID; an empty or missing set
		// gives false.
		return routerSet.contains(strBssid);
	}
}
