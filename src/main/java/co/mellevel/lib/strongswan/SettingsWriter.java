package co.mellevel.lib.strongswan;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the daemon's settings under dotted keys ("connection.server") and serializes them one
 * per line as key="value"; backslash, quote and line breaks in values are escaped. A null value
 * leaves the key out.
 */
public class SettingsWriter {
    /**
     * Keeps insertion order; setting a key again keeps its first position, while a null removes
     * it.
     */
    private final Map<String, String> mValues = new LinkedHashMap<>();

    public void setValue(String key, String value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
    }

    public void setValue(String key, Boolean value) {
        // Booleans are written as "1" and "0".
        setValue(key, value == null ? null : (value ? "1" : "0"));
    }

    public void setValue(String key, Integer value) {
        setValue(key, value == null ? null : value.toString());
    }

    public String serialize() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            builder.append(entry.getKey()).append("=\"");
            String value = entry.getValue();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // Backslash is escaped too, so a value ending in a backslash cannot end the quotes
                // early. Example: a"b\c becomes a\"b\\c.
                if (c == '\\' || c == '"') {
                    builder.append('\\').append(c);
                } else if (c == '\n') {
                    builder.append("\\n");
                } else if (c == '\r') {
                    builder.append("\\r");
                } else {
                    builder.append(c);
                }
            }
            builder.append("\"\n");
        }
        return builder.toString();
    }
}
