/*
 * Processes one list file found in a watched directory. After a pause, it asks the server for the
 * list's source and rewrites the file with three extra columns into an append folder. It then
 * pre-creates the output files, maps them as stream locations, runs the process flow through
 * Executor and records the flow as a job against the list. The list id is the name of the
 * directory two levels above the file. jobMap is keyed by the file's parent directory path, and
 * some failures remove that entry. Callers must assign client and executor before run, since
 * neither constructor sets them.
 */
package com.pb.spectrum.fcc.job;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class Ingest implements Runnable {

    private Job job;
    /**
     * Shared between threads and keyed by the absolute path of the file's parent directory. That
     * is the key every removal in run uses.
     */
    private ConcurrentHashMap<String, Job> jobMap;
    /**
     * Package-private and set by the caller; run reads the list source and creates the job record
     * through it.
     */
    WebClient client;
    private Path file;
    Executor executor;


    public Ingest(Job job, ConcurrentHashMap<String, Job> jobMap) {
        this.job = job;
        this.jobMap = jobMap;
    }

    /**
     * run reads file, so it needs this constructor.
     */
    public Ingest(Path child, Job job, ConcurrentHashMap<String, Job> jobMap) {
        this.file = child;
        this.job = job;
        this.jobMap = jobMap;
    }

    @Override
    public void run() {
        System.out.println("Process Thread Started.... for file - " + file.toAbsolutePath());
        try {
            // An interrupted pause is printed, the map entry is removed and run ends.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            jobMap.remove(file.getParent().toAbsolutePath().toString());
            return;
        }
        ProcessFlowResultResult result = null;
        Map<String, String> locationMap = new HashMap<String, String>();
        // For a file at .../L1/in/a.csv, processedDir is .../L1/in, listDir is .../L1 and listId
        // is "L1".
        Path processedDir = file.getParent();
        Path listDir = processedDir.getParent();
        String listId = listDir.getFileName().toString();
        // Epoch milliseconds. One value is written into every data row and passed to createJob, so
        // the rows and the job record carry the same version.
        String listVersionLabel = String.valueOf(System.currentTimeMillis());

        /* Get List Entry Status from the List Data Source */

        Map<String, String> paramsMap = new HashMap<String, String>();
        String content = client.get("/rest/GetListSource/" + listId + "/results.json", paramsMap);

        System.out.println("List Source Content - " + content);

        String listSource = null;
        // Only the first element of Output is read. A missing Output, an empty array or a missing
        // LIST_SOURCE leaves listSource null, and the status stays Unapproved.
        JSONObject object = new JSONObject(content);
        if (object.has("Output")) {
            JSONArray outArray = object.getJSONArray("Output");
            if (outArray.length() > 0) {
                JSONObject outObj = outArray.getJSONObject(0);

                if (outObj.has("LIST_SOURCE")) {
                    listSource = outObj.get("LIST_SOURCE").toString();
                    System.out.println("LIST SOURCE - " + listSource);
                }
            }
        }

        String listEntryStatus = "Unapproved";

        // Only a source equal to "Internal", in any letter case, marks the entries as Approved.
        if (listSource != null && listSource.equalsIgnoreCase("Internal")) {
            listEntryStatus = "Approved";
        }


        /* Append List Data with List ID, List Entry Status and List Version */

        String appendDir = listDir.toString() + File.separator + "append";
        // replaceAll takes a regex, and every lowercase "c:" becomes "C:". For example,
        // "c:/FCC/Lists/L1/append" becomes "C:/FCC/Lists/L1/append". The out directory gets the
        // same treatment below.
        appendDir = appendDir.replaceAll("c:", "C:");
        File fAppendDir = new File(appendDir);

        // mkdir creates only the last level, which works because listDir already exists as an
        // ancestor of the file.
        if (!fAppendDir.exists())
            fAppendDir.mkdir();

        File fileOut = null;
        try {

            String lineSep = System.getProperty("line.separator");
            File fileIn = file.toFile();
            // The name is fixed, so each run overwrites the previous List_in.csv for this list.
            fileOut =
                    new File(fAppendDir.getAbsolutePath() + File.separator + "List_in.csv");

            FileReader fileReader = new FileReader(fileIn);

            FileWriter fileWriter = new FileWriter(fileOut);

            BufferedReader bufferedReader = new BufferedReader(fileReader);

            BufferedWriter bufferedWrite = new BufferedWriter(fileWriter);

            String line;
            int i = 0;
            while ((line = bufferedReader.readLine()) != null) {

                // The first line is taken as the header. For example, "Name,Addr" becomes
                // "Name,Addr,ListID,Status,ListVersion", and a row "Bob,1 Main" becomes "Bob,1
                // Main,L1,Approved,<millis>".
                if (i == 0) {
                    bufferedWrite.write(line +
                        ",ListID,Status,ListVersion" + lineSep);

                } else {
                    bufferedWrite.write(line + "," + listId + "," + listEntryStatus +
                                        "," + listVersionLabel +
                                        lineSep);
                }
                i++;
            }

            bufferedReader.close();
            // Closing the buffered writer flushes the last rows to disk before the flow reads the
            // file.
            bufferedWrite.close();
            fileReader.close();
            fileWriter.close();

        } catch (IOException e) {
            System.out.println("Exception while appending FIle - " + file.toAbsolutePath() + " - " + e.getMessage());
            e.printStackTrace();
            // The map entry is removed and run ends, so no flow starts on a partial file.
            jobMap.remove(processedDir.toAbsolutePath().toString());
            return;
        }

        String outDir = listDir.toString() + File.separator + "out";
        outDir = outDir.replaceAll("c:", "C:");
        File fOutDir = new File(outDir);

        if (!fOutDir.exists())
            fOutDir.mkdir();


        List<String> filePaths = new ArrayList<String>();
        filePaths.add(outDir + File.separator + "List_MalformedRecords_in.csv");
        filePaths.add(outDir + File.separator + "List_ER_Out.txt");
        filePaths.add(outDir + File.separator + "List_Intraflow_Out.txt");
        filePaths.add(outDir + File.separator + "Malformed_2_2_ReadFromFile.txt");
        filePaths.add(outDir + File.separator + "List_TransactionalMatch_Out.txt");

        for (String filePath : filePaths) {
            File file = new File(filePath);

            try {
                // createNewFile prints false when the file already exists. A failure removes the
                // map entry, but the loop and run carry on.
                System.out.println("List File Creation Status - " + file.createNewFile());
            } catch (IOException e) {
                System.out.println("Failed to create List Out files - " + e.getMessage());
                e.printStackTrace();
                jobMap.remove(processedDir.toAbsolutePath().toString());
            }
        }

        // Keys take the form "stage|location". The stages are chained through files:
        // List_ER_Out.txt feeds the intraflow match, List_Intraflow_Out.txt feeds the
        // transactional match, and List_TransactionalMatch_Out.txt becomes the cleansed index
        // input.
        locationMap.put("Upsert_UncleansedIndex|UncleansedFile",
                        "file:" + appendDir + File.separator + "List_in.csv");
        locationMap.put("List_ER_MainFlow_Normalization|UncleansedFile",
                        "file:" + appendDir + File.separator + "List_in.csv");
        locationMap.put("List_ER_MainFlow_Normalization|MalformedRecords",
                        "file:" + outDir + File.separator + "List_MalformedRecords_in.csv");
        locationMap.put("List_ER_MainFlow_Normalization|Write to File",
                        "file:" + outDir + File.separator + "List_ER_Out.txt");
        locationMap.put("FCC_ER_List_MainFlow2_1_IntraflowMatch_v1|ReadfromFile ",
                        "file:" + outDir + File.separator + "List_ER_Out.txt");
        locationMap.put("FCC_ER_List_MainFlow2_1_IntraflowMatch_v1|Write to File",
                        "file:" + outDir + File.separator +
                        "List_Intraflow_Out.txt");
        locationMap.put("FCC_ER_List_MainFlow_TransactionalMatchAndSurvivorship_v1|ReadfromFile",
                        "file:" + outDir + File.separator +
                        "List_Intraflow_Out.txt");
        locationMap.put("FCC_ER_List_MainFlow_TransactionalMatchAndSurvivorship_v1|Write to File",
                        "file:" + outDir + File.separator +
                        "List_TransactionalMatch_Out.txt");
        locationMap.put("FCC_ER_List_MainFlow2_1_IntraflowMatch_v1|WritetoFile-MalformedRecords",
                        "file:" + outDir + File.separator + "Malformed_2_2_ReadFromFile.txt");

        locationMap.put("Upsert_CleansedIndex_With_BOB|CleansedFile",
                        "file:" + outDir + File.separator + "List_TransactionalMatch_Out.txt");

        try {
            result = executor.executeProcessFlow(locationMap);
        } catch (Exception e) {
            System.out.println("Exception while executing Process Flow - " + file.toAbsolutePath() + " - " + e.getMessage());
            e.printStackTrace();
            jobMap.remove(processedDir.toAbsolutePath().toString());
        }

        // result is also null when executeProcessFlow handles a service exception itself. In that
        // case the map entry stays.
        if (result == null) {
            System.out.println("Error while submitting Process Flow JOB - " +
                               file.toAbsolutePath());

        } else {
            /* Record the Process Flow Job against the List */

            job.setDescription("ProcessFlow");
            // The flow's runtime id, definition id, number and state are copied onto the caller's
            // Job before it is posted.
            job.setId(result.getProcessId());
            job.setName(result.getProcessFlowDefinitionId());
            job.setNumber(String.valueOf(result.getProcessNum()));
            job.setStatus(result.getStatus());

            try {
                System.out.println("Creating Process Flow JOB - " + job.getId());
                // Ties the job record to listId and the same version label written into the
                // appended rows.
                client.createJob(listId, listVersionLabel, job);
            } catch (UnsupportedEncodingException e) {
                System.out.println("Exception while Creating Job - " + job.toString() + " - " + e.getMessage());
                e.printStackTrace();
                jobMap.remove(processedDir.toAbsolutePath().toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
