/*
 * Stand-in for the data-quality platform server, which cannot be had here. It answers the REST and
 * Hessian calls this project makes, from a plain JSON data file, on localhost only. It runs no
 * dataflow and writes no files: a started job or process flow only reads and counts its location
 * files, stays "running" for the configured seconds, then ends "succeeded", or "failed" when one
 * of those files could not be read.
 */
package standin;

import com.caucho.hessian.server.HessianSkeleton;
import com.pb.spectrum.platform.server.runtime.api.job.JobOptions;
import com.pb.spectrum.platform.server.runtime.api.job.JobSubmitInfo;
import com.pb.spectrum.platform.server.runtime.api.processflow.ProcessFlowSubmitInfo;
import com.pb.spectrum.platform.server.runtime.api.processflow.ProcessflowSettings;
import com.pb.spectrum.platform.server.runtime.executors.api.job.JobExecutionResult;
import com.pb.spectrum.platform.server.runtime.executors.api.job.JobExecutorService;
import com.pb.spectrum.platform.server.runtime.executors.api.job.JobExecutorServiceException;
import com.pb.spectrum.platform.server.runtime.executors.api.pflow.PflowExecutorService;
import com.pb.spectrum.platform.server.runtime.executors.api.pflow.PflowExecutorServiceException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformServer {

	private final JSONObject data;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, Run> runs = new ConcurrentHashMap<>();
	private final AtomicInteger runCount = new AtomicInteger();
	private final Map<String, JSONObject> rows = new LinkedHashMap<>();
	private final HessianSkeleton jobSkeleton = new HessianSkeleton(new JobService(), JobExecutorService.class);
	private final HessianSkeleton pflowSkeleton = new HessianSkeleton(new PflowService(), PflowExecutorService.class);
	private HttpServer server;

	/** A started job or process flow. */
	private static class Run {
		int number;
		Date started = new Date();
		long endMillis;
		boolean readable = true;
		long records;
		List<String> reportInfo = new ArrayList<>();

		String state() {
			if (System.currentTimeMillis() < endMillis) {
				return "running";
			}
			return readable ? "succeeded" : "failed";
		}
	}

	public PlatformServer(JSONObject data) {
		this.data = data;
	}

	/** Arguments: [port (8080)] [data file (stubs/platform.json)]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String dataFile = args.length > 1 ? args[1] : "stubs/platform.json";
		start(port, dataFile);
	}

	public static PlatformServer start(int port, String dataFile) throws IOException {
		String json = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
		PlatformServer platform = new PlatformServer(new JSONObject(json));
		platform.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		platform.server.createContext("/", platform::handle);
		platform.server.start();
		System.out.println("Stand-in platform server listening on localhost:" + platform.server.getAddress().getPort()
				+ " with " + dataFile);
		return platform;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The rows stored by CreateNewListVersion and UpdateJob, oldest first. */
	public synchronized List<JSONObject> rows() {
		return new ArrayList<>(rows.values());
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		System.out.println("Serving " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		try {
			if (path.startsWith("/security/rest/token/access/")) {
				if (!basicUserValid(exchange)) {
					refuse(exchange);
					return;
				}
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				send(exchange, 200, new JSONObject().put("accessToken", token).toString());
			} else if (!basicUserValid(exchange) && !tokens.contains(authorization(exchange).replaceFirst("^Bearer ", ""))) {
				refuse(exchange);
			} else if (path.equals("/managers/remoting/JobExecutorService")) {
				hessian(exchange, jobSkeleton, body);
			} else if (path.equals("/managers/remoting/ProcessFlowExecutorService")) {
				hessian(exchange, pflowSkeleton, body);
			} else if (path.equals("/managers/fccRuntime/list/configScheduler")) {
				Map<String, String> query = query(exchange);
				JSONArray configs = new JSONArray();
				for (Object item : data.getJSONArray("configs")) {
					JSONObject config = (JSONObject) item;
					if (config.getString("listType").equals(query.get("listType"))
							&& config.getString("vendor").equals(query.get("vendor"))) {
						configs.put(new JSONObject().put("FlowName", config.getString("FlowName")).put("Mapping",
								config.getJSONArray("Mapping")));
					}
				}
				send(exchange, 200, configs.toString());
			} else if (path.matches("/rest/GetListSource/[^/]+/results.json")) {
				String listId = path.split("/")[3];
				JSONArray output = new JSONArray();
				JSONObject sources = data.getJSONObject("listSources");
				if (sources.has(listId)) {
					output.put(new JSONObject().put("LIST_SOURCE", sources.getString(listId)));
				}
				send(exchange, 200, new JSONObject().put("Output", output).toString());
			} else if (path.equals("/rest/CreateNewListVersion/results.json")) {
				for (Object item : inputRows(body)) {
					JSONObject row = (JSONObject) item;
					synchronized (this) {
						rows.put(row.optString("JobID"), row);
					}
					System.out.println("Stored row " + row);
				}
				send(exchange, 200, "{}");
			} else if (path.equals("/rest/UpdateJob/results.json")) {
				int status = 200;
				for (Object item : inputRows(body)) {
					JSONObject update = (JSONObject) item;
					synchronized (this) {
						JSONObject row = rows.get(update.optString("JobLabel"));
						if (row == null) {
							status = 404;
							continue;
						}
						for (String key : new String[] { "Status", "EndDateTime", "RecordsFailed", "RecordsMalformed",
								"RecordsProcessed", "RecordsSucceeded", "Comments" }) {
							if (update.has(key)) {
								row.put(key, update.get(key));
							}
						}
						System.out.println("Stored row " + row);
					}
				}
				send(exchange, status, "{}");
			} else if (path.equals("/rest/GetRunningJobs/results.json")) {
				JSONArray jobs = new JSONArray();
				for (JSONObject row : rows()) {
					if ("running".equals(row.optString("Status"))) {
						jobs.put(new JSONObject().put("JobLabel", row.optString("JobID"))
								.put("Status", row.optString("Status")).put("Description", row.opt("Description")));
					}
				}
				send(exchange, 200, new JSONObject().put("Output",
						new JSONArray().put(new JSONObject().put("JOBS", jobs))).toString());
			} else {
				send(exchange, 404, "{}");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "{}");
		}
	}

	private String authorization(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		return header == null ? "" : header;
	}

	private boolean basicUserValid(HttpExchange exchange) {
		String header = authorization(exchange);
		if (!header.startsWith("Basic ")) {
			return false;
		}
		String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()),
				StandardCharsets.UTF_8).split(":", 2);
		JSONObject users = data.getJSONObject("users");
		return credentials.length == 2 && users.has(credentials[0])
				&& users.getString(credentials[0]).equals(credentials[1]);
	}

	private void refuse(HttpExchange exchange) throws IOException {
		exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"platform\"");
		send(exchange, 401, new JSONObject().put("error", "Unauthorized").toString());
	}

	private void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void hessian(HttpExchange exchange, HessianSkeleton skeleton, byte[] body) throws Exception {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		skeleton.invoke(new ByteArrayInputStream(body), reply);
		exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
		exchange.sendResponseHeaders(200, reply.size());
		try (OutputStream out = exchange.getResponseBody()) {
			reply.writeTo(out);
		}
	}

	private Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private JSONArray inputRows(byte[] body) {
		return new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("Input").getJSONArray("Row");
	}

	/**
	 * Starts a run of a deployed name: counts the data rows that hold content (the lines after the
	 * first) of each location file. Returns its new id, or null when the name is not deployed.
	 */
	private String start(String deployedKey, String name, Collection<String> urls) {
		if (!data.getJSONArray(deployedKey).toList().contains(name)) {
			return null;
		}
		Run run = new Run();
		run.number = runCount.incrementAndGet();
		run.endMillis = run.started.getTime() + 1000L * data.getInt("runningSeconds");
		for (String url : urls) {
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
				long records = reader.lines().skip(1).filter(line -> !line.trim().isEmpty()).count();
				run.records += records;
				run.reportInfo.add(records + " records from " + url);
			} catch (IOException e) {
				run.readable = false;
				run.reportInfo.add("cannot read " + url + " - " + e.getMessage());
			}
		}
		String id = name + "_" + UUID.randomUUID();
		runs.put(id, run);
		System.out.println("Started " + id + " - " + run.reportInfo);
		return id;
	}

	private class JobService implements JobExecutorService {
		private Run run(String jobId) throws JobExecutorServiceException {
			Run run = jobId == null ? null : runs.get(jobId);
			if (run == null) {
				throw new JobExecutorServiceException("Unknown job id - " + jobId);
			}
			return run;
		}

		public JobSubmitInfo startJob(String jobName, JobOptions options) throws JobExecutorServiceException {
			List<String> urls = new ArrayList<>();
			options.getLocations().values().forEach(location -> urls.add(location.getUrl()));
			String id = start("jobs", jobName, urls);
			if (id == null) {
				throw new JobExecutorServiceException("Job is not deployed - " + jobName);
			}
			return new JobSubmitInfo(id);
		}

		public int getJobNumber(String jobId) throws JobExecutorServiceException {
			return run(jobId).number;
		}

		public JobExecutionResult getExecutionResult(String jobId) throws JobExecutorServiceException {
			Run run = run(jobId);
			Date finished = "running".equals(run.state()) ? null : new Date(run.endMillis);
			// The two zero arguments fix the failed and malformed record counts at 0 for every
			// run, whatever the location files hold, whereas the platform reports the counts its
			// dataflow actually produced.
			return new JobExecutionResult(run.started, finished, run.records, 0, 0, run.reportInfo);
		}

		public String getExecutionState(String jobId) throws JobExecutorServiceException {
			return run(jobId).state();
		}
	}

	private class PflowService implements PflowExecutorService {
		private Run run(String pflowId) throws PflowExecutorServiceException {
			Run run = pflowId == null ? null : runs.get(pflowId);
			if (run == null) {
				throw new PflowExecutorServiceException("Unknown process flow id - " + pflowId);
			}
			return run;
		}

		public ProcessFlowSubmitInfo startProcessFlow(String processFlowId, ProcessflowSettings settings)
				throws PflowExecutorServiceException {
			List<String> urls = new ArrayList<>();
			settings.getLocations().values().forEach(location -> urls.add(location.getUrl()));
			String id = start("processFlows", processFlowId, urls);
			if (id == null) {
				throw new PflowExecutorServiceException("Process flow is not deployed - " + processFlowId);
			}
			return new ProcessFlowSubmitInfo(id);
		}

		public int getProcessNumber(String pflowId) throws PflowExecutorServiceException {
			return run(pflowId).number;
		}

		public String getExecutionState(String pflowId) throws PflowExecutorServiceException {
			return run(pflowId).state();
		}
	}
}
