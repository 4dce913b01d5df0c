/*
 * Checks the command-line program as a separate process. It covers usage and a missing required
 * option, the SSL switch, and a full run in which a CSV dropped into a watched list folder passes
 * through the pre-process job and five list flows and is then archived.
 */
package com.pb.spectrum.fcc.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobExecutorTest extends PlatformTest {

	@TempDir
	Path pollingDir;

	private static Process start(String... args) throws Exception {
		// Runs main in its own JVM on this test's class path, so System.exit and the endless poll
		// loop stay out of the test runner. Error output is merged, so one stream holds both usage
		// and messages.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), JobExecutor.class.getName()));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	@Test
	void printsUsageOrRefusesAMissingPassword() throws Exception {
		Process help = start("-?");
		// -? prints help and returns before any settings are read, so the process ends with 0.
		assertEquals(0, help.waitFor());
		assertTrue(new String(help.getInputStream().readAllBytes()).contains("usage: "));

		Process refused = start("-u", "admin");
		// Only the user is given, so main prints the missing option's message and usage and exits
		// with 1. The output is read to its end before waitFor.
		String output = new String(refused.getInputStream().readAllBytes());
		assertEquals(1, refused.waitFor());
		assertTrue(output.contains("Missing required option: p"), output);
		assertTrue(output.contains("usage: "), output);
	}

	@Test
	void asksForTheTokenOverSslWithOptionE() throws Exception {
		// A 30 second accept timeout makes the test fail instead of hanging if no connection
		// comes.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			listener.setSoTimeout(30000);
			// -e sets useSSL and -s the port, so the first bytes the program sends here must open
			// a TLS handshake.
			Process program = start("-e", "-s", String.valueOf(listener.getLocalPort()), "-u", "admin", "-p", "admin");
			try (Socket connection = listener.accept()) {
				// A TLS handshake record starts with 22, a plain "GET" with 'G'.
				assertEquals(22, connection.getInputStream().read());
			} finally {
				// main never returns, so every started process is destroyed in finally.
				program.destroy();
			}
		}
	}

	@Test
	void runsADroppedListThroughThePreProcessJobAndTheListFlows() throws Exception {
		Process program = start("-s", String.valueOf(server.getPort()), "-u", "admin", "-p", "admin", "-x",
				pollingDir.toString());
		try {
			Path listDir = pollingDir.resolve("Sanctions/VendorA/L42");
			write(listDir.resolve("import/vendor.csv"), "Name\nAnn\n");
			// Six rows are expected: the pre-process job plus five list flows, all succeeded.
			// await checks every 100 ms for up to 60 s.
			await(() -> rowsUnder(listDir).size() == 6
					&& rowsUnder(listDir).stream().allMatch(row -> row.getString("Status").equals("succeeded")));

			Set<String> names = new TreeSet<>();
			rowsUnder(listDir).forEach(row -> names.add(row.getString("JobName")));
			assertEquals(new TreeSet<>(Arrays.asList("PreProcess", "Upsert_UncleansedIndex",
					"List_ER_MainFlow_Normalization", "FCC_ER_List_MainFlow2_1_IntraflowMatch_v1",
					"FCC_ER_List_MainFlow_TransactionalMatchAndSurvivorship_v1", "Upsert_CleansedIndex_With_BOB")),
					names);
			JSONObject preProcess = rowsUnder(listDir).get(0);
			assertEquals("PreProcess", preProcess.getString("JobName"));
			// 1 is the single data row of vendor.csv.
			assertEquals(1, preProcess.getLong("RecordsSucceeded"));
			String version = preProcess.getString("ListVersion");
			// The archive path is built from the version taken from the server row, which ties the
			// recorded rows to the folder on disk.
			await(() -> new File(listDir.toFile(), version + "/archive/vendor.csv").exists());
			assertEquals("Name\nAnn\n", Files.readString(listDir.resolve(version + "/archive/vendor.csv")));
			assertEquals(0, listDir.resolve("import").toFile().list().length);
		} finally {
			program.destroy();
		}
	}
}
