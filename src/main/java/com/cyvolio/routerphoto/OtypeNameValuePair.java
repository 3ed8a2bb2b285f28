package com.cyvolio.routerphoto;

import org.apache.http.NameValuePair;

class OtypeNameValuePair implements NameValuePair {
	final LoginTask2 task;
	
	OtypeNameValuePair(LoginTask2 task){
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
