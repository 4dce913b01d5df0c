/*
 * Builds one delimited line for a job result: definition id, instance number and status, with a
 * null status written as empty text. Subclasses read the delimiter and result through the
 * protected getters and append further fields.
 */
package com.pb.spectrum.fcc.job.formatters;

import com.pb.spectrum.fcc.job.Result;

public class SimpleFormatter implements Formatter {

    private String delimiter;
    private Result result;

    public SimpleFormatter(String delimiter, Result result) {
        this.delimiter = delimiter;
        this.result = result;
    }

    protected String getDelimiter() {
        return this.delimiter;
    }

    protected Result getResult() {
        return this.result;
    }

    @Override
    public String format() {
        StringBuilder builder = new StringBuilder();
        builder.append(result.getJobDefinitionId());
        builder.append(delimiter);
        builder.append(result.getJobInstanceNum());
        builder.append(delimiter);

        String status = result.getStatus();
        builder.append(status != null ? status : "");

        return builder.toString();
    }
}
