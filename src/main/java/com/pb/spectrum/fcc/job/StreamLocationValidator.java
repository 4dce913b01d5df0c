package com.pb.spectrum.fcc.job;

import com.pb.spectrum.platform.server.runtime.api.job.StreamLocation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Checks that a location's file can be opened.
 */
public class StreamLocationValidator {
    private StreamLocation location;

    public StreamLocationValidator(StreamLocation location) {
        this.location = location;
    }

    /**
     * Opens the location's URL and closes it again.
     *
     * @throws IOException when the URL is malformed or its file cannot be opened
     */
    public void validate() throws IOException {
        try (InputStream in = new URL(location.getUrl()).openStream()) {
            // opening is the check
        }
    }
}
