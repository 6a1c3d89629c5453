/*
 * Builds REST requests for one domain against a remote call-control host and returns each reply as
 * an MclClient.Result. Every resource id (domain, campaign, number, station, channel) is derived
 * from the domain id plus optional prefixes fixed in the constructor. Requests go out through the
 * MclClient.Host resolved at construction. Event ids are produced from a per-instance counter and
 * registered with MclService listeners. MclMediaProviderImpl drives media on one call or
 * conference path and remembers how to stop, pause or resume the operation it started last, so a
 * stop must go through the same provider instance that started it.
 */
package com.syratec.mcl.api;

import com.syratec.cc.interfaces.AiTransferParams;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.mcl.MclClient;
import com.syratec.mcl.MclException;
import com.syratec.mcl.MclService;
import com.syratec.mcl.config.MclCampaignConfig;
import com.syratec.mcl.config.MclConfigManager;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.mrcp4j.message.header.MrcpHeaderName;

/**
 * Most request methods build a JSON body, turn a JSONException into an error Result instead of
 * throwing, and send the body to a path under MCL_ROOT_PATH through mclHost.
 */
public class MclApi {

	public static final String ANI = "ani";

	public static final String API = "api";

	public static final String INBOUND_CALL = "inboundCall";
	public static final String STATUS = "status";

	public static final String BODY = "body";
	public static final String STATUS_INIT = "INIT";

	public static final String STATUS_HANGUP = "HANGUP";
	public static final String DESTINATION_NUMBER = "destinationNumber";

	public static final String CALL_ID = "callId";
	public static final String EVENT_ID = "eventId";
	public static final String CONF_ID = "confId";

	public static final String GROUP = "group";
	public static final String GROUP_NAME = "groupName";

	public static final String AGENT = "AGENT";
	public static final String SUPERVISOR = "SUPERVISOR";
	public static final String CAMPAIGN = "CAMPAIGN";

	public static final String SOFTPHONE = "softphone";
	public static final String GATEWAY = "gateway";

	public static final String PSTN = "pstn";
	public static final String BUSY = "BUSY";
	public static final String DTMF = "dtmf";
	public static final String FILE = "file";
	public static final String DNIS = "dnis";
	public static final String NAME = "name";
	public static final String NUMBER = "number";
	public static final String TIMEOUT = "timeout";
	public static final String TENANT_ID = "tenant_id";
	public static final String PARTICIPANT_ID = "participant_id";
	public static final String RECORD_MS = "record_ms";
	public static final String SBC_INFO = "sbcInfo";
	public static final String CAUSE = "cause";

	public static final String VCC_ID = "vccCallID";

	public static final String VCC_URL = "vccUrl";

	public static final String AMD_VOICE = "voice";

	public static final String AMD_FAX = "fax";

	public static final String REGION = "region";

	public static final String CONNECTING_CALL_ID = "connectingCallId";
	
	public static final String OTG_NAME = "otgName";
	
	public static final String SPEECH_TYPE = "speechType";
	
	public static final String SSML = "ssml";
	public static final String FE_VIP = "feVip";
	public static final String SIP_HEADERS = "sipHeaders";
	public static final String SIP_CODE = "sip_code";
	
	public static final String CNAM = "cnam";

	public static final String SECURE_FLAG = "secureFlag";

	public static final String TO_ALL = "toAll";

	public static final String API_HANGUP = "hangup";

	public static final String URL_SEP = "/";

	/**
	 * Evaluates to "/event/", the separator placed between a resource id and an event id in every
	 * per-event path.
	 */
	public static final String URL_EVENT = URL_SEP + "event" + URL_SEP;

	public static final String URL_CALL = "call" + URL_SEP;


	/**
	 * Read from a system property once, when the class is initialised; it falls back to "8080"
	 * when the property is not set.
	 */
	public static final String DEFAULT_PORT = PropUtil.getSystemPropertyString("com.syratec.mcl.mclPort", "8080");
	
	public static final String HEADER_X_CARRIER_NAME = "X-CARRIER-NAME";

	public static final String HEADER_X_CARRIER_GROUP = "X-CARRIER-GROUP";

	public static final String HEADER_X_CARRIER_IP = "X-CARRIER-IP";

	public static final String SBC_HEADER_PREFFIX = "X-CARRIER";

	public static final String MCL_ROOT_PATH = "/voiceAPIService/";
	private static final String MCL_ROOT_PATH_CALL = MCL_ROOT_PATH + URL_CALL;
	private static final String MCL_REMOTE_ROOT_PATH = "/remote" + MCL_ROOT_PATH;

	/**
	 * Fixed part of the length of a path built by formCallApi: 17 for "/voiceAPIService/", 5 for
	 * "call/", 7 for "/event/" and 1 for "/", giving 30.
	 */
	private static final int MCL_INITIAL_URL_CALL_LENGTH = MCL_ROOT_PATH_CALL.length() + URL_EVENT.length() + URL_SEP.length();


	/**
	 * A single shared instance, returned as a success reply when a request is skipped without
	 * contacting the host.
	 */
	public static final MclClient.Result MCL_RESPONSE_EMPTY_OK = new MclClient.Result(new MclJsonObject());


	final MclService srv;
	final MclClient client;

	final String eventStr;


	public static enum MclRecordCause {
		HANGUP,
		MAX_SILENCE,
		MAX_TIME,
		INITIAL_MAX_SILENCE,
		INTERCEPT
	}


	/**
	 * The chosen constant is sent as the "cause" field of a hangup body.
	 */
	public static enum MclRejectCause {
		BUSY,
		UNALLOCATED_NUMBER,
		NUMBER_CHANGED
	}

	public static enum MclSilenceCause {
		CAUSE_MAX_SILENCE, CAUSE_MAX_TIMEOUT
	}


