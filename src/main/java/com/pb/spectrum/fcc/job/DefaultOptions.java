/*
 * Defines the command-line options for the job tool with Apache Commons CLI. Host, port, polling
 * directory, user name and password each take one value, while the SSL switch and the usage flag
 * take none. Every option goes through one helper, so argument count, separator and display name
 * are set the same way.
 */
package com.pb.spectrum.fcc.job;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class DefaultOptions extends Options {
    public DefaultOptions() {
        addOption(createOption("h", null, true, "The name/IP of the Spectrum Technology Platform. <localhost>", 1,
                "hostname", ' '));
        addOption(createOption("s", null, true,
                               "The socket (port) that the Spectrum Technology Platform is running on. <8080>", 1,
                               "port", ' '));
        addOption(createOption("x", null, true,
                               "Set the List Polling Directory (defaults to C:/FCC/Lists/PollingDirectory). <" +
                               "C:/FCC/Lists/PollingDirectory>", 1,
                               "pollingDir", ' '));
        addOption(createOption("u", null, true, "The name of the user.", 1, "username", ' '));
        addOption(createOption("p", null, true, "The password of the user.", 1, "password", ' '));
        addOption(createOption(JobExecutorConstants.SOCKET_SSL_OPT, null, false, JobExecutorConstants.SOCKET_SSL_DESC,
                               0, null, ' '));

        addOption(createOption("?", null, false, "Print usage information.", 0, null, ' '));
    }

    /**
     * Uses the short-only Option constructor when longOpt is null, as every call here does. The
     * argument count is applied only when hasArg is true, so flags keep the library default.
     * Separator and argName are set in every case, and argName is what help output shows.
     */
    private static Option createOption(String shortOpt, String longOpt, boolean hasArg, final String description,
                                       int numArgs, String argName, char valueSeparator) {
        Option option =
            longOpt == null ? new Option(shortOpt, hasArg, description)
                            : new Option(shortOpt, longOpt, hasArg, description);

        if (hasArg) {
            option.setArgs(numArgs);
        }
        option.setValueSeparator(valueSeparator);
        option.setArgName(argName);

        return option;
    }
}
