/*
 * Holds the server side of one dashboard user's session. It answers UI requests, keeps the
 * session's data and configuration subscriptions, stores the user's own dashboards, and pushes
 * updates back through the customer's dashboard service. The constructor reads the user's roles
 * once and throws DashboardException if the user cannot be found. onUIMessage is the single entry
 * point for client requests and dispatches by request type to handlers, each of which ends by
 * building reply JSON and sending a DashboardMessage. Stats and configuration changes arrive
 * through onDataChanged, shiftingStatsUpdate and onConfigurationDataChange, which send unsolicited
 * messages; the subscription map and the entity-type set are each guarded by their own monitor.
 */
package com.syratec.inf.dashboard;

import com.syratec.inf.dashboard.i18n.DashboardLocalizer;
import com.syratec.inf.dashboard.metadata.EntityDataType;
import com.syratec.inf.dashboard.metadata.EntityProps;
import com.syratec.inf.dashboard.metadata.EntityType;
import com.syratec.inf.dashboard.stats.EntityDataMap;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.MaintenanceModeNotificationRecord;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

public class UserConnection {
	
	public long getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public String getSecurityToken() {
		return securityToken;
	}

	public CustomerController getCustomerController() {
		return customer;
	}
	
	public boolean isAgent() {
		return isAgent;
	}

	public boolean isSupervisor() {
		return isSupervisor;
	}

	public String getHost() {
		return host;
	}

	/**
	 * The session counts as active while less than MAX_IDLE_TIME has passed since the last UI
	 * message. For example, 3,599,999 ms of idle time returns true, and exactly 3,600,000 ms
	 * returns false.
	 */
	public boolean isActive() {
		long idleTime = System.currentTimeMillis() - this.lastActivity;
		
		if (idleTime < MAX_IDLE_TIME)
			return true;
		
		return false;
	}
	
	
	/**
	 * A null language gives a default-constructed localizer with no domain. Any other value is
	 * parsed as a BCP 47 tag such as "de-DE" and paired with the customer's domain id.
	 */
	public DashboardLocalizer getLocalizer(String lang) {
		if (lang == null)
			return new DashboardLocalizer();
		
		return (new DashboardLocalizer(customer.getDomainId(), Locale.forLanguageTag(lang)));
	}
	
	static final Logger log = Logger.getLogger(UserConnection.class);

	private final CustomerController customer; 
	private final long userId;
	private final String sessionId;
	private final String securityToken;
	/**
	 * Live data subscriptions keyed by subscription id. Every read and write takes this map's own
	 * monitor, because data pushes come from other threads than onUIMessage.
	 */
	private final HashMap<String, SubscriptionDataBase> subscriptionMap = new HashMap<String, SubscriptionDataBase>();
	/**
	 * Entity types the client asked configuration data for. It is replaced as a whole by
	 * setEntitySubscription and read under the same lock in sendConfiguration.
	 */
	private final HashSet<EntityType> entitySubscriptions = new HashSet<EntityType>();
	private final boolean isSupervisor;
	private final boolean isAgent;

	private String host;
	/**
	 * A per-user filter that the customer refreshes before each data send. The same filter is
	 * passed into configuration queries.
	 */
	private Filter filter;
	private final DashboardLocalizer localizer;
	/**
	 * Written on every UI message and compared against MAX_IDLE_TIME by isActive.
	 */
	private long lastActivity;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms.
	 */
	private final long MAX_IDLE_TIME = 60 * 60 * 1000;  // 1 hour
	
	/**
	 * Routing fields and the localizer are set before the user lookup. The role flags are final
	 * and can only be assigned inside the try, so any FinderException must end in the throw below.
	 */
	public UserConnection(final CustomerController customer,
			            final UserConnectionParams connectionParams, final String securityToken, final String host, final String lang) throws DashboardException {
		this.customer = customer;
		this.userId = connectionParams.userId;
		this.sessionId = connectionParams.sessionId;
		this.securityToken = securityToken;
		this.host = host;
		this.filter = new Filter(userId);
		this.localizer = getLocalizer(lang);
		lastActivity = System.currentTimeMillis();

		try {
			// Looks the user up by both id and domain id, so an id from another domain fails here.
			UserMainLocal userLocal = LocalHomes.getUserMainHome(false).findByIdDomainId(this.userId, this.customer.getDomainId());
			Set<String> roles = userLocal.getUserRoles();
			// Role checks are exact, case-sensitive string matches on the role names.
			this.isAgent = roles.contains("Agent");
			this.isSupervisor = roles.contains("DomainSupervisor"); 
			
			// fill the cache with user properties
			customer.userCache.reloadEntity(this.userId);
			
		} catch (FinderException e) {
			log.error("Exception while checking for user properties", e);
			// The FinderException is logged with its stack trace but not chained into the
			// DashboardException.
			throw new DashboardException("Exception while checking for user properties");
		}
		
	}
	
	/**
	 * Builds a new params object on each call from the immutable user and session ids.
	 */
	public UserConnectionParams getUserConnectionParams() {
		return new UserConnectionParams(userId, sessionId);
	}
	
	/**
	 * Replaces the whole set rather than merging, so a null or empty argument unsubscribes from
	 * all configuration types. Holding the set's lock keeps sendConfiguration from seeing a
	 * half-filled set.
	 */
	private void setEntitySubscription(HashSet<EntityType> types) {
		synchronized (entitySubscriptions) {
			entitySubscriptions.clear();
			if (types != null)
				entitySubscriptions.addAll(types);
			log.info("new entity subscriptions for " + this.getUserConnectionParams() + " : " + entitySubscriptions);
		}
	}
	
