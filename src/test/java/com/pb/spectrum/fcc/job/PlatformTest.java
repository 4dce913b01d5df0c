package com.pb.spectrum.fcc.job;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.PlatformServer;

/**
 * Runs the tests of a class against one stand-in platform server on a free port, with the test
 * data of src/test/resources/platform.json, where a started job ends at once.
 */
abstract class PlatformTest {

	static PlatformServer server;

	@BeforeAll
	static void startServer() throws IOException {
		server = PlatformServer.start(0, "src/test/resources/platform.json");
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	static JobSettings settings(Path pollingDir) {
		return new JobSettings("localhost", server.getPort(), "admin", "admin", pollingDir.toString(), false);
	}

	/** The rows recorded on the server whose path lies under the folder. */
	static List<JSONObject> rowsUnder(Path folder) {
		return server.rows().stream().filter(row -> row.optString("Path").startsWith(folder.toString()))
				.collect(Collectors.toList());
	}

	static Path write(Path file, String content) throws IOException {
		Files.createDirectories(file.getParent());
		return Files.write(file, content.getBytes());
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("condition not met within 60 seconds");
	}
}
