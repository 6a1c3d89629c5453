/*
 * Builds the JSON text of requests to the dashboard service: a ping and create, update and delete
 * subscription requests. Each builder fills a PayloadContainer with the payload, request id,
 * resource path and verb. It then wraps that in a DashboardMessageContainer carrying the REQUEST
 * event id and serializes the result with Gson.
 */
package com.syratec.inf.dashboard.freedom;

import com.syratec.inf.dashboard.DashboardMessage;
import com.syratec.inf.dashboard.freedom.messages.DashboardMessageContainer;
import com.syratec.inf.dashboard.freedom.messages.PayloadContainer;
import com.syratec.inf.dashboard.freedom.messages.SubscriptionIdHolder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DashboardMessageFactory {

	/**
	 * The payload is null, and Gson omits null fields by default, so the ping JSON has no payload
	 * key.
	 */
	public static String pingMessage(String requestId) {
		DashboardMessageContainer<Object> dm = new DashboardMessageContainer<Object>();
		PayloadContainer<Object> payload = new PayloadContainer<Object>();
		payload.setPayload(null);
		payload.setRequestId(requestId);
		payload.setResource("1/ping");
		payload.setVerb("PUT");
		dm.setArgs(payload);
		dm.setEvent(DashboardMessage.EventType.REQUEST.id);
		return getGson().toJson(dm);
	}

	public static String createSubscriptionMessage(DashboardSubscriptionValue value, String requestId, long tenantId) {
		// The resource embeds the tenant: tenantId 42 gives /1/tenants/42/subscriptions, sent with
		// verb POST.
		return createSubscriptionMessage(value, requestId, "/1/tenants/" + tenantId + "/subscriptions", "POST");
	}

	private static String createSubscriptionMessage(DashboardSubscriptionValue info, String requestId, String resource, String verb) {
		DashboardMessageContainer<DashboardSubscriptionValue> dm = new DashboardMessageContainer<DashboardSubscriptionValue>();
		PayloadContainer<DashboardSubscriptionValue> payload = new PayloadContainer<DashboardSubscriptionValue>();
		payload.setPayload(info);
		payload.setRequestId(requestId);
		payload.setResource(resource);
		payload.setVerb(verb);
		dm.setArgs(payload);
		dm.setEvent(DashboardMessage.EventType.REQUEST.id);
		Gson gson = getGson();
		return gson.toJson(dm);
	}

	public static String updateSubscriptionMessage(DashboardSubscriptionValue value, String requestId, long tenantId) {
		// Same builder and resource as creation; only the verb, UPDATE, differs.
		return createSubscriptionMessage(value, requestId, "/1/tenants/" + tenantId + "/subscriptions", "UPDATE");
	}

	public static String deleteSubscriptionMessage(String subscriptionId, String requestId, long tenantId) {
		DashboardMessageContainer<SubscriptionIdHolder> dm = new DashboardMessageContainer<SubscriptionIdHolder>();
		PayloadContainer<SubscriptionIdHolder> payload = new PayloadContainer<SubscriptionIdHolder>();
		// Wrapping the id in SubscriptionIdHolder makes the payload a JSON object rather than a
		// bare string.
		payload.setPayload(new SubscriptionIdHolder(subscriptionId));
		payload.setRequestId(requestId);
		payload.setResource("/1/tenants/" + tenantId + "/subscriptions");
		payload.setVerb("DELETE");
		dm.setArgs(payload);
		dm.setEvent(DashboardMessage.EventType.REQUEST.id);
		Gson gson = getGson();
		return gson.toJson(dm);
	}

	/**
	 * A new Gson is built per call, with a serializer registered for PayloadType values such as
	 * the type field of DashboardSubscriptionValue.
	 */
	private static Gson getGson() {
		final GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(PayloadType.class, new PayloadTypeSerializer());
		return gsonBuilder.create();
	}

}