	/**
	 * With a request, the reply copies its routing from that request. With null, which happens for
	 * unsolicited pushes such as configuration updates, it is addressed from this connection's
	 * user, partition and session with no body yet.
	 */
	public DashboardMessage createReply(final ParsedDashboardMessage msg) {
		DashboardMessage reply = null;

		if (msg != null) {
			reply = new DashboardMessage(msg);
		}
		else {
			reply = new DashboardMessage(this.userId,
					this.customer.getPartitionId(),
					this.sessionId,
					null);
		}
				
		return reply;		
	}
	
	
	// builds the localized system dashboards shown to every user
	private String getDashboardPresets() {
		
		// getDashboards parses this string with JSONArray, so the concatenated result must remain
		// valid JSON for the presets to appear.
		return "[{\"id\":\"dashboard-1\",\"name\":\"" +
				localizer.getDashboardName("multiChannel")+
				 "\",\"description\":\"\",\"dashboardType\":\"system\",\"categories\":[\"VCC\",\"SoCoCare\"],\"widgets\":[{\"template\":\"ACDStatus\",\"x\":10,\"y\":10,\"id\":\"widget-1\",\"settings\":[{\"type\":\"label\",\"value\":\"" +
				 localizer.getLabelName("longestQueueTime") +
				 "\"},{\"type\":\"metric\",\"value\":\"longestQueueTime\"}]},{\"template\":\"campaignHandledVsAbandonedCalls\",\"x\":250,\"y\":10,\"id\":\"widget-2\",\"settings\":[]},{\"id\":\"widget-3\",\"template\":\"agentsOutreached\",\"x\":250,\"y\":490,\"settings\":[]}]}," +
				 "{\"id\":\"dashboard-2\",\"name\":\""+localizer.getDashboardName("voiceChannel")+
				 "\",\"description\":\"\",\"dashboardType\":\"system\",\"categories\":[\"VCC\"],\"widgets\":[{\"template\":\"ACDStatus\",\"x\":10,\"y\":10,\"id\":\"widget-1\",\"settings\":[{\"type\":\"label\",\"value\":\"" +
			     localizer.getLabelName("longestQueueTimeForSkill") +
			     "\"},{\"type\":\"metric\",\"value\":\"longestQueueTime\"}]},{\"template\":\"ACDStatus\",\"x\":10,\"y\":490,\"id\":\"widget-2\",\"settings\":[{\"type\":\"label\",\"value\":\"" +
			     localizer.getLabelName("callInQueue") +
			     "\"},{\"type\":\"metric\",\"value\":\"callsInQueue\"}]},{\"template\":\"campaignHandledVsAbandonedCalls\",\"x\":250,\"y\":10,\"id\":\"widget-3\",\"settings\":[]},{\"template\":\"agentGroupOnCallTime\",\"x\":250,\"y\":490,\"id\":\"widget-4\",\"settings\":[]}]},{\"id\":\"dashboard-3\",\"name\":\"" +
			     localizer.getDashboardName("textChannel") +
				 "\",\"description\":\"\",\"dashboardType\":\"system\",\"categories\":[\"SoCoCare\"],\"widgets\":[{\"id\":\"widget-1\",\"template\":\"profileSummary\",\"x\":10,\"y\":10,\"settings\":[]}]}]";
	}
	

	/**
	 * Returns the user's stored dashboards first, in the order JSONObject.getNames gives them,
	 * followed by the three system presets. For example, two saved dashboards give five items.
	 */
	private JSONArray getDashboards() {
		
		CustomerController.UserSettingsStorage settings = customer.getUserSettings(this.userId);
		JSONArray dash = new JSONArray();
		
		try {
			JSONObject obj = settings.get("dashboards");
			 dash = new JSONArray();
			 
			 // The stored "dashboards" value is an object keyed by dashboard id. Only its values
			 // are copied, and each value already carries its own "id" field.
			 if (obj != null) {
				 //get property names
				 String[] Ids = JSONObject.getNames(obj);
				 
				 //copies all the properties to a final array
				 for(int i = 0; i < obj.length(); i++) {
					 dash.put(obj.get(Ids[i]));
				 }
			 }
			
			//adds system dashboards to the final array to included them with user dashboards
			JSONArray systemDashboards = new JSONArray(getDashboardPresets());
			for(int i = 0; i < systemDashboards.length(); i++) {
				dash.put(systemDashboards.get(i));
			}
			
			return dash;
			
		} catch (JSONException e) {
			// If reading the stored dashboards fails, the client still gets the system presets.
			try {
				return new JSONArray(getDashboardPresets());
			} catch (JSONException e1) {
				// This is reached only if the presets themselves fail to parse. It returns
				// whatever had been collected before the exception.
				return dash;
			}
		}
		
	}
	
	/**
	 * Reads the whole "dashboards" object, changes one key and writes the whole object back, so
	 * each call rewrites all of this user's dashboards. A JSONException is swallowed, and callers
	 * get no signal of it.
	 */
	private void setDashboard(String key, JSONObject value) {
		
		CustomerController.UserSettingsStorage settings = customer.getUserSettings(this.userId);
		
		try {
			JSONObject dashboards = settings.get("dashboards");
			
			// initialize the dashboard properties
			if (dashboards == null)
				dashboards = new JSONObject();
			
			
			// check if we need to delete the dashboard
			if (value == null || value.length() == 0) {
				// A null or empty value means delete. processDeleteDashboard passes null; the new
				// and update paths always add "id", so they never reach this branch.
				dashboards.remove(key);
			}else {
				// put also creates the key when it is absent, so updating an unknown id stores it
				// as a new dashboard.
				dashboards.put(key, value);
			}
					
			settings.set("dashboards", dashboards);
			
		} catch (JSONException e) {}
		
		
	}

