/*
 * Describes the reply messages the dashboard API sends to clients. Each constant carries an id, a
 * description and a list of MessageParameter entries, which are used only to render HTML
 * documentation. getRepliesDocumentationHtml writes an index of links followed by one section per
 * constant, and the links point at the "ReplyType-" + id anchors that getReplyDocumentationHtml
 * emits. The Params interface holds shared parameter definitions; the widget-data example is
 * assembled from EntityDataType sample JSON when the interface is initialised.
 */
package com.syratec.inf.dashboard;

import com.syratec.inf.dashboard.metadata.EntityDataType;

public enum ReplyType
{
	WELCOME("welcome", "Sent once websocket connection is established and authentication is passed."),
	PONG("pong", "Sent as reply to PING request.", Params.REQUEST_ID, Params.VERSION),
	ERROR("error", "Sent to indicate that request has been processed with error.", Params.REQUEST_ID, Params.VERSION),
	CONFIG_DATA("configurations", "Configuration data. Sent as reply to config_subscribe request.", 
			Params.REQUEST_ID, Params.VERSION, Params.CONFIG_DATA_VALUES),
	SETTINGS_DATA("settingsData", "Settings data read. Sent as reply to get_settings request.", 
			Params.REQUEST_ID, Params.VERSION, Params.SETTING_VALUES),
	WIDGET_DATA("widgetData", "Measurements data read. " +
			"Sent as reply to subscribe request and every time data on which user is subscribed is changed.", 
			Params.REQUEST_ID, Params.VERSION, Params.SETTING_VALUES),
	;
	/**
	 * The documentation methods iterate values() rather than this array, so every constant gets
	 * documented whatever this array lists.
	 */
	public static final ReplyType[] ALL_TYPES = {
		WELCOME, PONG, ERROR, CONFIG_DATA
	};
	final String id;
	final String description;
	final MessageParameter[] parameters;

	/**
	 * With the varargs form, a constant given no parameters (such as WELCOME) receives an empty
	 * array rather than null.
	 */
	ReplyType(String id, String description, MessageParameter... parameters)
	{
		this.id = id;
		this.description = description;
		this.parameters = parameters;
	}

	public String getId()
	{
		return id;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Appends one section wrapped in a div with id "ReplyType-" + id, so index links can jump to
	 * it. The id and description are appended as they are, without HTML escaping.
	 */
	public void getReplyDocumentationHtml(StringBuilder buf)
	{
		buf.append("<div id=\"");
		buf.append("ReplyType-");
		buf.append(id);
		buf.append("\">");
		buf.append("<h2>Reply Type: <b>")
		.append(id).append("</b></h2>");
		buf.append("<p>").append(description).append("</p>");
		MessageParameter.getParameterListDocumentationHTML(buf, parameters);
		buf.append("</div>");
	}
	
	/**
	 * Writes the outer container, then a linked list of reply ids, then the full sections in the
	 * same enum order.
	 */
	public static void getRepliesDocumentationHtml(StringBuilder buf)
	{
		buf.append("<div id=\"");
		buf.append("ReplyTypes");
		buf.append("\">");
		buf.append("<h2>Dashboard API Replies:</h2>")
		.append("<ul>");
		// The first pass only emits anchor links. The sections they target are written by the
		// second loop, so the two loops must cover the same set of constants.
		for(ReplyType t: ReplyType.values())
		{
			buf.append("<li>");
			buf.append("<a href=\"").append("#ReplyType-").append(t.getId()).append("\">");
			buf.append(t.getId());
			buf.append("</a>");
			buf.append("</li>");
		}
		buf.append("</ul>");
		buf.append("<p>");
		buf.append("");
		buf.append("</p>");
		// Writes each reply's documentation section, in declaration order, after the index.
		for(ReplyType t: ReplyType.values())
		{
			t.getReplyDocumentationHtml(buf);
		}
		
		buf.append("</div>");
	}

	/**
	 * Constants of an interface are implicitly public static final, so these are shared
	 * definitions that any ReplyType can list.
	 */
	interface Params
	{
		public static final MessageParameter REQUEST_ID = new MessageParameter("request_id", "string", true, true, false, 
				"In in request, request_id parameter is specified, it will be sent back in reply on this request.", 
				"UNIQUE_ID");

		public static final MessageParameter SUBSCRIPTION_ID = new MessageParameter("subscriptionId", "string", false, false, true, 
				"For new data subscription request, subscriptionId parameter is being generated. "
				+ "Use returned value to update or remove subscription, or use for dispatching of data.", 
				"UNIQUE_ID");
		
		public static final MessageParameter VERSION = new MessageParameter("version", "string", true, true, false, 
				"API version", "\"1.0\"");
		public static final MessageParameter METADATA = new MessageParameter("metadata", "json object", false, false, false, 
				"JSON object describing metadata supported by current API.", "{metadata goes here}");
		public static final MessageParameter HTML_VALUE = new MessageParameter("value", "string", false, false, false, 
				"html for metadata", "\"some html\"");
		public static final MessageParameter CONFIG_DATA_VALUES = new MessageParameter("values", "json object", false, false, false, 
				"pairs of entity type id and array of values for all objects of this type in configuration.", 
				"{type1:[values, ...], type2:[values, ...]}");
		public static final MessageParameter SETTING_VALUES = new MessageParameter("values", "json object", false, false, false, 
				"pairs of string key and json object value for all requested settings items.", 
				"{key1:value1, key2:value2}");
		/**
		 * The sample shows the nesting described above: widget id, then entity type, then an array
		 * of records. The records are produced by EntityDataType.getSampleDataJson for the ids
		 * shown.
		 */
		public static final MessageParameter WIDGET_DATA = new MessageParameter("widget_data", "json object", false, false, false, 
				"pairs of string key (widget_id) and json object value for widget's data.\n" +
				"First reply after subscription is being sent with full data for all widgets.\n" +
				"For change updates - only for widgets which have any changes in data since last update\n" +
				"Data is structured in several levels:\n"
				+ "   1) JSON object, Keys are widget IDs subscribed for data\n"
				+ "   2) JSON object, Keys are entity data type IDs and values are arrays of entity data records.\n"
				+ "   3) Array containing entity data records of this type." +
				"   4) JSON object, record with values for single entity - e.g. campaign_stats record for specific campaign.", 
				"{"
				+ "widget_id_1:  {"
				+ "     campaign_stats=[ " + EntityDataType.CAMPAIGN_STATS.getSampleDataJson(1L) 
					+ "," +  EntityDataType.CAMPAIGN_STATS.getSampleDataJson(3L)  + " ],"
				+ "      agent_state=[" + EntityDataType.AGENT_STATE.getSampleDataJson(3L)  
					+ "," +  EntityDataType.AGENT_STATE.getSampleDataJson(5L) + "]"
				+ "  },"
				+ "  widget_id_2:  {"
				+ "     agent_stats="
				+ "[" + EntityDataType.AGENT_STATS.getSampleDataJson(2L) + "]"
				+ "  },"
				+ " }");
	}
}
