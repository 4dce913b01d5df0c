/*
 * Turns a list of job results into output text in one of two shapes. In synchronous mode each
 * result becomes its own line, built by a report or simple formatter chosen by a flag and using
 * that result's own delimiter. Otherwise all results collapse into one braced line that maps job
 * definition ids to instance numbers. A null or empty list yields an empty string.
 */
package com.pb.spectrum.fcc.job.formatters;

import com.pb.spectrum.fcc.job.Result;

import java.util.List;
import java.util.ListIterator;

public class ResultsFormatter extends BaseFormatter {
    private boolean isSynchronous = false;
    private boolean useReportOutput = false;
    private List<Result> results;

    public ResultsFormatter(boolean isSynchronous, boolean useReportOutput, List<Result> results) {
        this.isSynchronous = isSynchronous;
        this.useReportOutput = useReportOutput;
        this.results = results;
    }

    @Override
    public String format() {
        if (results == null || results.size() == 0) {
            return "";
        }

        return isSynchronous ? formatSynchronousResults() : formatAsynchronousResults();
    }

    private String formatSynchronousResults() {
        StringBuilder builder = new StringBuilder();
        for (Result result : results) {
            // String.valueOf turns the result's delimiter into the string the formatters take.
            String delimiter = String.valueOf(result.getDelimiter());

            Formatter formatter = useReportOutput
                    ? new ReportFormatter(delimiter, result)
                    : new SimpleFormatter(delimiter, result);

            builder.append(formatter.format()).append(NEW_LINE);
        }
        return builder.toString();
    }

    private String formatAsynchronousResults() {
        StringBuilder builder = new StringBuilder();
        builder.append("{"); //$NON-NLS-1$
        ListIterator<Result> iter = results.listIterator();
        while (iter.hasNext()) {
            Result theResult = iter.next();
            builder.append(theResult.getJobDefinitionId() + "=" + theResult.getJobInstanceNum()); //$NON-NLS-1$
            // The comma goes only between entries, so results A with instance 1 and B with
            // instance 2 give {A=1,B=2}.
            if (iter.hasNext()) {
                 builder.append(","); //$NON-NLS-1$
            }
        }
        builder.append("}").append(NEW_LINE); //$NON-NLS-1$
        return builder.toString();
    }
}
