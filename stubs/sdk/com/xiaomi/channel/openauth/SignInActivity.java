// Stand-in for the Xiaomi OpenAuth sign-in screen: answers RESULT_OK with a token at once.
package com.xiaomi.channel.openauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
	public static String token = "demo-access-token";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("access_token", token).putExtra("expires_in", "3600").putExtra("mac_key", "demo-mac-key"));
		finish();
	}
}
