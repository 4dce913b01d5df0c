/*
 * Stand-in for the platform's client library, which cannot be had here: only the members that
 * this project calls, written from its callers.
 */
package com.pb.spectrum.common.spring.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Logs in with Basic credentials at the server's token endpoint and keeps the token it answers.
 */
public class RemoteSpectrumHttpSession {
	private final String host;
	private final int port;
	private final boolean useSSL;
	private String token;

	public RemoteSpectrumHttpSession(String host, int port, boolean useSSL) {
		this.host = host;
		this.port = port;
		this.useSSL = useSSL;
	}

	/**
	 * @throws IllegalStateException when the server refuses the credentials
	 */
	public void login(String username, String password) {
		try {
			URL url = new URL("http" + (useSSL ? "s" : "") + "://" + host + ":" + port
					+ "/security/rest/token/access/3600");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			String credentials = username + ":" + password;
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			int status = connection.getResponseCode();
			if (status != 200) {
				throw new IllegalStateException("Login refused for " + username + " - HTTP " + status);
			}
			try (InputStream in = connection.getInputStream()) {
				token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("accessToken");
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getAuthorizationHeaderString() {
		return "Bearer " + token;
	}
}
