/*
 * Starts one job and two process flows directly through Executor and records each as running with
 * WebClient.createJob. It then runs UpdateJobs on its own thread and waits until every row under
 * the folder reads succeeded.
 */
package com.pb.spectrum.fcc.job;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateJobsTest extends PlatformTest {

	@TempDir
	Path folder;

	@Test
	void updatesEachRunningJobAndProcessFlowToItsFinalState() throws Exception {
		JobSettings settings = settings(folder);
		Executor executor = new Executor(settings);
		WebClient client = new WebClient(settings);
		Map<String, String> locations = Collections.singletonMap("Read",
				write(folder.resolve("list.csv"), "Name\nAnn\n").toUri().toString());
		for (int i = 0; i < 3; i++) {
			Job job = new Job();
			job.setPath(folder.toString());
			job.setStatus("running");
			if (i == 0) {
				// Entry 0 is started as job PreProcess and described "Job"; the other two are
				// process flows described "ProcessFlow", so both kinds are covered.
				job.setId(executor.executeJob("PreProcess", new HashMap<>(locations), folder.toString()).getId());
				job.setDescription("Job");
			} else {
				job.setId(executor.executeProcessFlow(locations).getProcessId());
				job.setDescription("ProcessFlow");
			}
			client.createJob("L42", "1", job);
		}

		Thread updater = new Thread(new UpdateJobs(settings));
		// Made a daemon, so the updater thread cannot keep the test JVM running after the test
		// ends.
		updater.setDaemon(true);
		updater.start();
		await(() -> rowsUnder(folder).stream().allMatch(row -> row.getString("Status").equals("succeeded")));
	}
}
