package com.syratec.telecom.jsip;

import java.text.ParseException;
import java.util.Map;

import javax.sip.header.Header;
import javax.sip.message.Message;

/**
 * Helpers for building and reading the values of SIP headers.
 */
public final class JSipUtils {

    private JSipUtils() {
    }

    /**
     * "value;name=param;..." with the parameters in the map's order (a null parameter value
     * gives a bare name).
     *
     * @throws ParseException when the value or a parameter holds a line break or a ';'
     */
    public static String createHeaderValue(String value, Map<String, String> params) throws ParseException {
        // A null value, or one holding a line break or ';', is refused before anything is built.
        check(value, "value");
        StringBuilder sb = new StringBuilder(value);
        appendParams(sb, params);
        return sb.toString();
    }

    /**
     * A name-addr: ["display" ]&lt;sip:user@host[:port]&gt;[;name=param...].
     *
     * @throws ParseException when the user or host is empty or a part holds a line break or ';'
     */
    public static String createNameAddr(String displayName, String user, String host, Integer port,
                                        Map<String, String> params) throws ParseException {
        // check() lets empty strings through, so empty user and host are refused here first.
        if (user == null || user.isEmpty() || host == null || host.isEmpty()) {
            throw new ParseException("user and host are needed for a SIP address", 0);
        }
        check(user, "user");
        check(host, "host");
        StringBuilder sb = new StringBuilder();
        if (displayName != null && !displayName.isEmpty()) {
            // Only line breaks are refused; ';' is allowed because the display name is quoted.
            if (displayName.indexOf('\r') >= 0 || displayName.indexOf('\n') >= 0) {
                throw new ParseException("line break in display name", 0);
            }
            // Backslashes are escaped before quotes, or the backslash added for a quote would be
            // doubled again: a"b becomes "a\"b".
            sb.append('"').append(displayName.replace("\\", "\\\\").replace("\"", "\\\"")).append("\" ");
        }
        sb.append("<sip:").append(user).append('@').append(host);
        if (port != null) {
            sb.append(':').append(port);
        }
        sb.append('>');
        appendParams(sb, params);
        return sb.toString();
    }

    /**
     * A null map adds nothing.
     */
    private static void appendParams(StringBuilder sb, Map<String, String> params) throws ParseException {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            check(e.getKey(), "parameter name");
            sb.append(';').append(e.getKey());
            // A null value gives a bare name, e.g. ";lr".
            if (e.getValue() != null) {
                check(e.getValue(), "parameter " + e.getKey());
                sb.append('=').append(e.getValue());
            }
        }
    }

    private static void check(String s, String what) throws ParseException {
        if (s == null) {
            throw new ParseException("no " + what, 0);
        }
        // ';' is refused as well as CR and LF, so a value cannot open an extra parameter or header
        // line.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\r' || c == '\n' || c == ';') {
                throw new ParseException("illegal character in " + what + ": " + s, i);
            }
        }
    }

    /** The first header of the name in the message, read as a generic header; null when absent. */
    public static GenericHeader getGenericHeader(Message msg, String name) {
        Header h = msg.getHeader(name);
        if (h == null) {
            return null;
        }
        // toString() gives "Name: value" and may end in a line break. The first ':' ends the name,
        // so colons in the value stay: "Via: SIP/2.0/UDP h:5060" gives "SIP/2.0/UDP h:5060".
        String text = h.toString();
        int colon = text.indexOf(':');
        String value = (colon < 0 ? text : text.substring(colon + 1)).trim();
        return new GenericHeader(name, value);
    }

    /**
     * The digits of a number (a leading '+' and any separators such as '-', ' ', '(' are
     * dropped); null when it holds no digit.
     */
    public static String toPhoneNumber(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII digits are kept: "+49 (30) 12-34" gives "49301234", "abc" gives null.
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
