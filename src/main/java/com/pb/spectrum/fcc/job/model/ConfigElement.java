package com.pb.spectrum.fcc.job.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ConfigElement {
	
	/**
	 * The JSON keys are "FlowName" and "Mapping", whatever the Java field names are.
	 */
	@JsonProperty("FlowName")
	private String flowName;
	
	@JsonProperty("Mapping")
	private List<FileStageMapping> FileStageMapping;
	
	public String getFlowName() {
		return flowName;
	}
	
	@Override
	public String toString() {
		return "ConfigElement [flowName=" + flowName + ", FileStageMapping="
				+ FileStageMapping + "]";
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}
	public List<FileStageMapping> getFileStageMapping() {
		return FileStageMapping;
	}

	/**
	 * The field shares its name with its element type.
	 */
	public void setFileStageMapping(List<FileStageMapping> fileStagrMapping) {
		this.FileStageMapping = fileStagrMapping;
	}

}
