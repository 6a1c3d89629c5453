/*
 * Links one client token to the remote dashboard service and tracks that token's subscriptions.
 * Outgoing requests are built by DashboardMessageFactory and passed to the bridge client through
 * onReceived. JSON from the dashboard side arrives through send and is parsed in processMessage.
 * The results are published as JMS object messages tagged with the token id and a MessageType.
 * Each subscription has a local id returned to callers and, once creation is acknowledged, a
 * dashboard id, and the code translates between the two. Instances come only from connect, which
 * sets the bridge client every other method uses.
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
 * Logic to maintain connections to remote dashboard service requests dispatching
 *
 */
public class FreedomDashboardClient implements WsWriter {

	final static Logger LOG = LoggerFactory.getLogger(FreedomDashboardClient.class);

	public static final String MSG_TYPE_ATTR = "type";

	/**
	 * creationRequestId is non-null only while the creation response is awaited, and dashboardId
	 * stays null until that response succeeds.
	 */
	private static class Subscription {
		String localId;
		String dashboardId;
		String creationRequestId;

		Subscription(String localId, String creationRequestId) {
			this.localId = localId;
			this.creationRequestId = creationRequestId;
		}

		/**
		 * Clearing creationRequestId marks creation as done, so processResponse no longer matches
		 * this entry against later responses.
		 */
		public void setDashboardId(String dashboardId) {
			this.dashboardId = dashboardId;
			this.creationRequestId = null;
		}
	}

	/**
	 * Values of the event or reply key of incoming JSON; byValue returns null for any other
	 * string, and processMessage then ignores the message.
	 */
	private enum EventType {
		STATS_UPDATED("stats_updated"),
		AUTHENTICATE("authenticate"),
		RESPOSE("response");

		private final String value;

		EventType(String value) {
			this.value = value;
		}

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
	private TopicSession topicSession;
	private TopicPublisher publisher;
	private WsJmsBridgeClient jmsClient;
	/**
	 * Entries awaiting creation are kept here too, with only localId and creationRequestId set.
	 */
	private ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
	/**
	 * Request ids of update requests still awaiting a response; processResponse removes each id
	 * when its response arrives.
	 */
	private ArrayList<String> pendingRequests = new ArrayList<String>();

	private FreedomDashboardClient(String tokenId, TopicSession topicSession, TopicPublisher publisher) {
		this.tokenId = tokenId;
		this.topicSession = topicSession;
		this.publisher = publisher;
	}

	@Override
	public void send(String json) {
		// The bridge writes dashboard-side JSON here; processing failures are logged and swallowed
		// so they do not propagate into the bridge.
		LOG.debug("tokenId {}: send: {}", tokenId, json);
		try {
			processMessage(json);
		} catch (Exception e) {
			LOG.error("Failed to send message " + json, e);
		}
	}

	@Override
	public void close(int code, String reason) {
		LOG.debug("tokenId {}: close: code: {}, reason: {}", new Object[] {tokenId, code, reason});
	}

	public synchronized void disconnect() {
		LOG.trace("disconnect");
		// Entries still awaiting creation have no dashboard id and are skipped, so no delete is
		// sent for them.
		for (Subscription subscription : subscriptions) {
			if (!StringUtils.isEmpty(subscription.dashboardId)) {
				deleteSubscriptionImpl(subscription.dashboardId); // clean up subscriptions on the dashboard side
			}
		}
		subscriptions.clear();
		pendingRequests.clear();
		jmsClient.onDisconnected();
	}

	public synchronized String createSubscription(DashboardSubscriptionValue subscriptionValue) {
		// The local id is returned before the dashboard replies; if creation later fails,
		// processResponse removes the entry and publishes SUBCRIPTION_DROPPED.
		String subscriptionId = GUIDGenerator.newGUID();
		LOG.trace("createSubscription {} generatedId {}", subscriptionValue, subscriptionId);
		String requestId = GUIDGenerator.newGUID();
		subscriptions.add(new Subscription(subscriptionId, requestId));
		// The bridge client's partition id serves as the tenant in the resource path.
		jmsClient.onReceived(DashboardMessageFactory.createSubscriptionMessage(subscriptionValue, requestId, jmsClient.getPartitionId()));
		return subscriptionId;
	}

