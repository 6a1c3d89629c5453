/*
 * Turns a stored email transcript in JSON into either plain text or an HTML body, with one block
 * per message. process accepts either a bare array of messages or an object holding messages and
 * tenantId. It passes each message's fields to an EmailConverter, which decides the markup:
 * HtmlEmailConverter escapes headers and sanitizes bodies, and TxtEmailConverter passes text
 * through unchanged. While walking attachments, process also stores the tenant id and outbound
 * disk file names in fields that TranscriptHtmlData reads after toHtml returns, so it can embed
 * those files.
 */
package com.syratec.scc.transcript;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.owasp.html.Handler;
import org.owasp.html.HtmlChangeListener;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.HtmlStreamRenderer;
import org.owasp.html.PolicyFactory;

public class SccEmailConverter extends JsonSccConverter {
	/**
	 * Set only when the JSON top level is an object; it stays 0 for a bare array and becomes null
	 * if the object has no tenantId key.
	 */
	private Long tenantID = 0L;
	/**
	 * Disk names of outbound attachments from all messages of every process call, since nothing
	 * clears it; getFileUploads returns this same list.
	 */
	private List<String> fileUploads = new ArrayList<>();
	
	SccEmailConverter(Reader reader, TimeZone tz) {
		super(reader, tz);
	}

	@Override
	public String toTxt() throws Exception {
		return process(new TxtEmailConverter());
	}
	
	@Override
	public String toHtml() throws Exception {
		// The closing "</body></html>" is a marker: TranscriptHtmlData inserts notices about
		// unavailable or oversized attachments just before it.
		StringBuilder result = new StringBuilder();
		result.append("<html><body>");
		result.append(process(new HtmlEmailConverter()));
		result.append("</body></html>");
		return result.toString();
	}

	@Override
	public String getMediaName() {
		return "email";
	}

	@Override
	String getOutputFormatPropertyName() {
		return "five9.reports.transcript.email.format";
	}

	private String process(EmailConverter converter) throws Exception {
		Object obj = parser.parse(reader);
		JSONArray messages = null;
		// object form carrying messages and tenantId
		if(obj instanceof JSONObject) {
			JSONObject jsonObj = (JSONObject)obj;
			messages = (JSONArray)jsonObj.get("messages");
			// json-simple stores integral numbers as Long, so the cast holds for a numeric id.
			tenantID = (Long) jsonObj.get("tenantId");
		} else {
			// plain array of messages
			messages = (JSONArray)obj;
		}
		StringBuilder result = new StringBuilder();
		// A missing messages key yields null and gives an empty transcript rather than an error.
		if (messages != null) {
			Iterator<JSONObject> iterator = messages.iterator();
			while (iterator.hasNext()) {
				JSONObject emailObj = iterator.next();
				String from = (String) emailObj.get("from");
				String to = (String) emailObj.get("to");
				String cc = (String) emailObj.get("cc");
				String bcc = (String) emailObj.get("bcc");
				String title = (String) emailObj.get("title");
				String timestamp = formatTime(emailObj.get("timestamp"));
				String content = (String)emailObj.get("textBodyPart");
				// A message without an attachments key uses an empty array, so the loop below does
				// nothing.
				JSONArray attachmentsArray = (emailObj.get("attachments") != null ? (JSONArray) emailObj.get("attachments") :  new JSONArray());
				Iterator<JSONObject> attachmentItr = attachmentsArray.iterator();
				StringBuilder attachmentLinks = new StringBuilder();
				while(attachmentItr.hasNext()) {
					JSONObject fileobj = attachmentItr.next();
					String diskFileName = (String)fileobj.get("diskFileName");
					// Disk names containing "outbound" are recorded whether or not the file is
					// inline, so TranscriptHtmlData can later swap them for embedded data.
					if(diskFileName.contains("outbound")) {
						fileUploads.add(diskFileName);
					}
					// Inline files get no link in the header; only files whose isInline is false
					// are listed.
					if(!(Boolean)fileobj.get("isInline")){
						String origFileName = (String)fileobj.get("origFileName");

						// Each value is HTML-escaped here, which is why the HTML header appends
						// the attachments string unescaped; for example diskFileName a&b.png
						// becomes href="a&amp;b.png", the same escaped text TranscriptHtmlData
						// searches for.
						attachmentLinks.append("<a href=\"" + StringEscapeUtils.escapeHtml(diskFileName) + "\"  download=\"" + StringEscapeUtils.escapeHtml(origFileName) + "\">" + StringEscapeUtils.escapeHtml(origFileName)  + "</a>");
						attachmentLinks.append("&nbsp;");
					}
				}
				String attachmentToString = attachmentLinks.toString();
				// Each message becomes header, one line break, body, then separator, and the
				// separator also follows the last message.
				result.append(converter.formatHeader(from, to, cc, bcc, title, timestamp, attachmentToString));
				result.append(converter.getNewLine());
				result.append(converter.formatContent(content));
				result.append(converter.getEmailsSeparator());
			}
		}
		return result.toString();
	}

