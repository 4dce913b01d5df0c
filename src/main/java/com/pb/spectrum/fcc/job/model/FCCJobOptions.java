package com.pb.spectrum.fcc.job.model;

import com.pb.spectrum.platform.server.runtime.api.job.JobOptions;

/**
 * Class that holds the flow name and the rest of the input params in JobOptions
 *
 */
public class FCCJobOptions {

	private String flowName;
	/**
	 * Both fields stay null until their setters are called, and nothing here checks them.
	 */
	private JobOptions jobOptions;

	public String getFlowName() {
		return flowName;
	}
	
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}
	
	public JobOptions getJobOptions() {
		return jobOptions;
	}
	
	public void setJobOptions(JobOptions jobOptions) {
		this.jobOptions = jobOptions;
	}

}