	public synchronized String updateSubsription(DashboardSubscriptionValue subscriptionValue) throws FinderException {
		LOG.trace("updateSubsription {}", subscriptionValue);
		// Throws FinderException for an unknown local id. If creation is still pending,
		// dashboardId is null, so null is sent as the id.
		subscriptionValue.setSubscriptionId(subscriptionByLocalId(subscriptionValue.getSubscriptionId()).dashboardId); // switch to dashboard id
		String requestId = GUIDGenerator.newGUID();
		pendingRequests.add(requestId);
		jmsClient.onReceived(DashboardMessageFactory.updateSubscriptionMessage(subscriptionValue, requestId, jmsClient.getPartitionId()));
		return requestId;
	}

	public synchronized void deleteSubscription(String subscriptionId) throws FinderException {
		LOG.trace("deleteSubscription {}", subscriptionId);
		// No response is awaited for deletes; the entry is removed right after the request is
		// handed over.
		Subscription subscription = subscriptionByLocalId(subscriptionId);
		deleteSubscriptionImpl(subscription.dashboardId); // switch to dashboard id
		subscriptions.remove(subscription);
	}

	private void deleteSubscriptionImpl(String dashboardSubscriptionId) {
		LOG.trace("deleteSubscriptionImpl {}", dashboardSubscriptionId);
		// The fresh request id is not recorded, so the response to this delete matches nothing in
		// processResponse.
		jmsClient.onReceived(DashboardMessageFactory.deleteSubscriptionMessage(dashboardSubscriptionId, GUIDGenerator.newGUID(), jmsClient.getPartitionId()));
	}

	public void ping() {
		jmsClient.onReceived(DashboardMessageFactory.pingMessage(GUIDGenerator.newGUID()));
	}

	// process remote called handlers
	private synchronized void processMessage(String json) throws JMSException, JSONException {
		Gson gson = new Gson();
		JSONObject jsonObject = new JSONObject(json);
		String event = jsonObject.optString("event", null);
		// optString yields an empty string when reply is also absent, and byValue maps that to
		// null.
		if (event == null) event = jsonObject.optString("reply");
		EventType eventType = EventType.byValue(event);
		if (eventType != null) {
			switch (eventType) {
				case STATS_UPDATED:
					DashboardResponse<StatsArgs> stats = gson.fromJson(json, new TypeToken<DashboardResponse<StatsArgs>>() {
					}.getType());
					StatsArgs args = stats.getArgs();
					String dashboardSubscriptionId = args.getSubscriptionId();
					// Statistics are republished under the local id; stats for an unknown
					// dashboard id instead trigger a delete on the dashboard side.
					Subscription subscription = subscriptionByDashboardId(dashboardSubscriptionId); // by dashboard id
					if (subscription != null) {
						DashboardStatistic statistic = new DashboardStatistic();
						statistic.setSubscriptionId(subscription.localId); // switch to local id
						statistic.setRows(Arrays.asList(args.getRows()));
						publishObjectMessage(statistic, FreedomDashboardService.MessageType.SUBCRIPTION_STATS);
					} else {
						LOG.warn("Unexpected statistic for unknown sunbscription {}", dashboardSubscriptionId);
						deleteSubscriptionImpl(dashboardSubscriptionId); // clean up subscriptions on the dashboard side
					}
					break;
				case AUTHENTICATE:
					DashboardResponse<AuthenticateArgs> auth = gson.fromJson(json, new TypeToken<DashboardResponse<AuthenticateArgs>>() {
					}.getType());
					AuthenticateArgs authArgs = auth.getArgs();
					if ("welcome".equals(authArgs.getType())) {
						LOG.info("tokenId {}: authenticated", tokenId);
					}
					break;
				case RESPOSE:
					DashboardResponse<AckArgs> response = gson.fromJson(json, new TypeToken<DashboardResponse<AckArgs>>() {
					}.getType());
					processResponse(response.getArgs());
					break;
				default:
					LOG.error("unexpected message {}", json);
					break;
			}
		}
	}

