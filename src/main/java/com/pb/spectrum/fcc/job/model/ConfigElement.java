/*
 * Holds one configuration entry bound by Jackson, with a flow name under the JSON key FlowName and
 * its file-to-stage mappings under Mapping. Getters and setters expose both fields, and toString
 * prints them.
 */
package com.pb.spectrum.fcc.job.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ConfigElement {
	
	@JsonProperty("FlowName")
	private String flowName;
	
	@JsonProperty("Mapping")
	private List<FileStageMapping> fileStageMapping;
	
	public String getFlowName() {
		return flowName;
	}
	
	@Override
	public String toString() {
		return "ConfigElement [flowName=" + flowName + ", FileStageMapping="
				+ fileStageMapping + "]";
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}
	public List<FileStageMapping> getFileStageMapping() {
		return fileStageMapping;
	}

	public void setFileStageMapping(List<FileStageMapping> fileStageMapping) {
		this.fileStageMapping = fileStageMapping;
	}

}
