/*
 * Defines the single method every formatter here implements: produce a string.
 */
package com.pb.spectrum.fcc.job.formatters;

public interface Formatter {
    public String format();
}
