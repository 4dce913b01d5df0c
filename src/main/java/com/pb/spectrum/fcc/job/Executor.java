/*
 * Connects to a Spectrum server and drives remote work through two Hessian proxies, one for
 * process flows and one for jobs. The settings constructor logs in over a remote HTTP session and
 * hands the authorization header to the proxy factory. It then builds both service URLs from one
 * host, port and scheme. Only that constructor sets the proxies and the WebClient, so the execute
 * and update methods depend on it. The execute methods submit work and read identifiers, counts
 * and state once. updateJob polls until a job stops running and reports the final figures through
 * the WebClient.
 */
package com.pb.spectrum.fcc.job;

import com.pb.spectrum.common.spring.web.RemoteSpectrumHttpSession;
import com.pb.spectrum.platform.server.common.hessian.TokenBasedHessianProxyFactory;
import com.pb.spectrum.platform.server.config.api.processflow.StreamDataSourceLocation;
import com.pb.spectrum.platform.server.runtime.api.job.JobOptions;
import com.pb.spectrum.platform.server.runtime.api.job.JobSubmitInfo;
import com.pb.spectrum.platform.server.runtime.api.job.StreamLocation;
import com.pb.spectrum.platform.server.runtime.api.processflow.ProcessFlowSubmitInfo;
import com.pb.spectrum.platform.server.runtime.api.processflow.ProcessflowSettings;
import com.pb.spectrum.platform.server.runtime.executors.api.job.JobExecutionResult;
import com.pb.spectrum.platform.server.runtime.executors.api.job.JobExecutorService;
import com.pb.spectrum.platform.server.runtime.executors.api.job.JobExecutorServiceException;
import com.pb.spectrum.platform.server.runtime.executors.api.pflow.PflowExecutorService;
import com.pb.spectrum.platform.server.runtime.executors.api.pflow.PflowExecutorServiceException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class Executor {
    private Job job;
    private ConcurrentHashMap<String, Job> jobMap;
    /**
     * Set only by the settings constructor and used only by updateJob to send final job details.
     */
    private WebClient client;
    private Path file;
    /**
     * Both proxies are assigned together in the settings constructor, and every execute and update
     * method calls through them.
     */
    private PflowExecutorService pflowExecutorService;
    private JobExecutorService jobExecutorService;
    private Logger logger = Logger.getLogger("FCC");


    public Executor(Job job, ConcurrentHashMap<String, Job> jobMap) {
        this.job = job;
        this.jobMap = jobMap;
    }

    public Executor(Path child) {
        this.file = child;
    }

    /**
     * The login must come before the factory reads the authorization header, because both proxies
     * send that header on every remote call.
     */
    public Executor(JobSettings settings) throws SecurityException, IOException {

        String host = settings.getHostname();
        int port = settings.getPort();
        // With useSSL the login and both service URLs below use https, else plain http.
        boolean useSSL = settings.isUseSSL();
        String username = settings.getUsername();
        String password = settings.getPassword();

        this.client = new WebClient(settings);


        // Setup remote session
        RemoteSpectrumHttpSession remoteSession =
            new RemoteSpectrumHttpSession(host, port, useSSL);
        remoteSession.login(username, password);

        // Hessian proxy
        TokenBasedHessianProxyFactory factory = new TokenBasedHessianProxyFactory();
        factory.setAuthString(remoteSession.getAuthorizationHeaderString());

        try {

            URL pflowExecutorURL =
                new URL("http" + (useSSL ? "s" : "") + "://" + host + ":" + port + "/managers/remoting" +
                        "/ProcessFlowExecutorService");

            URL jobExecutorURL =
                new URL("http" + (useSSL ? "s" : "") + "://" + host + ":" + port + "/managers/remoting" +
                        "/JobExecutorService");


            pflowExecutorService =
                    (PflowExecutorService) factory.create(PflowExecutorService.class,
                                                          pflowExecutorURL.toString());

            jobExecutorService =
                (JobExecutorService) factory.create(JobExecutorService.class, jobExecutorURL.toString());


        } catch (MalformedURLException e) {
            logger.severe(e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Each map key becomes both the location id and the settings key, with the value as its URL. A
     * null map submits the flow with no locations. It returns null if the start or the number
     * lookup throws, and it returns a result without a status if only the state lookup throws.
     */
    public ProcessFlowResultResult executeProcessFlow(Map<String, String> locationMap) {

        ProcessflowSettings processflowSettings = new ProcessflowSettings();
        ProcessFlowResultResult result = null;

        try {

            if (locationMap != null) {
                Set<String> names = locationMap.keySet();
                for (String name : names) {

                    StreamDataSourceLocation location = new StreamDataSourceLocation();
                    location.setLocationId(name);
                    location.setUrl(locationMap.get(name));
                    processflowSettings.addLocation(name, location);
                }
            }

            // The flow definition is fixed, so callers only choose where its stages read and
            // write.
            String processFlowId = "ListCleansedProcessFlow_BOB";
            ProcessFlowSubmitInfo submitInfo = pflowExecutorService.startProcessFlow(processFlowId, processflowSettings);

            int processNum = pflowExecutorService.getProcessNumber(submitInfo.getPflowId());

            String flowId = submitInfo.getPflowId();

            result = new ProcessFlowResultResult(processFlowId, flowId, processNum);

            String executionState = pflowExecutorService.getExecutionState(flowId);

            result.setStatus(executionState);

            logger.info("Process Flow Id - " + flowId);
            logger.info("Process Flow Num - " + processNum);
            logger.info("Process Flow State - " + executionState);


        } catch (PflowExecutorServiceException e) {
            logger.severe("Exception while executing Process Flow - " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }


    /**
     * locationMap must not be null, because its keys are read directly. Each value becomes a
     * StreamLocation URL under its stage name. It returns null if startJob throws. If a later
     * lookup throws, the returned Job holds only the fields set so far.
     */
    public Job executeJob(String jobName, Map<String, String> locationMap, String path) {

        JobOptions options = new JobOptions();
        Job job = null;
        for (String stageName : locationMap.keySet()) {
            StreamLocation location = new StreamLocation();
            location.setUrl(locationMap.get(stageName));

            try {
                // make sure the file can be opened
                StreamLocationValidator validator = new StreamLocationValidator(location);
                // A failed validation is only printed, and the location is still added and
                // submitted.
                validator.validate();
            } catch (IOException e) {
                e.printStackTrace();
            }
            options.addLocation(stageName, location);
        }

        JobSubmitInfo response = null;

        try {


            // Counts and state are read right after submission, so they show that moment and not
            // the final outcome. updateJob is the method that waits for completion.
            response = jobExecutorService.startJob(jobName, options);

            job = new Job();
            String jobId = response.getJobId();
            int jobNum = jobExecutorService.getJobNumber(jobId);

            JobExecutionResult execResult = jobExecutorService.getExecutionResult(jobId);

            Date started = execResult.getStarted();
            long recordsSucceeded = execResult.getRecordsSucceeded();
            long recordsFailed = execResult.getRecordsFailed();
            long recordsMalformed = execResult.getRecordsMalformed();

            String executionState = jobExecutorService.getExecutionState(jobId);
            // The report info's string form becomes the job description.
            String reportInfo = execResult.getReportInfo().toString();

            job.setDescription(reportInfo);
            job.setId(jobId);
            job.setName(jobName);
            job.setNumber(String.valueOf(jobNum));
            job.setPath(path);
            job.setRecordsFailed(recordsFailed);
            job.setRecordsMalformed(recordsMalformed);
            job.setRecordsSucceeded(recordsSucceeded);
            job.setStartTime(started);
            job.setStatus(executionState);
            // Type and user name are fixed values, whatever job is run.
            job.setType("IMPORT");
            job.setUserName("admin");

            logger.info("JOBID - " + jobId);
            logger.info("JOB NUM - " + jobNum);
            logger.info("GET STARTED - " + started);
            logger.info("GET RS- " + recordsSucceeded);
            logger.info("GET RF- " + recordsFailed);
            logger.info("GET RM - " + recordsMalformed);
            logger.info("GET REPORT - "  + reportInfo);
            logger.info("Execution State - " + executionState);

        } catch (JobExecutorServiceException e1) {
            logger.severe(e1.getMessage());
            e1.printStackTrace();
        }

        return job;
    }


    /**
     * Works like executeJob, but the caller builds the options, so no location is validated here
     * and no path is set on the returned Job.
     */
    public Job executeJobWithOptions(String jobName,
                                  JobOptions options) {
        Job job = null;

        JobSubmitInfo response = null;

        try {
            response = jobExecutorService.startJob(jobName, options);

            job = new Job();
            String jobId = response.getJobId();
            int jobNum = jobExecutorService.getJobNumber(jobId);

            JobExecutionResult execResult = jobExecutorService.getExecutionResult(jobId);

            Date started = execResult.getStarted();
            long recordsSucceeded = execResult.getRecordsSucceeded();
            long recordsFailed = execResult.getRecordsFailed();
            long recordsMalformed = execResult.getRecordsMalformed();

            String executionState = jobExecutorService.getExecutionState(jobId);
            String reportInfo = execResult.getReportInfo().toString();

            job.setDescription(reportInfo);
            job.setId(jobId);
            job.setName(jobName);
            job.setNumber(String.valueOf(jobNum));
            job.setRecordsFailed(recordsFailed);
            job.setRecordsMalformed(recordsMalformed);
            job.setRecordsSucceeded(recordsSucceeded);
            job.setStartTime(started);
            job.setStatus(executionState);
            job.setType("IMPORT");
            job.setUserName("admin");

            logger.info("JOBID - " + jobId);
            logger.info("JOB NUM - " + jobNum);
            logger.info("GET STARTED - " + started);
            logger.info("GET RS- " + recordsSucceeded);
            logger.info("GET RF- " + recordsFailed);
            logger.info("GET RM - " + recordsMalformed);
            logger.info("GET REPORT - "  + reportInfo);
            logger.info("Execution State - " + executionState);

        } catch (JobExecutorServiceException e1) {
            logger.severe(e1.getMessage());
            e1.printStackTrace();
        }

        return job;
    }

    
    /**
     * Polls every 10 seconds until the state is neither "running" nor "reporting"
     * (case-insensitive), then sends the final counts through client. Returns true only if that
     * update succeeds and the state is "succeeded". Returns false on a lookup or update failure, on
     * any other final state, or when the waiting thread is interrupted. Blocks the caller for as long
     * as the job keeps running.
     */
    public boolean updateJob(String jobLabel, boolean updateListStatus) {

        String executionState = null;
        JobExecutionResult execResult = null;
        while (true) {

            try {
                // State and result are both fetched on every pass, so the final figures come from
                // the same poll that saw the finished state.
                executionState = jobExecutorService.getExecutionState(jobLabel);
                execResult = jobExecutorService.getExecutionResult(jobLabel);

            } catch (JobExecutorServiceException e) {
                logger.severe("Failed to get Execution Status for Job - " + jobLabel + "\n Exception - " + e.getMessage());
                e.printStackTrace();
                return false;
            }

            logger.info(execResult.getReportInfo().toString());
            logger.info("Execution State - " + executionState + "\t Job Label - " + jobLabel);

            // Any state other than the two in-progress ones counts as final, including failures.
            // For example, "succeeded" leads to an update and then true, while "failed" leads to
            // an update and then false through the break.
            if (!executionState.equalsIgnoreCase("running") && !executionState.equalsIgnoreCase("reporting")) {
                
                Job jobDetails = new Job();
                jobDetails.setId(jobLabel);
                jobDetails.setStatus(executionState);
                jobDetails.setEndTime(execResult.getFinished());
                jobDetails.setRecordsFailed(execResult.getRecordsFailed());
                jobDetails.setRecordsMalformed(execResult.getRecordsMalformed());
                // Processed counts every record. With 90 succeeded and 5 failed, processed is 95.
                jobDetails.setRecordsProcessed(execResult.getRecordsSucceeded()
                        + execResult.getRecordsFailed() + execResult.getRecordsMalformed());
                jobDetails.setRecordsSucceeded(execResult.getRecordsSucceeded());

                logger.info("Updating Execution State for Job - " + jobLabel);

                try {
                    // The update is sent for every final state, so failed jobs are recorded too.
                    // updateListStatus is passed straight to the client.
                    client.updateJob(jobDetails, updateListStatus);
                    if (executionState.equalsIgnoreCase("succeeded"))
                        return true;
                } catch (URISyntaxException | IOException e) {
                    logger.severe("Failed to update Job - " + jobDetails + "\n Exception - " + e.getMessage());
                    e.printStackTrace();
                    return false;
                }
                break;
            } else {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restoring the interrupt flag lets the calling thread still see the
                    // interruption after this returns false.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }

        return false;
    }
}
