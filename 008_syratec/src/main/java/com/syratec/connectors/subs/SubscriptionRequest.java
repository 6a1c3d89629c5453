/*
 * Immutable value tree that describes a subscription: one event group, a list of events and a
 * delivery target, which nests HTTP settings and content formats. Each nested type has a Lombok
 * builder, and a Jackson builder subclass so JSON is deserialized through that builder's build().
 * The toBuilder methods start a new builder from the same field references, so a changed copy
 * shares its lists and maps with the original. The toString output is customised so long templates
 * and form key-value text show as an MD5 hash.
 */
package com.syratec.connectors.subs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

@Builder
@Getter
@ToString
public class SubscriptionRequest {

  // Long contents are replaced by their hash in toString output
  private static String limitedToString(String s) {
    return StringUtils.length(s) <= TO_STRING_LIMIT ? s : "content too long, hash=" + DigestUtils.md5Hex(s);
  }

  private final static int TO_STRING_LIMIT = 256;

  private final EventGroup eventGroup;
  private final List<Event> events;
  private final Delivery delivery;

  /**
   * Copies references rather than contents, so mutating a shared list affects both objects.
   */
  public SubscriptionRequestBuilder toBuilder() {
    return SubscriptionRequest.builder()
        .eventGroup(eventGroup)
        .events(events)
        .delivery(delivery);
  }

  @Getter
  @ToString
  @Builder
  @JsonDeserialize(builder = EventGroup.JasksonBuilder.class)
  public static class EventGroup {
    private final String name;
    private final List<String> fields;
    private final List<Filter> filters;

    public EventGroupBuilder toBuilder() {
      return EventGroup.builder()
        .name(name)
        .fields(fields)
        .filters(filters);
    }

    /**
     * Jackson builds EventGroup through this subclass; an empty prefix matches builder methods
     * that are named exactly like the fields, such as name(...).
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class JasksonBuilder extends EventGroupBuilder {}
  }

  @Getter
  @ToString
  @Builder
  @JsonDeserialize(builder = Event.JasksonBuilder.class)
  public static class Event {
    private final String name;
    private final List<String> fields;
    private final List<Filter> filters;

    private final Content transform;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class JasksonBuilder extends EventBuilder {}
  }

  @Getter
  @ToString
  @Builder
  @JsonDeserialize(builder = Filter.JasksonBuilder.class)
  public static class Filter {
    private final String field;
    private final List<String> values;

    public FilterBuilder toBuilder() {
      return Filter.builder()
          .field(field)
          .values(values);
    }

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class JasksonBuilder extends FilterBuilder {}
  }

  @Getter
  @ToString
  @Builder
  @JsonDeserialize(builder = Delivery.JasksonBuilder.class)
  public static class Delivery {
    private final HttpDelivery http;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class JasksonBuilder extends DeliveryBuilder {}
  }

  @Getter
  @ToString
  @Builder
  @JsonDeserialize(builder = HttpDelivery.JasksonBuilder.class)
  public static class HttpDelivery {
    private final String url;
    private final String method;

    /**
     * With Builder.Default, a builder that never sets headers or additionalAttributes yields empty
     * maps instead of null.
     */
    @Builder.Default private final Map<String, List<String>> headers = Collections.emptyMap();
    @Builder.Default private final Map<String, String> additionalAttributes = Collections.emptyMap();
    /**
     * Content is left out of toString and is marked as ignored for Jackson.
     */
    @ToString.Exclude @JsonIgnore private final Content content;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class JasksonBuilder extends HttpDeliveryBuilder {}
  }

  @Getter
  @ToString
  @Builder
  @JsonDeserialize(builder = Content.JasksonBuilder.class)
  public static class Content {
    /**
     * Serialized under the JSON name "form-data"; a null value is omitted on output.
     */
    @JsonProperty("form-data") @JsonInclude(JsonInclude.Include.NON_NULL) private final FormData formData;
    @JsonInclude(JsonInclude.Include.NON_NULL) private final ContentText text;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class JasksonBuilder extends ContentBuilder {}
  }

  @Getter
  @ToString
  @Builder
  @JsonDeserialize(builder = FormData.JasksonBuilder.class)
  public static class FormData {
    private final Map<String, String> additionalAttributes;
    private final String format;

    /**
     * The empty-map default applies only when the builder never sets the field, so keyValues can
     * still be set to null explicitly.
     */
    @Builder.Default @ToString.Exclude private final Map<String, List<String>> keyValues = Collections.emptyMap();

    /**
     * Replaces the excluded field in toString under the same label, shortened through
     * limitedToString.
     */
    @ToString.Include(name = "keyValues")
    private String keyValues() {
      // The null check keeps toString from failing when keyValues was explicitly set to null.
      return keyValues == null ? null : SubscriptionRequest.limitedToString(keyValues.toString());
    }

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class JasksonBuilder extends FormDataBuilder {}
  }

  @Getter
  @ToString
  @Builder
  @JsonDeserialize(builder = ContentText.JasksonBuilder.class)
  public static class ContentText {
    private final String format;
    @ToString.Exclude private final String template;

    /**
     * Shows the template in toString, replaced by its hash when it is longer than 256 characters.
     */
    @ToString.Include(name = "template")
    private String template() {
      return SubscriptionRequest.limitedToString(template);
    }

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class JasksonBuilder extends ContentTextBuilder {}
  }

}
