/*
 * Processes one polled list directory. After a short wait, run reads the CSV files in the
 * directory's import folder and takes the list id, vendor and list type from the parent directory
 * names. It then asks the server for the pre-process configuration for that type and vendor. With
 * a configuration it submits the configured flow through Executor and then calls executeListFlows;
 * without one it copies the single import file to processed/List_in.csv and calls executeListFlows
 * directly. executeListFlows adds list columns to the input and chains five flows through files in
 * the out folder, while run removes the path from the shared jobMap and moves import files to
 * archive as it exits.
 */
package com.pb.spectrum.fcc.job;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.fcc.job.model.ConfigElement;
import com.pb.spectrum.fcc.job.model.FCCJobOptions;
import com.pb.spectrum.fcc.job.model.FileStageMapping;
import com.pb.spectrum.platform.server.runtime.api.job.JobOptions;
import com.pb.spectrum.platform.server.runtime.api.job.StreamLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Initiate implements Runnable {

	/**
	 * Job being processed; its path names the list directory, and run replaces it with the
	 * submitted pre-process job.
	 */
	private Job job;

	/**
	 * Shared map keyed by directory path; this class only removes its own path from it, on each
	 * exit of run and when appending fails.
	 */
	private ConcurrentHashMap<String, Job> jobMap;

	/**
	 * Replaced with a new instance after each list flow that succeeds in executeListFlows.
	 */
	private Executor executor;

	private WebClient client;

	private JobSettings settings;
	
	/**
	 * List directory, set near the start of run; moveInputFile and appendInputFile build their
	 * paths from it, so they rely on run having set it.
	 */
	String path;
	
	/**
	 * The processed, archive, append and out folders all sit under path/<listVersion>/, so each
	 * run writes to its own folder set.
	 */
	String processedDirPath;
	
	String archiveDirPath;

	String appendDirPath;

	String outDirPath;
	
	/**
	 * File the list flows start from: processed/List_in.csv when there is no configuration,
	 * otherwise the file of the last non-IN mapping.
	 */
	File inputFile;
	
	private Logger logger = Logger.getLogger("FCC");

	/**
	 * Builds its own WebClient and Executor from the same settings.
	 */
	public Initiate(Job job, ConcurrentHashMap<String, Job> jobMap, JobSettings settings)
			throws SecurityException, IOException {
		super();
		this.job = job;
		this.jobMap = jobMap;
		this.settings = settings;
		this.client = new WebClient(settings);
		this.executor = new Executor(settings);
	}

	@Override
	public void run() {

		logger.info("Initiate Thread Started.... for Path - " + job.getPath());

		// Wait 5 seconds before reading the files.
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			// An interrupted wait drops the path and returns without touching any files.
			jobMap.remove(job.getPath());
			e1.printStackTrace();
			return;
		}

		logger.info("Listing Files in Import Folder - ");

		path = job.getPath();

		// Import File Path.
		String importDirPath = path + File.separator + "import";
		File importDirectory = new File(importDirPath);

		// Epoch milliseconds, so two runs on the same directory get different version folders,
		// e.g. path/<millis>/processed.
		String listVersion = String.valueOf(System.currentTimeMillis());

		// The layout is .../<listType>/<vendor>/<listId>/import; for path
		// /data/Sanctions/VendorA/42, listId is 42, vendor is VendorA and listType is Sanctions.
		File listDirectory = importDirectory.getParentFile();
		String listId = listDirectory.getName();
		String vendor = importDirectory.getParentFile().getParentFile().getName();
		String listType = importDirectory.getParentFile().getParentFile().getParentFile().getName();

		// Processed File Path
		processedDirPath = path + File.separator + listVersion + File.separator + "processed";

		// Archive FIle Path
		archiveDirPath = path + File.separator + listVersion + File.separator + "archive";
		File processedDirectory = new File(processedDirPath);
		File archiveDirectory = new File(archiveDirPath);

		// Append List Dir Path
		appendDirPath = path + File.separator + listVersion + File.separator + "append";

		// Out List Dir Path
		outDirPath = path + File.separator + listVersion + File.separator + "out";

		logger.info("ListID - " + listId);
		logger.info("Vendor - " + vendor);
		logger.info("ListType - " + listType);
		logger.info("ListVersion - " + listVersion);

		// File.getName gives an empty string for a root directory, which this check catches;
		// listVersion, built from the clock, is never empty.
		if (StringUtils.isEmpty(listId) || StringUtils.isEmpty(vendor) || StringUtils.isEmpty(listType)
				|| StringUtils.isEmpty(listVersion)) {
			jobMap.remove(path);
			logger.info("Removing Path - " + path + "\n Empty Path Params. ListID - " + listId + "\t Vendor : "
					+ vendor);
			moveInputFile();
			return;
		}

		// The match is a case-sensitive suffix test without a dot, so "list.csv" and "listcsv"
		// match but "list.CSV" does not.
		File[] matchingFiles = importDirectory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith("csv");
			}
		});

		logger.info("File Count in import folder - " + matchingFiles.length);

		List<String> files = new ArrayList<String>();

		// With no CSV files the path is dropped before any folder is created and nothing is moved.
		if (matchingFiles.length == 0) {
			jobMap.remove(path);
			return;
		}

		for (File file : matchingFiles) {
			files.add(file.getName());
			logger.info("File Name - " + file.getName());
		}
		// The archive folder must exist before moveInputFile moves files into it.
		processedDirectory.mkdirs();
		archiveDirectory.mkdirs();
		ObjectMapper objectMapper = new ObjectMapper();

		try {

			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("listType", listType);
			paramsMap.put("vendor", vendor);
			// The response is read as a JSON array of ConfigElement, one element per configured
			// pre-process flow.
			String contentString = client.get("/managers/fccRuntime/list/configScheduler", paramsMap);

			logger.info("Config Response - " + contentString);

			List<ConfigElement> configs = Arrays
					.asList(objectMapper.readValue(contentString, ConfigElement[].class));
			logger.info("PRINT Config Elements - " + configs.size());
			for (ConfigElement config : configs) {
				logger.info("Config Value - " + config.toString());
			}

			// Only one Config per listType and Vendor is supported,
			// so only one Flow can be run.
			// If ConfigList Size > 1 - Error

			if (configs == null || configs.size() != 1) {
				logger.info("WARNING - More than one Pre Process Flows defined for List Type - Vendor - "
						+ listType + "_" + vendor);
				jobMap.remove(path);
				moveInputFile();
				return;
			}

			ConfigElement config = configs.get(0);
			String flowName = config.getFlowName();

			List<FileStageMapping> mappings = config.getFileStageMapping();
			if (StringUtils.isEmpty(flowName) || mappings == null || mappings.isEmpty()) {
				logger.info("No PreProcess Config defined for ListType - " + listType + " and Vendor - "
						+ vendor + "\n Copying the import file to processed folder as it is.");
				// Without a configuration there is nothing to map files to stages, so only a
				// single import file can be passed through.
				if (matchingFiles.length != 1) {
					logger.info(
							"Error - More than 1 file in import folder. As no config is present, for copying import files to processed, there must be a single file. Discarding the Event - "
									+ path);
					jobMap.remove(path);
					moveInputFile();
					return;
				}
				File input = matchingFiles[0];
				// Copying to a fixed name gives appendInputFile the same input name whichever file
				// arrived.
				inputFile = new File(processedDirectory.getAbsolutePath() + File.separator + "List_in.csv");
				Files.copy(
						     input.toPath(), 
						     inputFile.toPath(), 
						     StandardCopyOption.REPLACE_EXISTING);
				
				//CALL LIST FLOW HERE DIRECTLY AS pre processing not required.
				executeListFlows(inputFile, listVersion, listId);
				
				//MOVE THE INPUT FILES TO ARCHIVE FOLDER
				
				moveInputFile();
				jobMap.remove(path);
				moveInputFile();
				return;
			}

			boolean isValid = validateFiles(files, config.getFileStageMapping());
			// The validation result is currently overridden.
			isValid = true;
			if (isValid) {

				logger.info("Starting Pre-Process JOB.");

				/****************************** PRE Process JOB ***************************************/

				

				Map<String, String> locations = new HashMap<String, String>();

				for (FileStageMapping mapping : config.getFileStageMapping()) {
					if (mapping.getMode().equalsIgnoreCase("IN")) {
						locations.put(mapping.getStage(),
								"file:" + importDirPath + File.separator + mapping.getFile());

					} else {
						File outFile = new File(
								processedDirectory.getAbsolutePath() + File.separator + mapping.getFile());
						outFile.createNewFile();
						locations.put(mapping.getStage(),
								"file:" + processedDirPath + File.separator + mapping.getFile());
						inputFile = new File(
								processedDirPath + File.separator + mapping.getFile());

					}
				}

				logger.info("CONFIG ------- " + config.toString());
				for (String key : locations.keySet()) {
					logger.info("KEY - " + key + "------ VALUE - " + locations.get(key));
				}
				job.setName(config.getFlowName());
				// executeJob returns the submitted job, or null when submission fails, which the
				// next check handles.
				job = executor.executeJob(job.getName(), locations, path);

				if (job == null) {
					logger.info("Failed to submit Job - " + path);
					jobMap.remove(path);
					moveInputFile();

				} else {
					// The job is recorded on the server under listId and listVersion before its
					// outcome is checked.
					client.createJob(listId, listVersion, job);

					// Only a true result from updateJob starts the list flows on inputFile.
					if (executor.updateJob(job.getId(), false)) {
						executeListFlows(inputFile, listVersion, listId);
					} else {
						logger.info("Pre Processing Job Failed - " + job.getId());

						jobMap.remove(path);

					}
					moveInputFile();
				}

			} else {
				logger.info("File Count/Names doesn't match Config Properties....");

				jobMap.remove(path);
				moveInputFile();

			}

		} catch (IOException | UnsupportedOperationException | JSONException e) {
			logger.severe("Exception in Initiate Run - " + e.getMessage());
			e.printStackTrace();
			jobMap.remove(path);
			moveInputFile();

		}

		// Also reached after every branch inside the try that does not return.
		jobMap.remove(path);
		moveInputFile();

	}

	/**
	 * Every entry in import is moved to archive under its own name, with REPLACE_EXISTING.
	 */
	private void moveInputFile() {
		String importDirPath = path + File.separator + "import";
		File importDirectory = new File(importDirPath);

		// If import is not a directory nothing is moved. A failed move is logged and the loop goes
		// on with the next file.
		if (importDirectory.isDirectory()) {
			File[] matchingFiles = importDirectory.listFiles();
			for (File file : matchingFiles) {
				logger.info("Moving File Name - " + file.getName() + " to archive Directory.");
				try {
					Files.move(file.toPath(), new File(archiveDirPath
							+ File.separator + file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					logger.severe("Failed to move input file to archive Dir - " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds the list columns to the input, then runs five flows in order. Each flow reads the out
	 * file the previous one wrote, so the chain stops at the first flow that cannot be started or
	 * does not succeed.
	 */
	private void executeListFlows(File inputFile, String listVersion, String listId)
			throws ClientProtocolException, IOException {

		//APPEND INPUT FILE
		appendInputFile(listId, inputFile.toPath(), listVersion);
		// This local shadows the field; it is the folder holding inputFile, and each list job is
		// given it as its path.
		String processedDirPath = inputFile.toPath().getParent().toString();
		List<FCCJobOptions> listJobs = new ArrayList<FCCJobOptions>();
		fillListJobs(listJobs);
		int jobCounter = 1;
		for (FCCJobOptions fccJob : listJobs) {
			Job job = executor.executeJobWithOptions(fccJob.getFlowName(), fccJob.getJobOptions());
			if (job == null) {
				logger.info("Failed to submit Job - " + fccJob.getFlowName());
				break;
			}
			job.setPath(processedDirPath);
			client.createJob(listId, listVersion, job);
			// The second argument is true only for the last of the five flows.
			if (!executor.updateJob(job.getId(), jobCounter == listJobs.size())) {
				logger.info("List Flow Job Failed - " + job.getId());
				break;
			}
			// Fresh client and executor for the next flow, so the fields hold new instances once
			// the method returns.
			client = new WebClient(settings);
			executor = new Executor(settings);
			jobCounter++;
		}

	}

	/**
	 * Builds the five flows in chain order: append/List_in.csv feeds the uncleansed upsert and
	 * normalization, then List_ER_Out.txt, List_Intraflow_Out.txt and
	 * List_TransactionalMatch_Out.txt pass each result to the next flow. Reusing and clearing
	 * locationMap is possible because addJobOption copies each URL into a new StreamLocation at
	 * call time.
	 */
	private void fillListJobs(List<FCCJobOptions> listJobs) throws IOException {
		// Creates the out folder and empty out files before any flow is queued.
		createOutFiles();
		Map<String, String> locationMap = new HashMap<>();
		locationMap.put("UncleansedFile", "file:" + appendDirPath + File.separator + "List_in.csv");
		listJobs.add(addJobOption("Upsert_UncleansedIndex", locationMap));
		locationMap.clear();
		locationMap.put("UncleansedFile", "file:" + appendDirPath + File.separator + "List_in.csv");
		locationMap.put("MalformedRecords",
				"file:" + outDirPath + File.separator + "List_MalformedRecords_in.csv");
		locationMap.put("Write to File", "file:" + outDirPath + File.separator + "List_ER_Out.txt");
		listJobs.add(addJobOption("List_ER_MainFlow_Normalization", locationMap));
		locationMap.clear();
		locationMap.put("ReadfromFile ", "file:" + outDirPath + File.separator + "List_ER_Out.txt");
		locationMap.put("Write to File",
				"file:" + outDirPath + File.separator + "List_Intraflow_Out.txt");
		listJobs.add(addJobOption("FCC_ER_List_MainFlow2_1_IntraflowMatch_v1", locationMap));
		locationMap.clear();
		locationMap.put("ReadfromFile",
				"file:" + outDirPath + File.separator + "List_Intraflow_Out.txt");
		locationMap.put("Write to File",
				"file:" + outDirPath + File.separator + "List_TransactionalMatch_Out.txt");
		locationMap.put("WritetoFile-MalformedRecords",
				"file:" + outDirPath + File.separator + "Malformed_2_2_ReadFromFile.txt");
		listJobs.add(
				addJobOption("FCC_ER_List_MainFlow_TransactionalMatchAndSurvivorship_v1", locationMap));

		locationMap.clear();
		locationMap.put("CleansedFile",
				"file:" + outDirPath + File.separator + "List_TransactionalMatch_Out.txt");
		listJobs.add(addJobOption("Upsert_CleansedIndex_With_BOB", locationMap));

	}

	/**
	 * Builds append/List_in.csv from the input file with three extra columns. A header
	 * "Name,Country" becomes "Name,Country,ListID,Status,ListVersion", and a row "Ann,US" for list
	 * 42 becomes "Ann,US,42,Approved,<listVersion>". An empty input gives an empty output file.
	 */
	private void appendInputFile(String listId, Path file, String listVersion) throws IOException {

		Map<String, String> paramsMap = new HashMap<String, String>();
		String content=client.get("/rest/GetListSource/"+listId+"/results.json", paramsMap);
		logger.info("List Source Content - "+content);
		String listSource=null;
		// A body that is not a JSON object makes this throw JSONException, which run catches.
		JSONObject object=new JSONObject(content);
		if(object.has("Output"))
		{
			JSONArray outArray=object.getJSONArray("Output");
			if(outArray.length() > 0) {
				JSONObject outObj=outArray.getJSONObject(0);
				if(outObj.has("LIST_SOURCE")) {
					listSource=outObj.get("LIST_SOURCE").toString();
					logger.info("LIST SOURCE - "+listSource);
				}
			}
		}
		String listEntryStatus = "Approved";
				
		// Only a source equal to "Internal", in any case, marks entries Unapproved; a missing
		// Output, an empty array or no LIST_SOURCE leaves Approved.
		if(!StringUtils.isEmpty(listSource) && listSource.equalsIgnoreCase("Internal")) {
			listEntryStatus = "Unapproved";
		}
		logger.info("ListEntryStatus - "+listEntryStatus);
		
		String appendDir = path + File.separator + listVersion + File.separator + "append";
		File fAppendDir = new File(appendDir);
		if (!fAppendDir.exists()) {
			// mkdir creates only the last level; path/<listVersion> already exists because run
			// created processed under it.
			fAppendDir.mkdir();
		}
		File fileOut = null;
		try {

			// Lines are written with the platform line separator, whatever the input used.
			String lineSep = System.getProperty("line.separator");

			File fileIn = file.toFile();
			fileOut = new File(fAppendDir.getAbsolutePath() + File.separator + "List_in.csv");
			FileReader fileReader = new FileReader(fileIn);
			FileWriter fileWriter = new FileWriter(fileOut);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			BufferedWriter bufferedWrite = new BufferedWriter(fileWriter);

			String line;
			int i = 0;
			while ((line = bufferedReader.readLine()) != null) {

				if (i == 0) {
					bufferedWrite.write(line + "," + "ListID,Status,ListVersion" + lineSep);
				} else {
					bufferedWrite
							.write(line + "," + listId + "," + listEntryStatus +"," + listVersion + lineSep);
				}
				i++;
			}
			bufferedReader.close();
			bufferedWrite.close();
			fileReader.close();
			fileWriter.close();
			

		} catch (IOException e) {
			logger.severe("Exception while appending FIle - " + file.toAbsolutePath() + " - " + e.getMessage());
			e.printStackTrace();
			// The path is dropped here and the exception is rethrown, so the caller's handling
			// also runs.
			jobMap.remove(path);
			throw e;

		}

	}

	/**
	 * Wraps a flow name and its stage locations in a new JobOptions.
	 */
	private FCCJobOptions addJobOption(String flowName, Map<String, String> locationMap) {
		FCCJobOptions jobOption = new FCCJobOptions();
		jobOption.setFlowName(flowName);
		JobOptions options = new JobOptions();
		jobOption.setJobOptions(options);
		setJobOptions(options, locationMap);
		return jobOption;
	}

	/**
	 * A location that fails validation is only printed and is still added under its stage name.
	 */
	private void setJobOptions(JobOptions options, Map<String, String> locationMap) {

		for (String stageName : locationMap.keySet()) {
			StreamLocation location = new StreamLocation();
			location.setUrl(locationMap.get(stageName));
			try {
				new StreamLocationValidator(location).validate();
			} catch (IOException e) {
				e.printStackTrace();
			}
			options.addLocation(stageName, location);
		}

	}

	/**
	 * Out files that already exist are kept; createNewFile then logs false.
	 */
	private void createOutFiles() throws IOException {
		File fOutDir = new File(outDirPath);
		if (!fOutDir.exists()) {
			fOutDir.mkdir();
		}
		List<String> filePaths = new ArrayList<String>();
		filePaths.add(outDirPath + File.separator + "List_MalformedRecords_in.csv");
		filePaths.add(outDirPath + File.separator + "List_ER_Out.txt");
		filePaths.add(outDirPath + File.separator + "List_Intraflow_Out.txt");
		filePaths.add(outDirPath + File.separator + "Malformed_2_2_ReadFromFile.txt");
		filePaths.add(outDirPath + File.separator + "List_TransactionalMatch_Out.txt");

		for (String filePath : filePaths) {
			File file = new File(filePath);
			logger.info("List File Creation Status - " + file.createNewFile());
		}
	}

	/**
	 * Returns true when every IN mapping names a file found among the import CSV names. Other
	 * modes are ignored, and an empty mapping list gives true.
	 */
	private boolean validateFiles(List<String> files, List<FileStageMapping> fileStageMappings) {

		for (FileStageMapping fileStageMapping : fileStageMappings) {
			if (fileStageMapping.getMode().equalsIgnoreCase("IN")) {
				if (!files.contains(fileStageMapping.getFile())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Joins all lines with the line breaks dropped, using the default charset. On a read error it
	 * returns what was read so far.
	 */
	private static String getStringFromInputStream(InputStream is) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();

	}

}
