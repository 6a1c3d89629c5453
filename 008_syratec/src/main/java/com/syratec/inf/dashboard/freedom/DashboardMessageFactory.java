/*
 * Builds the JSON request strings sent to the dashboard server. Each method wraps a payload in a
 * PayloadContainer that carries a request id, a resource path and a verb, places it in a
 * DashboardMessageContainer tagged with the REQUEST event, and serializes it with the Gson from
 * getGson. The request id lets a later response be matched to the request that caused it.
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
	 * A ping carries no payload; the caller supplies the request id.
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
	
	/**
	 * For tenant 42 the resource is "/1/tenants/42/subscriptions", sent with verb POST.
	 */
	public static String createSubscriptionMessage(DashboardSubscriptionValue value, String requestId, long tenantId) {
		return createSubscriptionMessage(value, requestId, 
				"/1/tenants/" + tenantId + "/subscriptions", "POST");
	}

	/**
	 * Wraps the subscription into a request message; the requestId is used
	 * to match the server's response to this request.
	 */
	private static String createSubscriptionMessage(DashboardSubscriptionValue info, String requestId,
			String resource, String methodName) {
		DashboardMessageContainer<DashboardSubscriptionValue> dm = new DashboardMessageContainer<DashboardSubscriptionValue>();
		PayloadContainer<DashboardSubscriptionValue> payload = new PayloadContainer<DashboardSubscriptionValue>();
		payload.setPayload(info);
		payload.setRequestId(requestId);
		payload.setResource(resource);
		payload.setVerb(methodName);
		dm.setArgs(payload);
		dm.setEvent(DashboardMessage.EventType.REQUEST.id);
		Gson gson = getGson();
		return gson.toJson(dm);
	}

	/**
	 * Uses the same resource as creation, sent with the verb "UPDATE".
	 */
	public static String updateSubscriptionMessage(DashboardSubscriptionValue value, String requestId, long tenantId) {
		return createSubscriptionMessage(value, requestId, 
				"/1/tenants/" + tenantId + "/subscriptions", "UPDATE");
	}
	
	/**
	 * Deletion sends only the id, wrapped in SubscriptionIdHolder, with verb DELETE.
	 */
	public static String deleteSubscriptionMessage(String subscriptionId, String requestId, long tenantId) {

		DashboardMessageContainer<SubscriptionIdHolder> dm = new DashboardMessageContainer<SubscriptionIdHolder>();
		PayloadContainer<SubscriptionIdHolder> payload = new PayloadContainer<SubscriptionIdHolder>();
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
	 * A new Gson is built on each call, with PayloadType values written by PayloadTypeSerializer.
	 */
	private static Gson getGson() {
    	GsonBuilder gsonBuilder = new GsonBuilder(); 
        // we have very differrent formats of message and payload
        // so we make switch here
		gsonBuilder.registerTypeAdapter(PayloadType.class, new PayloadTypeSerializer());
        Gson gson = gsonBuilder.create();
		return gson;
	}
	
}
