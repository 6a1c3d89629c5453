/*
 * Static helpers for building dashboard documentation and output text: HTML escaping with kept
 * line breaks and leading spaces, a fixed CSS block, string codes for time windows and GMT
 * offsets, writing a string to a file, and pretty-printing JSON. Each method is independent and
 * keeps no state, so they can be called in any order.
 */
package com.syratec.inf.dashboard.metadata;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardUtils {
	/**
	 * Converts the text string to the text for HTML output
	 */
	public static void encodeHtmlText(StringBuilder buf, String text) {
		if (text == null) return;
		// Starts true so that leading spaces on the first line are also kept as non-breaking; a
		// space resets nothing, so a run of leading spaces all become &nbsp;.
		boolean atLineStart = true;
		// Example: "a<b\n  c" gives "a&lt;b<br>&nbsp;&nbsp;c", because the newline sets
		// atLineStart and both following spaces see it still set.
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '<')
				buf.append("&lt;");
			else if (ch == '>')
				buf.append("&gt;");
			else if (ch == '&')
				buf.append("&amp;");
			else if (ch == '\n') {
				buf.append("<br>");
				atLineStart = true;
			}
			else if ((ch == ' ') && atLineStart) {
				buf.append("&nbsp;");
			}
			else
				buf.append(ch);
			// only leading spaces of a line are kept as non-breaking
			if (ch != ' ' && ch != '\n')
				atLineStart = false;
		}
	}
	
	/**
	 * Codes 0 to 4 map to fixed names; any other value, including negatives, gives "none".
	 */
	public static String encodeWindowType(int type) {
		switch (type) {
		case 0:
			return "lifeTime";
		case 1:
			return "currentWeek";
		case 2:
			return "currentMonth";
		case 3:
			return "hourly";
		case 4:
			return "rollingHour";
		
		default:
			return "none";
		}
	}
	
	/**
	 * The minus sign comes from the number itself, so only non-negative offsets get an explicit
	 * "+": 3 gives "GMT+3", 0 gives "GMT+0", -5 gives "GMT-5".
	 */
	public static String encodeHourOffset(int offset) {
		StringBuilder buf = new StringBuilder();
		buf.append("GMT");
		buf.append(offset >= 0 ? "+" : "");
		buf.append(offset);
		return buf.toString();
	}
	
	/**
	 * Writes with the platform default charset and replaces any existing file. Returns true only
	 * after both closes succeed; any I/O failure prints the stack trace and returns false.
	 */
	public static boolean saveStringToFile(String fileName, String text) {
		try {
			FileOutputStream os = new FileOutputStream(fileName);
			OutputStreamWriter ow = new OutputStreamWriter(os);
			ow.append(text);
			ow.close();
			os.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace(); 
		}

		return false;
	}
	
	public static void putDocumentationStylesheetHTML(StringBuilder buf) {
		buf.append("<style type=\"text/css\">");
		buf.append(" tt { font-family: monospace; font-weight: bold; font-size: 110%; } ");
		buf.append(" p.sample { margin-left: 3em; } ");
		buf.append(" h1 { margin-top: 2em; width: 100%; background-color: E0E0FF; }");
		buf.append(" h2 { margin-top: 2em; width: 100%; background-color: FFE0E0; }");
		buf.append(" h3 { margin-top: 2em; }");
		buf.append(" h4 { margin-top: 2em; font-style: italic; }");
		buf.append(" hr { display: none; }");
		buf.append(" div.main { width: 800px; font-family: sans-serif; }");
		buf.append(" div.right { margin-left: 5%; }");
		buf.append(" table { width: 100%; }");
		buf.append(" th { background-color: #E0E0E0; text-align: left; text-color: #800000; }");
		buf.append(" td { background-color: #F0F0F0; text-align: left; text-color: #004040; }");
		buf.append("</style>");
	}

	/**
	 * Re-indents a JSON object with two spaces per level. Text that does not parse as a JSON
	 * object, such as an array or malformed input, is returned unchanged.
	 */
	public static String formatJson(String src) {
		try {
		    JSONObject json = new JSONObject(src);
		    return json.toString(2);
		} catch (JSONException e) {
			return src;
		}
	}

}
