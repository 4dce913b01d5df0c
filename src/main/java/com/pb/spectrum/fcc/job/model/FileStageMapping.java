package com.pb.spectrum.fcc.job.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of a config's "Mapping" list: which file a stage of the flow reads (IN) or writes.
 */
public class FileStageMapping {

	@JsonProperty("Stage")
	private String stage;

	@JsonProperty("File")
	private String file;

	@JsonProperty("Mode")
	private String mode;

	public String getStage() {
		return stage;
	}

	public String getFile() {
		return file;
	}

	public String getMode() {
		return mode;
	}
}