	/**
	 * Each constant registers its wire name in speechTypes from its constructor. That map is a
	 * static field of the enclosing class, so it already exists while these constants are built.
	 * Enum constants are initialised before the enum's own static fields, so a map declared inside
	 * the enum would still be null at that point.
	 */
	public enum SpeechType {
		UNDEFINED(""),
		BEGIN_SPEAKING("begin-speaking"),
		DETECTED_SPEECH("detected-speech"),
		CLOSED("closed")
		;

		final String name;

		SpeechType(String str) {
			name = str;

			speechTypes.put(str, this);
		}

		/**
		 * Looks the name up in speechTypes; "begin-speaking" gives BEGIN_SPEAKING, "" gives
		 * UNDEFINED, and any unknown name gives null.
		 */
		public static SpeechType getByName(String name) {
			return speechTypes.get(name);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * A constant may carry several wire names, and each one is registered in mclStatuses. For
	 * example, both "CHANNEL_PROGRESS" and "CHANNEL_PROGRESS_MEDIA" resolve to CHANNEL_PROGRESS.
	 * If a name were listed twice, the constant declared later would win.
	 */
	public enum MclCallStatus {
		UNDEFINED(""),
		INIT("INIT", "init"),
		DETECTED_SPEECH("DETECTED_SPEECH"),
		CHANNEL_HANGUP("CHANNEL_HANGUP", "hangup"),
		ANSWERED("answered"),
		RINGING("ringing"),
		PLAYBACK_START("PLAYBACK_START"),
		PLAYBACK_STOPPED("PLAYBACK_STOP"),
		PLAYBACK_FAIL("PLAYBACK_FAIL"),
		RECORD_START("RECORD_START"),
		RECORD_STOP("RECORD_STOP"),
		RECORD_FAIL("RECORD_FAIL"),
		RECORD_DATA("RECORD_DATA"),
		CHANNEL_CREATE("CHANNEL_CREATE"),
		CHANNEL_PROGRESS("CHANNEL_PROGRESS", "CHANNEL_PROGRESS_MEDIA"),
		CHANNEL_ANSWER("CHANNEL_ANSWER"),
		DTMF("DTMF"),
		CONFERENCE_ADD("CONFERENCE_ADD"),
		CONFERENCE_CREATE("CONFERENCE_CREATE"),
		TTS_SUCCESS("TTS_SUCCESS"),
		TTS_BREAK("TTS_BREAK"),
		TTS_ERROR("TTS_ERROR"),
		CHANNEL_UNBRIDGE("CHANNEL_UNBRIDGE"),
		CHANNEL_BRIDGE("CHANNEL_BRIDGE"),
		CHANNEL_MAINTENANCE("CHANNEL_MAINTENANCE"),
		AI_START("AI_START"),
		AI_STOP("AI_STOP"),
		DETECTED_SILENCE("DETECTED_SILENCE"),
		MOH_START("MOH_START"),
		MOH_STOP("MOH_STOP"),
		;

		final String[] str;

		MclCallStatus(String... strs) {
			str = strs;

			for(String str : strs) {
				mclStatuses.put(str, this);
			}
		}

		/**
		 * Returns the first alias, so CHANNEL_HANGUP gives "CHANNEL_HANGUP" rather than "hangup".
		 */
		public String getStr() {
			return str[0];
		}


		/**
		 * Unlike SpeechType.getByName, an unknown or null name yields UNDEFINED rather than null.
		 */
		public static MclCallStatus getByName(String str) {
			MclCallStatus status = mclStatuses.get(str);

			return status == null ? UNDEFINED : status;
		}

	}

	/**
	 * Holds the recording options that MclMediaProviderImpl.record turns into a request body; the
	 * setters return this so calls can be chained.
	 */
	public static class MclRecordParams {
		private String file;

		boolean suppressDtmf = false;
		/**
		 * A value of -1 means the field is left out of the record body. The default recMaxTime of
		 * 0 is still sent as 0, because only -1 makes record send an empty string instead.
		 */
		long recMaxSilence = -1;
		long recMaxTime = 0;
		long recMaxInitialSilence = -1;
		Set<String> recFileName = null;
		private boolean recordInG711 = false;
		private boolean stereoRecording = false;

		/**
		 * The given name is appended to MclConfigManager.LOCAL_FS_RECORDING_PATH, so callers pass
		 * a name relative to that path rather than a full path.
		 */
		public MclRecordParams(String file) {
			this.file = MclConfigManager.LOCAL_FS_RECORDING_PATH +  file;
		}

		public String getFile() {
			return file;
		}

		public boolean isSuppressDtmf() {
			return suppressDtmf;
		}

		public long getRecMaxSilence() {
			return recMaxSilence;
		}

		public long getRecMaxTime() {
			return recMaxTime;
		}

		public long getRecMaxInitialSilence() {
			return recMaxInitialSilence;
		}

		public Set<String> getRecFileName() {
			return recFileName;
		}

		public boolean isRecordInG711() {
			return recordInG711;
		}

		public boolean isStereoRecording() {
			return stereoRecording;
		}

		public MclRecordParams setSuppressDtmf(boolean value) {
			suppressDtmf = value;
			return this;
		}

		public MclRecordParams setRecMaxSilence(long value) {
			recMaxSilence = value;
			return this;
		}

		public MclRecordParams setRecMaxTime(long value) {
			recMaxTime = value;
			return this;
		}

		public MclRecordParams setMaxInitialSilence(long value) {
			recMaxInitialSilence = value;
			return this;
		}

		public MclRecordParams setRecFileName(Set<String> value) {
			recFileName = value;
			return this;
		}

		public MclRecordParams setRecordInG711(boolean value) {
			recordInG711 = value;
			return this;
		}

		public MclRecordParams setStereoRecording(boolean value) {
			stereoRecording = value;
			return this;
		}
	}


	final static Map<String, SpeechType> speechTypes = new HashMap<>();

	final static Map<String, MclCallStatus> mclStatuses = new HashMap<>();

	/**
	 * Seeded with the clock in milliseconds at construction. Incrementing it atomically gives
	 * every concurrent call to generateEventId its own suffix.
	 */
	final AtomicLong eventCounter = new AtomicLong(System.currentTimeMillis());

	final String domainIdStr;

	final String remoteDomainIdStr;

	final MclClient.Host mclHost;

	final Long domainId;

	public MclService getMclService() {
		return srv;
	}

	/**
	 * Read once from a system property; it defaults to "" and is prepended to the domain id and
	 * remote domain id.
	 */
	static final String ID_PREFIX = PropUtil.getSystemPropertyString("com.syratec.mcl.idPrefix", "");


	static final String BDC_PREFFIX = "b";

	/**
	 * Appends the counter directly with no separator. For example, eventStr "12_3" and a counter
	 * value of 1001 give "12_31001".
	 */
	private String generateEventId() {
		return eventStr + eventCounter.incrementAndGet();
	}

	/**
	 * The returned id is the key under which the listener is stored in srv, and it can later be
	 * passed to removeMclListener.
	 */
	public String addPermanentMclListener(MclListener listener) {
		String eventId = generateEventId();
		srv.addPermanentMclListener(eventId, listener);
		return eventId;
	}

	/**
	 * Registers under a caller-supplied id, so a listener can share an id that is already used in
	 * request paths.
	 */
	public String addMclListener(MclListener listener, String eventId) {
		srv.addMclListener(eventId, listener);
		return eventId;
	}

	public String addMclListener(MclListener listener) {
		String eventId = generateEventId();

		addMclListener(listener, eventId);
		return eventId;
	}

	public void removeMclListener(String eventId) {
		srv.removeMclListener(eventId);
	}

	/**
	 * isBdc swaps which form goes where. With an empty ID_PREFIX and domainId 12, isBdc gives a
	 * domainIdStr of "b12" and a remoteDomainIdStr of "12"; otherwise it gives "12" and "b12".
	 * srv.getConfigMgr() must be usable here because eventStr depends on the host id.
	 */
	public MclApi(Long domainId, MclService srv, MclClient client, String mclHostName, boolean isBdc) throws Exception {
		this.srv = srv;
		this.client = client;
		this.domainId = domainId;

		if(isBdc) {
			domainIdStr = ID_PREFIX + BDC_PREFFIX + domainId;
			remoteDomainIdStr = ID_PREFIX + domainId;
		} else {
			domainIdStr = ID_PREFIX + domainId;
			remoteDomainIdStr = ID_PREFIX + BDC_PREFFIX + domainId;
		}

		// Assigned here before any request method can use it; it is declared further down the
		// class. For domain "12" the result is "NONE_12".
		defaultCampaignid = "NONE_" + domainIdStr;

		mclHost = client.remoteHost(mclHostName);

		eventStr = domainIdStr + "_" + srv.getConfigMgr().getThisHostId();
	}



	public MclClient.Result deleteUser(String userId) {
		return mclHost.delete(MCL_ROOT_PATH + "user/" + userId);
	}

	public MclClient.Result deleteStation(String id) {
		return mclHost.delete(MCL_ROOT_PATH + "station/" + id);
	}

	public MclClient.Result createNumber(String userId, String number) {
		// When the configuration disables number sync, the shared empty success reply is returned
		// and no request is made; deleteNumber follows the same rule.
		if(!getMclService().getConfigMgr().isSendNumbers()) return MCL_RESPONSE_EMPTY_OK;

		// The id on the host is domainIdStr + "_" + number, for example "12_5551000". Only the id
		// in the path is prefixed; the body carries the plain number.
		String numberId = formNumberId(number);

		MclJsonObject obj = new MclJsonObject();

		try {
			obj.put("userId", userId);
			obj.put("number", number);
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.post(MCL_ROOT_PATH + "number/" + numberId, obj);
	}

	public MclClient.Result deleteNumber(String number) {
		if(!getMclService().getConfigMgr().isSendNumbers()) return MCL_RESPONSE_EMPTY_OK;

		return mclHost.delete(MCL_ROOT_PATH + "number/" + formNumberId(number));
	}

	public String getDefaultCampaign() {
		return defaultCampaignid;
	}

	final String defaultCampaignid;

	/**
	 * Registers the default campaign as a user of type MANUAL, using defaultCampaignid as its user
	 * id, first name and last name.
	 */
	public MclClient.Result createDefaultCampaign() {

		MclJsonObject obj = new MclJsonObject();

		try {
			obj.put("userId", defaultCampaignid);
			obj.put("domainId", domainIdStr);
			obj.put("type", "MANUAL");
			obj.put("firstName", defaultCampaignid);
			obj.put("lastName", defaultCampaignid);
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.post(MCL_ROOT_PATH + "user/" + defaultCampaignid, obj);
	}


	public MclClient.Result createCampaign(MclCampaignConfig cfg) {
		MclJsonObject obj = new MclJsonObject();

		try {
			// Campaign user ids take the form domainIdStr_id, for example "12_5", and the same id
			// is used in the POST path.
			obj.put("userId", formCampaignId(cfg.getId()));
			obj.put("domainId", domainIdStr);
			obj.put("type", "CAMPAIGN");
			obj.put("firstName", cfg.getName());
			obj.put("lastName", cfg.getName());
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.post(MCL_ROOT_PATH + "user/" + formCampaignId(cfg.getId()), obj);
	}

	public MclClient.Result createStation(String stationId, Long sipUsername, String password,
									   String stationType, String number, String uri, Long codecId,
									   String primRegion, String secRegion) {

		MclJsonObject obj = new MclJsonObject();

		try {
			obj.put("stationId", stationId);
			obj.put("domainId", domainIdStr);
			obj.put("stationType", stationType);
			obj.put("sipUsername", sipUsername);

			// Optional fields are added only when they are non-null; stationId, domainId,
			// stationType and sipUsername are always put.
			if(password != null) obj.put("password", password);
			if(number != null) obj.put("number", number);
			if(uri != null) obj.put("uri", uri);
			if(codecId != null) obj.put("codecId", codecId);
			if(primRegion != null) obj.put("primaryRegion", primRegion);
			if(secRegion != null) obj.put("backupRegion", secRegion);
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.post(MCL_ROOT_PATH + "station/" + stationId, obj);
	}


	public String formCampaignId(long id) {
		return domainIdStr + "_" + id;
	}

	public String formNumberId(String number) {
		return domainIdStr + "_" + number;
	}

	/**
	 * Uses the given domain id with ID_PREFIX only, never the "b" form. For example, ID_PREFIX ""
	 * with domainId 9 and id 4 gives "9_4".
	 */
	public String formCampaignId(long id, long domainId) {
		return ID_PREFIX + domainId + "_" + id;
	}

	/**
	 * For example, domain "12" with stationType "AGENT" and vccId "77" gives "12_AGENT_77".
	 */
	public String formStationId(String vccId, String stationType) {
		return domainIdStr + "_" + stationType + "_" + vccId;
	}

	/**
	 * This "_a_" form is sent as vccCallID by connectUserStation and is also the id that
	 * getStationChannelData queries.
	 */
	String formVccIdForUser(Long id) {
		return domainIdStr + "_a_" + id;
	}


	public MclClient.Result connectUserStation(
		String stationId, String eventId,
		Long providerId, String ani, Integer timeout,
		Long agentId, String vccUrl, String providerIp,
		Long tenantId, Long participantId, String otgName,
		Pair<String,String> datasourceName) {

		MclJsonObject obj = new MclJsonObject();

		try {
			if(providerIp != null) obj.put("providerIp", providerIp);
			if(providerId != null) obj.put("providerId", providerId);
			if(ani != null) obj.put("ani", ani);
			if(timeout != null) obj.put("timeout", timeout);
			if(agentId != null) obj.put("vccCallID", "" + formVccIdForUser(agentId));
			if(vccUrl != null) obj.put("vccUrl", vccUrl);

			// sbcInfo is sent only when both ids are present. For example, tenant 3 and
			// participant 8 give "tenant_id=3;participant_id=8".
			if(tenantId != null && participantId != null)
				obj.put("sbcInfo", TENANT_ID + "=" + tenantId + ";" + PARTICIPANT_ID + "=" + participantId);

			if(StrUtils.isNotEmpty(otgName)) {
				obj.put(OTG_NAME, otgName);
			}

			// The pair supplies its own key and value, so its first element becomes a top-level
			// field name in the body.
			if(datasourceName != null) {
				obj.put(datasourceName.first, datasourceName.second);
			}
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.put(MCL_ROOT_PATH + "station/" + stationId + URL_EVENT + eventId + "/connect", obj);
	}

	/**
	 * number, timeout, ani and group are always sent. A negative analyzeTime or maxAMGreetingTime
	 * leaves that field out, while 0 is sent. The vccCallID form domainIdStr_participantId is the
	 * same id that getChannelData queries.
	 */
	public MclClient.Result dial(String userId, String eventId, String number, String ani,
                                 int timeout, String group, Long tenantId, Long participantId,
                                 int analyzeTime, int maxAMGreetingTime, String type, Long providerId,
                                 String providerIp, String connectingCallID, MclJsonObject sipHeaders,
								 String callerIdName) {

		MclJsonObject obj = new MclJsonObject();

		try {
			obj.put("number", number);
			obj.put("timeout", timeout);
			obj.put("ani", ani);
			obj.put("group", group);

			if(type != null) obj.put("type", type);
			if(providerIp != null) obj.put("providerIp", providerIp);
			if(providerId != null) obj.put("providerId", providerId);
			if(maxAMGreetingTime >= 0) obj.put("maxAMGreetingTime", maxAMGreetingTime);
			if(analyzeTime >= 0) obj.put("analyzeTime", analyzeTime);

			if(tenantId != null && participantId != null)
				obj.put(SBC_INFO, TENANT_ID + "=" + tenantId + ";" + PARTICIPANT_ID + "=" + participantId);

			if(participantId != null)
				obj.put(VCC_ID, domainIdStr + "_" + participantId);

			if(StrUtils.isNotEmpty(connectingCallID)) {
				obj.put(CONNECTING_CALL_ID, connectingCallID);
			}

			if(sipHeaders != null) {
				obj.put(SIP_HEADERS, sipHeaders);
			}

			if(callerIdName != null) {
				obj.put(CNAM, callerIdName);
			}

		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.put(MCL_ROOT_PATH + "user/" + userId + URL_EVENT + eventId + "/dial", obj);
	}


	/**
	 * A static variant for callers that hold a Host but no MclApi. A JSON failure is thrown as
	 * MclException rather than returned, and the host's reply is discarded. With no cause, the
	 * body is null.
	 */
	public static void sendHangup(MclClient.Host mclHost,
		String callId, String eventId, MclApi.MclRejectCause cause) {

		MclJsonObject obj = null;

		if(cause != null) {
			obj = new MclJsonObject();

			try {
				obj.put("cause", cause);
			} catch (JSONException ex) {
				throw new MclException(ex.getMessage(), ex);
			}
		}

		mclHost.put(formCallApi(callId, eventId, API_HANGUP), obj);
	}


	/**
	 * The same request as sendHangup on this instance's host, except that a JSON failure is
	 * returned as an error Result.
	 */
	public MclClient.Result hangup(String callId, String eventId, MclApi.MclRejectCause cause) {
		MclJsonObject obj = null;

		if(cause != null) {
			obj = new MclJsonObject();

			try {
				obj.put("cause", cause);
			} catch (JSONException ex) {
				return new MclClient.Result(ex);
			}
		}

		return mclHost.put(formCallApi(callId, eventId, API_HANGUP), obj);
	}


	/**
	 * Presizes the builder to the exact length. For example, callId "c1", eventId "e9" and apiName
	 * "hangup" give 30+2+2+6 = 40 characters: "/voiceAPIService/call/c1/event/e9/hangup". A null
	 * argument fails on length().
	 */
	private static String formCallApi(String callId, String eventId, String apiName) {
		return new StringBuilder(MCL_INITIAL_URL_CALL_LENGTH + callId.length() + eventId.length() + apiName.length())
				.append(MCL_ROOT_PATH_CALL)
				.append(callId)
				.append(URL_EVENT)
				.append(eventId)
				.append(URL_SEP)
				.append(apiName)
				.toString();
	}

	public MclClient.Result answer(String callId, String eventId, Long participantId) {
		MclJsonObject obj = new MclJsonObject();

		try {
			if(participantId != null) {
				obj.put(VCC_ID, domainIdStr + "_" + participantId);
			}
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.put(MCL_ROOT_PATH + "call/" + callId + URL_EVENT + eventId + "/answer", obj);
	}


	/**
	 * When a vccUrl is given, it is pushed first through updateVccUrl, whose reply is ignored;
	 * only the accept reply is returned.
	 */
	public MclClient.Result acceptInboundCall(String eventId, String callId, String vccUrl) {
		if(vccUrl != null) {
			updateVccUrl(callId, vccUrl);
		}

		return mclHost.put(MCL_ROOT_PATH + "call/" + callId + URL_EVENT + eventId + "/accept", new MclJsonObject());
	}

	public MclClient.Result stopMedia(String eventId, String callId) {
		return mclHost.put(MCL_ROOT_PATH + "call/" + callId + URL_EVENT + eventId + "/stopMedia", new MclJsonObject());
	}


	/**
	 * Both calls travel in the path and the body is null; breakBridge uses the same layout.
	 */
	public MclClient.Result bridge(String eventId, String callId, String callToBridgeId) {
		return mclHost.put(MCL_ROOT_PATH + "call/" + callId + URL_EVENT + eventId + "/bridge/" + callToBridgeId, null);
	}

	public MclClient.Result breakBridge(String eventId, String callId, String callToBridgeId) {
		return mclHost.put(MCL_ROOT_PATH + "call/" + callId + URL_EVENT + eventId + "/breakBridge/" + callToBridgeId, null);
	}


	/**
	 * Media operations on one call or conference, bound to a fixed path at creation.
	 */
	public static interface MclMediaProvider {
		MclClient.Result playFile(String file, boolean toAll);

		void playFileRequested(String file);

		MclClient.Result stop();

		MclClient.Result pausePlay();

		MclClient.Result resumePlay();

		MclClient.Result record(final MclRecordParams params);

		MclClient.Result hold(String file);

		void hangup();

		boolean isConnected();

		MclClient.Result playTone(int freq1, int freq2, int dcb1, int dcb2, long duration);

		MclClient.Result playTone(String type);

		MclClient.Result playTTS(SecureValue ssml);

		void ttsRequested();

		MclClient.Result recgStartInputTimers();

		MclClient.Result recgStart(Map<MrcpHeaderName, String> headers, List<Pair<String, String>> grammars, String playEventId, SecureValue ssml, String filename,
								   boolean secure);

		MclClient.Result playAI(AiTransferParams params);

		MclClient.Result playLoginTones();

		MclClient.Result detectSilence(long silenceHits, long timeout, boolean repeat);

	}

	/**
	 * stopper always reflects the last stoppable operation this instance started. Each start
	 * replaces it, so stop() affects only the most recent operation. pauser and resumer are set
	 * only by the file-play methods.
	 */
	public static class MclMediaProviderImpl implements MclMediaProvider {
		final String providerRootPath;
		final MclService srv;
		final MclClient.Host mclHost;

		final String eventId;

		Callable<MclClient.Result> stopper;
		Callable<MclClient.Result> pauser;
		Callable<MclClient.Result> resumer;


		public MclMediaProviderImpl(String providerRootPath, MclService srv, MclClient.Host mclHost, String eventId) {
			this.providerRootPath = providerRootPath;
			this.srv = srv;
			this.mclHost = mclHost;
			this.eventId = eventId;
		}

		/**
		 * Set to false by hangup(), which also clears stopper without sending any request. A later
		 * stop() then reports that there is nothing to stop.
		 */
		boolean isConnected = true;

		public void hangup() {
			isConnected = false;
			stopper = null;
		}

		public boolean isConnected() {
			return isConnected;
		}

		/**
		 * The stop, pause and resume callbacks are built from the same body whatever the host
		 * replies. They reuse the file and toAll values.
		 */
		public MclClient.Result playFile(final String file, final boolean toAll) {
			MclClient.Result result = null;

			MclJsonObject obj = new MclJsonObject();

			try {
				obj.put(FILE, file);

				if(toAll)
					obj.put(TO_ALL, true);

				result = mclHost.put(providerRootPath + "/play", obj);
			} catch (JSONException ex) {
				return new MclClient.Result(ex);
			}

			composePlayStoppers(obj);

			return result;
		}

		/**
		 * The three callbacks share the play body, so stopPlay, pausePlay and resumePlay send
		 * exactly what play sent.
		 */
		private void composePlayStoppers(final MclJsonObject obj) {
			stopper = new Callable<MclClient.Result>() {
				@Override
				public MclClient.Result call() throws Exception {
					return mclHost.put(providerRootPath + "/stopPlay", obj);
				}
			};

			pauser = new Callable<MclClient.Result>() {
				@Override
				public MclClient.Result call() throws Exception {
					return mclHost.put(providerRootPath + "/pausePlay", obj);
				}
			};

			resumer = new Callable<MclClient.Result>() {
				@Override
				public MclClient.Result call() throws Exception {
					return mclHost.put(providerRootPath + "/resumePlay", obj);
				}
			};
		}

		/**
		 * Arms stop, pause and resume for a play started by other means, without sending a play
		 * request; a JSON failure is thrown as MclException.
		 */
		public void playFileRequested(final String file) {
			MclJsonObject obj = new MclJsonObject();

			try {
				obj.put(FILE, file);
			} catch (JSONException ex) {
				throw new MclException("playFileRequested", ex);
			}

			composePlayStoppers(obj);
		}


		/**
		 * Before any play has been set up, pauser is null. The resulting exception is caught and
		 * returned as an error Result, and resumePlay behaves the same way.
		 */
		public MclClient.Result pausePlay() {
			try {
				return pauser.call();
			} catch (Exception e) {
				return new MclClient.Result(e);
			}
		}

		public MclClient.Result resumePlay() {
			try {
				return resumer.call();
			} catch (Exception e) {
				return new MclClient.Result(e);
			}
		}

		public MclClient.Result record(final MclRecordParams params) {

			MclJsonObject obj = new MclJsonObject();

			try {
				obj.put("file", params.getFile());
				obj.put("suppressDtmf", params.isSuppressDtmf());

				if (params.getRecMaxSilence() != -1)
					obj.put("recMaxSilence", params.getRecMaxSilence());

				// The default of 0 is sent as the number 0; only -1 is sent as an empty string.
				if(params.getRecMaxTime() != -1)
					obj.put("recMaxTime", params.getRecMaxTime());
				else
					obj.put("recMaxTime", "");

				if (params.getRecMaxInitialSilence() > 0)
					obj.put("recMaxInitialSilence", params.getRecMaxInitialSilence());

				// The file names and this provider's eventId go into a nested object, which is
				// sent as a JSON string rather than as an object.
				if (params.getRecFileName() != null) {
					MclJsonObject rec = new MclJsonObject();

					rec.put("fnames", params.getRecFileName());

					rec.put(EVENT_ID, eventId);

					obj.put("vccRecordInfo", rec.toString());
				}

				// recordInG711Stereo is sent only together with recordInG711; stereo alone has no
				// effect.
				if(params.isRecordInG711()) {
					obj.put("recordInG711", 1);

					if(params.isStereoRecording())
						obj.put("recordInG711Stereo", 1);
				}

			} catch (JSONException ex) {
				return new MclClient.Result(ex);
			}

			MclClient.Result result = mclHost.put(providerRootPath + "/record", obj);

			// Armed regardless of the record reply, and stopRecord resends the record body.
			stopper = new Callable<MclClient.Result>() {
				public MclClient.Result call() throws Exception {
					return mclHost.put(providerRootPath + "/stopRecord", obj);
				}
			};

			return result;
		}

		public MclClient.Result stop() {
			if(stopper != null) {
				try {
					return stopper.call();
				} catch (Exception e) {
					return new MclClient.Result(e);
				}
			}

			// Reached when nothing stoppable has been started, or after hangup().
			return new MclClient.Result(new Exception("There is nothing to stop"));
		}

		/**
		 * Sends no stopper, so stop() afterwards still targets whatever operation was started
		 * before this tone.
		 */
		public MclClient.Result playTone(int freq1, int freq2, int dcb1, int dcb2, long duration) {
			MclJsonObject obj = new MclJsonObject();

			try {
				obj.put("freq1", freq1);
				obj.put("freq2", freq2);
				obj.put("dcb1", dcb1);
				obj.put("dcb2", dcb2);
				obj.put("duration", duration);

				return mclHost.put(providerRootPath + "/playTone", obj);
			} catch (JSONException ex) {
				return new MclClient.Result(ex);
			}
		}

		public MclClient.Result playTone(String type) {
			MclJsonObject obj = new MclJsonObject();
			MclClient.Result ret;
			try {
				obj.put("type", type);

				ret = mclHost.put(providerRootPath + "/playTone", obj);
			} catch (JSONException ex) {
				return new MclClient.Result(ex);
			}

			// The stop callback is armed only after a successful start, so a failed start leaves
			// the previous stopper in place.
			if(ret.isOk()) {
				stopper = new Callable<MclClient.Result>() {
					public MclClient.Result call() throws Exception {
						return mclHost.put(providerRootPath + "/stopPlayTone", obj);
					}
				};
			}

			return ret;
		}

		/**
		 * The body's secure flag follows the SecureValue. On success, ttsRequested arms
		 * stopPlayTTS with a null body.
		 */
		public MclClient.Result playTTS(SecureValue ssml) {
			MclJsonObject obj = new MclJsonObject();
			MclClient.Result ret;
			try {
				obj.setSecure(ssml.isSecure());
				obj.put(SSML, ssml.getValue());

				ret = mclHost.put(providerRootPath + "/playTTS", obj);
			} catch (JSONException ex) {
				return new MclClient.Result(ex);
			}

			if(ret.isOk()) {
				ttsRequested();
			}

			return ret;
		}

		public void ttsRequested()  {
			stopper = new Callable<MclClient.Result>() {
				public MclClient.Result call() throws Exception {
					return mclHost.put(providerRootPath + "/stopPlayTTS", null);
				}
			};
		}

		public MclClient.Result hold(String file) {
			MclJsonObject obj = new MclJsonObject();

			try {
				obj.put("moh", file);

			} catch (JSONException ex) {
				return new MclClient.Result(ex);
			}

			MclClient.Result ret = mclHost.put(providerRootPath + "/startMoh", obj);

			if(ret.isOk()) {

				stopper = new Callable<MclClient.Result>() {
					public MclClient.Result call() throws Exception{
						return mclHost.put(providerRootPath + "/stopMoh", obj);
					}
				};

			}

			return ret;
		}

		public MclClient.Result recgStartInputTimers() {
			return mclHost.put(providerRootPath + "/startInputTimers", null);
		}


		/**
		 * Recognition only is sent to startRecg. When playEventId is given, the command becomes
		 * playAndRecg and adds prompt content, with ssml taking precedence over filename. In that
		 * case the SSML's secure flag replaces the secure argument. A null grammars list throws
		 * NullPointerException, because only JSONException is caught.
		 */
		public MclClient.Result recgStart(Map<MrcpHeaderName, String> headers, List<Pair<String, String>> grammars, String playEventId, SecureValue ssml, String filename,
										  boolean secure) {
			MclJsonObject obj = new MclJsonObject();
			String cmd = "/startRecg";

			try {
				obj.put("headers", new JSONObject(headers));


				JSONArray grms = new JSONArray();

				for(Pair<String, String> g: grammars) {
					JSONObject grm = new JSONObject();

					grm.put("content-id", g.first);
					grm.put("grammar", g.second);

					grms.put(grm);
				}

				obj.put("recgParams", grms);
				obj.setSecure(secure);

				if(playEventId != null) {
					cmd = "/playAndRecg";
					obj.put("playEventId", playEventId);

					if (ssml != null) {
						obj.setSecure(ssml.isSecure());
						obj.put(SSML, ssml.getValue());
					} else if(filename != null)
						obj.put(FILE, filename);
				}
			} catch (JSONException ex) {
				return new MclClient.Result(ex);
			}

			MclClient.Result ret = mclHost.put(providerRootPath + cmd, obj);

			if(ret.isOk()) {
				stopper = new Callable<MclClient.Result>() {
					public MclClient.Result call() throws Exception {
						return mclHost.put(providerRootPath + "/stopRecg", obj);
					}
				};
			}

			return ret;
		}

		@Override
		public MclClient.Result playAI(AiTransferParams aiData) {
			MclJsonObject obj = new MclJsonObject();

			try {
				obj.put("provider", aiData.getProvider());
				obj.put("moduleName", aiData.getModuleName());
				obj.put("projectName", aiData.getProjectName());

				// dataToTransmit must hold a JSON object; text that fails to parse becomes an
				// error Result before any request is sent.
				if(StrUtils.isNotEmpty(aiData.getDataToTransmit())) {
					obj.put("sipHeaders", new MclJsonObject(new JSONTokener(aiData.getDataToTransmit())));
				}
			} catch (JSONException ex) {
				return new MclClient.Result(ex);
			}

			MclClient.Result ret = mclHost.put(providerRootPath + "/connectToAI", obj);
			if(ret.isOk()) {
				// The callback edits the shared body on each call, removing sipHeaders and adding
				// cause BUSY, before it sends hangupAI.
				stopper = new Callable<MclClient.Result>() {
					@Override
					public MclClient.Result call() throws Exception {
						obj.remove("sipHeaders");
						obj.put("cause", "BUSY");
						return mclHost.put(providerRootPath + "/hangupAI", obj);
					}
				};
			} else {
				// On failure the host's own reply is replaced by a generic "AI failed" error.
				return new MclClient.Result(new MclException("AI failed"));
			}

			return ret;
		}

		@Override
		public MclClient.Result playLoginTones() {
			return mclHost.put(providerRootPath + "/playLoginTones", null);
		}

		@Override
		public MclClient.Result detectSilence(long silenceHitsMs, long timeoutMs, boolean repeat) {
			// stopper is replaced before the start request is sent, so it points at
			// stopDetectSilence even if the start fails. Any exception, including a JSON failure,
			// comes back as an error Result through wrapException.
			return wrapException(() -> {
				stopper = () -> mclHost.put(providerRootPath + "/stopDetectSilence", null);

				return mclHost.put(providerRootPath + "/startDetectSilence", new MclJsonObject()
						.put("silence-hits", silenceHitsMs)
						.put("timeout", timeoutMs)
						.put("repeat", repeat));
			});
		}
	}

	/**
	 * Turns any exception thrown by the callable into an error Result, so callers get a Result and
	 * never an exception.
	 */
	public static MclClient.Result wrapException(Callable<MclClient.Result> call) {
		try {
			return call.call();
		} catch (Exception e) {
			return new MclClient.Result(e);
		}
	}

	/**
	 * Each call creates a new provider with its own stopper, so a caller must keep the instance
	 * that started an operation in order to stop it.
	 */
	public MclMediaProvider getChannelMediaProvider(String channelId, String eventId) {
		return new MclMediaProviderImpl(MCL_ROOT_PATH +"call/" + channelId + URL_EVENT + eventId, srv, mclHost, eventId);
	}
	
	public MclMediaProvider getConferenceMediaProvider(String confId, String eventId) {
		return new MclMediaProviderImpl(MCL_ROOT_PATH + "conference/" + confId + URL_EVENT + eventId, srv, mclHost, eventId);
	}


	public MclClient.Result addToConference(String eventId, String confId, Collection<String> callIds) {
		MclJsonObject obj = new MclJsonObject();

		try {
			// "[a, b, c]" -> "a,b,c"
			String asString = callIds.toString();
			// The spaces removed here include any spaces inside an id, and an empty collection
			// yields an empty list string.
			obj.put("list", asString.substring(1, asString.length() - 1).replace(" ", ""));
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.put(MCL_ROOT_PATH + "conference/" + confId + URL_EVENT + eventId + "/add", obj);
	}


	public MclClient.Result removeFromConference(String eventId, String confId, String callId) {
		return mclHost.put(MCL_ROOT_PATH + "conference/" + confId + URL_EVENT + eventId + "/kick/" + callId, null);
	}

	public MclClient.Result removeConference(String eventId, String confId) {
		return mclHost.delete(MCL_ROOT_PATH + "conference/" + confId + URL_EVENT + eventId);
	}

	/**
	 * Unlike addToConference, the conference is created under the domain path, so no conference id
	 * is supplied.
	 */
	public MclClient.Result createConference(String eventId, Collection<String> callIds) {
		MclJsonObject obj = new MclJsonObject();

		try {
			// "[a, b, c]" -> "a,b,c"
			String asString = callIds.toString();
			obj.put("list", asString.substring(1, asString.length() - 1).replace(" ", ""));
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.put(MCL_ROOT_PATH + "domain/" + domainIdStr + URL_EVENT + eventId + "/createConference", obj);
	}

	/**
	 * Plays a tone on a call without a media provider; stopPlayTone ends it with a separate
	 * request.
	 */
	public MclClient.Result playTone(String eventId, String callId, int freq1, int freq2, int dcb1, int dcb2, long duration) {
		MclJsonObject obj = new MclJsonObject();

		try {
			obj.put("freq1", freq1);
			obj.put("freq2", freq2);
			obj.put("dcb1", dcb1);
			obj.put("dcb2", dcb2);
			obj.put("duration", duration);

			return mclHost.put(MCL_ROOT_PATH + "call/" + callId + URL_EVENT + eventId + "/playTone", obj);
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}
	}

	public MclClient.Result deleteDomain() {
		return mclHost.delete(MCL_ROOT_PATH + "domain/" + domainIdStr);
	}
	
	/**
	 * Targets the "/remote" root with the other form of the domain id, the one not used locally as
	 * chosen in the constructor.
	 */
	public MclClient.Result deleteRemoteDomain() {
		if(remoteDomainIdStr != null) {
			return mclHost.delete(MCL_REMOTE_ROOT_PATH + "domain/" + remoteDomainIdStr);
		} else {
			return new MclClient.Result(new MclException("could not delete domain on remote host/" + domainIdStr));
		}
	}

	/**
	 * Both the body and the path use domainIdStr. The "global" flag is sent as 1 only when it is
	 * true and is otherwise omitted.
	 */
	public MclClient.Result createDomain(String domainId, String farmId, String domainName, String vccUrl, boolean global) {
		MclJsonObject obj = new MclJsonObject();

		try {
			obj.put("domainId", domainIdStr);
			obj.put("farmId", farmId);
			obj.put("domainName", domainName);
			obj.put("vccUrl", vccUrl);

			if(global) {
				obj.put("global", 1);
			}

			return mclHost.post(MCL_ROOT_PATH + "domain/" + domainIdStr, obj);
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}
	}

	public MclClient.Result stopPlayTone(String eventId, String callId) {
		return mclHost.put(MCL_ROOT_PATH + "call/" + callId + URL_EVENT + eventId + "/stopPlayTone", null);
	}


	public static enum MclMonitorType {
		SILENT,
		WHISPER,
		BARGEIN
	}


	/**
	 * The monitor type travels as its enum name in the path, for example
	 * ".../monitor/12_AGENT_7/type/WHISPER".
	 */
	public MclClient.Result monitor(String eventId, String svisorStationId, String agentStationId, MclMonitorType type) {
		return mclHost.put(MCL_ROOT_PATH + "station/" + svisorStationId + URL_EVENT + eventId + "/monitor/" + agentStationId + "/type/" + type, null);
	}

	public MclClient.Result stopMonitor(String eventId, String svisorStationId, String agentStationId) {
		return mclHost.put(MCL_ROOT_PATH + "station/" + svisorStationId + URL_EVENT + eventId + "/stopMonitor/" + agentStationId, null);
	}

	public MclClient.Result createCodecProfile(String codecId, String codecs, long flag, int ptime, int ptype) {
		MclJsonObject obj = new MclJsonObject();

		try {
			obj.put("codecs", codecs);
			obj.put("flag", flag);
			obj.put("ptime", ptime);
			obj.put("ptype", ptype);
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.post(MCL_ROOT_PATH + "codec/" + codecId, obj);
	}

	public MclClient.Result getCodecProfile(String codecId) {
		return mclHost.get(MCL_ROOT_PATH + "codec/" + codecId);
	}

	/**
	 * Queries the call id domainIdStr_id, which is the same form that dial and answer send as
	 * vccCallID.
	 */
	public MclClient.Result getChannelData(Long id) {
		return mclHost.get(MCL_ROOT_PATH + "call/" + domainIdStr + "_" + id + "/get");
	}

	public MclClient.Result getStationChannelData(Long id) {
		return mclHost.get(MCL_ROOT_PATH + "call/" + formVccIdForUser(id) + "/get");
	}

	/**
	 * Each call generates a fresh event id, which is not registered with any listener here.
	 */
	public MclClient.Result updateVccUrl(String callId, String vccUrl) {
		MclJsonObject obj = new MclJsonObject();

		try {
			obj.put("vccUrl", vccUrl);
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.put(MCL_ROOT_PATH + "call/" + callId + URL_EVENT + generateEventId() + "/updateVccUrl", obj);
	}

	/**
	 * Sends the same body as createDomain, but as a PUT to the existing domain.
	 */
	public MclClient.Result updateDomainVccUrl(String farmId, String domainName, String vccUrl, boolean global) {
		MclJsonObject obj = new MclJsonObject();

		try {
			obj.put("domainId", domainIdStr);
			obj.put("farmId", farmId);
			obj.put("domainName", domainName);
			obj.put("vccUrl", vccUrl);

			if(global) {
				obj.put("global", 1);
			}
		} catch (JSONException ex) {
			return new MclClient.Result(ex);
		}

		return mclHost.put(MCL_ROOT_PATH + "domain/" + domainIdStr, obj);
	}

	/**
	 * Returns the raw number, without ID_PREFIX or the "b" prefix.
	 */
	public Long getDomainId() {
		return domainId;
	}
}
