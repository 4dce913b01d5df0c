/*
 * Bundles one job instance's definition id, number and status, the delimiter of its report line
 * and its execution figures, all fixed in the constructor. FormattersTest shows ResultsFormatter
 * joining each Result's fields with that Result's own delimiter, so the lines of one report can
 * use different separators.
 */
package com.pb.spectrum.fcc.job;

import com.pb.spectrum.platform.server.runtime.executors.api.job.JobExecutionResult;

/**
 * One job instance as the formatters print it.
 */
public class Result {
    private String jobDefinitionId;
    private int jobInstanceNum;
    /**
     * May be null; the report then prints an empty field, as in "B|2|".
     */
    private String status;
    private char delimiter;
    private JobExecutionResult jobExecutionResult;

    public Result(String jobDefinitionId, int jobInstanceNum, String status, char delimiter,
                  JobExecutionResult jobExecutionResult) {
        this.jobDefinitionId = jobDefinitionId;
        this.jobInstanceNum = jobInstanceNum;
        this.status = status;
        this.delimiter = delimiter;
        this.jobExecutionResult = jobExecutionResult;
    }

    public String getJobDefinitionId() {
        return jobDefinitionId;
    }

    public int getJobInstanceNum() {
        return jobInstanceNum;
    }

    public String getStatus() {
        return status;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public JobExecutionResult getJobExecutionResult() {
        return jobExecutionResult;
    }
}
