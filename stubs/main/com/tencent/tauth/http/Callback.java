// Stand-in for the QZone sign-in SDK (com.tencent.tauth), which no registry serves: a plain
// version of the members the project's code calls, so that code builds and runs.
package com.tencent.tauth.http;

/**
 * Result of a TencentOpenAPI call; it is called on the worker thread of the call.
 */
public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);
}
