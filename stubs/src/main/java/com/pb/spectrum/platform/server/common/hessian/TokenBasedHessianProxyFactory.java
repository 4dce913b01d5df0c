/*
 * Stand-in for the platform's client library, which cannot be had here: only the members that
 * this project calls, written from its callers.
 */
package com.pb.spectrum.platform.server.common.hessian;

import com.caucho.hessian.client.HessianProxyFactory;

/**
 * Every call of its proxies carries the auth string as the Authorization header.
 */
public class TokenBasedHessianProxyFactory extends HessianProxyFactory {
	private String authString;

	public void setAuthString(String authString) {
		this.authString = authString;
	}

	@Override
	public String getBasicAuth() {
		return authString;
	}
}