	/**
	 * The dashboard list goes under body.items in the reply.
	 */
	private void processGetDashboards(final ParsedDashboardMessage msg) {
		log.debug("processGetDashboards(" + msg + ")");	
		sendSuccessReplyWithObject(msg, 200, "items", getDashboards());		
	}
	
	private void processNewDashboard(final ParsedDashboardMessage msg) {
		log.debug("processNewDashboard(" + msg + ")");
		
		try {
			JSONObject json = msg.getPayload();
			// The server always generates the id and overwrites any "id" the client sent. The
			// reply echoes the stored object so the client learns it.
			String Id = UUID.randomUUID().toString();
			
			// set the new dashboard id
			json.put("id", Id);
			setDashboard(Id, json);
			
			// send success reply
			sendSuccessReplyWithBody(msg, 200, json);
			
		} catch (JSONException e) {
			log.error("Error while trying to get Dashboards: " + e);
		}
	}
	
	private void processUpdateDashboard(final ParsedDashboardMessage msg) {
		log.debug("processUpdateDashboard(" + msg + ")");
	
		try {
			JSONObject json = msg.getPayload();
			// The id comes from the request's resource id, not from the payload, and is written
			// into the payload before storing so both agree.
			String Id = msg.getResourceId();  
			
			json.put("id", Id);
			setDashboard(Id, json);
			
			sendSuccessReplyWithBody(msg, 200, json);
			
		} catch (JSONException e) {
			log.error("Error while trying to update Dashboard: " + e);
		}

	}
	
	private void processDeleteDashboard(final ParsedDashboardMessage msg) {
		log.debug("processDeleteDashboard(" + msg + ")");
		
		String Id = msg.getResourceId();
		setDashboard(Id, null);
		
		// This overload puts the empty object under the key "body", so the reply body is
		// {"body":{}}.
		sendSuccessReplyWithObject(msg, 200, "body", new JSONObject());
		
	}
	
	
	// builds the localized JSON list of available widget templates
	private String getWidgetTemplates() {

		// Lists the widget templates a client may place on a dashboard, each tagged with the
		// category "SoCoCare" or "VCC". processGetWidgetTemplates parses the string, so it must
		// stay valid JSON.
		return "[{\"id\": \"widgetType-11\",\"name\": \"" + 
				localizer.getWidgetName("agentSLA") + 
				"\",\"template\": \"agentSLA\",\"description\": \"" +
				localizer.getWidgetDescription("agentSLA") +
				"\",\"categories\": [\"SoCoCare\"],\"imageOverride\": \"agentsSLA\"},{\"id\": \"widgetType-12\",\"name\": \""+
				localizer.getWidgetName("agentsOutreached") +
				"\",\"template\": \"agentsOutreached\",\"description\": \"" +
				localizer.getWidgetDescription("agentsOutreached") +
				"\",\"categories\": [\"SoCoCare\"],\"imageOverride\": \"agentsOutreach\"},{\"id\": \"widgetType-13\",\"name\": \""+
			    localizer.getWidgetName("clustersSummary") +
				"\",\"template\": \"clustersSummary\",\"description\": \""+
				localizer.getWidgetDescription("clustersSummary") +
				"\",\"categories\": [\"SoCoCare\"],\"imageOverride\": \"clusterSummary\"},{\"id\": \"widgetType-14\",\"name\": \""+
				localizer.getWidgetName("groupSLA") +
				"\",\"template\": \"groupSLA\",\"description\": \""+
				localizer.getWidgetDescription("groupSLA") +
				"\",\"categories\": [\"SoCoCare\"],\"imageOverride\": \"groupsSLA\"},{\"id\": \"widgetType-15\",\"name\": \""+
				localizer.getWidgetName("spamSummary") +
				"\",\"template\": \"spamSummary\",\"description\": \""+
				localizer.getWidgetDescription("spamSummary") +
				"\",\"categories\": [\"SoCoCare\"]},{\"id\": \"widgetType-16\",\"name\": \"" +
				localizer.getWidgetName("influenceRelevency") +
				"\",\"template\": \"influenceRelevency\",\"description\": \"" + 
				localizer.getWidgetDescription("influenceRelevency") +
				"\",\"categories\": [\"SoCoCare\"],\"imageOverride\": \"topVoices\"},{\"id\": \"widgetType-17\",\"name\": \"" +
				localizer.getWidgetName("suggestedCluster") +
				"\",\"template\": \"suggestedCluster\",\"description\": \"" +
				localizer.getWidgetDescription("suggestedCluster") +			
				"\",\"categories\": [\"SoCoCare\"]},{\"id\": \"widgetType-18\",\"name\": \"" +
				localizer.getWidgetName("topSources") +
				"\",\"template\": \"topSources\",\"description\": \"" +
				localizer.getWidgetDescription("topSources") +			
				"\",\"categories\": [\"SoCoCare\"],\"imageOverride\": \"topSources\"},{\"id\": \"widgetType-19\",\"name\": \"" +
				localizer.getWidgetName("volumeTrend") +
				"\",\"template\": \"volumeTrend\",\"description\": \"" +
				localizer.getWidgetDescription("volumeTrend") +				
				"\",\"categories\": [\"SoCoCare\"]},{\"id\": \"widgetType-20\",\"name\": \"" +
				localizer.getWidgetName("outreachEngagement") +
				"\",\"template\": \"outreachEngagement\",\"description\": \"" +
				localizer.getWidgetDescription("outreachEngagement") +					
				"\",\"categories\": [\"SoCoCare\"],\"imageOverride\": \"workloadSummary\"},{\"id\": \"widgetType-21\",\"name\": \"" +
				localizer.getWidgetName("profileSummary") +
				"\",\"template\": \"profileSummary\",\"description\": \"" +
				localizer.getWidgetDescription("profileSummary") +
				"\",\"categories\": [\"SoCoCare\"],}," +
				"{\"id\": \"widgetType-101\",\"name\": \"" +
				localizer.getWidgetName("agentGroupOnCallTime") +
				"\",\"template\": \"agentGroupOnCallTime\",\"description\": \"" +
				localizer.getWidgetDescription("agentGroupOnCallTime") +					
				"\",\"categories\": [\"VCC\"]}," +
				"{\"id\": \"widgetType-102\",\"name\": \"" +
				localizer.getWidgetName("campaignHandledVsAbandonedCalls") +
				"\",\"template\": \"campaignHandledVsAbandonedCalls\",\"description\": \"" +
				localizer.getWidgetDescription("campaignHandledVsAbandonedCalls") +				
				"\",\"categories\": [\"VCC\"]}," +	
				"{\"id\": \"widgetType-104\",\"name\": \"" +
				localizer.getWidgetName("agentIdleNotReady") +
				"\",\"template\": \"agentIdleNotReady\",\"description\": \"" +
				localizer.getWidgetDescription("agentIdleNotReady") +				
				"\",\"categories\": [\"VCC\"]}," +	
				"{\"id\": \"widgetType-105\",\"name\": \"" +
				localizer.getWidgetName("agentGroupServiceLevel") +
				"\",\"template\": \"agentGroupServiceLevel\",\"description\": \"" +
				localizer.getWidgetDescription("agentGroupServiceLevel") +				
				"\",\"categories\": [\"VCC\"]}," +	
				"{\"id\": \"widgetType-106\",\"name\": \"" +
				localizer.getWidgetName("agentStatisticsMultiGrid") +
				"\",\"template\": \"agentStatisticsMultiGrid\",\"description\": \"" +
				localizer.getWidgetDescription("agentStatisticsMultiGrid") +					
				"\",\"categories\": [\"VCC\"]}," +	
				"{\"id\": \"widgetType-107\",\"name\": \"" +
				localizer.getWidgetName("ACDStatus") +
				"\",\"template\": \"ACDStatus\",\"description\": \"" +
				localizer.getWidgetDescription("ACDStatus") +					
				"\",\"categories\": [\"VCC\"]}," +	
				"{\"id\": \"widgetType-108\",\"name\": \"" +
				localizer.getWidgetName("campaignInboundStatisticsMultiGrid") +
				"\",\"template\": \"campaignInboundStatisticsMultiGrid\",\"description\": \"" +
				localizer.getWidgetDescription("campaignInboundStatisticsMultiGrid") +					
				"\",\"categories\": [\"VCC\"]}," +	
				"{\"id\": \"widgetType-109\",\"name\": \"" +
				localizer.getWidgetName("agentStatusReasonCodeGrid") +
				"\",\"template\": \"agentStatusReasonCodeGrid\",\"description\": \"" +
				localizer.getWidgetDescription("agentStatusReasonCodeGrid") +					
				"\",\"categories\": [\"VCC\"]}]";
		
	}

