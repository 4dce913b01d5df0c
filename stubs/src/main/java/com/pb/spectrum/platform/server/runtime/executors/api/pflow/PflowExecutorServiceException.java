/*
 * Stand-in for the platform's client library, which cannot be had here: only the members that
 * this project calls, written from its callers.
 */
package com.pb.spectrum.platform.server.runtime.executors.api.pflow;

public class PflowExecutorServiceException extends Exception {
	public PflowExecutorServiceException(String message) {
		super(message);
	}
}
