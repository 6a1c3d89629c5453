/*
 * Static helpers for the web-service provider layer. They read typed system properties, describe
 * and log servlet requests, split and extend URL strings, and read request bodies. They escape
 * text for XML, JSON, SQL literals and HTTP headers, and build fixed-format SOAP and REST error
 * bodies. The database helpers get a connection through DBCon and run a plain Statement; the
 * caller then closes the result set, its statement and the connection in that order, as
 * getUserNameByUserId does. Header-copy overloads move named headers between an incoming request,
 * an outgoing HttpURLConnection and the servlet response. A static initializer runs when the class
 * loads and tries to add PATCH to the methods HttpURLConnection accepts.
 */
package com.syratec.ws.provider;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.ws.provider.logger.WsLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Declared abstract so it cannot be instantiated; every field, method and the nested enum are
 * static.
 */
public abstract class WsProviderUtils {

    /**
     * Common prefix for this provider's system property names; SERVICE_ENABLED_PROPERTY appends
     * "enabled" to it.
     */
    public static final String WS_SYS_PROPERTY_PREFIX = "five9.ws.provider.";

    public static final String SERVICE_ENABLED_PROPERTY = WS_SYS_PROPERTY_PREFIX + "enabled";

    public static final String SERVICE_UNAVAILABLE_MSG = "Service unavailable";

    /**
     * Used both to decode stream bytes into strings and to URL-encode parameters in
     * getRequestContext.
     */
    public static final String CHARSET = "UTF-8";

    /**
     * getServerName and getUrlPath find these with indexOf, so only the first occurrence of each
     * separator counts.
     */
    private static final String PROTO_SEPARATOR = "//";
    private static final String PATH_SEPARATOR = "/";
    private static final String PORT_SEPARATOR = ":";

    /**
     * Realm name placed in the WWW-Authenticate challenge by sendUnauthorized.
     */
    private static final String WS_REALM_NAME = "VCC-Auth";

    /**
     * Matches each run of one or more digits; isR12Provider joins all the runs in order.
     */
    private static final Pattern DIGITS_PATTERN = Pattern.compile("\\d+");

    private static final WsLogger log = new WsLogger(WsProviderUtils.class);

    /**
     * Fixed numeric codes and messages that makeRestErrorString substitutes for statuses 401, 403
     * and 500.
     */
    enum RestErrorCode {

        USER_NOT_AUTH(10000006L, "User is not authenticated"),
        USER_HAS_NOT_PERMISSION(10000005L, "User does not have required permissions to perform operation"),
        INTERNAL_SERVER_ERROR(10000001L, "Internal server error"),
        ;

        private Long errorCode;

        private String message;

        RestErrorCode(Long errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
        }

