/*
 * Polls the server every five seconds for its running jobs and asks the matching remote executor
 * for each job's execution state. Any state other than running is posted back through
 * WebClient.updateJob. The JobSettings constructor does all the setup: it creates the WebClient,
 * which fetches a bearer token, logs a remote session in, and builds two Hessian proxies that
 * carry that session's authorization header. run depends on the client and both proxies, and only
 * that constructor assigns them, so instances from the other two constructors cannot run.
 */
package com.pb.spectrum.fcc.job;

import com.pb.spectrum.common.spring.web.RemoteSpectrumHttpSession;
import com.pb.spectrum.platform.server.common.hessian.TokenBasedHessianProxyFactory;
import com.pb.spectrum.platform.server.runtime.executors.api.job.JobExecutionResult;
import com.pb.spectrum.platform.server.runtime.executors.api.job.JobExecutorService;
import com.pb.spectrum.platform.server.runtime.executors.api.job.JobExecutorServiceException;
import com.pb.spectrum.platform.server.runtime.executors.api.pflow.PflowExecutorService;
import com.pb.spectrum.platform.server.runtime.executors.api.pflow.PflowExecutorServiceException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateJobs implements Runnable {

	private Job job;

	private ConcurrentHashMap<String, Job> jobMap;

	private WebClient client;

	private Path file;

	private PflowExecutorService pflowExecutorService;

	private JobExecutorService jobExecutorService;

	public UpdateJobs(Job job, ConcurrentHashMap<String, Job> jobMap) {
		this.job = job;
		this.jobMap = jobMap;
	}

	public UpdateJobs(Path child) {
		this.file = child;
	}

	public UpdateJobs(JobSettings settings) throws IOException {
		String host = settings.getHostname();
		int port = settings.getPort();
		boolean useSSL = settings.isUseSSL();
		String username = settings.getUsername();
		String password = settings.getPassword();
		this.client = new WebClient(settings);
		// The session must be logged in before setAuthString reads its header, since that header
		// authenticates every Hessian call made through the factory below.
		RemoteSpectrumHttpSession remoteSession = new RemoteSpectrumHttpSession(host, port, useSSL);
		remoteSession.login(username, password);

		TokenBasedHessianProxyFactory factory = new TokenBasedHessianProxyFactory();
		factory.setAuthString(remoteSession.getAuthorizationHeaderString());

		URL pflowExecutorURL;
		try {
			pflowExecutorURL = new URL("http" + (useSSL ? "s" : "") + "://" + host + ":" + port
					+ "/managers/remoting/ProcessFlowExecutorService");
			URL jobExecutorURL = new URL("http" + (useSSL ? "s" : "") + "://" + host + ":" + port
					+ "/managers/remoting/JobExecutorService");
			this.pflowExecutorService = (PflowExecutorService) factory.create(PflowExecutorService.class,
					pflowExecutorURL.toString());
			this.jobExecutorService = (JobExecutorService) factory.create(JobExecutorService.class,
					jobExecutorURL.toString());
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void run() {
		// The loop ends when the thread is interrupted during the sleep.
		while (true) {
			System.out.println("Update Jobs Thread Started.... ");
			try {
				// The wait comes before each request, so even the first poll happens five seconds
				// after the thread starts.
				Thread.sleep(5000);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
				return;
			}
			Map<String, String> paramsMap = new HashMap<>();
			String contentString = this.client.get("/rest/GetRunningJobs/results.json", paramsMap);
			System.out.println("Running Jobs Response - " + contentString);
			JSONObject object = new JSONObject(contentString);
			// Only the first element of Output is read, and its JOBS array holds the job rows; a
			// missing key or an empty array leaves nothing to do until the next cycle.
			if (object.has("Output")) {
				JSONArray outArray = object.getJSONArray("Output");
				if (outArray.length() > 0) {
					JSONObject outObj = outArray.getJSONObject(0);
					if (outObj.has("JOBS")) {
						JSONArray jobs = outObj.getJSONArray("JOBS");
						if (jobs.length() > 0) {
							for (int index = 0; index < jobs.length(); index++) {
								JSONObject job = jobs.optJSONObject(index);
								System.out.println("JobLabel - " + job.get("JobLabel"));
								System.out.println("Status - " + job.get("Status"));
								String jobLabel = job.get("JobLabel").toString();

								if (!job.has("Description")) {
									System.out.println("Job - " + jobLabel
											+ " - has no Description Tag. Invalid. Skipping Updation.");
								} else {
									// Description picks the executor: JOB and PROCESSFLOW match
									// ignoring case, and any other value leaves executionState
									// null, so no update is posted.
									String desc = job.getString("Description");
									try {
										String executionState = null;
										if (desc.equalsIgnoreCase("JOB")) {
											executionState = this.jobExecutorService.getExecutionState(jobLabel);
											// For plain jobs the execution result is also fetched,
											// but only its report info is printed.
											JobExecutionResult execResult = this.jobExecutorService.getExecutionResult(jobLabel);
											System.out.println(execResult.getReportInfo());
										} else if (desc.equalsIgnoreCase("PROCESSFLOW")) {
											executionState = this.pflowExecutorService.getExecutionState(jobLabel);
										} else {
											System.out.println("Invalid JOB Description - " + jobLabel);
										}
										System.out.println(
												"Execution State - " + executionState + "\t Job Label - " + jobLabel);
										// Because the comparison ignores case, a state of RUNNING
										// or running is left alone; any other non-null state is
										// sent with only id and status set, and with
										// updateListStatus false.
										if (executionState != null && !executionState.equalsIgnoreCase("running")) {
											Job jobDetails = new Job();
											jobDetails.setId(jobLabel);
											jobDetails.setStatus(executionState);
											System.out.println("Updating Execution State for Job - " + jobLabel);
											this.client.updateJob(jobDetails, false);
										}

									} catch (JobExecutorServiceException e) {
										e.printStackTrace();
									} catch (PflowExecutorServiceException e) {
										e.printStackTrace();
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (URISyntaxException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

							}
						}
					}
				}
			}
		}
	}
}
