/*
 * Captures the current Wi-Fi connection's SSID, BSSID and network id once at construction and
 * answers questions about that connection. loadConfiguration finds the saved configuration whose
 * network id matches and caches it in mConf, which getDnsAddress reads. checkReachable starts a
 * WifiCheckTask thread and polls the reachable and finished fields that task writes.
 */
package com.cyvolio.routerphoto.common;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WIFI模块
 */
public class WifiNetworkInfo {

	Context context;
	private WifiManager wifiManager;//wifi管理
	private WifiInfo wifiInfo = null;
	private String bssid;
	private String ssid;
	private int networkId;
	private WifiConfiguration mConf = null;
	/**
	 * Written by the WifiCheckTask thread and read by the polling loop, hence volatile.
	 */
	volatile boolean reachable;
	volatile boolean finished;

	public WifiNetworkInfo(Context context) {
		this.context = context;
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		ssid = wifiInfo.getSSID();
		bssid = wifiInfo.getBSSID();
		networkId = wifiInfo.getNetworkId();
	}

	public String getBssid() {
		return bssid;
	}

	public String getSsid() {
		return ssid;
	}

	/**
	 * 遍历获取当前网络的配置
	 * @throws Exception
	 */
	public void loadConfiguration() {
				if (mConf != null) return;
				List<WifiConfiguration> confs = wifiManager.getConfiguredNetworks();
				if (confs == null) {//wifi未开启
					// sneakyThrow raises the checked Exception even though the method declares
					// none.
					throw sneakyThrow(new Exception("WIFI_DISABLE"));
				}
				for (WifiConfiguration conf : confs) {// 遍历所有
					if (conf.networkId == networkId) {//匹配当前网络
						mConf = conf;
						break;
					}
			}
	}

	public String getDnsAddress() {
		loadConfiguration();
		String conf = mConf.toString();
		String dns = conf.substring(conf.indexOf("DnsAddresses: ["));
		// Takes the text after "DnsAddresses: [" up to the next comma, i.e. the first listed DNS
		// address.
		return dns.substring(15,dns.indexOf(",")); //15 = length of "DnsAddresses: ["
	}

	/**
	 * 检测wifi
	 */
	public boolean isWifiConnected() {
		// IP地址
		int ipAddress=wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		// 检测该wifi是否打开
		return wifiManager.isWifiEnabled()&& ipAddress!=0?true:false;
	}

	/**
	 * 检测可靠性
	 */
	public boolean checkReachable() {
		finished = false;
		reachable = false;
		if (isWifiConnected()) {
			Thread mThread = new Thread(new WifiCheckTask(this));
			mThread.start();
			while (true) {
				// a check thread that ended without setting finished (it threw) ends the wait too
				if (finished || !mThread.isAlive()) {break;}
				try {
					// Polls every 10 ms; an interrupt is printed and the wait goes on.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return reachable;
	}

	// 不声明即抛出受检异常
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
