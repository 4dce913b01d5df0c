/*
 * Checks the text that ResultsFormatter and ArgumentsFormatter produce for fixed input. It covers
 * per-result delimiters, a null status, the extra execution columns, the collapsed id=number form
 * and the masked password argument.
 */
package com.pb.spectrum.fcc.job.formatters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.fcc.job.Result;
import com.pb.spectrum.platform.server.runtime.executors.api.job.JobExecutionResult;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FormattersTest {

	private static final String NL = System.lineSeparator();

	@Test
	void formatsResultsAsSimpleReportAndAsynchronousLines() throws Exception {
		// The expected text shows dates in this same pattern, so parsing with it lets them appear
		// unchanged.
		SimpleDateFormat dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		JobExecutionResult execution = new JobExecutionResult(dates.parse("01/02/2024 10:00:00"),
				dates.parse("01/02/2024 10:05:00"), 10, 2, 0, Arrays.asList("x", "y"));
		List<Result> results = Arrays.asList(new Result("A", 1, "OK", ',', execution),
				new Result("B", 2, null, '|', execution));

		// The null status prints as an empty field, and each result uses its own delimiter.
		assertEquals("A,1,OK" + NL + "B|2|" + NL, new ResultsFormatter(true, false, results).format());
		assertEquals("A,1,OK,01/02/2024 10:00:00,01/02/2024 10:05:00,10,2,0,[x][y]" + NL
				+ "B|2||01/02/2024 10:00:00|01/02/2024 10:05:00|10|2|0|[x][y]" + NL,
				new ResultsFormatter(true, true, results).format());
		// With both flags false, the results collapse into one map of id=number pairs.
		assertEquals("{A=1,B=2}" + NL, new ResultsFormatter(false, false, results).format());
	}

	@Test
	void masksThePasswordArgument() {
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("u", "admin");
		values.put("p", "secret");
		// The dash line matches the 15 characters of "-- Arguments --", and the value of p prints
		// as asterisks.
		assertEquals(NL + "-- Arguments --" + NL + "---------------" + NL + "u=admin" + NL + "p=********" + NL,
				new ArgumentsFormatter(true, "Arguments", values).format());
		// With the first flag false nothing is printed, not even a newline.
		assertEquals("", new ArgumentsFormatter(false, "Arguments", values).format());
	}
}
