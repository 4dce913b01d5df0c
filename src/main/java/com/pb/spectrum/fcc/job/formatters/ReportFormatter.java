/*
 * Extends the simple job result line with execution details: start and finish times, then the
 * succeeded, failed and malformed record counts, then each report entry in brackets. Every added
 * field, including the report block, is preceded by the delimiter from the base class.
 */
package com.pb.spectrum.fcc.job.formatters;

import com.pb.spectrum.fcc.job.Result;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ReportFormatter extends SimpleFormatter {

    /**
     * Each instance holds its own date format, used for both the start and finish times on a
     * 24-hour clock.
     */
    private DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    public ReportFormatter(String delimiter, Result result) {
        super(delimiter, result);
    }

    @Override
    public String format() {
        Result result = this.getResult();

        StringBuilder builder = new StringBuilder();
        builder.append(super.format());
        builder.append(this.getDelimiter());
        builder.append(formatter.format(result.getJobExecutionResult()
                .getStarted()));
        builder.append(this.getDelimiter());
        builder.append(formatter.format(result.getJobExecutionResult()
                .getFinished()));
        builder.append(this.getDelimiter());
        builder.append(result.getJobExecutionResult().getRecordsSucceeded());
        builder.append(this.getDelimiter());
        builder.append(result.getJobExecutionResult().getRecordsFailed());
        builder.append(this.getDelimiter());
        builder.append(result.getJobExecutionResult().getRecordsMalformed());
        builder.append(this.getDelimiter());

        // Entries are joined with no separator, so entries a and b give [a][b]. An empty list
        // leaves the line ending in the delimiter.
        for (String reportInfo : result.getJobExecutionResult().getReportInfo()) {
            builder.append("["); //$NON-NLS-1$
            builder.append(reportInfo);
            builder.append("]"); //$NON-NLS-1$
        }

        return builder.toString();
    }
}
