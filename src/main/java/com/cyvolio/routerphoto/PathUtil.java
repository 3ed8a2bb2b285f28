/*
 * Maps router file paths to local paths. The root is the external cache when storage is mounted
 * and the internal cache otherwise, followed by a per-device or "self" folder, then the router
 * path after normalizeRouterPath collapses "." and ".." segments. Because collapsing never removes
 * the first segment, ".." cannot climb above that folder. getDownloadPath finds a free name under
 * RouterDownload, and the remaining helpers copy files, delete trees and create directories.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.cyvolio.routerphoto.common.LoginManager;

public class PathUtil {
	public static String getCacheDirectory(Context context) {
		String cacheDirPath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File cacheDir = context.getExternalCacheDir();
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			cacheDirPath = cacheDir.getPath();
		} else {
			File cacheDir = context.getCacheDir();
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			cacheDirPath = cacheDir.getPath();
		}
		return cacheDirPath;
	}

	/**
	 * strURL is appended as given, so it needs its own leading "/".
	 */
	public static String buildSmbUrl(Context context,String strURL){
		return "smb://"+NetworkUtil.getGatewayIp(context)+"/XiaoMi"+strURL;
	}
	
	/**
	 * 描述：获取设备下载路径
	 * 
	 * @param url
	 *            远程地址
	 * @return 设备下载路径.
	 */
	public static String getDownloadPath(String url) {

		String path = "";
		String state = Environment.getExternalStorageState();
		Log.i("PathUtil", "state = " + state);

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String storagePath = Environment.getExternalStorageDirectory()
					.toString();
			String routerDirPath = storagePath + "/RouterDownload";
			String fileName = PathUtil.getFileName(url);
			path = routerDirPath + "/" + fileName;
			int index = 2;
			while (new File(path).exists()) {
				int first = fileName.lastIndexOf(".");
				if (first == -1) {
					path = routerDirPath + "/" + fileName + "(" + index + ")";
				} else {
					path = routerDirPath + "/"
							+ fileName.substring(0, first) + "(" + index + ")"
							+ fileName.substring(first, fileName.length());
				}
				index++;
			}
		}

		return path;

	}

	public static void deleteRecursively(File f) {
		if (f.isFile() || f.listFiles().length == 0) {
			f.delete();
		} else {
			File[] files = f.listFiles();
			for (File child : files) {
				deleteRecursively(child);
				child.delete();
			}
		}
	}

	/**
	 * Returns true only after the whole source was read and flushed. Any IOException returns
	 * false, and dst is overwritten.
	 */
	public static boolean copyFile(File src, File dst) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		boolean ret = false;
		try {
			in = new BufferedInputStream(new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream(dst));
			byte[] buf = new byte[1024];
			while (true) {
				int readBytes = in.read(buf);
				if (readBytes == -1) {
					out.flush();
					ret = true;
					break;
				} else {
					out.write(buf, 0, readBytes);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 根据路由器文件路径得到手机本地文件路径
	 * 
	 * @param routerUrl
	 *            路由器文件路径
	 */

	public static String getPhoneFilePath(Context context, String routerUrl) {
		// An empty LAN device id falls back to "local". For example, cache "/c" with an empty id
		// and url "/a/./b/../x.jpg" gives "/c/local/a/x.jpg".
		String deviceId = LoginManager.getInstance().getLanDeviceId();
		if (deviceId == "" || deviceId.isEmpty())
			deviceId = "local";
		String cacheDirPath = PathUtil.getCacheDirectory(context);

		String localPath = cacheDirPath + File.separator + deviceId
				+ normalizeRouterPath(routerUrl);
		Log.i("PathUtil", "getPhonePathByRouterUrl="
				+ localPath);
		return localPath;
	}

	/**
	 * Takes the text after the last "/"; a url with no "/" is returned whole.
	 */
	public static String getFileName(String url) {
		int indexStart = url.lastIndexOf("/");
		int indexEnd = url.length();
		return url.substring(indexStart + 1, indexEnd);

	}

	/**
	 * Recurses up to the first existing ancestor, then creates each missing directory from the top
	 * down.
	 */
	public static void mkdirsRecursive(File file) {
		File parent = file.getParentFile();
		if (parent.exists()) {
			file.mkdir();
		} else {
			mkdirsRecursive(parent);
			file.mkdir();
		}
	}

	/**
	 * 根据路由器文件路径得到自己手机的本地文件路径
	 * 
	 * @param routerUrl
	 *            路由器文件路径
	 */

	public static String getSelfFilePath(Context context, String routerUrl) {

		String localPath = "";

		String cacheDirPath = PathUtil.getCacheDirectory(context);
		localPath = cacheDirPath + File.separator
				+ "self" + normalizeRouterPath(routerUrl);

		return localPath;
	}

	/**
	 * Empty segments inside the path are dropped, so "/a//b" becomes "/a/b". A trailing "/" is
	 * kept, and a trailing ".." leaves one: "/a/b/.." becomes "/a/". The loop's continue skips the
	 * trailing-"/" step for a kept segment.
	 */
	private static String normalizeRouterPath(String routerUrl) {
		if (routerUrl == null) {
			return routerUrl;
		}
		String[] parts = routerUrl.split("/", -1);
		List<String> kept = new ArrayList<String>();
		kept.add(parts[0].equals("..") || parts[0].equals(".") ? "" : parts[0]);
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i];
			boolean last = (i == parts.length - 1);
			if (part.equals("..")) {
				if (kept.size() > 1) {
					kept.remove(kept.size() - 1);
				}
			} else if (part.equals(".") || (part.isEmpty() && !last)) {
				// skip
			} else {
				kept.add(part);
				continue;
			}
			if (last) {
				kept.add("");
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kept.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(kept.get(i));
		}
		return sb.toString();
	}

	/**
	 * 根据路由器文件路径获取到父路径
	 * 
	 * @param url
	 *            路由器文件路径
	 */
	public static String getParentPath(String url) {
		// Keeps everything up to and including the last "/": "/a/b.jpg" gives "/a/", and a url
		// with no "/" gives "".
		int indexEnd = url.lastIndexOf("/");
		return url.substring(0, indexEnd + 1);
	}
}
