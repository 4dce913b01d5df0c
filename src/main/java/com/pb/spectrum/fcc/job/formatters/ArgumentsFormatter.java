/*
 * Renders a map of named arguments as a titled text block with one key=value line per entry. When
 * disabled it returns an empty string; otherwise it emits a leading line break, the header, a dash
 * rule, then the entries in the map's key order.
 */
package com.pb.spectrum.fcc.job.formatters;

import java.util.Map;

public class ArgumentsFormatter extends BaseFormatter {

    private final String HIDDEN_PASSWORD = "********"; //$NON-NLS-1$
    private boolean enabled = false;

    private String header;
    private Map<String, Object> values;

    public ArgumentsFormatter(boolean enabled, String header, Map<String, Object> values) {
        this.enabled = enabled;
        this.header = header;
        this.values = values;
    }

    @Override
    public String format() {
        StringBuilder builder = new StringBuilder();

        if (enabled) {
            builder.append(NEW_LINE);
            builder.append("-- ").append(header).append(" --").append(NEW_LINE); //$NON-NLS-1$ //$NON-NLS-2$
            builder.append("---------------").append(NEW_LINE); //$NON-NLS-1$

            for (String key : values.keySet()) {
                // Only the key "p" is masked, so its real value is never appended, whatever its
                // type.
                Object value = "p".equals(key) ? HIDDEN_PASSWORD : values.get(key); //$NON-NLS-1$
                builder.append(key + "=" + value).append(NEW_LINE); //$NON-NLS-1$
            }
        }

        return builder.toString();
    }
}
