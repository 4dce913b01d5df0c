/*
 * Stand-in for the platform's client library, which cannot be had here: only the members that
 * this project calls, written from its callers.
 */
package com.pb.spectrum.platform.server.runtime.executors.api.pflow;

import com.pb.spectrum.platform.server.runtime.api.processflow.ProcessFlowSubmitInfo;
import com.pb.spectrum.platform.server.runtime.api.processflow.ProcessflowSettings;

public interface PflowExecutorService {
	ProcessFlowSubmitInfo startProcessFlow(String processFlowId, ProcessflowSettings settings)
			throws PflowExecutorServiceException;

	int getProcessNumber(String pflowId) throws PflowExecutorServiceException;

	String getExecutionState(String pflowId) throws PflowExecutorServiceException;
}
