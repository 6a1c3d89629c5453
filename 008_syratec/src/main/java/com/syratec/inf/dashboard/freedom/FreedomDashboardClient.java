/*
 * Bridges one browser token to the dashboard server. Caller requests (create, update, delete,
 * ping) are built by DashboardMessageFactory and passed to the bridge client through onReceived.
 * Server messages come back through send, because connect registers this object as the bridge's
 * writer. processMessage decodes them by event: stats are relabelled from server id to local
 * subscription id, and responses are matched against pending creation or other request ids.
 * Results are published as JMS object messages tagged with the token id, and the subscription and
 * pending-request lists are touched only inside synchronized methods.
 */
package com.syratec.inf.dashboard.freedom;

import com.syratec.inf.dashboard.DashboardMessage;
import com.syratec.inf.dashboard.WsWriter;
import com.syratec.inf.dashboard.freedom.clientMessages.DashboardAcknowledge;
import com.syratec.inf.dashboard.freedom.clientMessages.DashboardStatistic;
import com.syratec.inf.dashboard.freedom.clientMessages.DashboardSubscriptionDropped;
import com.syratec.inf.dashboard.freedom.messages.AckArgs;
import com.syratec.inf.dashboard.freedom.messages.AckBody;
import com.syratec.inf.dashboard.freedom.messages.AuthenticateArgs;
import com.syratec.inf.dashboard.freedom.messages.DashboardResponse;
import com.syratec.inf.dashboard.freedom.messages.StatsArgs;
import com.syratec.inf.dashboard.websocket.WsJmsBridge;
import com.syratec.inf.dashboard.websocket.WsJmsBridgeClient;
import com.syratec.util.GUIDGenerator;
import com.google.common.base.Objects;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client (per tenant and user ) communicating with Dashboard Freedom protocol/server 
 * on VCC and mostly working as transfer/transform gate for messages between browser client
 * and VCC 
 */
public class FreedomDashboardClient implements WsWriter {

	final static Logger	LOG					= LoggerFactory.getLogger(FreedomDashboardClient.class);
	public static final String MSG_TYPE_ATTR = "type";
	
	/**
     * Container containing subscription metadata
     * 
     */
    private static class Subscription {
    	/**ID of subscription that client can work with - generated*/
		String localId;
    	/**ID of subscription on dashboard server (VCC) side*/
		String dashboardId;
		/**ID of request that was used for subscription on dashboard sever - used before server return that id to localId mapping */
		String creationRequestId;
		
		Subscription(String localId, String creationRequestId) {
			this.localId = localId;
			this.creationRequestId = creationRequestId;
		}
		/**
		 * Once the server id is known, the creation request id is cleared, so later responses with
		 * that request id no longer match this entry.
		 */
		public void setDashboardId(String dashboardId) {
			this.dashboardId = dashboardId;
			creationRequestId = null;
		}
    }
    
    private enum EventType {
    	STATS_UPDATED("stats_updated"),
    	AUTHENTICATE("authenticate"),
    	RESPOSE("response");
    	
    	private final String value;
    	
    	private EventType(String value) {
    		this.value = value;
    	}
    	
    	/**
    	 * Returns null for unknown strings, and processMessage ignores such messages.
    	 */
    	public static EventType byValue(String value) {
    		for (EventType t : values()) {
    			if (t.value.equals(value)) {
    				return t;
    			}
    		}
    		return null;
    	}
    }

    private String tokenId;
    /**
     * Used to create and publish the JMS object messages that carry results to subscribers.
     */
    private TopicSession topicSession;
    private TopicPublisher publisher;
    /**
     * Set by connect; every outgoing request passes through its onReceived.
     */
    private WsJmsBridgeClient jmsClient;
    
    /** list of all subscriptions available on dashboard side*/
    private ArrayList<Subscription> subscriptions = new ArrayList<FreedomDashboardClient.Subscription>();
    /** IDs of currently processed requests (except subscription creation) */
    private ArrayList<String> pendingRequests = new ArrayList<String>();
    
	private FreedomDashboardClient(String tokenId, TopicSession topicSession, TopicPublisher publisher) {
		this.tokenId = tokenId;
		this.topicSession = topicSession;
		this.publisher = publisher;
	}
	
	/**
	 * Server messages arrive here; any parse or publish failure is logged and swallowed, so the
	 * caller never sees it.
	 */
	@Override
	public void send(String json) {
		LOG.debug("tokenId {}: send: {}", tokenId, json);
		try {
			processMessage(json);
		} catch (Exception e) {
			LOG.error("Failed to send message " + json, e);
		}
	}

	/**
	 * Only logs.
	 */
	@Override
	public void close(int code, String reason) {
		LOG.debug("tokenId {}: close: code: {}, reason: {}", new Object[] { tokenId, code, reason });
	}

