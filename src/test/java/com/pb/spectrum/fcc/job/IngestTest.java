/*
 * Runs Ingest directly on one CSV dropped under Sanctions/VendorA/L42, against the server that
 * PlatformTest starts. It checks both the appended file and the row the server recorded for the
 * started process flow.
 */
package com.pb.spectrum.fcc.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IngestTest extends PlatformTest {

	@TempDir
	Path pollingDir;

	@Test
	void appendsTheListColumnsAndRecordsTheStartedProcessFlow() throws Exception {
		Path listDir = pollingDir.resolve("Sanctions/VendorA/L42");
		Path file = write(listDir.resolve("import/list.csv"), "Name\nAnn\n");
		Ingest ingest = new Ingest(file, new Job(), new ConcurrentHashMap<>());
		// The constructor takes no settings, so the client and executor fields are assigned by
		// hand before run.
		ingest.client = new WebClient(settings(pollingDir));
		ingest.executor = new Executor(settings(pollingDir));
		ingest.run();

		List<String> lines = Files.readAllLines(listDir.resolve("append/List_in.csv"));
		assertEquals("Name,ListID,Status,ListVersion", lines.get(0));
		// The version is made during the run, so it is read back from the last column of the first
		// data row. It is then used to check the whole row, such as "Ann,L42,Approved,<version>",
		// and to find the server's record.
		String version = lines.get(1).substring(lines.get(1).lastIndexOf(',') + 1);
		assertEquals("Ann,L42,Approved," + version, lines.get(1));
		JSONObject row = server.rows().stream().filter(r -> r.optString("ListVersion").equals(version)).findFirst()
				.get();
		assertEquals("ProcessFlow", row.getString("Description"));
		assertEquals("ListCleansedProcessFlow_BOB", row.getString("JobName"));
		assertEquals("L42", row.getString("ListID"));
	}
}