	/**
	 * Success means responseCode is exactly 200. Creation entries are checked first, then pending
	 * update ids, and a response matching neither is ignored. Example: code 200 with request id R
	 * and body subscription id D gives the entry created by R the dashboard id D. Code 500 for R
	 * removes that entry and publishes SUBCRIPTION_DROPPED with the body's error message.
	 */
	private void processResponse(AckArgs response) throws JMSException {
		AckBody body = response.getBody();
		String errorMessage = body.getErrorMessage();
		boolean success = response.getResponseCode() == 200;
		String requestId = response.getRequestId();
		for (Iterator<Subscription> subscriptionIterator = subscriptions.iterator(); subscriptionIterator.hasNext(); ) {
			Subscription subscription = subscriptionIterator.next();
			if (subscription.creationRequestId != null && subscription.creationRequestId.equals(requestId)) {
				if (success) {
					String dashboardId = response.getBody().getSubscriptionId();
					LOG.info("Subscription {} created on VCC with id {}", subscription.localId, dashboardId);
					subscription.setDashboardId(dashboardId);
				} else {
					LOG.warn("Failed to create subscription {} on VCC side, dropping", subscription.localId);
					subscriptionIterator.remove();
					DashboardSubscriptionDropped message = new DashboardSubscriptionDropped();
					message.setSubscriptionId(subscription.localId);
					message.setErrorMessage(errorMessage);
					publishObjectMessage(message, FreedomDashboardService.MessageType.SUBCRIPTION_DROPPED); // not a request to client but notification
				}
				return;
			}
		}
		for (Iterator<String> pendingIterator = pendingRequests.iterator(); pendingIterator.hasNext(); ) {
			if (pendingIterator.next().equals(requestId)) {
				DashboardAcknowledge ack = new DashboardAcknowledge();
				ack.setSuccess(success);
				ack.setRequestId(requestId);
				ack.setErrorMessage(errorMessage);
				publishObjectMessage(ack, FreedomDashboardService.MessageType.REQUEST_ACK);
				pendingIterator.remove();
				return;
			}
		}
	}

	/**
	 * Stores the MessageType id as the int property type, so stats, drops and acks can be told
	 * apart.
	 */
	private void publishObjectMessage(Serializable obj, FreedomDashboardService.MessageType msgType) throws JMSException {
		Message message = topicSession.createObjectMessage(obj);
		message.setIntProperty(MSG_TYPE_ATTR, msgType.getId());
		publish(message);
	}

	private void publish(Message message) throws JMSException {
		LOG.trace("publishing JMS for token {}", tokenId);
		message.setStringProperty(FreedomDashboardService.TOKEN_ID, this.tokenId);
		// Every message carries the token id property and is sent non-persistent, with priority 2
		// and DashboardMessage.DEFAULT_TIMEOUT as time to live.
		publisher.publish(message, DeliveryMode.NON_PERSISTENT, 2, DashboardMessage.DEFAULT_TIMEOUT);
	}

	private Subscription subscriptionByDashboardId(String dashboardId) {
		for (Subscription subscription : subscriptions) {
			// Objects.equal treats two nulls as equal, so a null id matches the first entry still
			// awaiting creation.
			if (Objects.equal(subscription.dashboardId, dashboardId)) return subscription;
		}
		LOG.error("subscription not found by dashboard id {}", dashboardId);
		return null;
	}

	/**
	 * Throws FinderException instead of returning null when no localId matches; a null argument
	 * matches nothing.
	 */
	private Subscription subscriptionByLocalId(String localId) throws FinderException {
		for (Subscription subscription : subscriptions) {
			if (subscription.localId.equals(localId)) return subscription;
		}
		LOG.error("subscription not found by dashboard id {}", localId);
		throw new FinderException();
	}

	public synchronized Collection<String> getSubscriptionIds() {
		// Returns a new list, including local ids whose creation is still pending.
		ArrayList<String> result = new ArrayList<String>();
		for (Subscription subscription : subscriptions) {
			result.add(subscription.localId); // with local ids now
		}
		return result;
	}

	public static FreedomDashboardClient connect(WsJmsBridge bridge, Long userId, String tokenId, TopicSession topicSession, TopicPublisher publisher) throws Exception {
		// onConnection registers the new instance as the bridge's writer and returns the bridge
		// client; until it returns, jmsClient is null.
		FreedomDashboardClient self = new FreedomDashboardClient(tokenId, topicSession, publisher);
		self.jmsClient = bridge.onConnection(userId, GUIDGenerator.newGUID(), tokenId, null, self);
		return self;
	}
}