	/**
	 * Sends delete requests only for subscriptions the server has confirmed; entries still
	 * awaiting creation are just forgotten before the bridge is told of the disconnect.
	 */
	public synchronized void disconnect() {
		LOG.trace("disconnect");
		for (Subscription subscription : subscriptions) {
			if (!StringUtils.isEmpty(subscription.dashboardId)) {
				deleteSubscriptionImpl(subscription.dashboardId);
			}
		}
		subscriptions.clear();
		pendingRequests.clear();
		jmsClient.onDisconnected();
	}
	
	/**
	 * Returns the local id at once, before the server replies. The stored creation request id lets
	 * processResponse attach the server id, or drop the entry and publish SUBCRIPTION_DROPPED on
	 * failure.
	 */
	public synchronized String createSubscription(DashboardSubscriptionValue subscriptionValue) {
		String subscriptionId = GUIDGenerator.newGUID();
		LOG.trace("createSubscription {} generatedId {}", subscriptionValue, subscriptionId);
		String requestId = GUIDGenerator.newGUID();
		subscriptions.add(new Subscription(subscriptionId, requestId));
		jmsClient.onReceived(DashboardMessageFactory.createSubscriptionMessage(subscriptionValue, requestId, 
				jmsClient.getPartitionId()));
		return subscriptionId;
	}
	
	public synchronized String updateSubsription(DashboardSubscriptionValue subscriptionValue) throws FinderException {
		LOG.trace("updateSubsription {}", subscriptionValue);
		// Replaces the local id inside the caller's value with the server id before sending; an
		// unknown local id throws FinderException.
		subscriptionValue.setSubscriptionId(subscriptionByLocalId(subscriptionValue.getSubscriptionId()).dashboardId);
		String requestId = GUIDGenerator.newGUID();
		// The returned request id is answered later by a REQUEST_ACK message once the server's
		// response arrives.
		pendingRequests.add(requestId);
		jmsClient.onReceived(DashboardMessageFactory.updateSubscriptionMessage(subscriptionValue, requestId,
				jmsClient.getPartitionId()));
		return requestId;
	}
	
	public synchronized void deleteSubscription(String subscriptionId) throws FinderException {
		LOG.trace("deleteSubscription {}", subscriptionId);
		Subscription subscription = subscriptionByLocalId(subscriptionId);
		// The local entry is removed without waiting for a reply; the delete request id is not
		// tracked, so its response matches nothing in processResponse.
		deleteSubscriptionImpl(subscription.dashboardId);
		subscriptions.remove(subscription);
	}

	private void deleteSubscriptionImpl(String dashboardSubscriptionId) {
		LOG.trace("deleteSubscriptionImpl {}", dashboardSubscriptionId);
		jmsClient.onReceived(DashboardMessageFactory.deleteSubscriptionMessage(dashboardSubscriptionId, 
				GUIDGenerator.newGUID(), jmsClient.getPartitionId()));
	}

	public void ping() {
		jmsClient.onReceived(DashboardMessageFactory.pingMessage(GUIDGenerator.newGUID()));
	}

	
	private synchronized void processMessage(String json) throws JMSException, JSONException {
		Gson gson = new Gson();
		JSONObject jsonObject = new JSONObject(json);
		// Server messages name their kind in "event", or in "reply" when that is absent; an empty
		// or unknown value maps to no EventType and the message is ignored.
		String event = jsonObject.optString("event", null);
		if (event == null) {
			event = jsonObject.optString("reply");
		}
		final EventType eventType = EventType.byValue(event);
		if (eventType != null) {
			switch (eventType) {
				case  STATS_UPDATED: {
					DashboardResponse<StatsArgs> stats = gson.fromJson(json, new TypeToken<DashboardResponse<StatsArgs>>() {}.getType());
					StatsArgs args = stats.getArgs();
					String dashboardSubscriptionId = args.getSubscriptionId();
					// Rows reach subscribers under the local id; stats for a server id with no
					// local entry trigger a delete request for that id.
					Subscription subscription = subscriptionByDashboardId(dashboardSubscriptionId);
					if (subscription != null) {
						DashboardStatistic statistic = new DashboardStatistic();
						statistic.setSubscriptionId(subscription.localId);
						statistic.setRows(Arrays.asList(args.getRows()));
						publishObjectMessage(statistic, FreedomDashboardService.MessageType.SUBCRIPTION_STATS);
					} else {
						LOG.warn("Unexpected statistic for unknown sunbscription {}", dashboardSubscriptionId);
						deleteSubscriptionImpl(dashboardSubscriptionId);
					}
					break;
				}
				case AUTHENTICATE: {
					DashboardResponse<AuthenticateArgs> auth = gson.fromJson(json, new TypeToken<DashboardResponse<AuthenticateArgs>>() {}.getType());
					// Only a "welcome" type is logged; other authenticate replies are dropped.
					if("welcome".equals(auth.getArgs().getType())){
						LOG.info("tokenId {}: authenticated", tokenId);
					}
					break;
				}
				case RESPOSE: {
					DashboardResponse<AckArgs> response = gson.fromJson(json, new TypeToken<DashboardResponse<AckArgs>>() {}.getType());
					processResponse(response.getArgs());
					break;
				}
				default: {
					LOG.error("unexpected message {}", json);
				}
			}
		}
	}