	/**
	 * process builds the same sequence for every message; only these four hooks change the markup
	 * between output flavours.
	 */
	private interface EmailConverter {
		String formatHeader(String from, String to, String cc, String bcc, String title, String timestamp, String attachments);
		String getNewLine();
		String getEmailsSeparator();
		String formatContent(String originalContent);
	}

	/**
	 * Its protected methods let code in the package or a subclass supply the change listener or
	 * replace the sanitizing policy.
	 */
	static class HtmlEmailConverter implements EmailConverter {
		private  HtmlChangeListener<Object> htmlChangeListener;

		@Override
		public String formatHeader(String from, String to, String cc, String bcc, String title, String timestamp,
				String attachments) {
			StringBuilder result = new StringBuilder();
			// Every header value except timestamp and attachments is escaped, because attachments
			// were already escaped in process.
			if (from != null) {
				result.append("<b>From:</b> ").append(StringEscapeUtils.escapeHtml(from)).append(getNewLine());
			}
			if (timestamp != null) {
				result.append("<b>Date:</b> ").append(timestamp).append(getNewLine());
			}
			if (to != null) {
				result.append("<b>To:</b> ").append(StringEscapeUtils.escapeHtml(to)).append(getNewLine());
			}
			if (cc != null) {
				result.append("<b>Cc:</b> ").append(StringEscapeUtils.escapeHtml(cc)).append(getNewLine());
			}
			if (bcc != null) {
				result.append("<b>Bcc:</b> ").append(StringEscapeUtils.escapeHtml(bcc)).append(getNewLine());
			}
			if (title != null) {
				result.append("<b>Subject:</b> ").append(StringEscapeUtils.escapeHtml(title)).append(getNewLine());
			}
			if (attachments != null && !attachments.isEmpty()) {
				result.append("<b>Attachments:</b> ").append(attachments).append(getNewLine());
			}
			return result.toString();
		}

		@Override    
		public String getEmailsSeparator() {
			return "<br/><hr/><br/>";
		}

		@Override
		public String formatContent(String originalContent) {
			StringBuilder renderedOutput = new StringBuilder();
			HtmlStreamRenderer htmlStreamRenderer = HtmlStreamRenderer.create(renderedOutput, Handler.DO_NOTHING);

			// A new policy is built for every message body, and getHtmlPolicyBuilder alone decides
			// which tags and attributes survive.
			PolicyFactory htmlSanitizer = getHtmlPolicyBuilder().toFactory();

			// render input to output
			htmlSanitizer.apply(htmlStreamRenderer);

			// sanitize
			return htmlSanitizer.sanitize(originalContent, htmlChangeListener, null);
		}