        public Long getErrorCode() {
            return errorCode;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A missing or blank value gives the default; any other value goes to Boolean.parseBoolean,
     * which is true only for "true" in any case. So "yes", "1" or " true" with a space all give
     * false, not the default.
     */
    public static boolean getBooleanSystemProperty(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        if (value == null || value.trim().length() == 0) {
            log.info("System property \"%s\" is not set: default value = %s", name, defaultValue);
            return defaultValue;
        }
        boolean parsedValue = Boolean.parseBoolean(value);
        log.info("System property \"%s\" value is \"%s\": default value = %s", name, parsedValue, defaultValue);
        return parsedValue;
    }

    /**
     * A value that Integer.parseInt rejects, such as "12a" or " 5" with spaces, falls back to the
     * default, and the log line then shows the default in both places.
     */
    public static int getIntegerSystemProperty(String name, int defaultValue) {
        String value = System.getProperty(name);
        if (value == null || value.trim().length() == 0) {
            log.info("System property \"%s\" is not set: default value = %s", name, defaultValue);
            return defaultValue;
        }
        int parsedValue;
        try {
            parsedValue = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            parsedValue = defaultValue;
        }
        log.info("System property \"%s\" value is \"%s\": default value = %s", name, parsedValue, defaultValue);
        return parsedValue;
    }

    public static String getCompleteRequestURL(HttpServletRequest request) {
        StringBuffer sb = request.getRequestURL();
        String queryString = request.getQueryString();
        // Without a query string no "?" is added, so the result never ends in a bare "?".
        if (queryString != null) {
            sb.append("?").append(queryString);
        }
        return sb.toString();
    }

    /**
     * Null request gives null. Each value is quoted and followed by "; ", and any field the
     * container returns as null prints as the text null.
     */
    public static String getRequestDetails(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        StringBuilder strBuf = new StringBuilder(200);
        strBuf.append("Encoding: \"").append(request.getCharacterEncoding());
        strBuf.append("\"; ContentType: \"").append(request.getContentType());
        strBuf.append("\"; Protocol: \"").append(request.getProtocol());
        strBuf.append("\"; Method: \"").append(request.getMethod());
        strBuf.append("\"; Secure: \"").append(request.isSecure());
        strBuf.append("\"; Scheme: \"").append(request.getScheme());
        strBuf.append("\"; URI: \"").append(request.getRequestURI());
        strBuf.append("\"; URL: \"").append(request.getRequestURL());
        strBuf.append("\"; QueryString: \"").append(request.getQueryString());
        strBuf.append("\"; ServerAddress: \"").append(request.getServerName());
        strBuf.append("\"; ServerPort: \"").append(request.getServerPort());
        strBuf.append("\"; RemoteAddress: \"").append(request.getRemoteAddr());
        strBuf.append("\"; RemoteHost: \"").append(request.getRemoteHost());
        strBuf.append("\"; RemoteUser: \"").append(request.getRemoteUser());
        strBuf.append("\"; AuthType: \"").append(request.getAuthType()).append("\";");
        return strBuf.toString();
    }

    /**
     * Lists attributes, headers and parameters under bracketed section markers, one key=value pair
     * per line.
     */
    public static String getRequestArgs(HttpServletRequest request) {
        StringBuilder sb = new StringBuilder();
        sb.append("[Attributes]\n");
        @SuppressWarnings("unchecked")
        Enumeration<String> e = request.getAttributeNames();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            sb.append(key + "=" + request.getAttribute(key) + "\n");
        }
        sb.append("[Headers]\n");
        e = request.getHeaderNames();
        while (e.hasMoreElements()) {
            String value, key = e.nextElement();
            // The Authorization header is matched in any letter case, and its value is always
            // logged as asterisks.
            if ("Authorization".equalsIgnoreCase(key)) {
                value = "****";
            } else {
                value = request.getHeader(key);
            }
            sb.append(key + "=" + value + "\n");
        }
        sb.append("[Parameters]\n");
        e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            // getParameter gives only the first value of a multi-valued parameter.
            sb.append(key + "=" + request.getParameter(key) + "\n");
        }
        return sb.toString();
    }

    public static String getServerName(String url) {
        if (url == null || url.length() == 0) {
            return url;
        }
        int protoIndex = url.indexOf(PROTO_SEPARATOR);
        if (protoIndex >= 0) {
            url = url.substring(protoIndex + PROTO_SEPARATOR.length());
        }
        int pathSep = url.indexOf(PATH_SEPARATOR);
        if (pathSep >= 0) {
            url = url.substring(0, pathSep);
        }
        int portIndex = url.indexOf(PORT_SEPARATOR);
        if (portIndex >= 0) {
            url = url.substring(0, portIndex);
        }
        return url;
    }

    public static String getUrlPath(String url) {
        if (url == null || url.length() == 0) {
            return url;
        }
        int protoIndex = url.indexOf(PROTO_SEPARATOR);
        if (protoIndex >= 0) {
            url = url.substring(protoIndex + PROTO_SEPARATOR.length());
        }
        int pathSep = url.indexOf(PATH_SEPARATOR);
        if (pathSep >= 0) {
            url = url.substring(pathSep + PATH_SEPARATOR.length());
        }
        return url;
    }
    
    /**
     * A zero length returns "" without reading. A positive length reads exactly that many bytes,
     * and commons-io throws IOException if the stream ends sooner. A negative length reads to end
     * of stream. The bytes are decoded as UTF-8.
     */
    public static String readInputStream(InputStream in, int length) throws IOException {
        if (in == null) {
            throw new IOException("Input stream instance is null");
        }
        if (length == 0) {
            return "";
        }
        if (length > 0) {
            byte[] buffer = IOUtils.toByteArray(in, length);
            return new String(buffer, CHARSET);
        } else {
            return IOUtils.toString(in, CHARSET);
        }
    }

