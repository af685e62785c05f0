// Stand-in for the QZone sign-in SDK (com.tencent.tauth), which no registry serves: a plain
// version of the members the project's code calls, so that code builds and runs.
package com.tencent.tauth.bean;

/**
 * The openid that TencentOpenAPI.openid hands to its callback.
 */
public class OpenId {
	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
