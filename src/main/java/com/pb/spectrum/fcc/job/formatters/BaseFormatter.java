/*
 * Shares the platform line separator with the formatters that extend it.
 */
package com.pb.spectrum.fcc.job.formatters;

abstract class BaseFormatter implements Formatter {
    static final String NEW_LINE = System.getProperty("line.separator");
}
