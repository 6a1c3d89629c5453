/*
 * Catalogues the requests the dashboard websocket API accepts, giving each a request name, a
 * resource, an HTTP-style verb, documentation text and the parameters it takes. Incoming message
 * arguments are mapped back to a constant through find, which scans the constants in declaration
 * order. The same constants also drive the HTML documentation: getHtmlDoc wraps
 * getRequestsDocumentationHtml, which writes an index and then each constant's own section before
 * ReplyType appends its reply documentation. main saves that page to a file, and the parameter
 * descriptors shared across constants live in the nested Params interface.
 */
package com.syratec.inf.dashboard;

import com.syratec.inf.dashboard.metadata.DashboardUtils;

import org.jboss.logging.Logger;

/**
 * Declaration order matters, because find returns the first match; a constant placed earlier wins
 * over later ones that share its request name or its resource and verb pair.
 */
public enum RequestType {

    // connect and disconnect are internal service maded call and will never be called from client

    // internal call from websocket bridge
    CONNECT("connect", "connect", "PUT", 
            "Service Message. Don't send from UI. Sent by WebSocketBridge "
            + "to DataService on new websocket connection.",
            "Will send {\"reply\":\"welcome\", \"user_id\":\"$userId$\"} "
            + "message if DashboardService started to serve user connection.",             
            new MessageParameter[0]),
    DISCONNECT("disconnect", "disconnect", "PUT",
            "Service Message. Don't send from UI. Sent by WebSocketBridge "
            + "to DataService when socket is disconnected.",
            "No reply.",
            new MessageParameter[0]),	    
	
	GET_METADATA("get_metadata", "metadata", "GET",
                 "Get Dashboard Metadata as json.",
                 "Replies with message {\"reply\":\"metadata\", \"value\": { json describing metadata } }",
                 new MessageParameter[]{Params.REQUEST_ID}),
    
    GET_METADATA_HTML("get_metadata_html", "metadata_html", "GET",
		              "Get Dashboard Metadata documentation as HTML.",
		              "Replies with message {\"reply\":\"metadata_html\", \"value\": HTML string - documentation page for metadata. }",
		              new MessageParameter[]{Params.REQUEST_ID}),

    GET_REQUESTS_HTML("get_requests_html", "requests_html", "GET",
                 "Get API documentation on requests as HTML.",
                 "Replies with message {\"reply\":\"requests_html\", \"value\": HTML string - documentation page for API requests. }",
                 new MessageParameter[]{Params.REQUEST_ID}),
    
    CONFIG_SUBSCRIBE("config_subscribe", "configurations", "POST",
                "Get all configuration entity values of specified types "
                + "and subscribe for further changes. "
                + "Parameter \"types\":[\"type1_id\", \"type2_id\", ...]. "
                + "Additional config_subscribe requests will replace list of types "
                + "with new value. When list is empty - no updates will be sent (unsibscribed).",
                "Replies with message {\"reply\":\"config_data\", \"values\": { json with data } }. "
                + "On any change in configuration (e.g. adding of new campaign or agent), same message will be sent with new data.",
                new MessageParameter[]{Params.REQUEST_ID, Params.CONFIG_TYPES}),
    /**
     * Shares its resource with CONFIG_SUBSCRIBE and CONFIG_UNSUBSCRIBE, so only the verb tells
     * them apart in a REST-style lookup; for example, resource "configurations" with verb "put"
     * skips CONFIG_SUBSCRIBE (POST) and stops here.
     */
    CONFIG_SUBSCRIBE_UPDATE("config_subscribe_update", "configurations", "PUT",
                "Get all configuration entity values of specified types "
               + "and subscribe for further changes. "
               + "Parameter \"types\":[\"type1_id\", \"type2_id\", ...]. "
               + "Additional config_subscribe requests will replace list of types "
               + "with new value. When list is empty - no updates will be sent (unsibscribed).",
               "Replies with message {\"reply\":\"config_data\", \"values\": { json with data } }. "
               + "On any change in configuration (e.g. adding of new campaign or agent), same message will be sent with new data.",
               new MessageParameter[]{Params.REQUEST_ID, Params.CONFIG_TYPES}),
    CONFIG_UNSUBSCRIBE("config_unsubscribe", "configurations", "DELETE",
		                "Removes configuration subscription",
		                "Replies with message {\"reply\":\"config_data\", \"values\": { json with data } }. "
		                + "On any change in configuration (e.g. adding of new campaign or agent), same message will be sent with new data.",
		                new MessageParameter[]{Params.REQUEST_ID, Params.CONFIG_TYPES}),
	