	/**
	 * If the template string fails to parse, only a log line is written and the client gets no
	 * reply.
	 */
	private void processGetWidgetTemplates(final ParsedDashboardMessage msg) {
		log.debug("processGetWidgetTemplates(" + msg + ")");

		try {
			sendSuccessReplyWithObject(msg, 200, "items", new JSONArray(getWidgetTemplates()));
		} catch (JSONException e) {
			log.error("Error while trying to get Widget Templates: " + e);
		}
		
	}
	
	
	/**
	 * Used for typed pushes such as configuration data. Unlike the success and error helpers, it
	 * puts the value directly under args rather than under args.body, and it lets JSONException
	 * reach the caller.
	 */
	private void sendReply(final ParsedDashboardMessage msg, final ReplyType replyType, final MessageParameter param, final JSONObject paramValue) throws JSONException {
		final DashboardMessage reply = createReply(msg);
		JSONObject res = ParsedDashboardMessage.createResponseJSON(msg, replyType.getId());
		JSONObject args = res.getJSONObject("args");
		args.put(param.getId(), paramValue);
		reply.setJson(res.toString());
		customer.getDashboardService().sendMessage(reply);
	}

	/**
	 * Tells the client its domain moved to another data center. A JSON failure is ignored, and no
	 * message is sent.
	 */
	public void sendForceLogout() {
		try {
			DashboardMessage msg = DashboardMessage.createForceLogout("Domain is currently switched to another data center", userId, customer.partitionId, sessionId, host);
			this.customer.getDashboardService().sendMessage(msg);
		} catch (JSONException e) {}
	}
	
	
	/**
	 * Puts the code in args.responseCode and the text in args.body.errorMessage. It relies on
	 * createResponseJSON(null) producing an args object with a body object; otherwise
	 * getJSONObject throws, and the exception is only logged.
	 */
	private void sendErrorReply(final ParsedDashboardMessage msg, final int code, final String message) {
		try {
			log.error("Sending error reply: code=" + code + ", message=" + message);
			final DashboardMessage reply = createReply(msg);
			JSONObject res = msg.createResponseJSON(null);
			JSONObject args = res.getJSONObject("args");
			JSONObject body = args.getJSONObject("body");
			args.put("responseCode", code);
			body.put("errorMessage", message);
			reply.setJson(res.toString());
			customer.getDashboardService().sendMessage(reply);
		}
		catch (Exception e) {
			log.error("Exception while trying to send error reply", e);
		}
	}
	
