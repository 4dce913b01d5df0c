/*
 * Checks Initiate end to end on one list folder at a time. The helper drops files into import,
 * runs Initiate on the test thread and asserts what every run must leave: an empty map and an
 * empty import folder, and exactly one new version folder whose archive holds each file unchanged.
 * Each test then checks which jobs the server recorded for that folder.
 */
package com.pb.spectrum.fcc.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PlatformServer;

class InitiateTest extends PlatformTest {

	@TempDir
	Path pollingDir;

	/** Runs Initiate on the list folder as the start does, and returns the run's version folder. */
	private File initiate(String listFolder, String... fileNames) throws Exception {
		Path listDir = pollingDir.resolve(listFolder);
		for (String fileName : fileNames) {
			write(listDir.resolve("import").resolve(fileName), "Name\nAnn\nBob\n");
		}
		Job job = new Job();
		job.setPath(listDir.toString());
		ConcurrentHashMap<String, Job> jobMap = new ConcurrentHashMap<>();
		jobMap.put(job.getPath(), job);
		// run is called on this thread, not started, so the assertions below see the finished run.
		// The map starts holding the job's path, as poll leaves it, and must be empty afterwards.
		new Initiate(job, jobMap, settings(pollingDir)).run();

		assertTrue(jobMap.isEmpty());
		assertEquals(0, listDir.resolve("import").toFile().list().length);
		// Anything but import in the list folder counts as the version folder. Its name is the
		// version that the server rows and the appended lines carry.
		File[] versions = listDir.toFile().listFiles(file -> !file.getName().equals("import"));
		assertEquals(1, versions.length);
		for (String fileName : fileNames) {
			assertEquals("Name\nAnn\nBob\n", Files.readString(versions[0].toPath().resolve("archive/" + fileName)));
		}
		return versions[0];
	}

	@Test
	void runsTheListFlowsOnTheImportFileWhenNoPreProcessFlowIsConfigured() throws Exception {
		File version = initiate("Sanctions/VendorB/L42", "list.csv");

		assertEquals("Name\nAnn\nBob\n", Files.readString(version.toPath().resolve("processed/List_in.csv")));
		// The version folder's name is the ListVersion value, so a folder named v gives the line
		// "Ann,L42,Unapproved,v".
		String v = version.getName();
		assertEquals(Arrays.asList("Name,ListID,Status,ListVersion", "Ann,L42,Unapproved," + v, "Bob,L42,Unapproved," + v),
				Files.readAllLines(version.toPath().resolve("append/List_in.csv")));
		// rowsUnder filters by path prefix, and each test gets its own temp folder, so rows that
		// other tests left on the server are not counted.
		List<JSONObject> rows = rowsUnder(pollingDir);
		assertEquals(5, rows.size());
		assertEquals("Upsert_UncleansedIndex", rows.get(0).getString("JobName"));
		// 2 is the number of data rows in the import file; the header line is not counted.
		assertEquals(2, rows.get(0).getLong("RecordsSucceeded"));
		assertEquals("Upsert_CleansedIndex_With_BOB", rows.get(4).getString("JobName"));
		assertTrue(rows.stream().allMatch(row -> row.getString("Status").equals("succeeded")
				&& row.getString("ListID").equals("L42") && row.getString("ListVersion").equals(v)));
	}

	@Test
	void runsNoListFlowWhenThePreProcessJobFailsAndArchivesEveryImportFile() throws Exception {
		// Both files are still archived after the failed pre-process job, which the helper checks.
		initiate("Sanctions/VendorA/L7", "other.csv", "notes.csv");

		List<JSONObject> rows = rowsUnder(pollingDir);
		assertEquals(1, rows.size());
		assertEquals("PreProcess", rows.get(0).getString("JobName"));
		assertEquals("failed", rows.get(0).getString("Status"));
	}

	@Test
	void archivesTheFileWithoutAJobForAnUnconfiguredVendorOrAnUndeployedFlow() throws Exception {
		File unconfigured = initiate("Sanctions/VendorZ/L42", "vendor.csv");
		// Both calls share one polling folder but use different list folders, so each finds only
		// its own version folder.
		File undeployed = initiate("Sanctions/VendorC/L7", "vendor.csv");

		assertTrue(rowsUnder(pollingDir).isEmpty());
		assertFalse(new File(unconfigured, "append").exists());
		assertFalse(new File(undeployed, "append").exists());
	}

	@Test
	void stopsTheListFlowsAtOneThatIsNotDeployed() throws Exception {
		JSONObject data = new JSONObject(Files.readString(Path.of("src/test/resources/platform.json")));
		JSONArray jobs = data.getJSONArray("jobs");
		// The edited copy of the data lacks this one job name.
		jobs.remove(jobs.toList().indexOf("FCC_ER_List_MainFlow2_1_IntraflowMatch_v1"));
		PlatformServer shared = server;
		// The static field is swapped because settings and rowsUnder both read it. Port 0 picks a
		// free port.
		server = PlatformServer.start(0, write(pollingDir.resolve("platform.json"), data.toString()).toString());
		try {
			initiate("Sanctions/VendorB/L42", "list.csv");

			List<JSONObject> rows = rowsUnder(pollingDir);
			assertEquals(2, rows.size());
			assertEquals("List_ER_MainFlow_Normalization", rows.get(1).getString("JobName"));
		} finally {
			// Restores the class's server so later tests use it again.
			server.stop();
			server = shared;
		}
	}
}