	/**
	 * The four dashboard constants share the request name "dashboards", so a lookup that passes
	 * that name returns DASHBOARDS before any verb is compared; the POST, PUT and DELETE variants
	 * are reached only through resource and verb, with a request argument that matches no name.
	 */
	DASHBOARDS("dashboards", "dashboards", "GET",
            "Gets the dashboards.",
            "Replies with dashboards.",
            new MessageParameter[]{Params.REQUEST_ID}),

    DASHBOARDS_NEW("dashboards", "dashboards", "POST",
            "Adds a new dashboard.",
            "Replies with responseCode 200.",
            new MessageParameter[]{Params.REQUEST_ID}),

    DASHBOARDS_UPDATE("dashboards", "dashboards", "PUT",
               	      "Updates a dashboard.",
               	      "Replies with responseCode 200.",
               	      new MessageParameter[]{Params.REQUEST_ID}),

    DASHBOARDS_DELETE("dashboards", "dashboards", "DELETE",
                      "Deletes a dashboard.",
                      "Replies with responseCode 200.",
                      new MessageParameter[]{Params.REQUEST_ID}),

    WIDGET_TEMPLATES("widgetTemplates", "widgetTemplates", "GET",
            "Gets the widget templates.",
            "Replies with templates.",
            new MessageParameter[]{Params.REQUEST_ID}),

	/**
	 * The subscription constants likewise share one request name and one resource and differ only
	 * by verb.
	 */
	SUBSCRIPTION_ADD("subscriptions", "subscriptions", "POST",
            "Add new data subscription.",
            "Responses with new subscription id. Will send new data for subscription ASAP.",
            new MessageParameter[]{Params.REQUEST_ID, Params.SUBSCRIBE_WIDGETS, Params.SUBSCRIPTION_TYPE}),

	SUBSCRIPTION_UPDATE("subscriptions", "subscriptions", "UPDATE",
            "Change data subscription.",
            "Updates existing data subscription by subscription id.",
            new MessageParameter[]{Params.REQUEST_ID, Params.SUBSCRIPTION_ID, Params.SUBSCRIPTION_TYPE}),

	SUBSCRIPTION_DELETE("subscriptions", "subscriptions", "DELETE",
            "Delete subscription.",
            "Unsubscribe.",
            new MessageParameter[]{Params.REQUEST_ID, Params.SUBSCRIPTION_ID}),
    

    PING("ping", "ping", "PUT",
    		"To check if Dashboard Service connectivity is alive. Will respond with PONG reply.",
    		"Will send {\"reply\":\"pong\", \"src_message\": { ... ping message as is ...  } }",
    		new MessageParameter[]{Params.REQUEST_ID, Params.VERSION}
    		);
    
    /**
     * Matched exactly against the simple-style "type" argument, and used both as the HTML anchor
     * id and as the link label in the generated documentation.
     */
    final String request;
    /**
     * Matched ignoring case in find, and shown after the "1/" version prefix in the REST-style
     * example.
     */
    final String resource;
    final String verb;
    final String description;
    final String responseDescription;
    /**
     * Points at descriptors from Params, often the same instances shared by many constants; the
     * MessageParameter helpers turn it into example JSON and a parameter table.
     */
    final MessageParameter[] parameters;
    
    public String getRequest() {
		return request;
	}
	public String getResource() {
		return resource;
	}
	public String getVerb() {
		return verb;
	}
	public String getDescription() {
		return description;
	}

    
    /**
     * Keeps the parameters array by reference, as Java assignment does, so every constant built
     * from a literal array owns that array.
     */
    RequestType(String request, String resource, String verb, String description, String responseDescription,
    		MessageParameter[] parameters) {
        this.request = request;
        this.resource = resource;
        this.verb = verb;
        this.description = description;
        this.responseDescription = responseDescription;
        this.parameters = parameters;		
	}

    /**
     * Used only by find, and only for trace output.
     */
    final static Logger log = Logger.getLogger(DashboardService.class);
    