	/**
	 * Used for string results, mainly subscription ids. A null param sends just the response code
	 * with the template body.
	 */
	private void sendSuccessReply(final ParsedDashboardMessage msg, final int code, final String param, final String value) {
		try {
			log.debug("Sending success reply: code=" + code + ", " + param + "=" + value);
			final DashboardMessage reply = createReply(msg);
			JSONObject res = msg.createResponseJSON(null);
			JSONObject args = res.getJSONObject("args");
			JSONObject body = args.getJSONObject("body");
			args.put("responseCode", code);
			if (param != null)  body.put(param, value);
			reply.setJson(res.toString());
			customer.getDashboardService().sendMessage(reply);
		}
		catch (Exception e) {
			log.error("Exception while trying to send error reply", e);
		}
	}
	
/**
 * Replaces args.body wholesale with the given object instead of adding a field to the template
 * body.
 */
private void sendSuccessReplyWithBody(final ParsedDashboardMessage msg, final int code, JSONObject body) {
		
		try {
			log.debug("Sending success reply: code=" + code + ", body =" + body);
			
			final DashboardMessage reply = createReply(msg);
			JSONObject res = msg.createResponseJSON(null);
			
			JSONObject args = res.getJSONObject("args");

			args.put("responseCode", code);
			args.put("body", body);
			
			reply.setJson(res.toString());
			customer.getDashboardService().sendMessage(reply);
			
		}catch (Exception e) {
			
			log.error("Exception while trying to send error reply", e);
			
		}
		
	}
	
	/**
	 * JSONObject overload, used by dashboard delete. The value is nested under param inside the
	 * body.
	 */
	private void sendSuccessReplyWithObject(final ParsedDashboardMessage msg, final int code, final String param, final JSONObject value) {
		
		try {
			log.debug("Sending error reply: code=" + code + ", " + param + "=" + value);
			final DashboardMessage reply = createReply(msg);
			JSONObject res = msg.createResponseJSON(null);
			JSONObject args =  res.getJSONObject("args") ;
			JSONObject body = args.getJSONObject("body");
			args.put("responseCode", code);
			if (param != null)  body.put(param, value);
			reply.setJson(res.toString());
			customer.getDashboardService().sendMessage(reply);
		}
		catch (Exception e) {
			log.error("Exception while trying to send error reply", e);
		}
		
	}
	
	/**
	 * JSONArray overload, used for the dashboard and widget template lists under "items".
	 */
	private void sendSuccessReplyWithObject(final ParsedDashboardMessage msg, final int code, final String param, final JSONArray value) {
		
		try {
			log.debug("Sending success reply: code=" + code + ", " + param + "=" + value);
			final DashboardMessage reply = createReply(msg);
			JSONObject res = msg.createResponseJSON(null);
			JSONObject args =  res.getJSONObject("args") ;
			JSONObject body = args.getJSONObject("body");
			args.put("responseCode", code);
			if (param != null)  body.put(param, value);
			reply.setJson(res.toString());
			customer.getDashboardService().sendMessage(reply);
			
		}
		catch (Exception e) {
			log.error("Exception while trying to send error reply", e);
		}
		
	}
	
	
	
	/**
	 * Matches the changed entity types against this connection's subscribed types only; the
	 * changed ids are not used. Any overlap triggers one full configuration send. For example,
	 * changes to {A, B} with a subscription to {B} send everything for B.
	 */
	protected void onConfigurationDataChange(HashMap<EntityType, HashSet<Long>> changedTypes) {
		boolean found = false;
		for (EntityType type : changedTypes.keySet()) {
			if (entitySubscriptions.contains(type)) {
				found = true;
				break;
			}
		}
		if (found) {
			try {
				sendConfiguration(null);
			} catch (JSONException e) {
				log.error("Exception while sending configuration update", e);
			}
		}
	}
	
	/**
	 * Called with null for unsolicited updates, which createReply then addresses from the
	 * connection. The lock keeps the type set stable while the customer builds the data.
	 */
	private void sendConfiguration(final ParsedDashboardMessage msg) throws JSONException {
		synchronized (entitySubscriptions) {
			sendReply(msg, ReplyType.CONFIG_DATA, ReplyType.Params.CONFIG_DATA_VALUES, customer.getConfigurationData(entitySubscriptions, filter));
		}
	}

