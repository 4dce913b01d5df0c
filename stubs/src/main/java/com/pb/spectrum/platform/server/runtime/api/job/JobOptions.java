/*
 * Stand-in for the platform's client library, which cannot be had here: only the members that
 * this project calls, written from its callers.
 */
package com.pb.spectrum.platform.server.runtime.api.job;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JobOptions implements Serializable {
	private Map<String, StreamLocation> locations = new HashMap<>();

	public void addLocation(String stageName, StreamLocation location) {
		locations.put(stageName, location);
	}

	public Map<String, StreamLocation> getLocations() {
		return locations;
	}
}