    // select value from this enum, using specified message args.
    // request type is matched exactly; resource and verb are matched ignoring case.
    public static RequestType find(String request, String resource, String verb) {
    	// The guard avoids building the concatenated trace strings when trace logging is off.
    	if(log.isTraceEnabled()){
	    	log.trace("Checking Request Type");
	    	log.trace("    Request : " + request);
	    	log.trace("    Resource: " + resource);
	    	log.trace("    Verb    : " + verb);
    	}
    	
    	// first value matching either the request type or resource and verb wins
		for (RequestType r : RequestType.values()) {
			// A null request skips name matching, so only the resource and verb test can pick a
			// constant.
			if (request!=null && r.request.equals(request))
				return r;
			
			// Both resource and verb must be non-null, and both must match the same constant; a
			// resource that matches alone does not select anything.
			if (resource!=null && r.resource.equalsIgnoreCase(resource) &&
				verb!=null && r.verb.equalsIgnoreCase(verb))
				return r;
		}
		// Returned when the whole scan finds no match, including when all three arguments are
		// null, so callers must handle a null result.
		return null;
    }
    
    
    /**
     * Appends one request's section to buf; the div id "RequestType-" plus the request name is the
     * target of the index links written by getRequestsDocumentationHtml.
     */
    public void getRequestDocumentationHtml(StringBuilder buf) {
    	buf.append("<div id=\""); 
    	buf.append("RequestType-");
    	buf.append(request);
    	buf.append("\">");
    	
    	buf.append("<h2>Request Type: <b>");
    	buf.append(request);
    	buf.append("</b></h2>");

    	buf.append("<p>");
    	buf.append(description);
    	buf.append("</p>");
    	
    	
    	buf.append("<p>REST-like:</p><pre>");
    	// The two getParameterListExample calls differ only in their boolean flags and in the text
    	// around them, so one call yields the query_params part and the other the payload part of
    	// the REST-style example.
    	String restSample = 
    			"{event: \"request\", args: {resource:\"1/" + resource + "\", verb:\"" + verb + "\", request_id:\"uuid\""
    			+ MessageParameter.getParameterListExample(parameters, false, true, false, ", query_params:[", "]")
    			+ MessageParameter.getParameterListExample(parameters, false, false, true, ", payload:{", "}") 
    			+ "}}";
    	// The sample is built as loose JSON-like text and passed through DashboardUtils.formatJson
    	// before it goes inside the pre block.
    	buf.append(DashboardUtils.formatJson(restSample));
		buf.append("</pre>");
		buf.append("</p>");
	
		buf.append("<p>Simple:</p><pre>");
    	// In the simple form the parameters follow request_id directly, with a ", " prefix and no
    	// closing suffix, because they sit flat inside args.
    	String simpleSample = 
		  "{event: \"request\", args: { type: \"" + request + "\", request_id:\"uuid\""
		  + MessageParameter.getParameterListExample(parameters, false, true, true, ", ", "")
    	+ "}}"; 
    	buf.append(DashboardUtils.formatJson(simpleSample));
		buf.append("</pre>");
		buf.append("<p>");
		buf.append(responseDescription);
		buf.append("</p>");
		
		// The parameter table goes last, after the sample messages and the response description.
		MessageParameter.getParameterListDocumentationHTML(buf, parameters);
		
     	buf.append("</div>");
	}
    
    /**
     * Writes, in order, the stylesheet, the linked index, the general notes on the two call
     * styles, then one section per constant; reply documentation is added after the closing div.
     */
    public static void getRequestsDocumentationHtml(StringBuilder buf) {
    	DashboardUtils.putDocumentationStylesheetHTML(buf);

		buf.append("<div id=\""); 
    	buf.append("RequestTypes");
    	buf.append("\">");
    	
    	buf.append("<h2>Dashboard API Requests</h2><ul>");
    	buf.append("<p>");
    	buf.append("API Version: 1");
		buf.append("</p>");
    	// Each link's href uses the same "RequestType-" prefix and request name as the div id
    	// written by getRequestDocumentationHtml, so the index jumps to the matching section.
    	for (RequestType t : RequestType.values()) {
    		buf.append("<li><a href=\""); 
        	buf.append("#RequestType-");
        	buf.append(t.getRequest());
        	buf.append("\">");
        	buf.append(t.getRequest());
        	buf.append("</a></li>");
    	}
    	buf.append("</ul>");
    	
    	buf.append("<p>");
    	buf.append("Two styles of API calls supported.");
		buf.append("</p>");
    	buf.append("<p>");
    	buf.append("REST-like: <pre>{ event: \"request\", args: {resource:\"$api_version$/$resource-path$\", verb=\"GET|PUT|...\", payload: {... more parameters ...} }}</pre>");
		buf.append("</p>");
		buf.append("<p>");
		buf.append("Simple: <pre>{ event: \"request\", args: {type:\"$request$\", <i>\"version\":\"$api_version$\", </i>... more parameters ... }}</pre>");
		buf.append("</p>");
    	buf.append("<p>");
    	buf.append("Optional parameter for all requests: <tt><i>\"request_id\":\"$unique_request_id$\"</i></tt> -- "
    			+ "its value will be placed to reply message (if specified) - when reply is caused directly by this message.");
		buf.append("</p>");
    		
    	// Sections follow declaration order, the same order as the index above.
    	for (RequestType t : RequestType.values()) {
    		t.getRequestDocumentationHtml(buf);
    	}
    	
        buf.append("</div>");

        // Reply documentation is appended outside the requests div, to the same buffer.
        ReplyType.getRepliesDocumentationHtml(buf);
    }