	private void processDataSubscriptionAdd(final ParsedDashboardMessage msg) {
		log.debug("processDataSubscriptionAdd(" + msg + ")");
		// optString yields an empty string when the field is missing. That string is then passed
		// to findById, and a null result ends in the 400 reply.
		String typeName = msg.getPayload().optString(RequestType.Params.SUBSCRIPTION_TYPE.getId());
		EntityDataType<?> type = EntityDataType.findById(typeName);
		if (type == null) {
			sendErrorReply(msg, 400, "Subscription data type is not specified");
			return;
		}
		SubscriptionDataBase subscription = null;
		// The two gamification types get their own subscription classes; every other type uses
		// SubscriptionData.
		if (type.equals(EntityDataType.GAMIFICATION_STATS)) {
			subscription = new GamificationSubscriptionData(this);
		}
		else if (type.equals(EntityDataType.GAMIFICATION_DISPOSITION_STATS)) {
			subscription = new GamificationDispositionSubscriptionData(this);
		}
		else
			subscription = new SubscriptionData(this);
		
		// The type is set before the parameters, so setParams can depend on it. The id is read
		// before validation, and a rejected request stores nothing.
		subscription.setType(type);
		String subscriptionId = subscription.getSubscriptionId();
		try {
			subscription.setParams(msg.getPayload());
		} catch (MessageException e) {
			sendErrorReply(msg, 400, "Wrong parameters: " + e.getMessage());
			return;
		}
		// Only a fully configured subscription is published to the map, where data pushes from
		// other threads can find it.
		synchronized (subscriptionMap) {
			subscriptionMap.put(subscriptionId, subscription);
		}
		// The reply carrying the id is sent before the forced data send, so the client has the id
		// when the first stats for it arrive.
		sendSuccessReply(msg, 200, ReplyType.Params.SUBSCRIPTION_ID.getId(), subscriptionId);
		subscriptionChanged(subscription);
	}
	
	private void subscriptionChanged(SubscriptionDataBase subscription) {
		customer.forceSendDataForSubscription(this, subscription);
	}
	
	private void processDataSubscriptionUpdate(final ParsedDashboardMessage msg) {
		log.debug("processDataSubscriptionUpdate(" + msg + ")");
		// The resource id wins; the payload's subscription id field is the fallback.
		String subscriptionId = msg.getResourceId() != null ? msg.getResourceId() : msg.getPayload().optString(RequestType.Params.SUBSCRIPTION_ID.getId());
		SubscriptionDataBase subscription = null;
		synchronized (subscriptionMap) {
			subscription = subscriptionMap.get(subscriptionId);
		}
		if (subscription == null) {
			sendErrorReply(msg, 400, "Subscription with id " + subscriptionId + " is not found");
			return;
		}
		String typeName = msg.getPayload().optString(RequestType.Params.SUBSCRIPTION_TYPE.getId());
		// A missing or empty type leaves the current type unchanged, while an unknown type rejects
		// the whole update before any parameters change.
		if (typeName != null && typeName.length() > 0) {
			EntityDataType<?> type = EntityDataType.findById(typeName);
			if (type == null) {
				sendErrorReply(msg, 400, "Wrong subscription data type specified");
				return;
			}
			else {
				subscription.setType(type);
			}			
		}
		try {
			subscription.setParams(msg.getPayload());
		} catch (MessageException e) {
			sendErrorReply(msg, 400, "Wrong parameters: " + e.getMessage());
			return;
		}
		sendSuccessReply(msg, 200, ReplyType.Params.SUBSCRIPTION_ID.getId(), subscriptionId);
		subscriptionChanged(subscription);
	}
	
	/**
	 * Lookup, close and removal all happen under the map lock, so no concurrent data push can use
	 * a subscription after close.
	 */
	private void processDataSubscriptionDelete(final ParsedDashboardMessage msg) {
		log.debug("processDataSubscriptionDelete(" + msg + ")");
		String subscriptionId = msg.getResourceId() != null ? msg.getResourceId() : msg.getPayload().optString(RequestType.Params.SUBSCRIPTION_ID.getId());
		SubscriptionDataBase subscription = null;
		synchronized (subscriptionMap) {
			subscription = subscriptionMap.get(subscriptionId);
			if (subscription == null) {
				sendErrorReply(msg, 400, "Subscription with id " + subscriptionId + " is not found");
				return;
			}
			subscription.close();
			subscriptionMap.remove(subscriptionId);
		}
		sendSuccessReply(msg, 200, ReplyType.Params.SUBSCRIPTION_ID.getId(), subscriptionId);
	}

	/**
	 * Each connection has only one configuration subscription, namely the entitySubscriptions set,
	 * so it always uses this fixed id. Update and unsubscribe reject any other id.
	 */
	private final String CONFIG_SUBSCRIPTION_ID = "CONFIG_DATA_SUBSCRIPTION_1"; 

	/**
	 * Validates every requested type before changing anything. A single unknown or
	 * non-configuration item sends an error and returns, leaving the previous subscription in
	 * place.
	 */
	private void processConfigSubscribe(final ParsedDashboardMessage msg) {
		log.debug("processConfigSubscribe(" + msg + ")");
		try {
			Object obj = msg.getPayload().get(RequestType.Params.CONFIG_TYPES.getId());
			if (obj == null) {
				setEntitySubscription(null);
			} else if (obj instanceof JSONArray) {
				HashSet<EntityType> types = new HashSet<EntityType>(); 
				JSONArray array = (JSONArray)obj;
				for (int i = 0; i < array.length(); i++) {
					Object item = array.get(i);
					String typeId = null;
					if (item instanceof java.lang.String) 
						typeId = (String)item;
					if (item instanceof JSONString)
						typeId = (String)item;
					
					EntityType entityType = null; 
					if (typeId != null)
						entityType = EntityType.findById(typeId);
					
					EntityProps<?> dataType = null; 
					if (entityType != null)
					    dataType = EntityDataType.findConfigurationTypeForEntityType(entityType);
					
					// An item is rejected both when its id is unknown and when the entity type has
					// no configuration data type.
					if (dataType == null) {
						customer.getDashboardService().sendErrorMessage(msg, "Wrong type list item for configuration subscription: unknown or non-configuration type " + item);
						return;
					}
					log.info("requested update for " + dataType.getDisplayName() + " - " + dataType.getId());
					types.add(entityType);
				}
				// Only after the whole list passes is the set replaced. The id reply is then sent,
				// and finally the first configuration snapshot for the new set.
				setEntitySubscription(types);
				sendSuccessReply(msg, 200, ReplyType.Params.SUBSCRIPTION_ID.getId(), CONFIG_SUBSCRIPTION_ID);
				sendConfiguration(msg);
			} else {
				customer.getDashboardService().sendErrorMessage(msg, "Wrong type list for configuration subscription");
				return;
			}
		} catch (JSONException e) {
			log.error("Exception while trying to process config subscription message", e);
			return;
		}
	}
	
