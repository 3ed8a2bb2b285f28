/*
 * A fixed login form field named otype with a constant value; the stored task goes unused.
 */
package com.cyvolio.routerphoto;

import org.apache.http.NameValuePair;

class OtypeNameValuePair implements NameValuePair {
	final SettingLoginTask task;
	
	OtypeNameValuePair(SettingLoginTask task){
		this.task=task;
	}

	@Override
	public String getName() {
		return "otype";
	}

	@Override
	public String getValue() {
		return "xiaomi";
	}
}
