/*
 * Carries one dashboard message as routing data (user, partition, session, host, language) plus a
 * JSON string body, and converts it to and from a JMS Message. build stores the body as the
 * ObjectMessage payload and the routing data as message properties. The Message constructor reads
 * them back under the same names, so the two must stay in step. Static factories produce connect,
 * disconnect, register, forced-logout and switchover messages, and getPriority, getTimeout and
 * getDeliveryMode return the same constants for every instance.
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

public class DashboardMessage {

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

    public static enum EventType {
        REQUEST(EVENT_TYPE_REQUEST), RESPONSE(EVENT_TYPE_RESPONSE);

        public final String id;

        private EventType(String id) {
            this.id = id;
        }

        /**
         * Anything other than exactly "response", including null or "welcome", maps to REQUEST,
         * because equals is called on the constant's id.
         */
        static public EventType byId(String id) {
            if (RESPONSE.id.equals(id)) {
                return RESPONSE;
            }
            return REQUEST;
        }
    }

    private long userId;
    private long partitionId;
    private String sessionId;
    private String json;
    private String host;
    private String lang;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(long partitionId) {
        this.partitionId = partitionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Builds a new UserConnectionParams on each call from userId and sessionId only; partition,
     * host and language are left out.
     */
    public UserConnectionParams getUserConnectionParams() {
        return new UserConnectionParams(userId, sessionId);
    }

    /**
     * Property names shared by build and the Message constructor. Renaming one on only one side
     * would make received messages lose that value.
     */
    private final String USER_FIELD = "user";
    private final String PARTITION_FIELD = "partition";
    private final String SESSION_FIELD = "session";
    private final String JSON_FIELD = "json";
    private final String HOST_FIELD = "host";
    private final String LANG_FIELD = "lang";

    public static final int DEFAULT_PRIORITY = 2;
    /**
     * Read once from a system property when the class loads, falling back to 120000 when unset;
     * getTimeout returns it for every instance.
     */
    public static final int DEFAULT_TIMEOUT = PropUtil.getSystemPropertyInt("five9.dashboard.messages.ttl", 120000);
    public static final String DEFAULT_LANG_NAME = "en-US";

    public int getPriority() {
        return DEFAULT_PRIORITY;
    }

    public int getTimeout() {
        return DEFAULT_TIMEOUT;
    }

    public int getDeliveryMode() {
        // With non-persistent delivery, the JMS provider need not keep these messages across a
        // provider failure.
        return DeliveryMode.NON_PERSISTENT;
    }

    public Message build(Session session) throws JMSException {
        // The JSON string itself is the ObjectMessage payload, so receivers must read it with
        // getObject rather than as a TextMessage.
        Message msg = session.createObjectMessage(json);
        msg.setLongProperty(USER_FIELD, userId);
        msg.setLongProperty(PARTITION_FIELD, partitionId);
        msg.setStringProperty(SESSION_FIELD, sessionId);
        msg.setStringProperty(HOST_FIELD, host);
        msg.setStringProperty(LANG_FIELD, lang);
        return msg;
    }

    /**
     * The shorter constructors delegate to the six-argument one, defaulting host to "*" and
     * language to en-US when these are not given.
     */
    public DashboardMessage(long userId, long partitionId, String sessionId, String json) {
        this("*", userId, partitionId, sessionId, json, DEFAULT_LANG_NAME);
    }

    public DashboardMessage(long userId, long partitionId, String sessionId, String json, String lang) {
        this("*", userId, partitionId, sessionId, json, lang);
    }

    public DashboardMessage(String host, long userId, long partitionId, String sessionId, String json) {
        this(host, userId, partitionId, sessionId, json, DEFAULT_LANG_NAME);
    }

    public DashboardMessage(String host, long userId, long partitionId, String sessionId, String json, String lang) {
        this.userId = userId;
        this.partitionId = partitionId;
        this.sessionId = sessionId;
        this.json = json;
        this.host = host;
        this.lang = lang;
    }

    static public DashboardMessage createConnectMessage(long userId, long partitionId, String sessionId, String securityToken, String lang) {
        // The body is built by concatenation with unquoted keys, e.g. token abc gives
        // {event:"request", args:{type:"connect", securityToken:"abc"}}.
        return new DashboardMessage(userId, partitionId, sessionId, "{event:\"request\", args:{type:\"connect\", securityToken:\""
                + securityToken + "\"}}", lang);
    }

    static public DashboardMessage createDisconnectMessage(long userId, long partitionId, String sessionId) {
        return new DashboardMessage(userId, partitionId, sessionId, "{event:\"request\", args:{type:\"disconnect\"}}");
    }

    static public DashboardMessage createRegisterMessage(String host) {
        // Routing fields are zeroed (user 0, partition 0, empty session, host "*"), while the host
        // being registered travels inside the JSON args.
        return new DashboardMessage(0, 0, "", "{event:\"request\", args:{type:\"register\", host:\"" + host + "\"}}");
    }

    static public DashboardMessage createForceLogout(String reason, long userId, long partitionId, String sessionId, String host)
            throws JSONException {
        // Uses JSONObject so the reason text is escaped. The body is an object with event
        // forceLogout and args holding the reason, sent to the given host with the default
        // language.
        JSONObject json = new JSONObject();
        json.put("event", "forceLogout");
        JSONObject args = new JSONObject();
        args.put("reason", reason);
        json.put("args", args);
        return new DashboardMessage(host, userId, partitionId, sessionId, json.toString());
    }

    static public DashboardMessage createMMSwitchover(String reason, long userId, long partitionId, String sessionId, String host)
            throws JSONException {
        // Same shape as createForceLogout, with event mmSwitchover instead.
        JSONObject json = new JSONObject();
        json.put("event", "mmSwitchover");
        JSONObject args = new JSONObject();
        args.put("reason", reason);
        json.put("args", args);
        return new DashboardMessage(host, userId, partitionId, sessionId, json.toString());
    }

    /**
     * Copies every field, so a later setter call on either message does not change the other.
     */
    public DashboardMessage(DashboardMessage v) {
        this.userId = v.userId;
        this.partitionId = v.partitionId;
        this.sessionId = v.sessionId;
        this.json = v.json;
        this.host = v.host;
        this.lang = v.lang;
    }

    public DashboardMessage(Message msg) throws JMSException {
        this.userId = msg.getLongProperty(USER_FIELD);
        this.partitionId = msg.getLongProperty(PARTITION_FIELD);
        this.sessionId = msg.getStringProperty(SESSION_FIELD);
        // json stays null when the message is not an ObjectMessage or its payload is not a String;
        // the other fields are still read from properties.
        if (msg instanceof ObjectMessage) {
            Object obj = ((ObjectMessage) msg).getObject();
            if (obj != null && obj instanceof String) {
                this.json = (String) obj;
            }
        }
        this.host = msg.getStringProperty(HOST_FIELD);
        this.lang = msg.getStringProperty(LANG_FIELD);
    }

    @Override
    public String toString() {
        return "DashboardMessage [sessionId=" + sessionId + ", userId=" + userId + ", partitionId=" + partitionId + ", host=" + host
                + ", json=" + json + ", lang=" + lang + "]";
    }
}
