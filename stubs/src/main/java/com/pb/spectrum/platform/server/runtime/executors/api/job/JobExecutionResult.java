/*
 * Stand-in for the platform's client library, which cannot be had here: only the members that
 * this project calls, written from its callers.
 */
package com.pb.spectrum.platform.server.runtime.executors.api.job;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class JobExecutionResult implements Serializable {
	private Date started;
	private Date finished;
	private long recordsSucceeded;
	private long recordsFailed;
	private long recordsMalformed;
	private List<String> reportInfo;

	public JobExecutionResult(Date started, Date finished, long recordsSucceeded, long recordsFailed,
			long recordsMalformed, List<String> reportInfo) {
		this.started = started;
		this.finished = finished;
		this.recordsSucceeded = recordsSucceeded;
		this.recordsFailed = recordsFailed;
		this.recordsMalformed = recordsMalformed;
		this.reportInfo = reportInfo;
	}

	public Date getStarted() {
		return started;
	}

	public Date getFinished() {
		return finished;
	}

	public long getRecordsSucceeded() {
		return recordsSucceeded;
	}

	public long getRecordsFailed() {
		return recordsFailed;
	}

	public long getRecordsMalformed() {
		return recordsMalformed;
	}

	public List<String> getReportInfo() {
		return reportInfo;
	}
}
