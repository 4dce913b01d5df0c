/*
 * Stand-in for the platform's client library, which cannot be had here: only the members that
 * this project calls, written from its callers.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import java.io.Serializable;

public class StreamDataSourceLocation implements Serializable {
	private String locationId;
	private String url;

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
