/*
 * Talks to a device over plain TCP sockets. requestEx sends one text line and waits for one
 * newline-ended reply, trying up to three times. downloadFile sends a request, reads a 512-byte
 * key=value header, then streams the body into a ".tmp" file that is renamed to the target path
 * when the stream ends. Both record how they ended in the caller's RequestState. The other helpers
 * read Wi-Fi details from WifiManager and pick a PhotoSource from LoginManager's mode. Every
 * download goes through the one static sharedClient, and each call resets that client's address.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.cyvolio.routerphoto.common.CancelChecker;
import com.cyvolio.routerphoto.common.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NetworkUtil {
	/**
	 * Created on the first getInstance call; createConnector is the only instance method, so the
	 * singleton exists for that method alone.
	 */
	private static NetworkUtil instance = null;

	public static NetworkUtil getInstance() {
		if (instance == null) {
			instance = new NetworkUtil();
		}
		return instance;
	}

	private NetworkUtil() {
	}

	public static String ipToString(int ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((ip >> 0) & 0xff) + ".");
		sb.append(String.valueOf((ip >> 8) & 0xff) + ".");
		sb.append(String.valueOf((ip >> 16) & 0xff) + ".");
		sb.append((ip >> 24) & 0xff);
		return sb.toString();
	}

	/**
	 * Used only by downloadFile; requestEx builds its own client for each call.
	 */
	public static SocketClient sharedClient = new SocketClient();

	public static String request(String strIP, int nPort, String request) {
		return requestEx(strIP, nPort, request, new RequestState());
	}

	static void log(String strLog) {
		Log.i("NetworkUtil", strLog);
	}

	/**
	 * Each failed step closes the client and records status 1 (connect), 2 (send) or 3 (receive),
	 * then the loop tries again. Status becomes 0 only for a non-empty reply. After three failures
	 * it returns "" and the status holds the last failure code.
	 */
	public static String requestEx(String strIP, int nPort, String request,
			RequestState stateInfo) {
		String result = "";
		log("requestEx strIP:" + strIP + " nPort:" + nPort + "request:"
				+ request);
		SocketClient client = new SocketClient();
		client.setAddress(strIP, nPort, 1000);
		// close nulls the client's socket, and connect only opens a socket when none is held, so
		// each retry starts a fresh connection.
		for (int i = 0; i < 3; i++) {
			if (!client.connect()) {
				log("连接失败");
				client.close();
				stateInfo.setStatus(1);
				continue;
			}
			if (!client.send(request)) {
				log("发送失败");
				client.close();
				stateInfo.setStatus(2);
				continue;
			}
			result = client.receive();
			if (result.isEmpty()) {
				log("接收失败");
				client.close();
				stateInfo.setStatus(3);
				continue;
			} else {
				break;
			}
		}
		if (!result.isEmpty()) {
			stateInfo.setStatus(0);
		}
		client.close();

		return result;
	}

	/**
	 * Returns the gateway's IP address.
	 */
	public static String getGatewayIp(Context context) {
		WifiManager mWm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo mDi = mWm.getDhcpInfo();
		WifiInfo info = mWm.getConnectionInfo();
		System.out.println("Wifi info----->" + info.getIpAddress());
		String ip = ipToString(mDi.gateway);
		return ip;
	}

	/**
	 * 将返回的key=value&key2=value2格式解析为一个Map
	 */
	public static Map parseParams(String str) {
		Map map = new HashMap();
		if (str != null && !str.isEmpty()) {
			try {
				int i = 0;
				String key = null;
				while (true) {
					int posKey = str.indexOf("=", i);
					// a last segment without "=" (e.g. after a trailing "&") ends the pairs
					if (posKey == -1) {
						break;
					}
					key = str.substring(i, posKey);
					int posNextKey = str.indexOf("&", posKey);
					if (posNextKey == -1) {
						int posEnd = str.length();
						map.put(key, str.substring(posKey + 1, posEnd));
						break;
					} else {
						String value = str.substring(posKey + 1, posNextKey);
						map.put(key, value);
						i = posNextKey + 1;
					}
				}
			} catch (Exception e) {
				map.clear();
			}
		}
		return map;
	}

	public static int getDefaultPort() {
		return 43434;
	}

	/**
	 * Returns the MAC address of this phone.
	 */
	public static String getWifiMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		System.out.println("Wifi info Mad----->" + info.getMacAddress());
		return info.getMacAddress();
	}

	/**
	 * 获取连接的Wifi名称.
	 * 
	 * @return the ssid
	 */
	public static String getWifiSsid(Context context) {
		// The result is "" when WifiManager has no connection info.
		String ssid = "";
		WifiManager mWm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWi = mWm.getConnectionInfo();

		if (mWi != null) {
			ssid = mWi.getSSID();
		} else {
			ssid = "";
		}

		return ssid;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network counts as not connected.
		return ni != null ? ni.isConnected() : false;
	}

	// 根据登录状态选择数据来源
	public PhotoSource createConnector() {
		// Local mode gives LocalPhotoSource. Otherwise LAN mode gives RemotePhotoSource, and
		// anything else gives PhoneConnector.
		return LoginManager.getInstance().isLocalMode() ? new LocalPhotoSource()
				: !LoginManager.getInstance().isLanMode() ? new PhoneConnector()
						: new RemotePhotoSource();
	}

	/**
	 * Returns true only when the body was read to end of stream and the temp file was renamed to
	 * path. The connect timeout is 15 s.
	 */
	public static boolean downloadFile(String strIP, int nPort,
			String request, String path, RequestState stateInfo,
			CancelChecker cancelChecker) {
		long t1 = SystemClock.uptimeMillis();
		boolean ret = false;
		Log.i("log", "requestFile path=" + path + ",request=" + request);
		SocketClient client = sharedClient;

		client.setAddress(strIP, nPort, 15 * 1000);
		// A failed connect ends the attempts at once, while a failed send closes the client and
		// retries once.
		for (int i = 0; i < 2; i++) {
			ret = client.connect();
			if (!ret) {
				break;
			}
			ret = client.send(request);
			if (ret) {
				break;
			}
			client.close();
		}
		if (!ret) {
			ret = false;
		} else {
			File tmpFile = new File(path + ".tmp");
			FileOutputStream fileOutStream = null;
			byte[] buf = new byte[4096]; // 开辟存储空间
			try {
				// The header must arrive as exactly 512 bytes. A shorter one means the server
				// closed early, and an "auth_failed" msg in it sets status 8 with error code
				// -10001.
				int nRecvBytes = 512;
				int headBytes = client.syncRecv(buf, nRecvBytes);
				String head = new String(buf, 0, headBytes, "utf8");
				Map res = parseParams(head);

				String msg=(String)res.get("msg");
				if (nRecvBytes != headBytes) {
					Log.i("NetworkUtil", "不相等退出：" + head);
					client.close();
					if(msg!=null&&!msg.isEmpty()&&msg.contains("auth_failed")){
						stateInfo.setStatus(8);
						stateInfo.setErrorCode(-10001);
					}
					
					return false;
				}
				Log.i("NetworkUtil", "head=" + head);
				int startPos = head.indexOf("fileSize=")
						+ "fileSize=".length();
				int endPos = head.indexOf("&", startPos);
				Log.i("NetworkUtil", "startPos=" + startPos);
				Log.i("NetworkUtil", "endPos=" + endPos);

				fileOutStream = new FileOutputStream(tmpFile);
				int nTotalRecvBytes = 0;
				// 循环接收网络数据 ，直到服务器关闭连接，read返回-1 或 cancel
				while (true) {
					// SocketClient.read returns -1 at end of stream and 0 when an IOException such
					// as a 20 s timeout occurred. So 0 is treated as a failed transfer and the
					// temp file is deleted.
					int recvBytes = client.read(buf, 0, 4096);
					if (recvBytes == -1) {
						fileOutStream.flush();
						File orgFile = new File(path);
						tmpFile.renameTo(orgFile);
						ret = true;
						break;
					} else if (recvBytes > 0) {
						nTotalRecvBytes += recvBytes;
					} else if (recvBytes == 0) {
						ret = false;
						tmpFile.delete();
						break;
					}

					// A cancel deletes the partial file and reports false.
					if (cancelChecker != null && cancelChecker.isCancelled()) {// 是否点击了取消
						log("canceled!");
						ret = false;
						tmpFile.delete();
						Log.i("TAG", "delete file " + path + "...");
						break;
					}
					fileOutStream.write(buf, 0, recvBytes); // 将网络数据写入文件
				}

				log("total recv bytes = " + nTotalRecvBytes);

			} catch (IOException e) {
				e.printStackTrace();
				ret = false;
				tmpFile.delete();
			} finally {
				if (fileOutStream != null) {
					try {
						fileOutStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Closing nulls the shared client's socket, so the next download opens a new
				// connection.
				if (client != null)
					client.close();
			}
			log("interval=" + (int) (SystemClock.uptimeMillis() - t1) + ",ret="
					+ ret);
		}
		return ret;
	}

}
