// Stand-in for the Tencent open SDK's IUiListener (onCancel, onError, onComplete).
package com.tencent.tauth;

public interface b {
	void a();
	void a(d error);
	void a(Object response);
}
