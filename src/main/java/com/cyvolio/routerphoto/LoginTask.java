/*
 * Background login. doInBackground posts the LoginManager parameters plus an otype pair to the
 * login endpoint. onPostExecute then hands the response to LoginManager, or reports a failed
 * login, and clears the refreshing indicator.
 */
package com.cyvolio.routerphoto;

import android.os.AsyncTask;

import com.cyvolio.routerphoto.common.CommonUtility;
import com.cyvolio.routerphoto.common.LoginManager;

import java.util.List;

class LoginTask extends AsyncTask {

	final BrowseActivityBase activity;

	LoginTask(BrowseActivityBase activity) {
		this.activity = activity;
	}

	protected String loginInBackground(Void params[]) {
		// The parameter list is extended with the otype pair before posting.
		List list = LoginManager.getInstance().buildParams();
		list.add(new OtypeNameValue(this));
		return CommonUtility.postForm(
				"https://photo-server.example/user/appLogin", list);
	}

	protected void onLoginFinished(String s) {
		if (s != "") {
			super.onPostExecute(s);
			LoginManager.getInstance().parseLoginResult(s);
		} else {
			LoginManager.getInstance().notifyLogin(false);
		}
		// Runs on both outcomes, so the indicator never stays on after a login attempt.
		activity.showRefreshing(false);
	}

	protected Object doInBackground(Object params[]) {
		return loginInBackground((Void[]) params);
	}

	protected void onPostExecute(Object obj) {
		onLoginFinished((String) obj);
	}
}
