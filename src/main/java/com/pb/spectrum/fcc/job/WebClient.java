/*
 * Wraps one Apache HttpClient that exchanges JSON with the server's REST endpoints. The
 * constructor must run first: it registers the configured username and password as basic
 * credentials for any host and fetches an access token, which get then sends as a bearer header.
 * get builds a URL from the settings plus a path and a query map, and returns the body as a
 * string. createJob and updateJob serialize a Job into an Input.Row array and POST it. Every
 * request URL is rebuilt from the same settings, so scheme, host and port always match the
 * configuration.
 */
package com.pb.spectrum.fcc.job;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible for POST and GET JSON from Web Server.
 */
public class WebClient {

	public HttpClient getClient() {
		return client;
	}

	public void setClient(HttpClient client) {
		this.client = client;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * A token set here is the one get sends from then on, replacing the one the constructor
	 * fetched.
	 */
	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Shared by every request method, with the credentials provider attached when it was built.
	 */
	private HttpClient client;
	/**
	 * Filled by the constructor from the token endpoint and read on each get call.
	 */
	private AccessToken accessToken;
	private JobSettings settings;

	/**
	 * Logger variable declaration.
	 */
	private Logger logger = Logger.getLogger("FCC");

	/**
	 * Builds the HTTP client with the configured credentials and fetches an
	 * access token from the server.
	 * 
	 * @param settings
	 * @throws SecurityException
	 * @throws IOException
	 */
	public WebClient(JobSettings settings) throws SecurityException, IOException {
		this.settings = settings;

		URI uri = null;
		CredentialsProvider provider = new BasicCredentialsProvider();
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(settings.getUsername(),
				settings.getPassword());
		provider.setCredentials(AuthScope.ANY, credentials);

		this.client = HttpClientBuilder.create().setDefaultCredentialsProvider(provider).build();
		try {
			uri = new URIBuilder().setScheme(settings.isUseSSL() ? "https" : "http")
					.setHost(settings.getHostname() + ":" + settings.getPort())
					.setPath("/security/rest/token/access/50000").build();
		} catch (URISyntaxException e2) {
			logger.severe(e2.getMessage());
			e2.printStackTrace();
		}

		HttpGet httpget = new HttpGet(uri);
		logger.info(httpget.getURI().toString());
		HttpResponse response = null;

		try {
			response = client.execute(httpget);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		// The status code is only logged; the body is parsed as an AccessToken whatever the
		// status, and a parse failure is rethrown to the caller.
		int statusCode = response.getStatusLine().getStatusCode();
		logger.info("Response - " + statusCode);
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			this.accessToken = objectMapper.readValue(response.getEntity().getContent(), AccessToken.class);
		} catch (UnsupportedOperationException | IOException e) {
			e.printStackTrace();
			throw e;
		}
		// Only whether a token arrived is logged, never its value.
		logger.info("Access Token - " + (this.accessToken.getAccessToken() != null ? "received" : "missing"));

	}

	/**
	 * Sends a GET request with the bearer token and returns the response body.
	 * 
	 * @param path
	 * @param paramsMap
	 * @return
	 */
	public String get(String path, Map<String, String> paramsMap) {
		URI uri = null;
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		// A null map is allowed and produces a URL with no query string; each entry becomes one
		// name-value parameter.
		if (paramsMap != null) {
			for (Map.Entry<String, String> param : paramsMap.entrySet()) {
				paramsList.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
		}

		try {
			uri = new URIBuilder().setScheme(settings.isUseSSL() ? "https" : "http")
					.setHost(settings.getHostname() + ":" + settings.getPort())
					.setPath(path).setParameters(paramsList).build();
		} catch (URISyntaxException e2) {
			e2.printStackTrace();
		}

		HttpGet httpget = new HttpGet(uri);
		// The header uses the current accessToken, so a token must have been fetched or set before
		// get is called.
		httpget.setHeader("Authorization", "Bearer " + this.accessToken.getAccessToken());
		logger.info(httpget.getURI().toString());
		HttpResponse response = null;
		InputStream content = null;
		try {
			response = client.execute(httpget);
			content = response.getEntity().getContent();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The whole body is read here, and getStringFromInputStream closes the stream.
		String contentString = getStringFromInputStream(content);
		logger.info("Config Response - " + contentString);
		return contentString;
	}

	/**
	 * Reads the stream line by line and joins the lines with no separator, so a body with the two
	 * lines a and b comes back as ab. A read error is printed and whatever was read so far is
	 * returned, and the reader is closed in the finally block.
	 */
	private String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Posts the job details as a new list version entry.
	 * 
	 * @param listId
	 * @param listVersion
	 * @param job
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void createJob(String listId, String listVersion, Job job) throws ClientProtocolException, IOException {

		URI uri = null;
		try {
			uri = new URIBuilder().setScheme(settings.isUseSSL() ? "https" : "http")
					.setHost(settings.getHostname() + ":" + settings.getPort())
					.setPath("/rest/CreateNewListVersion/results.json").build();
		} catch (URISyntaxException e2) {
			e2.printStackTrace();
		}
		Date startTime = job.getStartTime();
		Date endTime = job.getEndTime();

		// A missing start or end time is sent as 0 rather than omitted, and set times go as epoch
		// milliseconds.
		long startTimeLong = startTime == null ? 0 : startTime.getTime();
		long endTimeLong = endTime == null ? 0 : endTime.getTime();

		// The body is a single row inside Input.Row; listId and listVersion come from the
		// arguments and every other field from the job.
		JSONObject parent = new JSONObject().put("Input",
				new JSONObject().put("Row",
						new JSONArray().put(new JSONObject().put("ListID", listId).put("JobID", job.getId())
								.put("JobName", job.getName()).put("Comments", job.getComments())
								.put("JobNumber", job.getNumber()).put("Description", job.getDescription())
								.put("EndDateTime", endTimeLong).put("StartDateTime", startTimeLong)
								.put("Status", job.getStatus()).put("Path", job.getPath()).put("Type", job.getType())
								.put("RecordsFailed", job.getRecordsFailed())
								.put("RecordsMalformed", job.getRecordsMalformed())
								.put("RecordsProcessed", job.getRecordsProcessed())
								.put("RecordsSucceeded", job.getRecordsSucceeded()).put("ListVersion", listVersion)
								.put("UserName", job.getUserName()))));

		logger.info("JSON String - " + parent.toString());
		HttpPost post = new HttpPost(uri);
		StringEntity input = new StringEntity(parent.toString());
		input.setContentType("application/json");
		post.setEntity(input);
		HttpResponse response = client.execute(post);
		int statusCode = response.getStatusLine().getStatusCode();
		// A non-200 status is logged with its reason phrase and the error body is written to
		// standard output; the method still returns normally.
		if (statusCode != 200) {
			logger.info("Create Job Failed for " + job.getId() + " - " + response.getStatusLine().getReasonPhrase());
			try {
				response.getEntity().writeTo(System.out);
			} catch (IOException e1) {
				logger.severe(e1.getMessage());
				e1.printStackTrace();
			}
		}
		// Releases the connection, which the client's pool would otherwise hold for good.
		EntityUtils.consume(response.getEntity());
	}

	/**
	 * Posts the job's status and statistics to the update endpoint.
	 * 
	 * @param job
	 * @param updateListStatus
	 * @throws URISyntaxException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public void updateJob(Job job, boolean updateListStatus)
			throws ClientProtocolException, URISyntaxException, IOException {

		// The job id is sent as JobLabel, a null end time as 0, and updateListStatus is passed
		// through unchanged as UpdateListStatus.
		JSONObject parent = new JSONObject().put("Input",
				new JSONObject().put("Row",
						new JSONArray().put(new JSONObject().put("JobLabel", job.getId()).put("Status", job.getStatus())
								.put("EndDateTime", job.getEndTime() != null ? job.getEndTime().getTime() : 0)
								.put("RecordsFailed", job.getRecordsFailed())
								.put("RecordsMalformed", job.getRecordsMalformed())
								.put("RecordsProcessed", job.getRecordsProcessed())
								.put("RecordsSucceeded", job.getRecordsSucceeded()).put("Comments", job.getComments())
								.put("UpdateListStatus", updateListStatus))));

		logger.info("JSON String - " + parent.toString());
		StringEntity input = new StringEntity(parent.toString());

		String path = "/rest/UpdateJob/results.json";
		executePost(path, input);
	}

	/**
	 * Sets the JSON content type on the given entity, posts it to the path on the configured
	 * server, and logs the status code without checking it. It then consumes the response so the
	 * connection is released for the next request.
	 */
	private void executePost(String path, StringEntity input)
			throws URISyntaxException, ClientProtocolException, IOException {
		URI uri = new URIBuilder().setScheme(settings.isUseSSL() ? "https" : "http")
				.setHost(settings.getHostname() + ":" + settings.getPort()).setPath(path).build();

		HttpPost post = new HttpPost(uri);
		input.setContentType("application/json");
		post.setEntity(input);

		HttpResponse response = client.execute(post);

		int statusCode = response.getStatusLine().getStatusCode();
		logger.info("POST Response Code - " + statusCode);
		EntityUtils.consume(response.getEntity());

	}

}
