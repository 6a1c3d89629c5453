package com.syratec.telecom.asterisk.ami;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action sent to the manager: "Action: Name" and its fields.
 */
public class AMIAction {

    /**
     * Insertion order keeps "Action" as the first line sent. Putting "Action" again replaces its
     * value but does not move it.
     */
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public AMIAction(String name) {
        fields.put("Action", name);
    }

    public void put(String key, String value) {
        fields.put(key, value);
    }

    /** The action as sent: a line per field and an empty line. */
    public String toWire() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue() == null ? "" : e.getValue()).append("\r\n");
        }
        return sb.append("\r\n").toString();
    }

    @Override
    public String toString() {
        // This works on a copy, so masking the secret for logs never changes what toWire sends.
        Map<String, String> shown = new LinkedHashMap<String, String>(fields);
        if (shown.containsKey("Secret")) {
            shown.put("Secret", "***");
        }
        return "AMIAction" + shown;
    }
}
