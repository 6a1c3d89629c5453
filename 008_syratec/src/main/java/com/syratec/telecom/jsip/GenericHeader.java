package com.syratec.telecom.jsip;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A header value of the form "value;name=param;name2=param2" (e.g. the platform's Five9-Info and
 * Five9-Data headers). Parameter names are matched in any case; quotes around values are removed.
 */
public class GenericHeader {

    private final String name;
    private final String value;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public GenericHeader(String name, String text) {
        this.name = name;
        // A null text gives an empty value and no parameters.
        String[] parts = text == null ? new String[] {""} : text.split(";");
        this.value = parts[0].trim();
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.isEmpty()) {
                continue;
            }
            int eq = p.indexOf('=');
            // "a;Tag=\"x y\";flag" gives value a, parameter tag = x y, and flag = "".
            String k = (eq < 0 ? p : p.substring(0, eq)).trim().toLowerCase();
            String v = eq < 0 ? "" : p.substring(eq + 1).trim();
            // The length check keeps a lone quote from reaching substring(1, 0), which would
            // throw.
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                v = v.substring(1, v.length() - 1);
            }
            // A repeated name keeps the last value at the place where the name first appeared.
            parameters.put(k, v);
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The parameter's value ("" for a parameter without one), or null when it is absent. */
    public String getParameter(String paramName) {
        return parameters.get(paramName.toLowerCase());
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(value);
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            sb.append(';').append(e.getKey());
            // Names come out lower-cased and values without quotes, so this output can differ from
            // the parsed text.
            if (!e.getValue().isEmpty()) {
                sb.append('=').append(e.getValue());
            }
        }
        return name + ": " + sb;
    }
}
