/*
 * Worker run by WifiNetworkInfo.checkReachable: tries a socket connection to the Wi-Fi gateway IP
 * on the default port, sets the owner's reachable flag on success, then finished.
 */
package com.cyvolio.routerphoto.common;

import com.cyvolio.routerphoto.NetworkUtil;
import com.cyvolio.routerphoto.SocketClient;

class WifiCheckTask implements Runnable {

	final WifiNetworkInfo owner;

	WifiCheckTask(WifiNetworkInfo owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		String address = NetworkUtil.getGatewayIp(owner.context);//取得网关ip
		SocketClient client = new SocketClient();
		client.setAddress(address, NetworkUtil.getDefaultPort(), 500);
		if (client.connect()) {
			owner.reachable = true;
			client.close();
		}
		owner.finished = true;
	}

}