    /**
     * Same length rules as readInputStream, but the raw bytes are returned. A zero length gives a
     * new empty array without touching the stream.
     */
    public static byte[] readInputStream2ByteArray(InputStream in, int length) throws IOException {
        if (in == null) {
            throw new IOException("Input stream instance is null");
        }
        if (length == 0) {
            return new byte[0];
        }
        byte[] buffer = null;
        if (length > 0) {
            buffer = IOUtils.toByteArray(in, length);
        } else {
            buffer = IOUtils.toByteArray(in);
        }
        return buffer;
    }

    /**
     * Returns true if match appears as a contiguous run anywhere in source. For source {1,2,1,3}
     * and match {1,3}: at i=0 the inner loop stops at j=1 because 2 differs from 3; at i=2, j
     * reaches 2, which equals match.length, so it returns true. A one-byte match succeeds at the
     * first equal byte, since the inner loop does not run.
     */
    public static boolean matchByteSequence(byte[] source, byte[] match) {
        if (source == null || match == null) {
            return false;
        }
        if (source.length == 0 || match.length == 0) {
            return false;
        }
        byte firstByte = match[0];
        for (int i = 0; i < source.length; i++) {
            if (source[i] == firstByte) {
                int j = 1;
                for (; j < match.length; j++) {
                    // Stops when the candidate would run past the end of source, which leaves j
                    // below match.length, so a partial tail match is not counted.
                    if (i + j >= source.length || match[j] != source[i + j]) {
                        break;
                    }
                }
                if (j == match.length) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forms conversation context string according to input parameters
     * 
     * @param request HTTP servlet request
     */
    public static String getRequestContext(HttpServletRequest request) {
        // Every value of every parameter becomes a key=value pair, URL-encoded as UTF-8, in the
        // parameter map's iteration order. For example, a=["x y","z"] gives "a=x+y&a=z".
        Map<String, String[]> params = request.getParameterMap();
        StringBuilder result = new StringBuilder(200);
        for (Map.Entry<String, String[]> entry : params.entrySet()) {
            String key = entry.getKey();
            String[] array = entry.getValue();
            for (String value : array) {
                // Uses a non-empty buffer as the test, so "&" goes only between pairs.
                if (result.length() != 0) {
                    result.append("&");
                }
                try {
                    result.append(URLEncoder.encode(key, CHARSET));
                    result.append("=");
                    result.append(URLEncoder.encode(value, CHARSET));
                } catch (UnsupportedEncodingException ueo) {
                    // UTF-8 is a charset every JVM must support, so this branch is not reached in
                    // practice.
                    log.error("Oops, it has to never happen!", ueo);
                }
            }
        }
        return result.toString();
    }

    private static int stringLength(String string) {
        // Counts a null string as length zero.
        return string == null ? 0 : string.length();
    }

    /**
     * Sums the lengths of the non-null strings; addUrlParam uses it to presize its builder.
     */
    private static int stringsLength(String...strings) {
        int result = 0;
        for (String string : strings) {
            if (string != null) {
                result += string.length();
            }
        }
        return result;
    }

    public static String addUrlParam(String url, String name, String value) {
        if (url == null) {
            throw new NullPointerException("url is null");
        }
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        // The extra 2 covers the separator and the "=".
        StringBuilder sb = new StringBuilder(stringsLength(url, name, value) + 2);
        sb.append(url);
        int questionPos = url.indexOf('?');
        if (questionPos < 0) {
            sb.append('?');
        } else if (questionPos < url.length() - 1){
            sb.append('&');
        }
        sb.append(name);
        if (value != null) {
            sb.append('=').append(value);
        }
        return sb.toString();
    }

    /**
     * Adds a bare flag parameter with no "=value".
     */
    public static String addUrlParam(String url, String name) {
        return addUrlParam(url, name, null);
    }

    public static String addQueryString(String url, String queryString) {
        if (queryString == null) {
            return url;
        }
        return addUrlParam(url, queryString, null);
    }

    /**
     * Positional SOAP fault template: %1$s is the fault element name, %2$s the message (used in
     * both faultstring and detail), %3$s the detail namespace, and %n the platform line separator.
     */
    private static final String ERROR_RESPONSE_FORMAT_SOAP =
            "    <env:Envelope xmlns:env='http://schemas.xmlsoap.org/soap/envelope/'>%n" +
            "    <env:Header/>%n" +
            "    <env:Body>%n" +
            "     <env:Fault xmlns:env='http://schemas.xmlsoap.org/soap/envelope/'>%n" +
            "      <faultcode>env:Server</faultcode>%n" +
            "      <faultstring>%2$s</faultstring>%n" +
            "      <detail>%n" +
            "       <ns2:%1$s xmlns:ns2='%3$s'>%n" +
            "        <message>%2$s</message>%n" +
            "       </ns2:%1$s>%n" +
            "      </detail>%n" +
            "     </env:Fault>%n" +
            "    </env:Body>%n" +
            "   </env:Envelope>%n";

    /**
     * Legacy REST error listing with exactly one entry: %1$d is the timestamp in milliseconds,
     * %2$d the code and %3$s the already-escaped message.
     */
    private static final String ERROR_OLD_RESPONSE_FORMAT_REST = "{%n" +
            "    \"kind\": \"ERROR_LISTING\",%n" +
            "    \"errorsCount\": 1,%n" +
            "    \"errors\": [%n" +
            "    {%n" +
            "    \"timestamp\": %1$d,%n" +
            "    \"errorCode\": %2$d,%n" +
            "    \"message\": \"%3$s\"%n" +
            "    }%n" +
            "    ]%n}%n";

    /**
     * Current REST error body with six positional arguments. The escaped message fills both
     * message and messageWithParams, and messageParams is always empty.
     */
    private static final String ERROR_RESPONSE_FORMAT_REST = "{%n" +
            "    \"httpStatus\": %1$d,%n" +
            "    \"errorCode\": %2$d,%n" +
            "    \"timestamp\": %3$d,%n" +
            "    \"message\": \"%4$s\",%n" +
            "    \"messageWithParams\": \"%5$s\",%n" +
            "    \"messageParams\": {},%n" +
            "    \"kind\": \"API_ERROR\",%n" +
            "    \"traceId\": \"%6$s\"%n" +
            "    }%n";

    static {
        // Runs once at class load. HttpURLConnection.setRequestMethod rejects methods outside its
        // list with ProtocolException, so this widens the list before any helper here is used.
        allowHttpMethods("PATCH");
    }

    public static HttpURLConnection openConnection(String serviceUrl) throws IOException {
        URL url = new URL(serviceUrl);
        // openConnection does not connect yet; the cast throws ClassCastException for a scheme
        // whose connection is not HTTP-based, such as file:.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (log.isTraceEnabled()) {
            // The concrete class name shows whether an HTTPS subclass was created, which decides
            // what initSecureConnection does.
            log.trace("Connection class is " + connection.getClass().getName());
        }
        return connection;
    }

    /**
     * Initializes an HTTPS connection with the platform's default certificate and host name verification.
     * Returns false if the connection is not secure or the SSL context cannot be initialized.
     */
    public static boolean initSecureConnection(HttpURLConnection connection) {

        // A plain HTTP connection gives false with no changes, just as a failed SSL setup does, so
        // the return value does not tell the two apart.
        if (!(connection instanceof HttpsURLConnection)) {
            log.info("Connection to " + connection.getURL().toExternalForm() + " is not secure.");
            // return without any modifications for non-secure connection
            return false;
        }

        HttpsURLConnection hsconn = (HttpsURLConnection) connection;

        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key and trust managers make init use the highest-priority installed default
            // factories.
            sc.init(null, null, new SecureRandom());
            hsconn.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            log.error("Exception when initializing SSL context", e);
            return false;
        }

        // verify host names with the platform's default verifier
        hsconn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        return true;
    }

    /**
     * A null message becomes "" and any other message is JSON-escaped; the timestamp is the
     * current time in milliseconds.
     */
    public static String makeOldSchemasRestErrorString(int code, String message) {
        return String.format(ERROR_OLD_RESPONSE_FORMAT_REST, System.currentTimeMillis(), code,
                message != null ? jsonEncode(message) : "");
    }

    /**
     * The fault name and message are XML-escaped; the namespace goes into the attribute as given.
     */
    public static String makeSoapErrorString(String faultName, String message, String namespace) {
        return String.format(ERROR_RESPONSE_FORMAT_SOAP, xmlEncode(faultName), xmlEncode(message), namespace);
    }

    /**
     * The status decides the code. 401 and 500 always replace the caller's message with the fixed
     * enum text. 403 does too, unless the message is exactly "Unsecure connections are forbidden",
     * which keeps that message with code -1. Any other status keeps the caller's message with code
     * -1, so (404, "No such campaign", null) gives errorCode -1 and traceId "".
     */
    public static String makeRestErrorString(int status, String message, String correlationId) throws IOException {
        long errorCode;
        if (status == 401) {
            errorCode = RestErrorCode.USER_NOT_AUTH.getErrorCode();
            message = RestErrorCode.USER_NOT_AUTH.getMessage();
        } else if (status == 403 && !"Unsecure connections are forbidden".equals(message)) {
            errorCode = RestErrorCode.USER_HAS_NOT_PERMISSION.getErrorCode();
            message = RestErrorCode.USER_HAS_NOT_PERMISSION.getMessage();
        } else if (status == 500) {
            errorCode = RestErrorCode.INTERNAL_SERVER_ERROR.getErrorCode();
            message = RestErrorCode.INTERNAL_SERVER_ERROR.getMessage();
        } else {
            errorCode = -1L;
        }
        message = message != null ? message : "";
        // The correlation id is inserted without JSON escaping.
        correlationId = correlationId != null ? correlationId : "";
        long timestamp = System.currentTimeMillis();
        return String.format(ERROR_RESPONSE_FORMAT_REST, status, errorCode, timestamp, jsonEncode(message),
                jsonEncode(message), correlationId);
    }

    /**
     * Trace level logs the whole result, debug level only its first debugLogLimit characters, and
     * other levels nothing. With a limit of 5, "abcdefgh" logs "abcde". A negative limit makes
     * substring throw when debug is on.
     */
    public static void logResult(String message, String result, int debugLogLimit) {
        if (log.isTraceEnabled()) {
            log.trace(message + ": " + result);
        } else if (log.isDebugEnabled()) {
            log.debug(message + " (first " +
                    debugLogLimit + " chars): " +
                    (result == null
                            ? null
                            : result.substring(0, Math.min(debugLogLimit, result.length()))));
        }
    }

    public static String xmlEncode(String text) {
        // Non-HTML mode, so an apostrophe becomes &apos;.
        return mlEncode(text, false);
    }

    /**
     * Any code point outside 0x20..0x7F, except tab, CR and LF, becomes a hex character reference.
     * For example, 'é' (0xE9) becomes "&#xe9;". With forHTML set, an apostrophe is left unescaped,
     * since it is not turned into &apos;. A null or empty input gives "". The 1.1 factor only
     * presizes the buffer.
     */
    public static String mlEncode(String text, boolean forHTML) {
        double ESCAPE_AVG_FACTOR = 1.1;
        if (text == null || text.equals("")) {
            return "";
        }
        StringBuffer result = new StringBuffer((int) (text.length() * ESCAPE_AVG_FACTOR));
        char textArray[] = text.toCharArray();
        // Steps by code point rather than by char, so a surrogate pair such as U+1F600 becomes the
        // single reference "&#x1f600;" instead of two.
        for (int i = 0; i < textArray.length; ) {
            int c = Character.codePointAt(textArray, i);
            i += Character.charCount(c);
            switch (c) {
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '\'':
                    result.append(forHTML ? "'" : "&apos;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                case '&':
                    result.append("&amp;");
                    break;
                // Tab, LF and CR are kept literally even though they fall below 0x20.
                case '\t':
                case '\n':
                case '\r':
                    result.append((char) c);
                    break;
                default:
                    if (0x20 <= c && c <= 0x7f)
                        result.append((char) c);
                    else
                        result.append("&#x" + Integer.toHexString(c) + ";");
            }
        }
        return result.toString();
    }

    /**
     * Puts a backslash before double quote, single quote and backslash, and writes NUL and
     * backspace as \0 and \b; other characters pass through. O'Brien becomes O\'Brien. Null text
     * throws NullPointerException.
     */
    public static String sqlEncode(String text) {
        StringBuilder strBuilder = new StringBuilder(text.length());
        char chars[] = text.toCharArray();
        for (char ch : chars) {
            switch (ch) {
                case '"':
                case '\'':
                case '\\':
                    strBuilder.append("\\").append(ch);
                    break;
                case 0:
                    strBuilder.append("\\0");
                    break;
                case '\b':
                    strBuilder.append("\\b");
                    break;
                // todo: add another escape sequences
                default :
                    strBuilder.append(ch);
            }
        }
        return strBuilder.toString();
    }

    public static String jsonEncode(String text) {
        // commons-lang escapes quotes, backslash, control characters and non-ASCII characters as
        // JavaScript escapes, and returns null for null input.
        String escaped = StringEscapeUtils.escapeJavaScript(text);
        // JSON has no \' escape, so the backslash added before each single quote is removed. It's
        // "x" becomes it's \"x\".
        return escaped == null ? null : escaped.replace("\\'", "'");
    }

    /**
     * Drops every CR and LF so a copied value cannot begin another header line; "a\r\nb" becomes
     * "ab". Null text throws NullPointerException.
     */
    public static String headerEncode(String text) {
        StringBuilder strBuilder = new StringBuilder(text.length());
        char chars[] = text.toCharArray();
        for (char ch : chars) {
            switch (ch) {
                case '\n':
                case '\r':
                    break;
                default :
                    strBuilder.append(ch);
            }
        }
        return strBuilder.toString();
    }

    /**
     * The Statement is not closed here. The caller owns it and should release it with closeRS,
     * which reaches it through the result set. A null description turns off both log lines, and
     * the debug line includes the full SQL.
     */
    public static ResultSet executeSelectSQL(Connection conn, String sql, String operationDescription) throws SQLException {
        Statement stmt = conn.createStatement();
        if (operationDescription != null && log.isDebugEnabled()) {
            log.debug(operationDescription + " executeQuery begin: " + sql);
        }
        ResultSet rs = stmt.executeQuery(sql);
        if (operationDescription != null && log.isTraceEnabled()) {
            log.trace(operationDescription + " executeQuery end");
        }
        return rs;
    }

    public static void closeRS(ResultSet rs) {
        if (rs == null) {
            return;
        }
        Statement stmt = null;
        try {
            // If getStatement fails, stmt stays null and close(Statement) ignores it.
            stmt = rs.getStatement();
        } catch (SQLException e) {
            // ignore exception
        }
        // The result set is closed before the statement that produced it.
        close(rs);
        close(stmt);
    }

    /**
     * Thin delegate to DBCon; the flag is passed through unchanged.
     */
    public static Connection getAppConnection(boolean readWrite) throws NamingException, SQLException {
        return DBCon.getAppConnection(readWrite);
    }

    public static Connection getCustomerConnection(String dsName, String dbName) throws NamingException, SQLException {
        return DBCon.getCustomerConnection(dsName, dbName);
    }

    /**
     * Each close overload ignores null and logs any Throwable instead of throwing, so a cleanup
     * failure in a finally block does not replace the exception already in flight.
     */
    public static void close(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (Throwable e) {
                log.warn("Exception when closing SQL connection", e);
            }
        }
    }

    public static void close(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Throwable e) {
                log.warn("Exception when closing SQL statement", e);
            }
        }
    }

    public static void close(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (Throwable e) {
                log.warn("Exception when closing SQL result set", e);
            }
        }
    }

    /**
     * Opens a connection with readWrite false and formats the user id, escaped by sqlEncode, into
     * FESqlUtils.SQL_USER_NAME_BY_ID. It returns user_name from the first row, or null if there
     * are no rows. Any failure, including the connection lookup, is logged and rethrown as a
     * WsProviderException with the ServerFault name and the INTERR_201 constant.
     */
    public static String getUserNameByUserId(long userId) throws WsProviderException {
        Connection mainConn = null;
        ResultSet rs = null;
        try {
            mainConn = getAppConnection(false);
            String sql = String.format(FESqlUtils.SQL_USER_NAME_BY_ID, sqlEncode(String.valueOf(userId)));
            String desc = "getUserNameByUserId(" + userId + ")";
            rs = executeSelectSQL(mainConn, sql, desc);
            return rs.next() ? rs.getString("user_name") : null;
        } catch (Exception e) {
            log.error(WsProviderConstants.INTERR_201_GETUSER_FAILURE + ": Exception requesting user name from DB", e);
            throw new WsProviderException("ServerFault", WsProviderConstants.INTERR_201_GETUSER_FAILURE);
        } finally {
            // Both close calls accept null, so cleanup still works when the failure happened
            // before rs or mainConn was assigned.
            closeRS(rs);
            close(mainConn);
        }
    }

    /**
     * Adds a Basic challenge header and returns, rather than throws, an exception that carries
     * status 401; the caller decides whether to throw it.
     */
    public static WsProviderException sendUnauthorized(HttpServletResponse response, String message) {
        response.addHeader("WWW-Authenticate", "Basic realm=\"" + WS_REALM_NAME + "\"");
        return new WsProviderException("InvalidAccountFault", message, HttpServletResponse.SC_UNAUTHORIZED);
    }

    /**
     * GET, HEAD, DELETE and TRACE match in any letter case; a null method gives false because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean methodHasNoBody(String method) {
        String[] noBodyMethods = new String[]{"GET", "HEAD", "DELETE", "TRACE"};
        for (String noBodyMethod : noBodyMethods) {
            if (noBodyMethod.equalsIgnoreCase(method)) return true;
        }
        return false;
    }

    /**
     * Absent headers are skipped, and only the first value from getHeader is copied. CR and LF are
     * stripped, and setRequestProperty replaces any earlier value under the same name.
     */
    public static void copyHeader(HttpServletRequest fromRequest, HttpURLConnection toConnection, String headerName) {
        String headerValue = fromRequest.getHeader(headerName);
        if (headerValue != null) {
            toConnection.setRequestProperty(headerName, headerEncode(headerValue));
        }
    }

    public static void copyHeaders(HttpServletRequest fromRequest, HttpURLConnection toConnection, Collection<String> headerNames) {
        for (String headerName : headerNames) {
            copyHeader(fromRequest, toConnection, headerName);
        }
    }

    /**
     * getHeaderField returns only the last value of a repeated header, and that value is copied as
     * received.
     */
    public static void copyHeader(HttpURLConnection fromConnection, HttpServletResponse toResponse, String headerName) {
        String headerValue = fromConnection.getHeaderField(headerName);
        if (headerValue != null) {
            toResponse.setHeader(headerName, headerValue);
        }
    }

    public static void copyHeaders(HttpURLConnection fromConnection, HttpServletResponse toResponse, Collection<String> headerNames) {
        for (String headerName : headerNames) {
            copyHeader(fromConnection, toResponse, headerName);
        }
    }

    /**
     * Same rules as the connection-bound overload: skip if absent, first value only, CR and LF
     * stripped, and setHeader replaces any earlier value.
     */
    public static void copyHeader(HttpServletRequest fromRequest, HttpServletResponse toResponse, String headerName) {
        String headerValue = fromRequest.getHeader(headerName);
        if (headerValue != null) {
            toResponse.setHeader(headerName, headerEncode(headerValue));
        }
    }

    public static void copyHeaders(HttpServletRequest fromRequest, HttpServletResponse toResponse, Collection<String> headerNames) {
        for (String headerName : headerNames) {
            copyHeader(fromRequest, toResponse, headerName);
        }
    }

    /**
     * Uses reflection to clear the final bit on HttpURLConnection's static "methods" array, then
     * swaps in a new array of the old methods followed by the given ones. The catch covers either
     * field being absent; the class still loads and the list stays unchanged.
     */
    private static void allowHttpMethods(String...methods) {
        try {
            Field methodsField = HttpURLConnection.class.getDeclaredField("methods");
            Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            modifiersField.setInt(methodsField, methodsField.getModifiers() & ~Modifier.FINAL);
            methodsField.setAccessible(true);
            String[] oldMethods = (String[]) methodsField.get(null);
            // LinkedHashSet keeps the original order and adds a method that is already listed only
            // once.
            Set<String> methodsSet = new LinkedHashSet<>(Arrays.asList(oldMethods));
            methodsSet.addAll(Arrays.asList(methods));
            String[] newMethods = methodsSet.toArray(new String[0]);
            methodsField.set(null/*static field*/, newMethods);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Java 12 and later hide Field.modifiers, so the method list cannot be widened there;
            // the class must still load (HttpURLConnection then refuses those methods itself).
            log.warn("Cannot allow HTTP methods " + Arrays.toString(methods), e);
        }
    }

    /**
     * Concatenates all digit groups of the provider version and checks whether the result starts with "12".
     *
     * @param  providerVersion the provider version string
     * @return true if the joined digits of the version start with "12"
     */
    public static boolean isR12Provider(String providerVersion) {
        // "12.0.1" joins to "1201" and gives true; "11.2" joins to "112" and gives false. A null
        // version throws NullPointerException from the matcher.
        Matcher m = DIGITS_PATTERN.matcher(providerVersion);
        StringBuilder version = new StringBuilder();
        while (m.find()) {
            version.append(m.group());
        }
        return version.toString().startsWith("12");
    }

}
