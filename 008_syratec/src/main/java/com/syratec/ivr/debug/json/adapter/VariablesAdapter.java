/*
 * Writes Variables as a flat JSON object mapping each name to its string form. It skips the
 * last-state system variable, null keys, null or secure values, and values whose string form is
 * empty. Reading is not supported and returns null.
 */
package com.syratec.ivr.debug.json.adapter;

import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variables;
import com.syratec.util.StrUtils;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VariablesAdapter extends TypeAdapter<Variables> {

    /**
     * Fixed at class load and only read afterwards; any name in it is never written.
     */
    private static final Set<String> skippedVariables = new HashSet<>();

    static {
        skippedVariables.add(IVRScript.SYSTEM_VARIABLE_LAST_STATE);
    }

    @Override
    public void write(JsonWriter out, Variables values) throws IOException {
        out.beginObject();
        if (values != null) {
            for (Map.Entry<String, Value> entry : values.getValues(219).entrySet()) {
                String key = entry.getKey();
                Value value = entry.getValue();
                if (canValueBeAdded(key, value)) {
                    String str = value.convertToString();
                    // Values whose string conversion is empty are omitted entirely rather than
                    // written as empty strings.
                    if (StrUtils.isNotEmpty(str)) {
                        out.name(key).value(str);
                    }
                }
            }
        }
        out.endObject();
    }

    private boolean canValueBeAdded(String key, Value value) {
        return isKeyAllowed(key) && isValueAllowed(value);
    }

    private boolean isValueAllowed(Value value) {
        // Secure values are excluded even when the key is allowed.
        return value != null && !value.isSecure();
    }

    private boolean isKeyAllowed(String key) {
        return key != null && !skippedVariables.contains(key);
    }

    @Override
    public Variables read(JsonReader in) throws IOException {
        return null;
    }
}
