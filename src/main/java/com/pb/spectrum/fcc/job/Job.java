/*
 * Holds one job or process flow run as plain get/set fields, with no logic or checks.
 * JobExecutor.poll creates one holding only its list folder path and keys the shared map of
 * folders in progress by that path. The tests fill in id, status and description before passing it
 * to WebClient.createJob with a list id and version, which records it as a row on the server.
 */
package com.pb.spectrum.fcc.job;

import java.util.Date;

/**
 * One job or process flow run as it is recorded against a list on the server.
 */
public class Job {

	/**
	 * The server's id for the run, as returned by executeJob(...).getId() for a job or
	 * executeProcessFlow(...).getProcessId() for a process flow.
	 */
	private String id;
	private String name;
	private String number;
	/**
	 * The tests use "Job" or "ProcessFlow" here, and IngestTest reads "ProcessFlow" back from the
	 * server row's Description.
	 */
	private String description;
	private String comments;
	/**
	 * The list folder, such as pollingDir/Sanctions/VendorA/L42. poll starts no second Initiate
	 * for a path while it is a key of jobMap.
	 */
	private String path;
	private String type;
	private String userName;
	/**
	 * The tests set and expect "running", "succeeded" and "failed".
	 */
	private String status;
	/**
	 * Null until set.
	 */
	private Date startTime;
	private Date endTime;
	/**
	 * The four counts default to 0, so an unset count reads as zero rather than as missing.
	 */
	private long recordsFailed;
	private long recordsMalformed;
	private long recordsSucceeded;
	private long recordsProcessed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getComments() {
		return comments;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public long getRecordsFailed() {
		return recordsFailed;
	}

	public void setRecordsFailed(long recordsFailed) {
		this.recordsFailed = recordsFailed;
	}

	public long getRecordsMalformed() {
		return recordsMalformed;
	}

	public void setRecordsMalformed(long recordsMalformed) {
		this.recordsMalformed = recordsMalformed;
	}

	public long getRecordsSucceeded() {
		return recordsSucceeded;
	}

	public void setRecordsSucceeded(long recordsSucceeded) {
		this.recordsSucceeded = recordsSucceeded;
	}

	public long getRecordsProcessed() {
		return recordsProcessed;
	}

	public void setRecordsProcessed(long recordsProcessed) {
		this.recordsProcessed = recordsProcessed;
	}
}
