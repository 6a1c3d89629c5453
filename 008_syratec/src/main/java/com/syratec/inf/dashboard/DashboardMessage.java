/*
 * Carries a dashboard event between processes as a JMS message: a JSON text plus routing
 * attributes for user, partition, session, host and language. Instances come from the constructors
 * or from static factories that assemble the JSON for connect, disconnect, register, forced-logout
 * and switchover events. build turns an instance into an ObjectMessage whose object is the JSON
 * string and whose properties hold the attributes. The Message constructor reads them back under
 * the same property names. Priority, timeout and delivery mode are fixed values that a sender
 * reads from the getters.
 */
package com.syratec.inf.dashboard;

import com.syratec.inf.interfaces.PropUtil;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardMessage
{
	public static final String EVENT_FIELD = "event";
	public static final String EVENT_TYPE_RESPONSE = "response";
	public static final String EVENT_TYPE_REQUEST = "request";
	public static final String EVENT_TYPE_WELCOME = "welcome";
	public static final String ROLES_FIELD = "roles";
	public static final String FEATURES_FIELD = "features";
	public static final String ARGS_FIELD = "args";
	public static final String TYPE_FIELD = "type";
	public static final String BODY_FIELD = "body";
	public static final String SELECT_FIELD = "select";
	public static final String WHERE_FIELD = "where";
	public static final String RESPONSE_CODE_FIELD = "responseCode";
	public static final String ERROR_MESSAGE_FIELD = "errorMessage";
	public static final String RESOURCE_FIELD = "resource";
	public static final String PAYLOAD_FIELD = "payload";
	public static final String VERB_FIELD = "verb";
	public static final String REQUEST_ID_FIELD = "requestId";
	public static final String VERSION_FIELD = "version";
	public static final String VALUE_FIELD = "value";
	public static final String REASON = "reason";

	public static enum EventType
	{
		REQUEST("request"),
		RESPONSE("response");
		
		public final String id;
		EventType(String id) { this.id = id; }
		
		/**
		 * Any id other than "response", including null or an unknown string, maps to REQUEST, so
		 * this never returns null.
		 */
		public static EventType byId(String id)
		{
			if(RESPONSE.id.equals(id))
				return RESPONSE;
			else
				return REQUEST;		
		}
	}
	
	public long getUserId()
	{
		return userId;
	}


	public void setUserId(long userId)
	{
		this.userId = userId;
	}


	public long getPartitionId()
	{
		return partitionId;
	}


	public void setPartitionId(long partitionId)
	{
		this.partitionId = partitionId;
	}


	public String getSessionId()
	{
		return sessionId;
	}


	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}


	public String getJson()
	{
		return json;
	}


	public void setJson(String json)
	{
		this.json = json;
	}


	public String getHost()
	{
		return host;
	}


	public void setHost(String host)
	{
		this.host = host;
	}


	private long userId;
	private long partitionId;

	private String sessionId;
	private String json;
	private String host;
	private String lang;
	
	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * Makes a new object on each call from only the user id and session id; partition, host and
	 * language are not carried over.
	 */
	public UserConnectionParams getUserConnectionParams()
	{
		return new UserConnectionParams(userId, sessionId);
	}


	/**
	 * Property keys shared by build and the Message constructor; both must use the same names, or
	 * messages built by one cannot be read back by the other.
	 */
	private final String USER_FIELD = "user";
	private final String PARTITION_FIELD = "partition";
	private final String SESSION_FIELD = "session";
	private final String JSON_FIELD = "json";
	private final String HOST_FIELD = "host";
	private final String LANG_FIELD = "lang";
	
	public static final int DEFAULT_PRIORITY = 2;

	//timeout == expiration time of messages. (after this period it will be removed from queue)
	public static final int DEFAULT_TIMEOUT = PropUtil.getSystemPropertyInt("five9.dashboard.messages.ttl", 120 * 1000);
	/**
	 * Language given to messages by the constructors that take no lang argument.
	 */
	public static final String DEFAULT_LANG_NAME = "en-US";

	public int getPriority() {
		return DEFAULT_PRIORITY;
	}

	/**
	 * Same for every instance: 120 * 1000 = 120000 ms, two minutes, unless the system property
	 * supplies another integer.
	 */
	public int getTimeout() {
		return DEFAULT_TIMEOUT;
	}

	public int getDeliveryMode() {
		return DeliveryMode.NON_PERSISTENT;
	}

	/**
	 * The JSON string is sent as the payload of an ObjectMessage rather than as text, which is why
	 * the Message constructor checks for ObjectMessage and a String payload.
	 */
	public Message build(Session s) throws JMSException {
		Message m = s.createObjectMessage(this.json);
		m.setLongProperty(USER_FIELD, userId);
		m.setLongProperty(PARTITION_FIELD, partitionId);
		m.setStringProperty(SESSION_FIELD, sessionId);
		m.setStringProperty(HOST_FIELD, host);
		m.setStringProperty(LANG_FIELD, lang);
		return m;
	}
	
	//default lang
	public DashboardMessage(long userId, long partitionId, String sessionId, String json)
	{
		// Constructors without a host argument use the literal "*" as the host.
		this("*", userId, partitionId, sessionId, json, DEFAULT_LANG_NAME);
	}

	public DashboardMessage(long userId, long partitionId, String sessionId, String json, String lang)
	{
		this("*", userId, partitionId, sessionId, json, lang);
	}

	public DashboardMessage(String host, long userId, long partitionId, String sessionId, String json)
	{
		this(host, userId, partitionId, sessionId, json, DEFAULT_LANG_NAME);
	}

	/**
	 * Every convenience constructor delegates here; the copy and Message constructors set the
	 * fields themselves.
	 */
	public DashboardMessage(String host, long userId, long partitionId, String sessionId, String json, String lang)
	{
		this.userId = userId;
		this.partitionId = partitionId;
		this.sessionId = sessionId;
		this.json = json;
		this.host = host;
		this.lang = lang;
	}

	public static DashboardMessage createConnectMessage(long userId, long partitionId, String sessionId, String securityToken, String lang)
	{
		// Assembles the JSON by string concatenation, so the token and type appear exactly as
		// given inside the quotes.
		return new DashboardMessage(userId, partitionId, sessionId, "{" + EVENT_FIELD + ":\"" + EVENT_TYPE_REQUEST + "\", args:{type:\"connect\", securityToken:\"" + securityToken + "\"}}", lang);
	}

	public static DashboardMessage createDisconnectMessage(long userId, long partitionId, String sessionId)
	{
		// For example, this yields {event:"request", args:{type:"disconnect"}} with host "*" and
		// lang "en-US".
		return new DashboardMessage(userId, partitionId, sessionId, "{" + EVENT_FIELD + ":\"" + EVENT_TYPE_REQUEST + "\", args:{type:\"disconnect\"}}");
	}

	public static DashboardMessage createRegisterMessage(String host)
	{
		// A register message has no user context: user and partition are 0, the session is empty,
		// and the host appears only inside the JSON args, while the message host stays "*".
		return new DashboardMessage(0, 0, "", "{" + EVENT_FIELD + ":\"" + EVENT_TYPE_REQUEST + "\", args:{type:\"register\", host:\"" + host + "\"}}");
	}
	
	public static DashboardMessage createForceLogout(String reason, long userId, long partitionId, String sessionId, String host) throws JSONException
	{
		// Built with JSONObject, so the library quotes keys and the reason text; the host here is
		// the routing host, not part of the JSON.
		JSONObject json = new JSONObject();
		json.put(EVENT_FIELD, "forceLogout");
		JSONObject args = new JSONObject();
		args.put(REASON, reason);
		json.put(ARGS_FIELD, args);
		
		return new DashboardMessage(host,userId, partitionId, sessionId, json.toString());
	}
	
	public static DashboardMessage createMMSwitchover(String reason, long userId, long partitionId, String sessionId, String host) throws JSONException
	{
		// Same shape as the forced-logout message, differing only in the event name.
		JSONObject json = new JSONObject();
		json.put(EVENT_FIELD, "mmSwitchover");
		JSONObject args = new JSONObject();
		args.put(REASON, reason);
		json.put(ARGS_FIELD, args);
		
		return new DashboardMessage(host,userId, partitionId, sessionId, json.toString());
	}

	/**
	 * Copies every field one by one; the string fields are shared references.
	 */
	public DashboardMessage(DashboardMessage msg)
	{
		this.userId = msg.userId;
		this.partitionId = msg.partitionId;
		this.sessionId = msg.sessionId;
		this.json = msg.json;
		this.host = msg.host;
		this.lang = msg.lang;
	}

	/**
	 * Reverses build. json stays null unless the body is an ObjectMessage whose object is a
	 * String.
	 */
	public DashboardMessage(Message m) throws JMSException
	{
		userId = m.getLongProperty(USER_FIELD);
		partitionId = m.getLongProperty(PARTITION_FIELD);
		sessionId = m.getStringProperty(SESSION_FIELD);

		if (m instanceof ObjectMessage)
		{
			Object o = ((ObjectMessage) m).getObject();
			if (o != null && o instanceof String)
			{
				json = (String) o;
			}
		}

		host = m.getStringProperty(HOST_FIELD);
		lang = m.getStringProperty(LANG_FIELD);
	}

	@Override
	public String toString()
	{
		// Includes the full JSON text, so log lines grow with the payload.
		return "DashboardMessage [sessionId=" + sessionId + ", userId=" + userId + ", partitionId=" + partitionId + ", host=" + host + ", json=" + json + ", lang=" + lang +  "]";
	}
	

	

}
