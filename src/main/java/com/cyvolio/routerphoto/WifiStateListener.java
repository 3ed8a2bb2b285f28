/*
 * Reacts to the Wi‑Fi broadcasts BrowseActivity registers it for by updating shared LoginManager
 * state. A network connect starts asynchronous device loading; a disconnect unlists the LAN device
 * and clears the image token. Wi‑Fi on/off changes are received but trigger no action, and the
 * activity reference is stored but not used in onReceive.
 */
package com.cyvolio.routerphoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.cyvolio.routerphoto.common.LoginManager;

public class WifiStateListener extends BroadcastReceiver {
	
	final BrowseActivity activity;
	public WifiStateListener(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() == WifiManager.WIFI_STATE_CHANGED_ACTION) {
			switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
			default:
				break;
			}
		} else if (intent.getAction() == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Broadcasts without a network info extra are ignored.
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				State state = networkInfo.getState();
				intent.getStringExtra(WifiManager.EXTRA_BSSID);
				switch (state) {
				// Only CONNECTED and DISCONNECTED act; intermediate states such as connecting fall
				// to default.
				case CONNECTED:
					LoginManager.getInstance().loadDevicesAsync();
					break;
				case DISCONNECTED:
					// On disconnect, the LAN device is unlisted first and the image token is cleared
					// afterwards.
					LoginManager.getInstance().unlistLanDevice();
					LoginManager.getInstance().setImageToken("");
					break;
				default:
					break;
				}
			}
		}
	}
}