	private void processResponse(AckArgs response) throws JMSException {
		AckBody body = response.getBody();
		String errorMessage = body.getErrorMessage();
		// Only response code 200 counts as success.
		boolean success = response.getResponseCode() == 200;
		String requestId = response.getRequestId();
		// Creation requests are checked first. Each response resolves at most one entry and then
		// returns, and a request id found in neither list is ignored.
		Iterator<Subscription> i = subscriptions.iterator();
		while(i.hasNext()) {
			Subscription subscription = i.next();
			if (subscription.creationRequestId != null && subscription.creationRequestId.equals(requestId)) {
				if (success) {
					String dashboardId = response.getBody().getSubscriptionId();
					LOG.info("Subscription {} created on VCC with id {}", subscription.localId, dashboardId);
					subscription.setDashboardId(dashboardId);
				} else {
					LOG.warn("Failed to create subscription {} on VCC side, dropping", subscription.localId);
					// The entry is removed before the drop notice is published, so the local id is
					// already unknown when subscribers receive it.
					i.remove();
					DashboardSubscriptionDropped message = new DashboardSubscriptionDropped();
					message.setSubscriptionId(subscription.localId);
					message.setErrorMessage(errorMessage);
					publishObjectMessage(message, FreedomDashboardService.MessageType.SUBCRIPTION_DROPPED);
				}
				return;
			}
		}
		Iterator<String> i2 = pendingRequests.iterator();
		while(i2.hasNext()) {
			if (i2.next().equals(requestId)) {
				DashboardAcknowledge ack = new DashboardAcknowledge();
				ack.setSuccess(success);
				ack.setRequestId(requestId);
				ack.setErrorMessage(errorMessage);
				publishObjectMessage(ack, FreedomDashboardService.MessageType.REQUEST_ACK);
				i2.remove();
				return;
			}
		}
	}
	
	/**
	 * The message type id goes in the "type" property so receivers can tell stats, drops and
	 * acknowledgements apart.
	 */
	private void publishObjectMessage(Serializable obj, FreedomDashboardService.MessageType msgType) throws JMSException {
		Message message = topicSession.createObjectMessage(obj);
		message.setIntProperty(MSG_TYPE_ATTR, msgType.getId());
		publish(message);
	}
	
	private void publish(Message message) throws JMSException {
		LOG.trace("publishing JMS for token {}", tokenId);
		// The tokenId property marks the owning token; messages are non-persistent, have priority
		// 2 and expire after DashboardMessage.DEFAULT_TIMEOUT.
		message.setStringProperty("tokenId", tokenId);
		publisher.publish(message, DeliveryMode.NON_PERSISTENT, 2,
				DashboardMessage.DEFAULT_TIMEOUT);
	}
	
	/**
	 * Compares null-safely; logs and returns null when no entry matches.
	 */
	private Subscription subscriptionByDashboardId(String dashboardId) {
		for (Subscription subscription : subscriptions) {
			if (Objects.equal(subscription.dashboardId, dashboardId)) {
				return subscription;
			}
		}
		LOG.error("subscription not found by dashboard id {}", dashboardId);
		return null;
	}
	
	/**
	 * Unlike the lookup by server id, a miss throws FinderException, which the public callers pass
	 * on.
	 */
	private Subscription subscriptionByLocalId(String localId) throws FinderException {
		for (Subscription subscription : subscriptions) {
			if (subscription.localId.equals(localId)) {
				return subscription;
			}
		}
		LOG.error("subscription not found by dashboard id {}", localId);
		throw new FinderException();
	}
	
	/**
	 * Returns a fresh list of local ids, including subscriptions still awaiting server
	 * confirmation.
	 */
	public synchronized Collection<String> getSubscriptionIds() {
		ArrayList<String> result = new ArrayList<String>();
		for (Subscription subscription : subscriptions) {
			result.add(subscription.localId);
		}
		return result;
	}

	/**
	 * The only way to build a client: the bridge receives it as its writer along with a fresh GUID
	 * and returns the bridge client used for outgoing requests.
	 */
	public static FreedomDashboardClient connect(WsJmsBridge bridge, Long userId, String tokenId,
			TopicSession topicSession, TopicPublisher publisher) throws Exception {
		FreedomDashboardClient client = new FreedomDashboardClient(tokenId, topicSession, publisher);
		client.jmsClient = bridge.onConnection(userId, GUIDGenerator.newGUID(), tokenId, null, client);
		return client;
	}
}
