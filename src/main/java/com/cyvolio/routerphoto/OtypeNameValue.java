/*
 * Fixed form pair named otype that LoginTask adds to its login parameters.
 */
package com.cyvolio.routerphoto;

import org.apache.http.NameValuePair;

class OtypeNameValue implements NameValuePair {
	final LoginTask owner;

	OtypeNameValue(LoginTask owner) {
		this.owner = owner;
	}

	public String getName() {
		return "otype";
	}

	public String getValue() {
		return "xiaomi";
	}
}
