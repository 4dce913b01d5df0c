/*
 * Collects constants shared by the job code: single-letter command-line option keys, each paired
 * with a *_DESC help text, and defaults for host, port, timeout, poll interval, polling directory
 * and delimiter. As interface fields, they are all implicitly public, static and final.
 */
package com.pb.spectrum.fcc.job;

public interface JobExecutorConstants {

	 /**
	  * Port used when no socket option is given; DEFAULT_HOST is the matching host.
	  */
	 static final int DEFAULT_SOCKET = 8080;
	 static final String DEFAULT_HOST = "localhost";
	 static final String USER_OPT = "u";
	 static final String USER_DESC = "The name of the user.";
	 static final String PASSWORD_OPT = "p";
	 static final String PASSWORD_DESC = "The password of the user.";
	 static final String HOST_OPT = "h";
	 static final String HOST_DESC = "The name/IP of the Spectrum Technology Platform.";
	 static final String SOCKET_OPT = "s";
	 static final String SOCKET_DESC = "The socket (port) that the Spectrum Technology Platform is running on.";
	 /**
	  * Takes no value in its description; giving the option turns on a secure connection.
	  */
	 static final String SOCKET_SSL_OPT = "e";
	 static final String SOCKET_SSL_DESC = "Use secure (SSL) connection for communication with the Spectrum Technology Platform.";
	 static final String JOB_OPT = "j";
     static final String JOB_DESC = "Name of the job to run. (-j job1)";
	 static final String HELP_OPT = "?";
	 static final String HELP_DESC = "Print usage information.";
	 static final String FILE_OPT = "f";
	 static final String FILE_DESC = "File path to a property file containing options.";
	 /**
	  * The wait mode uses DEFAULT_TIMEOUT and DEFAULT_POLL_INTERVAL below.
	  */
	 static final String SYNC_OPT = "w";
	 static final String SYNC_DESC = "Wait, synchronously, for jobs to complete (will also return statuses).";
	 static final String VERBOSE_OPT = "v";
	 static final String VERBOSE_DESC = "Verbose output";
	 static final String NOTIFICATION_OPT = "n";
	 static final String NOTIFICATION_DESC = "Comma-separated list of additional email addresses for configured notifications";
	 /**
	  * In seconds, as TIMEOUT_DESC states.
	  */
	 static final long DEFAULT_TIMEOUT = 3600;
	 static final String TIMEOUT_OPT = "t";
	 static final String TIMEOUT_DESC = "Set the timeout (in seconds) for synchronous mode (defaults to 3600).";
	 /**
	  * Written with forward slashes, and LIST_POLLING_DIR_DESC repeats the same path.
	  */
	 static final String DEFAULT_POLLING_DIR = "C:/FCC/Lists/PollingDirectory";
	 static final String LIST_POLLING_DIR_OPT = "x";
	 static final String LIST_POLLING_DIR_DESC = "Set the List Polling Directory (defaults to C:/FCC/Lists/PollingDirectory).";
	 /**
	  * Separates instance and status in output, per DELIMITER_DESC.
	  */
	 static final char DEFAULT_DELIMITER = '|';
	 static final String DELIMITER_OPT = "d";
	 static final String DELIMITER_DESC = "Set instance/status delimiter (defaults to '|').";
	 static final String REPORT_OUTPUT_OPT = "r";
	 static final String REPORT_OUTPUT_DESC="Writes out delimited job execution details(jobName,jobId,start time, end time, success records, failed records, malformed records, report info)";
	 /**
	  * In seconds, as POLL_INTERVAL_DESC states.
	  */
	 static final long DEFAULT_POLL_INTERVAL = 5;
	 static final String POLL_INTERVAL_OPT = "i";
	 static final String POLL_INTERVAL_DESC = "Set poll interval, in seconds (defaults to 5).";
	 static final String DATAFLOW_OPTIONS_OPT = "o";
	 static final String DATAFLOW_OPTIONS_DESC = "Filename containing dataflow option overrides";

	 static final char SPACE = ' ';
	 /**
	  * Key names for job options, unlike the single-letter keys above.
	  */
	 static final String LOCATIONS_OPT = "locations"; // job options
	 static final String LOCATION_SCHEMAS_OPT = "locationSchemas";


}
