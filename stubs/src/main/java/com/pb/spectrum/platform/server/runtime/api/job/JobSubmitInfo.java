/*
 * Stand-in for the platform's client library, which cannot be had here: only the members that
 * this project calls, written from its callers.
 */
package com.pb.spectrum.platform.server.runtime.api.job;

import java.io.Serializable;

public class JobSubmitInfo implements Serializable {
	private String jobId;

	public JobSubmitInfo(String jobId) {
		this.jobId = jobId;
	}

	public String getJobId() {
		return jobId;
	}
}
