/*
 * Describes a configurable HTTP request (URL path and query parameters, method, fetch timeout,
 * headers, and a form or text body) and converts it to and from JSON. fromJson and toJson share
 * one Gson setup whose String adapters JavaScript-escape every string on write and unescape it on
 * read, so both sides must go through this class. Most values are built from VarConstValue pairs,
 * grouped by name in BasicParameter. The list getters return an empty list instead of null.
 */
package com.syratec.cc.interfaces;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang.StringEscapeUtils;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AdvancedConnectorSettings {

  /**
   * Timeout bounds in seconds; this class never checks or clamps fetchTimeout against them.
   */
  public static final int DEFAULT_FETCH_TIMEOUT_SEC = 1;
  public static final int MIN_FETCH_TIMEOUT_SEC = 1;
  public static final int MAX_FETCH_TIMEOUT_SEC = 60;

  public static final int MAX_SHORT_STR_LEN = 250;

  private Url url;
  private HttpMethod method;
  /**
   * Gson leaves this at 0 when the JSON has no fetchTimeout key, which is below
   * MIN_FETCH_TIMEOUT_SEC.
   */
  private int fetchTimeout;
  private Headers headers;
  private Body body;

  /**
   * Builds a new Gson on each call, so strings are unescaped through EscapeStringDeserializer.
   */
  public static AdvancedConnectorSettings fromJson(String str) {
    return GsonUtils.getGson().fromJson(str, AdvancedConnectorSettings.class);
  }

  /**
   * A null field is left out of the output, because Gson does not serialize nulls by default.
   */
  public static String toJson(AdvancedConnectorSettings settings) {
    return GsonUtils.getGson().toJson(settings);
  }

  // String values are JavaScript-escaped on write and unescaped on read.
  private static class GsonUtils {

    public static Gson getGson() {
      return getGsonBuilder().create();
    }

    public static GsonBuilder getGsonBuilder() {
      // Gson keeps serializers and deserializers apart, so the second registration for
      // String.class does not replace the first.
      return new GsonBuilder()
          .registerTypeAdapter(String.class, new EscapeStringSerializer())
          .registerTypeAdapter(String.class, new EscapeStringDeserializer());
    }

    private static class EscapeStringSerializer implements JsonSerializer<String> {

      @Override
      public JsonElement serialize(String s, Type type, JsonSerializationContext jsonSerializationContext) {
        // For example, a"b becomes a\"b before Gson applies its own JSON escaping, so the stored
        // text is escaped twice.
        return new JsonPrimitive(StringEscapeUtils.escapeJavaScript(s));
      }
    }

    private static class EscapeStringDeserializer implements JsonDeserializer<String> {

      @Override
      public String deserialize(
          JsonElement json,
          Type typeOfT,
          JsonDeserializationContext context
      ) throws JsonParseException {
        // Reverses the serializer's escaping, so a\"b read back gives a"b again.
        return StringEscapeUtils.unescapeJavaScript(json.getAsString());
      }
    }
  }


  @Data
  @Builder
  @NoArgsConstructor
  @AllArgsConstructor
  public static class Url {

    private List<VarConstValue> pathParams;
    private List<BasicParameter> queryParams;

    /**
     * Gson reads and writes fields directly, so this null-to-empty view applies only to Java
     * callers.
     */
    public List<VarConstValue> getPathParams() {
      return pathParams == null ?
          Collections.emptyList() : pathParams;
    }

    public List<BasicParameter> getQueryParams() {
      return queryParams == null ?
          Collections.emptyList() : queryParams;
    }
  }

  @Getter
  @Setter
  @Builder
  @NoArgsConstructor
  @AllArgsConstructor
  @ToString
  @EqualsAndHashCode
  public static class BasicParameter {

    private String name;
    private List<VarConstValue> values;

    public List<VarConstValue> getValues() {
      return values == null ?
          Collections.emptyList() : values;
    }
  }

  /**
   * Gson writes these by constant name, for example "HTTP_METHOD_GET", so renaming one breaks
   * stored JSON.
   */
  public enum HttpMethod {
    HTTP_METHOD_GET,
    HTTP_METHOD_POST,
    HTTP_METHOD_PUT,
    HTTP_METHOD_DELETE,
    HTTP_METHOD_PATCH
  }

  @Getter
  @Setter
  @Builder
  @NoArgsConstructor
  @AllArgsConstructor
  @ToString
  @EqualsAndHashCode
  public static class Headers {

    private List<BasicParameter> headers;

    public List<BasicParameter> getHeaders() {
      return headers == null ?
          Collections.emptyList() : headers;
    }
  }

  @Getter
  @Setter
  @Builder
  @NoArgsConstructor
  @AllArgsConstructor
  @ToString
  @EqualsAndHashCode
  public static class Body {

    /**
     * Both fields may be set at once; nothing in this class makes them exclusive.
     */
    private FormBody formBody;
    private TextBody textBody;
  }

  @Getter
  @Setter
  @Builder
  @NoArgsConstructor
  @AllArgsConstructor
  @ToString
  @EqualsAndHashCode
  public static class FormBody {

    private List<BasicParameter> parameters;
    private boolean addWorksheet;

    public List<BasicParameter> getParameters() {
      return parameters == null ?
          Collections.emptyList() : parameters;
    }
  }

  @Getter
  @Setter
  @Builder
  @NoArgsConstructor
  @AllArgsConstructor
  @ToString
  @EqualsAndHashCode
  public static class TextBody {

    private List<VarConstValue> content;

    /**
     * Reads the content field, not a field of its own name, so both getters return the same list.
     */
    public List<VarConstValue> getParameters() {
      return content == null ?
          Collections.emptyList() : content;
    }

    // Same null-safe view as getParameters().
    public List<VarConstValue> getContent() {
      return getParameters();
    }
  }

  @Getter
  @Setter
  @Builder
  @NoArgsConstructor
  @AllArgsConstructor
  @ToString
  @EqualsAndHashCode
  public static class VarConstValue {

    /**
     * Two independent strings; neither is required, and nothing here checks that only one is set.
     */
    private String constant;
    private String varName;
  }

}
