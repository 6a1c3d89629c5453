/*
 * Turns a raw DashboardMessage into a validated request by parsing its JSON text and reading the
 * mandatory "args" object. If args.resource contains a slash, it is treated as a REST path: the
 * path supplies the version, the tenant (checked against the sender's partition), the resource
 * type and an optional resource id, and the payload is args.payload. Otherwise the version comes
 * from args.version and the whole args object is the payload. The request type is then resolved
 * from type, resource and verb. The helper methods build outgoing JSON that echoes the caller's
 * requestId.
 */
package com.syratec.inf.dashboard;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsedDashboardMessage extends DashboardMessage
{
	/**
	 * Holds the whole parsed message; args and payload are objects inside it, and payload may be
	 * args itself.
	 */
	private final JSONObject jsonObject;
	private final JSONObject args;
	private final JSONObject payload;
	private final String request;
	private final String requestId;
	private final String version;
	private final String resourceId;
	private final RequestType requestType;
	private final boolean rest;
	private final EventType eventType;

	public static final String VERSION = "1";
	public static final String[] SUPPORTED_VERSIONS = new String[]{VERSION};

	public JSONObject getJsonObject()
	{
		return jsonObject;
	}

	public JSONObject getPayload()
	{
		return payload;
	}

	public JSONObject getArgs()
	{
		return args;
	}

	public String getRequest()
	{
		return request;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public String getResourceId()
	{
		return resourceId;
	}

	public String getVersion()
	{
		return version;
	}

	public RequestType getRequestType()
	{
		return requestType;
	}

	public boolean isRest()
	{
		return rest;
	}

	public EventType getEventType()
	{
		return eventType;
	}

	/**
	 * Any malformed input ends in a JSONException: missing args, a bad path or tenant, an
	 * unsupported version, or a request type that cannot be resolved.
	 */
	public ParsedDashboardMessage(DashboardMessage msg) throws JSONException
	{
		super(msg.getUserId(), msg.getPartitionId(), msg.getSessionId(), null, msg.getLang() );
		// The host is not one of the superclass constructor arguments, so it is copied over here.
		setHost(msg.getHost());
		jsonObject = new JSONObject(msg.getJson());
		args = jsonObject.optJSONObject("args");
		if(args == null)
			throw new JSONException("No mandatory 'args' parameter in request json");
		requestId = args.optString("requestId");
		String request = args.optString("type");
		String path = args.optString("resource");
		String verb = args.optString("verb");
		String event = jsonObject.optString("event");
		this.eventType = EventType.byId(event);
		String resource = null;
		String version = null;
		String tenantId = null;
		long tenantIdValue =0;
		String resourceId = null;
		// Example: "/1/tenants/10/widgets/abc" splits into ["", "1", "tenants", "10", "widgets",
		// "abc"], which gives version "1", tenant 10, resource "widgets" and resourceId "abc".
		if(path != null && path.indexOf("/") >= 0)
		{
			// rest style path: /V/tenants/N/resourceType[/resourceId]
			String[] parts = path.split("/");
			int i = 0;
			// A leading slash makes the first split element empty, so it is skipped before the
			// version is read.
			if(parts.length > 1 && parts[0].length() == 0)
				i++;
			version = parts[i];
			i++;
			// When at least two segments follow the version, the next one must be "tenants"
			// followed by an id. For example, "1/a/b" is rejected, while "1/widgets" skips this
			// block and is accepted without a tenant.
			if(parts.length >= i + 2)
			{
				if("tenants".equals(parts[i]))
				{
					tenantId = parts[i+1];
					if(tenantId == null || tenantId.length() == 0)
						throw new JSONException("Invalid tenant id in resource path " + path + " - expected format: /V/tenants/N/resourceType[/resourceId]");
					try
					{
						tenantIdValue = Long.valueOf(tenantId);
					}
					catch(NumberFormatException e)
					{
						throw new JSONException("Invalid tenant id in resource path " + path + " (not a number)"
								+ " - expected format: /V/tenants/N/resourceType[/resourceId]");
					}
					// The numeric tenant id must equal the sender's partition id. For example,
					// tenant 10 with partition 4 is rejected.
					if(tenantIdValue != getPartitionId())
					{
						throw new JSONException("Tenant id in resource path " + path + " doesnt match user's partitionId value " + getPartitionId());
					}
					i += 2;
				}
				else
				{
					throw new JSONException("Invalid resource path " + path + " - expected format: /V/tenants/N/resourceType[/resourceId]");
				}
			}
			// After the version and any tenant segments, exactly one or two parts must remain: the
			// resource type and an optional resource id.
			if(parts.length <= i || parts.length > i + 2)
				throw new JSONException("Invalid resource path " + path + " - expected format: /V/tenants/N/resourceType[/resourceId]");
			resource = parts[i];
			if(parts.length > i + 1)
				resourceId = parts[i + 1];
			// In REST style the payload is nested under args.payload and can be null if that key
			// is absent.
			payload = args.optJSONObject("payload");
			rest = true;
		}
		else
		{
			version = args.optString("version");
			payload = args;
			rest = false;
		}
		// The resource is still null for non-REST messages, so the lookup then relies on type and
		// verb.
		requestType = RequestType.find(request, resource, verb); 
		// An absent or empty version defaults to VERSION. Any other value must appear in
		// SUPPORTED_VERSIONS, so "2" currently throws.
		if(version == null || version.length() == 0)
			version = VERSION; // use default version
		else
		{
			// check that version is supported
			boolean found = false;
			for(String s: SUPPORTED_VERSIONS)
				if(s.equals(version))
					found = true;
			if(!found)
				throw new JSONException("Unsupported API version: " + version);
		}
		this.version = version;
		this.request = request;
		this.resourceId = resourceId;
		if(requestType == null)
			throw new JSONException("Unknown request type; request=" + request + ", resource=" + resource + ", verb=" + verb);
	}

	@Override
	public String toString()
	{
		return "ParsedDashboardMessage [sessionId=" + getSessionId() + ", userId=" + getUserId() + ", partitionId="
				+ getPartitionId() + ", host=" + getHost() + ", request=" + request + ", requestType=" + requestType + ", version="
				+ version + ", eventType=" + eventType +  ", resourceId=" + resourceId + ", payload=" + payload + "]";
	}
	
	/**
	 * An empty requestId is left out, so replies carry the key only when the request supplied one.
	 */
	public void putRequestId(JSONObject json) throws JSONException
	{
		if(requestId != null && requestId.length() > 0)
			json.put("requestId", requestId);
	}
	
	public void putVersion(JSONObject json) throws JSONException
	{
		if(version != null && version.length() > 0)
			json.put("version", version);
	}
	
	/**
	 * Produces {"event":"response","args":{"type":...,"requestId":...}}. The type key is omitted
	 * when type is null.
	 */
	public JSONObject createReplyJSON(String type) throws JSONException
	{
		JSONObject replyjson = new JSONObject();
		replyjson.put("event", "response");
		JSONObject args = new JSONObject();
		replyjson.put("args", args);
		if(type != null)
			args.put("type", type);
		putRequestId(args);
		return replyjson;
	}

	public JSONObject createResponseJSON(String type) throws JSONException
	{
		return createResponseJSON(this, type);
	}

	/**
	 * Unlike createReplyJSON, the event name is the given type, falling back to "response", and
	 * args holds an empty body object for the caller to fill. A null msg gives a reply with no
	 * requestId.
	 */
	public static JSONObject createResponseJSON(ParsedDashboardMessage msg, String type) throws JSONException
	{
		JSONObject replyjson = new JSONObject();
		replyjson.put("event", type != null ? type : "response");
		JSONObject args = new JSONObject();
		replyjson.put("args", args);
		JSONObject body = new JSONObject();
		args.put("body", body);
		if(msg != null)
			msg.putRequestId(args);
		return replyjson;
	}

	/**
	 * Builds connect and disconnect messages, then parses each and prints the resolved request
	 * string.
	 */
	public static void main( String[] args )
	{
		try
		{
			DashboardMessage msg = DashboardMessage.createConnectMessage(4L, 10L, "session_id_aaa", "aaaa", "en-US");
			System.out.println("msg: " + msg.getJson());
			ParsedDashboardMessage parsed = new ParsedDashboardMessage(msg);
			System.out.println("request: " + parsed.getRequest());
			msg = DashboardMessage.createDisconnectMessage(4L, 10L, "session_id_aaa");
			System.out.println("msg: " + msg.getJson());
			parsed = new ParsedDashboardMessage(msg);
			System.out.println("request: " + parsed.getRequest());
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
}