    /**
     * With appendHtmlHeader set, the documentation is wrapped in page-level html and body markup;
     * without it, the bare fragment is returned for embedding elsewhere.
     */
    public static String getHtmlDoc(boolean appendHtmlHeader) {
    	StringBuilder buf = new StringBuilder();
    	
    	if (appendHtmlHeader)
    		buf.append("<html><head></head><body><div style=\"width=800px;\">");
    	
    	getRequestsDocumentationHtml(buf);
    	
    	if (appendHtmlHeader)
    		buf.append("</div></body>");
    	
    	return buf.toString();
    }
    
    /**
     * The first argument, if any, replaces the default output path, and any further arguments are
     * ignored.
     */
    public static void main(String[] params) {
		String fileName = "/tmp/f9_dashboard_api_docs.html";
		if (params.length > 0){
			fileName = params[0];
		}
		
		System.out.println("Saving API documentation to file " + fileName);
		DashboardUtils.saveStringToFile(fileName, RequestType.getHtmlDoc(true));
	}
    
    /**
     * Each descriptor is a single shared instance reused across constants; for example, REQUEST_ID
     * appears in every constant except CONNECT and DISCONNECT, which use empty arrays.
     */
    public static interface Params {
    	public static final MessageParameter REQUEST_ID = new MessageParameter("requestId", "string", true, true, false, 
    			"Pass some unique value in request if you want to get it back in reply to identify what particular request caused reply.",
    			"\"SOME_UNIQUE_STRING\"");
    	public static final MessageParameter VERSION = new MessageParameter("version", "string", true, true, false, "API version", "\"1.0\"");
    	public static final MessageParameter CONFIG_TYPES = new MessageParameter("select", "array of strings", false, false, true, 
    			"Specify list of entity type ids for which you want to get back configuration data. "
    			+ "E.g. [\"campaign\", \"agent\", \"skill\"]", "[\"agent\",\"campaign\"]");
    	public static final MessageParameter SETTINGS_KEYS = new MessageParameter("keys", "array of strings", false, false, true, 
    			"Specify list settings keys to get. "
    			+ "E.g. [\"dashboard_config\", \"widget_config\"]", "[\"key1\", \"key2\", \"key3\"]");
    	public static final MessageParameter SUBSCRIPTION_ID = new MessageParameter("subscriptionId", "UUID", false, false, true,
    			"Subscription ID. Generated by server on new subscription. Should be passed to subscription/UPDATE and subscription/DELETE requests. Will be passed with data messages.", 
    			"{subscription_id=\"SOME_UUID\"}");
    	public static final MessageParameter SUBSCRIPTION_TYPE = new MessageParameter("type", "agent|campaign|skill", false, false, true,
    			"Type of data to subscribe on.",
    			"{type=\"campaign\"}");
    	
    	public static final MessageParameter SETTINGS_VALUES = new MessageParameter("values", "json object - key/value pairs.", false, false, true, 
    			"Specify list settings keys to get. "
    			+ "E.g. [\"dashboard_config\":{ some JSON data }, \"widget_config\":{some JSON data}]", 
    			"{key1:{param1: 4, param2:\"blah\"}, key2:{param1:[1,2,3]}, key3:{param1: 12, param2: 32, param3: {filter: []}}}");

    	public static final MessageParameter SUBSCRIBE_WIDGETS = new MessageParameter("widgets", 
    			"array of widgets with data filters to subscribe on data for.", false, false, true, 
    			"Specify list of widgets with settings to subscribe on data for.", 
    			"[ "
    			+ "{widget_id:id1, filter: "
    			+ " {"
    			+ "    campaign_stats: {fields: [totalCalls, callCharges], ids: [3, 5, total]},"
    			+ "    agent_stats: {fields: [totalCalls, callCharges], ids: [13, 15]}"
    			+ "  }"
    			+ " }, "
    			+ " {widget_id:id2, filter: "
    			+ " {"
    			+ "    campaign_stats: {fields: [totalCalls], ids: [3, 5, total]},"
    			+ "  }"
    			+ " }]");
    }
}
