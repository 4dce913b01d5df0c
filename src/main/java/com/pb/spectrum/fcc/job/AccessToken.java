package com.pb.spectrum.fcc.job;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body of the server's token reply, as Jackson maps it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessToken {

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
