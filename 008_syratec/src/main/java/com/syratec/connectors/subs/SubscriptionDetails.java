/*
 * Immutable record of a stored subscription, built by the generated builder in code and by Jackson
 * when reading JSON, through a nested builder subclass. Jackson fills each field by calling the
 * builder's unprefixed setters and then build.
 */
package com.syratec.connectors.subs;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Builder(buildMethodName = "build")
@JsonDeserialize(builder = SubscriptionDetails.JasksonBuilder.class)
@ToString
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Getter
public class SubscriptionDetails {

	String createdTimestamp;
	String lastUpdatedTimestamp;
	String status;
	String id;
	/**
	 * Delivery, event group and events reuse the request's nested types, so both sides share one
	 * JSON shape.
	 */
	SubscriptionRequest.Delivery delivery;
	SubscriptionRequest.EventGroup eventGroup;
	/**
	 * No default is set here, so a JSON body without events leaves this null.
	 */
	List<SubscriptionRequest.Event> events;
	String orgId;
	String userId;

	// Lets Jackson deserialize through the generated builder
	@JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
	public static class JasksonBuilder extends SubscriptionDetailsBuilder {
	}
}
