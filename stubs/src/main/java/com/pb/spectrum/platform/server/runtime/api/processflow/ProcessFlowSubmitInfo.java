/*
 * Stand-in for the platform's client library, which cannot be had here: only the members that
 * this project calls, written from its callers.
 */
package com.pb.spectrum.platform.server.runtime.api.processflow;

import java.io.Serializable;

public class ProcessFlowSubmitInfo implements Serializable {
	private String pflowId;

	public ProcessFlowSubmitInfo(String pflowId) {
		this.pflowId = pflowId;
	}

	public String getPflowId() {
		return pflowId;
	}
}
