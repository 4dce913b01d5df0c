/*
 * Checks that JobOptionsMarshaller.marshall turns a stage-to-URL map into a job_options XML
 * string, with one location element per stage in the map's iteration order, and turns null into an
 * empty job_options element.
 */
package com.pb.spectrum.fcc.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JobOptionsMarshallerTest {

	@Test
	void marshallsEachStageAsALocation() {
		Map<String, String> locations = new LinkedHashMap<>();
		locations.put("Read", "file:/a/in.csv");
		locations.put("Write", "file:/a/out.csv");
		assertEquals("<job_options><locations><location stageName=\"Read\">file:/a/in.csv</location>"
				+ "<location stageName=\"Write\">file:/a/out.csv</location></locations></job_options>",
				JobOptionsMarshaller.marshall(locations));
		assertEquals("<job_options></job_options>", JobOptionsMarshaller.marshall(null));
	}
}
