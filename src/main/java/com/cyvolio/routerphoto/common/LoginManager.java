package com.cyvolio.routerphoto.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cyvolio.routerphoto.MyApplication;
import com.cyvolio.routerphoto.NetworkUtil;
import com.cyvolio.routerphoto.R;
import com.cyvolio.routerphoto.RemotePhotoSource;
import com.xiaomi.channel.openauth.SignInActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Login state, device selection and the phone/router toggle. The device list is the LAN router
 * (first, while it is on the current Wi-Fi) followed by the cloud account's devices; the LAN entry
 * selected means LAN mode. The Xiaomi sign-in is saved in SharedPreferences for autoLogin.
 */
public class LoginManager {
	/**
	 * A single shared instance, created on the first getInstance call.
	 */
	private static LoginManager instance;

	public boolean loggedIn = false;
	// Where the current login started ("browse", "setting" or "auto"); listeners get it as from.
	public String loginFrom = "";
	public boolean lanDeviceListed = false;
	private boolean browsingPhone = true;
	private String lanDeviceId = "", lanDeviceName = "";
	private String accessToken = "", macKey = "", token = "", nickname = "", imageToken = "";
	/**
	 * Cloud devices only; withLan adds the LAN entry in front while it is listed.
	 */
	private String[] deviceIds = {}, deviceNames = {};
	/**
	 * Indexes the combined list, so 0 means the LAN router whenever it is listed.
	 */
	private int selectedIndex = 0;
	/**
	 * Set by setSelectedIndex and cleared by notifySwitchDevice, so several changes give one
	 * notification.
	 */
	private boolean deviceSwitched = false;
	private Activity activity;
	private final List<LoginListener> listeners = new ArrayList<LoginListener>();

	public static synchronized LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	private SharedPreferences prefs() {
		return MyApplication.getInstance().getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	public boolean getIsBrowsingPhone() {
		return browsingPhone;
	}

	/**
	 * Returns true only when the value changed.
	 */
	public boolean setBrowsingPhone(boolean browsingPhone) {
		boolean changed = this.browsingPhone != browsingPhone;
		this.browsingPhone = browsingPhone;
		return changed;
	}

	/**
	 * Local mode means browsing the phone, the same value getIsBrowsingPhone returns.
	 */
	public boolean isLocalMode() {
		return browsingPhone;
	}

	public boolean isLanMode() {
		return lanDeviceListed && selectedIndex == 0;
	}

	/**
	 * Covers every cloud device, and also index 0 while no LAN device is listed.
	 */
	public boolean isRemoteMode() {
		return !isLanMode();
	}

	public void setLanDeviceId(String id) {
		lanDeviceId = id;
	}

	public String getLanDeviceId() {
		return lanDeviceId;
	}

	public String getDeviceId() {
		// Empty string when selectedIndex is past the end of the list, for example after the list
		// shrank.
		return selected(getDeviceIds());
	}

	public String getDeviceName() {
		return selected(getDeviceNames());
	}

	public String getToken() {
		return token;
	}

	/**
	 * The image token for the relay and the thumbnail URLs; "" until fetched.
	 */
	public String getImageToken() {
		return imageToken;
	}

	public void setImageToken(String imageToken) {
		this.imageToken = imageToken;
	}

	public String getNickname() {
		return nickname;
	}

	public String[] getDeviceNames() {
		return withLan(lanDeviceName, deviceNames);
	}

	public String[] getDeviceIds() {
		return withLan(lanDeviceId, deviceIds);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		// |= keeps a pending switch, so choosing 2 and then 0 again still notifies once.
		deviceSwitched |= index != selectedIndex;
		selectedIndex = index;
	}

	public void notifySwitchDevice() {
		if (deviceSwitched) {
			deviceSwitched = false;
			notifyDeviceSwitched();
		}
	}

	private void notifyDeviceSwitched() {
		// Iterates a copy so a listener can add or remove listeners during the callback.
		for (LoginListener l : new ArrayList<LoginListener>(listeners))
			l.onDeviceSwitched();
	}

	private String selected(String[] values) {
		return selectedIndex < values.length ? values[selectedIndex] : "";
	}

	private String[] withLan(String lanValue, String[] values) {
		if (!lanDeviceListed)
			return values;
		// Example: cloud ids [a, b] with LAN id L give [L, a, b]. Without a LAN entry, the stored
		// array itself is returned.
		String[] all = new String[values.length + 1];
		all[0] = lanValue;
		System.arraycopy(values, 0, all, 1, values.length);
		return all;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Starts the Xiaomi sign-in on the activity given to setActivity; its result comes back to
	 * that activity's onActivityResult. Returns false if it could not start.
	 */
	public boolean login(String from) {
		// Set before launching, so the later notifyLogin reports where this login began.
		loginFrom = from;
		try {
			// If setActivity was never called, this throws, the exception is caught, and false is
			// returned.
			activity.startActivityForResult(new Intent(activity, SignInActivity.class),
					com.xiaomi.channel.openauth.b.b);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Needs RESULT_OK and extras; an empty access token counts as failure even if a mac key came
	 * back.
	 */
	public boolean parseAuthResult(Bundle extras, int resultCode) {
		if (resultCode != Activity.RESULT_OK || extras == null)
			return false;
		accessToken = extras.getString("access_token", "");
		macKey = extras.getString("mac_key", "");
		return !accessToken.isEmpty();
	}

	/**
	 * Returns a new mutable list, so callers can append otype and other fields.
	 */
	public List<NameValuePair> buildParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("mac_key", macKey));
		return params;
	}

	/**
	 * Reads the /user/appLogin reply; on status 0 keeps the cloud token, nickname and devices and
	 * saves the sign-in for autoLogin.
	 */
	public void parseLoginResult(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// Any status other than 0 is a failed login; the previous token and devices are then
			// kept.
			loggedIn = jo.getInt("status") == 0;
			if (loggedIn) {
				token = jo.getString("token");
				nickname = jo.getString("nickname");
				JSONArray devices = jo.getJSONArray("devices");
				deviceIds = new String[devices.length()];
				deviceNames = new String[devices.length()];
				for (int i = 0; i < devices.length(); i++) {
					deviceIds[i] = devices.getJSONObject(i).getString("device_id");
					deviceNames[i] = devices.getJSONObject(i).getString("name");
				}
				// Saved only after a successful reply.
				prefs().edit().putString("access_token", accessToken).putString("mac_key", macKey).commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loggedIn = false;
		}
		// Listeners are told in every case, including JSON errors.
		notifyLogin(loggedIn);
	}

	public void notifyLogin(boolean ok) {
		for (LoginListener l : new ArrayList<LoginListener>(listeners))
			l.onLogin(ok, loginFrom);
	}

	/**
	 * Logs in again in the background with the saved sign-in; false when there is none.
	 */
	public boolean autoLogin() {
		SharedPreferences p = prefs();
		// With no saved token, nothing is sent and listeners are not notified.
		if (p.getString("access_token", "").isEmpty())
			return false;
		accessToken = p.getString("access_token", "");
		macKey = p.getString("mac_key", "");
		loginFrom = "auto";
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				List<NameValuePair> form = buildParams();
				form.add(new BasicNameValuePair("otype", "xiaomi"));
				return CommonUtility.postForm("https://photo-server.example/user/appLogin", form);
			}

			@Override
			protected void onPostExecute(String result) {
				// An empty reply is reported as a failed login without parsing.
				if (result.isEmpty())
					notifyLogin(false);
				else
					parseLoginResult(result);
			}
		}.execute();
		return true;
	}

