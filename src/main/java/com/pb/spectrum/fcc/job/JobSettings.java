package com.pb.spectrum.fcc.job;

/**
 * Where the platform server is, whether it is reached over SSL, who logs in to it, and which folder
 * is polled for lists.
 */
public class JobSettings {

	private String hostname;

	private int port;

	private String username;

	private String password;

	private String pollingDir;

	private boolean useSSL;

	public JobSettings(String hostname, int port, String username, String password, String pollingDir,
			boolean useSSL) {
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
		this.pollingDir = pollingDir;
		this.useSSL = useSSL;
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getPollingDir() {
		return pollingDir;
	}

	public boolean isUseSSL() {
		return useSSL;
	}
}
