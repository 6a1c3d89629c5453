/*
 * Copies each connector's advanced settings for one domain from adv_settings into adv_settings2,
 * converting them to one JSON shape on the way. run reads the rows, passes each JSON string
 * through migrate, and writes the result back by connector id. migrate parses the JSON into the
 * nested settings classes with a custom Gson and then serializes it again. Parameters given as a
 * single "value" come out as a one-element "values" array, and string values are unescaped on read
 * and escaped on write.
 */
package com.syratec.inf.ejb.updates;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang.StringEscapeUtils;

public class AdvancedConnectorsTemplateSchemaUpdater extends LocalDomainUpdater {

    /**
     * The domain id is appended at run time, and rows whose adv_settings is null are never
     * selected.
     */
    private static final String FIND_ADV_CONNECTORS_FOR_DOMAIN = "SELECT id, adv_settings FROM connector WHERE adv_settings IS NOT NULL AND domain_fk = ";
    /**
     * Writes only to adv_settings2, so the source column adv_settings keeps its original JSON.
     */
    private static final String UPDATE_ADV_CONNECTOR = "UPDATE connector SET adv_settings2 = ? WHERE id = ?";

    public AdvancedConnectorsTemplateSchemaUpdater() {
        super(false, true);
        // Assigned after the super call, so this value replaces whatever the parent constructor
        // set.
        runForNewDomain = false;
    }

    @Override
    public void run() throws Throwable {
        String selectSql = FIND_ADV_CONNECTORS_FOR_DOMAIN + domain.domainId;

        // One prepared update is reused for every row, and try-with-resources closes the result
        // set before it.
        try (PreparedStatement updateStmt = customerConn.prepareStatement(UPDATE_ADV_CONNECTOR)) {
            // Each row's update runs while this result set is still open.
            try (ResultSet rs = customerStmt.executeQuery(selectSql)) {
                while (rs.next()) {

                    long connectorId = rs.getLong(1);

                    String readSettings = rs.getString(2);
                    // If the stored JSON cannot be parsed, Gson throws, run ends, and any
                    // remaining rows are not migrated.
                    String newSettings = MigrationAdvancedConnectorSettings.migrate(readSettings);

                    updateStmt.setString(1, newSettings);
                    updateStmt.setLong(2, connectorId);
                    // Each update is executed on its own rather than batched.
                    updateStmt.executeUpdate();
                    if (log.isDebugEnabled()) {
                        log.debug("ADV connector " + connectorId + " was migrated");
                    }
                }
            }
        }
    }

