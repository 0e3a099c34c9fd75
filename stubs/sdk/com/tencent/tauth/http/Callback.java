// Stand-in for the Tencent open API (sign-in service): the result callback of its calls.
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);
}