	/**
	 * An update is a full resubscribe: the new type list replaces the old one rather than adding
	 * to it.
	 */
	private void processConfigSubscribeUpdate(final ParsedDashboardMessage msg) {
		log.debug("processConfigSubscribeUpdate(" + msg + ")");
		if (!CONFIG_SUBSCRIPTION_ID.equals(msg.getResourceId())) {
			sendErrorReply(msg, 400, "Unknown configuration subscription ID is passed: " + msg.getResourceId());
			return;
		}
		processConfigSubscribe(msg);
	}
	
	/**
	 * Clears all configuration types. The subscription id stays valid, and a later update with it
	 * works again.
	 */
	private void processConfigUnsubscribe(final ParsedDashboardMessage msg) {
		log.debug("processConfigUnsubscribe(" + msg + ")");
		if (!CONFIG_SUBSCRIPTION_ID.equals(msg.getResourceId())) {
			sendErrorReply(msg, 400, "Unknown configuration subscription ID is passed: " + msg.getResourceId());
			return;
		}
		setEntitySubscription(null);
		sendSuccessReply(msg, 200, ReplyType.Params.SUBSCRIPTION_ID.getId(), CONFIG_SUBSCRIPTION_ID);
	}
	
	/**
	 * Builds the "authenticate" welcome reply by hand, not from a request template. It reports ids
	 * from the request, roles from the constructor, and features and categories from the
	 * customer's extension flags.
	 */
	private void processConnect(final ParsedDashboardMessage msg) {
		try {
			
			JSONObject replyjson = new JSONObject();
			String token = msg.getArgs().optString("securityToken");

			replyjson.put("event", "authenticate");
			JSONObject args = new JSONObject();
			replyjson.put("args", args);
			args.put("type", "welcome");
			args.put("user_id", msg.getUserId());
			args.put("partition_id", msg.getPartitionId());
			args.put("session_id", msg.getSessionId());
			// The token is echoed only when the client sent a non-empty one.
			if (token != null && token.length() > 0)
				args.put("securityToken", token);
			
			JSONArray roles = new JSONArray();
			
			
			if (this.isAgent)
				roles.put("Agent");
			if (this.isSupervisor)
				roles.put("DomainSupervisor");
			
			args.put("roles", roles);
			
			// feature availability is read from the customer's extension flag bits
			JSONArray features = new JSONArray();
			// Bits 18, 19 and 20 map to Outbound, Inbound and Autodial; bits 41, 42 and 43 map to
			// Chat, Email and Social.
			if(FlagsUtil.isSet(customer.getExtentsFlags(), 18))
				features.put("Outbound");
			if(FlagsUtil.isSet(customer.getExtentsFlags(), 19))
				features.put("Inbound");
			if(FlagsUtil.isSet(customer.getExtentsFlags(), 20))
				features.put("Autodial");
			if(FlagsUtil.isSet(customer.getExtentsFlags(), 41))
				features.put("Chat");
			if(FlagsUtil.isSet(customer.getExtentsFlags(), 42))
				features.put("Email");
			if(FlagsUtil.isSet(customer.getExtentsFlags(), 43))
				features.put("Social");
			
			args.put("features", features);
			
			JSONArray categories = new JSONArray();
			// A category appears when any of its three feature bits is set. For example, only bit
			// 42 gives features ["Email"] and categories ["SoCoCare"].
			if(FlagsUtil.isSet(customer.getExtentsFlags(), 18) ||
					FlagsUtil.isSet(customer.getExtentsFlags(), 19) ||
					FlagsUtil.isSet(customer.getExtentsFlags(), 20))
				categories.put("VCC");
			
			if(FlagsUtil.isSet(customer.getExtentsFlags(), 41) ||
					FlagsUtil.isSet(customer.getExtentsFlags(), 42) ||
					FlagsUtil.isSet(customer.getExtentsFlags(), 43))
				categories.put("SoCoCare");
			
			args.put("categories", categories);
			
			final DashboardMessage reply = new DashboardMessage(this.host,
					this.userId,
					this.customer.getPartitionId(),
					this.sessionId,
					replyjson.toString());
			customer.getDashboardService().sendMessage(reply);
		} catch (JSONException e) {
			log.error("Exception while processing CONNECT message", e);
		}
	}

	/**
	 * Replies "pong" and echoes the full original request under src_message. A JSON failure sends
	 * no pong.
	 */
	private void processPing(final ParsedDashboardMessage msg) {
		try {
			JSONObject replyjson = msg.createReplyJSON("pong");
			JSONObject args = replyjson.getJSONObject("args");
			args.put("src_message", msg.getJsonObject());

			final DashboardMessage reply = new DashboardMessage(this.host,
					this.userId,
					this.customer.getPartitionId(),
					this.sessionId,
					replyjson.toString());
			reply.setJson(replyjson.toString());
			customer.getDashboardService().sendMessage(reply);
		} catch (JSONException e) {
			// let JSON exceptions to silently fail
		}
	}
	