    @Builder
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    static class MigrationAdvancedConnectorSettings {
        private Url url;
        private HttpMethod method;
        private int fetchTimeout;
        private Headers headers;
        private Body body;

        /**
         * Example: {"url":{"queryParams":[{"name":"q","value":{"constant":"a"}}]}} becomes
         * {"url":{"queryParams":[{"name":"q","values":[{"constant":"a"}]}]},"fetchTimeout":0}. The
         * int fetchTimeout defaults to 0 and is always written, while null fields are left out.
         */
        public static String migrate(String json) {
            return toJson(fromJson(json));
        }

        private static MigrationAdvancedConnectorSettings fromJson(String json) {
            // Gson fills the fields by reflection, and any BasicParameter it meets goes through
            // the custom deserializer below.
            return GsonUtils.getGson().fromJson(json, MigrationAdvancedConnectorSettings.class);
        }

        private static String toJson(MigrationAdvancedConnectorSettings settings) {
            return GsonUtils.getGson().toJson(settings);
        }

        @Builder
        @Data
        @AllArgsConstructor
        @NoArgsConstructor
        public static class Url {
            private List<VarConstValue> pathParams;
            private List<BasicParameter> queryParams;

            /**
             * Callers get an empty list instead of null, but the field itself stays null.
             */
            public List<VarConstValue> getPathParams() {
                if (pathParams == null) {
                    return Collections.emptyList();
                }

                return pathParams;
            }

            public List<BasicParameter> getQueryParams() {
                if (queryParams == null) {
                    return Collections.emptyList();
                }

                return queryParams;
            }
        }

        @Data
        public static class BasicParameter {
            private String name;
            private List<VarConstValue> values;

            /**
             * Used by the deserializer once it has settled on the list of values.
             */
            public BasicParameter(String name, List<VarConstValue> values) {
                this.name = name;
                this.values = values;
            }

            public BasicParameter() {
            }
        }

        @Builder
        @Data
        @AllArgsConstructor
        @NoArgsConstructor
        public static class VarConstValue {
            private String constant;
            private String varName;
        }

        @Builder
        @Data
        @AllArgsConstructor
        @NoArgsConstructor
        public static class Headers {
            private List<BasicParameter> headers;

            public List<BasicParameter> getHeaders() {
                if (headers == null) {
                    return Collections.emptyList();
                }

                return headers;
            }
        }

        /**
         * Gson maps these constants by name, so stored values must match them exactly.
         */
        public enum HttpMethod {
            HTTP_METHOD_GET,
            HTTP_METHOD_POST,
            HTTP_METHOD_PUT,
            HTTP_METHOD_DELETE,
            HTTP_METHOD_PATCH
        }

        @Builder
        @Data
        @AllArgsConstructor
        @NoArgsConstructor
        public static class Body {
            private FormBody formBody;
            private TextBody textBody;
        }

        @Builder
        @Data
        @AllArgsConstructor
        @NoArgsConstructor
        public static class FormBody {
            private List<BasicParameter> parameters;
            private boolean addWorksheet;

            public List<BasicParameter> getParameters() {
                if (parameters == null) {
                    return Collections.emptyList();
                }

                return parameters;
            }
        }

        @Builder
        @Data
        @AllArgsConstructor
        @NoArgsConstructor
        public static class TextBody {
            private List<VarConstValue> content;

            /**
             * Returns the content field even though the getter is named getParameters, and gives
             * an empty list when that field is null.
             */
            public List<VarConstValue> getParameters() {
                if (content == null) {
                    return Collections.emptyList();
                }

                return content;
            }
        }

        private static class GsonUtils {

            static public Gson getGson() {
                // A new Gson is built on every call, so each migrate call creates two of them.
                return getGsonBuilder().create();
            }

            // Strings are unescaped on read and escaped again on write
            static public GsonBuilder getGsonBuilder() {
                return new GsonBuilder()
                        .registerTypeAdapter(String.class, new EscapeStringSerializer())
                        .registerTypeAdapter(String.class, new EscapeStringDeserializer())
                        .registerTypeAdapter(BasicParameter.class, new BasicParameterDeserializer());
            }

            private static class EscapeStringSerializer implements JsonSerializer<String> {
                @Override
                public JsonElement serialize(String value, Type type, JsonSerializationContext jsonSerializationContext) {
                    // Example: the value a"b becomes a\"b here, and the JSON writer then escapes
                    // that backslash and quote again in the output.
                    return new JsonPrimitive(StringEscapeUtils.escapeJavaScript(value));
                }
            }

            private static class EscapeStringDeserializer implements JsonDeserializer<String> {
                @Override
                public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    // Turns escape sequences such as \" back into the characters they stand for
                    // before the value is stored in a field.
                    return StringEscapeUtils.unescapeJavaScript(json.getAsString());
                }
            }

            // Accepts both the "values" array and the single "value" form
            private static class BasicParameterDeserializer implements JsonDeserializer<BasicParameter> {
                @Override
                public BasicParameter deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    // A JSON null entry in a parameter list stays null instead of becoming an
                    // empty parameter.
                    if (json.isJsonNull()) {
                        return null;
                    }

                    JsonObject bpObject = json.getAsJsonObject();
                    // A missing "name" makes get return null, so getAsString throws a
                    // NullPointerException.
                    String name = bpObject.get("name").getAsString();

                    // When "values" is present it takes precedence, and any "value" in the same
                    // object is ignored.
                    JsonArray valuesElement = bpObject.getAsJsonArray("values");

                    if (valuesElement != null && !valuesElement.isJsonNull()) {
                        List<VarConstValue> values = new ArrayList<>();
                        for (JsonElement el : valuesElement) {
                            // Each element goes back through the context, so its string fields are
                            // unescaped too.
                            values.add(context.deserialize(el, VarConstValue.class));
                        }
                        return new BasicParameter(name, values);
                    }


                    JsonElement valueElement = bpObject.get("value");

                    if (valueElement != null && !valueElement.isJsonNull()) {
                        // The single value is wrapped in a one-element immutable list, so on
                        // output it is written as a "values" array.
                        return new BasicParameter(name, ImmutableList.of(context.deserialize(valueElement, VarConstValue.class)));
                    }

                    // With neither key present, the parameter gets an empty list and is written as
                    // "values":[].
                    return new BasicParameter(name, Collections.emptyList());

                }
            }

        }

    }
}
