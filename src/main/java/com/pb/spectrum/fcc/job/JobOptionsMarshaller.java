package com.pb.spectrum.fcc.job;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Converts job options from a Map form to an XML form.
 *
 */
public class JobOptionsMarshaller {

    private static final String JOB_OPTIONS_ELEMENT_START = "<job_options>";
    private static final String JOB_OPTIONS_ELEMENT_END = "</job_options>";

    private static final String LOCATIONS_ELEMENT_START = "<locations>";
    private static final String LOCATIONS_ELEMENT_END = "</locations>";

    private static final String LOCATION_ELEMENT_END = "</location>";
    private static final String LOCATION_ELEMENT_START = "<location stageName=\"";
    private static final String ELEMENT_END = "\">";

    /**
     * Converts job options from a Map to an XML string.
     *
     * @param locationMap A Map containing job options
     * @return Job options as an XML string
     */
    public static String marshall(Map<String, String> locationMap) {
        // The output looks like <job_options><locations><location
        // stageName="S">file:/a/b.csv</location></locations></job_options>.
        StringBuffer buffer = new StringBuffer();
        buffer.append(JOB_OPTIONS_ELEMENT_START);
        // A null map gives just <job_options></job_options>, with no locations element.
        if (locationMap != null) {
            // build location xml elements
            buffer.append(LOCATIONS_ELEMENT_START);
            Set<String> stageNames = locationMap.keySet();
            Iterator<String> iterStageNames = stageNames.iterator();

            while (iterStageNames.hasNext()) {
                String stageName = iterStageNames.next();
                String location = locationMap.get(stageName);
                // normalize the platform separator to '/'
                location = location.replace(File.separatorChar, '/');
                buffer.append(LOCATION_ELEMENT_START).append(StringEscapeUtils.escapeXml10(stageName))
                        .append(ELEMENT_END);
                buffer.append(StringEscapeUtils.escapeXml10(location));
                buffer.append(LOCATION_ELEMENT_END);
            }
            buffer.append(LOCATIONS_ELEMENT_END);
        }
        buffer.append(JOB_OPTIONS_ELEMENT_END);

        return buffer.toString();
    }
}