		/**
		 * Listener handed to sanitize to report removed tags or attributes; until this is called
		 * it is null, and the context argument is always null.
		 */
		protected void setHtmlChangeListener(HtmlChangeListener<Object> htmlChangeListener) {
			this.htmlChangeListener = htmlChangeListener;
		}

		protected HtmlPolicyBuilder getHtmlPolicyBuilder() {
			// Anything not named here is dropped from the body. The checks are case-insensitive:
			// meta content containing "javascript", http-equiv equal to "refresh" and any style
			// containing "expression" are removed. Elements a and span are kept even when all
			// their attributes are stripped, and URL attributes are limited to the standard
			// protocols.
			return new HtmlPolicyBuilder()
					.allowElements("html", "body", "head", "title", "style", "a", "img", "meta", "hr", "table", "tr", "td", "th", "colgroup", "caption", "col", "thead", "tbody", "tfoot")
					.allowCommonBlockElements()
					.allowCommonInlineFormattingElements()
					.allowAttributes("class", "id", "title", "align", "valign", "border", "background", "width", "height", "bgcolor", "aria-hidden", "role", "lang").globally()
					.allowAttributes("itemscope", "itemprop", "itemtype").globally()
					.allowAttributes("xmlns", "xmlns:v", "xmlns:o").onElements("html")
					.allowAttributes("type").onElements("style")
					.allowAttributes("href", "target").onElements("a")
					.allowAttributes("src", "alt").onElements("img")
					.allowAttributes("name").onElements("meta")
					.allowAttributes("content").matching((String value) -> !value.toLowerCase().contains("javascript")).onElements("meta")
					.allowAttributes("http-equiv").matching((String value) -> !value.toLowerCase().equals("refresh")).onElements("meta")
					.allowAttributes("cellspacing", "cellpadding").onElements("table")
					.allowAttributes("colspan", "rowspan").onElements("td")
					.allowAttributes("mktolockimgsize", "mktolockimgstyle").onElements("img", "div")
					.allowAttributes("style").matching((String value) -> !value.toLowerCase().contains("expression")).globally()
					.allowWithoutAttributes("a", "span")
					.allowStandardUrlProtocols();
		}

		@Override
		public String getNewLine() {
			// Used both after each header line and between header and body.
			return "<br/>\r\n";
		}
	}
	
	/**
	 * Performs no escaping or sanitizing, so headers and bodies appear exactly as stored, with
	 * CRLF line ends.
	 */
	private static class TxtEmailConverter implements EmailConverter {
		@Override
		public String formatHeader(String from, String to, String cc, String bcc, String title, String timestamp, String attachments) {
			StringBuilder result = new StringBuilder();
			if (from != null) {
				result.append("From: ").append(from).append(getNewLine());
			}
			if (timestamp != null) {
				result.append("Date: ").append(timestamp).append(getNewLine());
			}
			if (to != null) {
				result.append("To: ").append(to).append(getNewLine());
			}
			if (cc != null) {
				result.append("Cc: ").append(cc).append(getNewLine());
			}
			if (bcc != null) {
				result.append("Bcc: ").append(bcc).append(getNewLine());
			}
			if (title != null) {
				result.append("Subject: ").append(title).append(getNewLine());
			}
			if (attachments != null && !attachments.isEmpty()) {
				result.append("Attachments: ").append(attachments).append(getNewLine());
			}
			return result.toString();
		}

		@Override    
		public String getEmailsSeparator() {
			// A blank line, a --- rule and another blank line between messages.
			return "\r\n\r\n---\r\n\r\n";
		}

		@Override
		public String formatContent(String originalContent) {
			// The textBodyPart value is returned untouched.
			return originalContent;
		}

		@Override
		public String getNewLine() {
			return "\r\n";
		}
	}
	
	// method for TranscriptHtmlData
	public Long getTenantId() {
		return tenantID;
	}
	
	/**
	 * Returns the live list, so it holds every outbound disk name recorded by earlier process
	 * calls.
	 */
	public List<String> getFileUploads() {
		return fileUploads;
	}
	
}
