/*
 * Stand-in for the platform's client library, which cannot be had here: only the members that
 * this project calls, written from its callers.
 */
package com.pb.spectrum.platform.server.runtime.api.processflow;

import com.pb.spectrum.platform.server.config.api.processflow.StreamDataSourceLocation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ProcessflowSettings implements Serializable {
	private Map<String, StreamDataSourceLocation> locations = new HashMap<>();

	public void addLocation(String name, StreamDataSourceLocation location) {
		locations.put(name, location);
	}

	public Map<String, StreamDataSourceLocation> getLocations() {
		return locations;
	}
}
