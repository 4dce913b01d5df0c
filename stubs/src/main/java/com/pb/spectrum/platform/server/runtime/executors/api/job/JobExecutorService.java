/*
 * Stand-in for the platform's client library, which cannot be had here: only the members that
 * this project calls, written from its callers.
 */
package com.pb.spectrum.platform.server.runtime.executors.api.job;

import com.pb.spectrum.platform.server.runtime.api.job.JobOptions;
import com.pb.spectrum.platform.server.runtime.api.job.JobSubmitInfo;

public interface JobExecutorService {
	JobSubmitInfo startJob(String jobName, JobOptions options) throws JobExecutorServiceException;

	int getJobNumber(String jobId) throws JobExecutorServiceException;

	JobExecutionResult getExecutionResult(String jobId) throws JobExecutorServiceException;

	String getExecutionState(String jobId) throws JobExecutorServiceException;
}