	/**
	 * Synchronized on the connection, so requests for one session are handled one at a time. Data
	 * pushes use the map's own lock and are not held up by this.
	 */
	public synchronized void onUIMessage(final ParsedDashboardMessage msg) {
		long startTs = System.currentTimeMillis();
		log.debug("onUIMessage(" + msg + ")");
		
		// Activity is stamped before dispatch, so even an unknown request keeps the session
		// active.
		lastActivity = System.currentTimeMillis();

		switch (msg.getRequestType()) {
		case PING:
			processPing(msg);
			break;
		case CONNECT:
			processConnect(msg);
			break;
		case CONFIG_SUBSCRIBE:
			processConfigSubscribe(msg);
			break;
		case CONFIG_SUBSCRIBE_UPDATE:
			processConfigSubscribeUpdate(msg);
			break;
		case CONFIG_UNSUBSCRIBE:
			processConfigUnsubscribe(msg);
			break;
		case SUBSCRIPTION_ADD:
			processDataSubscriptionAdd(msg);
			break;
		case SUBSCRIPTION_UPDATE:
			processDataSubscriptionUpdate(msg);
			break;
		case SUBSCRIPTION_DELETE:
			processDataSubscriptionDelete(msg);
			break;
		case DASHBOARDS:
			processGetDashboards(msg);
			break;
		case DASHBOARDS_NEW:
			processNewDashboard(msg);
			break;
		case DASHBOARDS_UPDATE:
			processUpdateDashboard(msg);
			break;
		case DASHBOARDS_DELETE:
			processDeleteDashboard(msg);
			break;
		case WIDGET_TEMPLATES:
			processGetWidgetTemplates(msg);
			break;
		default:
			log.error("Unknown request for " + this.getUserConnectionParams() + ": " + msg);
		}
		long execTime = System.currentTimeMillis() - startTs;
		if (log.isTraceEnabled()) {
			log.trace("onUIMessage finished in " + execTime + "ms");
		}
	}
	
	public void onDataChanged(final SubscriptionDataBase subscription, final EntityDataMap data) {
		onDataChanged(subscription, data, false);
	}

	/**
	 * forceUpdate is passed through to the subscription; shiftingStatsUpdate sets it to true. A
	 * null result means nothing to send for this change.
	 */
	public void onDataChanged(final SubscriptionDataBase subscription, final EntityDataMap data, boolean forceUpdate) {
		// The filter is refreshed first, so the subscription evaluates the change against the
		// customer's current view of this user.
		this.customer.updateFilter(this.filter);
		JSONObject res = subscription.onDataChanged(data, forceUpdate, this.filter);
		if (res != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("event", "stats_updated");
				json.put("args", res);
				final DashboardMessage msg = new DashboardMessage(this.host,
						this.userId,
						this.customer.getPartitionId(),
						this.sessionId,
						json.toString());
				if (log.isTraceEnabled()) {
					log.trace("Sending subscription data: " + msg);
				}
				customer.getDashboardService().sendMessage(msg);
			} catch (JSONException e) {
				log.error("Error while sending data message");
			}
		}
	}
	
	/**
	 * A JSON failure is swallowed, so this user gets no maintenance notice.
	 */
	public void onMMSwitchoverMessage(MaintenanceModeNotificationRecord notification) {
		try {
			log.info("Sending MM notification for user " + this.userId);

			DashboardMessage msg = DashboardMessage.createMMSwitchover(notification.message, this.userId, customer.partitionId, sessionId, this.host);
			customer.getDashboardService().sendMessage(msg);
		} catch (JSONException e) {}
	}
	
	/**
	 * Sends while holding the map lock, so a subscription add or delete waits until every
	 * subscription has been processed for this change.
	 */
	public void onDataChanged(final EntityDataMap data) { 
		synchronized (subscriptionMap) {
			for (SubscriptionDataBase subscription : subscriptionMap.values()) { 
				onDataChanged(subscription, data);
			}
		}
	}
	
	/**
	 * Collects the subscriptions that use shifting fields under the lock. It then sends outside
	 * the lock with forceUpdate true, so a slow send does not block subscription changes.
	 */
	public void shiftingStatsUpdate(final EntityDataMap data) {
		ArrayList<SubscriptionDataBase> subscriptions = new ArrayList<SubscriptionDataBase>();
		synchronized (subscriptionMap) {
			for (SubscriptionDataBase subscription : subscriptionMap.values()) {
				if (subscription.isShiftingFieldsUsed()) {
					subscriptions.add(subscription);
				}
			}
		}
		for (SubscriptionDataBase subscription : subscriptions) { 
			onDataChanged(subscription, data, true);
		}
	}
	
	/**
	 * Tells the client it was replaced by a newer login of the same user.
	 */
	public void forceLogout() {
		log.info("Forcing logout of user: " + userId);
		try {
			DashboardMessage msg = DashboardMessage.createForceLogout("User logged in from another session", userId, customer.getPartitionId(), sessionId, this.host);
			customer.getDashboardService().sendMessage(msg);
		} catch (JSONException e) {
			log.error("Error while sending forceLogout message");
		}
	}
	
	/**
	 * Only logs the disconnect; it does not touch subscriptions or other state.
	 */
	public void close() {
		log.debug("Disconnected user session (" + this.getUserConnectionParams() + ")");
	}

	@Override
	public String toString() {
		return "UserConnection [userId=" + userId + ", sessionId=" + sessionId + "]";
	}
}
