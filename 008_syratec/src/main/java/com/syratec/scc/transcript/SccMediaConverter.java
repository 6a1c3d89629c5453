/*
 * Contract for turning one stored session transcript into text or HTML, with default helpers that
 * build HTML-escaped placeholders, "#url_" or "file_name_" followed by the attachment id, which
 * callers later replace with data or real names.
 */
package com.syratec.scc.transcript;

import java.util.Collection;

import org.apache.commons.lang.StringEscapeUtils;

public interface SccMediaConverter {
	
	String toTxt() throws Exception;
	
	String toHtml() throws Exception;
	
	String toDefaultFormat() throws Exception;
	
	String getMediaName();

	String getResultFilename(String sessionId);

	Collection<String>  getAttachments();

	default String getAttachmentUrlPlaceholder(String attachment) {
		return StringEscapeUtils.escapeHtml("#url_" + attachment);
	}

	default String getAttachmentFileNamePlaceholder(String attachment) {
		return StringEscapeUtils.escapeHtml("file_name_" + attachment);
	}
}
