/*
 * Posts the login form off the main thread, adding the otype field to accountManager's parameters,
 * and returns what CommonUtility.postForm gives back. On the main thread a LoginResultListener is
 * first registered as activity.authHelper; then a non-empty result goes to parseLoginResult, while
 * an empty one is passed to LoginManager as a failed login.
 */
package com.cyvolio.routerphoto;

import android.os.AsyncTask;

import com.cyvolio.routerphoto.common.CommonUtility;
import com.cyvolio.routerphoto.common.LoginManager;

import org.apache.http.NameValuePair;

import java.util.List;

class SettingLoginTask extends AsyncTask<Void, Integer, String> {
	final SettingActivity activity;
	
	SettingLoginTask(SettingActivity activity){
		this.activity=activity;
	}
	
    protected String requestLogin(Void... params){
    	List<NameValuePair> nvps = activity.accountManager.buildParams();
		nvps.add(new OtypeNameValuePair(this));

		return CommonUtility.postForm("https://api.example/user/appLogin", nvps);
    }
    
    protected void onLoginResult(String result){
		activity.authHelper=new LoginResultListener(this);
		activity.accountManager.addListener(activity.authHelper);
		if(!"".equals(result)){
			super.onPostExecute(result);
		    activity.accountManager.parseLoginResult(result);
		}else{
			LoginManager.getInstance().notifyLogin(false);
		}
    }
    
	@Override
	protected String doInBackground(Void... params) {
		return requestLogin(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onLoginResult(result);
	}

}