	public void logout() {
		loggedIn = false;
		// LAN device fields are kept. Index 0 selects the LAN router when it is listed; otherwise
		// the now empty cloud list gives "".
		accessToken = macKey = token = nickname = imageToken = "";
		deviceIds = deviceNames = new String[0];
		selectedIndex = 0;
		// Removing the saved sign-in makes autoLogin return false until the next successful login.
		prefs().edit().remove("access_token").remove("mac_key").commit();
		for (LoginListener l : new ArrayList<LoginListener>(listeners))
			l.onLogout(lanDeviceListed);
	}

	public void showErrorDialog(Activity activity) {
		new DialogBuilder(activity).setMessage("登录失败，请重试！").setIconResource(R.drawable.icon_warn)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).createDialog().show();
	}

	/**
	 * Duplicates are not checked; a listener added twice is called twice.
	 */
	public void addListener(LoginListener l) {
		listeners.add(l);
	}

	public void removeListener(LoginListener l) {
		listeners.remove(l);
	}

	/**
	 * Looks for the router on the current Wi-Fi in the background; when found, lists it and
	 * selects it (LAN mode).
	 */
	public void loadDevicesAsync() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return new RemotePhotoSource().getDeviceId(MyApplication.getInstance());
			}

			@Override
			protected void onPostExecute(String id) {
				// An empty id means no router was found, and the device list stays as it is.
				if (id.isEmpty())
					return;
				// Computed before the fields change, so listeners hear only when LAN mode was not
				// already active.
				boolean changed = !isLanMode();
				lanDeviceId = id;
				// The Wi-Fi SSID serves as the LAN entry's display name.
				lanDeviceName = NetworkUtil.getWifiSsid(MyApplication.getInstance());
				lanDeviceListed = true;
				// Selects the LAN router even if a cloud device was chosen.
				selectedIndex = 0;
				if (changed)
					notifyDeviceSwitched();
			}
		}.execute();
	}

	/**
	 * Keeps the LAN device's id and name but unlists it, leaving LAN mode.
	 */
	public void unlistLanDevice() {
		// Shifting down keeps the same cloud device selected; index 0, the LAN router, becomes the
		// first cloud device.
		if (lanDeviceListed && selectedIndex > 0)
			selectedIndex--;
		lanDeviceListed = false;
	}

	/**
	 * Flags default to false until markPreference sets them. They share the login file, but logout
	 * leaves them alone.
	 */
	public boolean getPreference(String key) {
		return prefs().getBoolean(key, false);
	}

	public void markPreference(String key) {
		prefs().edit().putBoolean(key, true).commit();
	}
}
