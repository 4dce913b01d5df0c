package com.pb.spectrum.fcc.job;

import com.pb.spectrum.fcc.job.formatters.ArgumentsFormatter;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;

/**
 * The start: reads the command line, starts UpdateJobs, then polls the list folders
 * pollingDir/listType/vendor/listId and hands each one whose import folder holds a CSV file to
 * its own Initiate thread.
 */
public class JobExecutor implements JobExecutorConstants {

	/**
	 * The folders being processed, keyed by path. Initiate removes its path on every exit.
	 */
	private static ConcurrentHashMap<String, Job> jobMap = new ConcurrentHashMap<String, Job>();

	private static Logger logger = Logger.getLogger("FCC");

	public static void main(String[] args) throws IOException, InterruptedException {
		DefaultOptions options = new DefaultOptions();
		CommandLine line;
		try {
			line = new DefaultParser().parse(options, args);
			if (line.hasOption(HELP_OPT)) {
				usage(options);
				return;
			}
			for (String required : new String[] { USER_OPT, PASSWORD_OPT }) {
				if (!line.hasOption(required)) {
					throw new ParseException("Missing required option: " + required);
				}
			}
		} catch (ParseException e) {
			System.out.println(e.getMessage());
			usage(options);
			System.exit(1);
			return;
		}

		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Option option : line.getOptions()) {
			values.put(option.getOpt(), option.getValue());
		}
		System.out.println(new ArgumentsFormatter(true, "Arguments", values).format());

		JobSettings settings = new JobSettings(line.getOptionValue(HOST_OPT, DEFAULT_HOST),
				Integer.parseInt(line.getOptionValue(SOCKET_OPT, String.valueOf(DEFAULT_SOCKET))),
				line.getOptionValue(USER_OPT), line.getOptionValue(PASSWORD_OPT),
				line.getOptionValue(LIST_POLLING_DIR_OPT, DEFAULT_POLLING_DIR), line.hasOption(SOCKET_SSL_OPT));

		new Thread(new UpdateJobs(settings)).start();

		while (true) {
			poll(settings);
			Thread.sleep(DEFAULT_POLL_INTERVAL * 1000);
		}
	}

	private static void usage(DefaultOptions options) {
		new HelpFormatter().printHelp(JobExecutor.class.getName(), options, true);
	}

	/**
	 * Starts an Initiate for each list folder whose import folder holds a name ending in "csv" and
	 * that is not already being processed.
	 */
	private static void poll(JobSettings settings) throws IOException {
		File[] listTypes = new File(settings.getPollingDir()).listFiles(File::isDirectory);
		if (listTypes == null) {
			logger.info("Polling Directory not found - " + settings.getPollingDir());
			return;
		}
		for (File listType : listTypes) {
			for (File vendor : listType.listFiles(File::isDirectory)) {
				for (File listDirectory : vendor.listFiles(File::isDirectory)) {
					String[] csvFiles = new File(listDirectory, "import").list((dir, name) -> name.endsWith("csv"));
					String path = listDirectory.getPath();
					if (csvFiles != null && csvFiles.length > 0 && !jobMap.containsKey(path)) {
						Job job = new Job();
						job.setPath(path);
						Initiate initiate = new Initiate(job, jobMap, settings);
						jobMap.put(path, job);
						new Thread(initiate).start();
					}
				}
			}
		}
	}
}
