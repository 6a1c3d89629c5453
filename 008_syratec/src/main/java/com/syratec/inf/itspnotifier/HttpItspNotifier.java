/*
 * Sends clear and update commands to an ITSP HTTP(S) endpoint as tab-separated text tables, posted
 * as one URL-encoded form field. A call succeeds only if the trimmed reply body is exactly OK.
 * clear skips groups outside 1 to 10000000, while update writes 0 in place of such groups.
 * Timeouts come from BehaviourAttributes in seconds, an optional SSL socket factory is applied to
 * HTTPS connections, and I/O errors or other replies raise ItspException.
 */
package com.syratec.inf.itspnotifier;

import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Level;

final class HttpItspNotifier implements ItspNotifier {

    private static final Logger LOG = new Logger(HttpItspNotifier.class);

    private static final String CHAR_SET = "UTF-8";

    /**
     * Inclusive bounds, so 0 and negative groups are out of range.
     */
    static final long MIN_GROUP_VALUE = 1;
    static final long MAX_GROUP_VALUE = 10000000L;

    private static final String HTTP_OK_RESPONSE = "OK";
    /**
     * Written in place of an out-of-range group in update rows.
     */
    static final long UNACCEPTABLE_GROUP_SUBSTITUTION = 0L;

    private final String itspEndpointUrl;
    private final BehaviourAttributes behaviourAttributes;
    /**
     * May be null, in which case the connection's default socket factory is left in place.
     */
    private final SSLSocketFactory sslSocketFactory;

    HttpItspNotifier(String itspEndpointUrl,
                     SSLSocketFactory sslSocketFactory,
                     BehaviourAttributes behaviourAttributes) {

        this.itspEndpointUrl = itspEndpointUrl;
        this.behaviourAttributes = behaviourAttributes;
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * An out-of-range group makes this a logged no-op, which also keeps buildGroupCleanupCommand
     * from throwing.
     */
    public void clear(long group, long version) throws ItspException {
        LOG.entering(Level.INFO, "clear", group, version);

        if (isAcceptableGroup(group)) {
            notifyITSP("groupcleanup", buildGroupCleanupCommand(group, version));
        } else {
            LOG.info("ignore 'clear' command because group " + group
                    + " is unacceptable");
        }
    }

    /**
     * An empty collection still posts a table with only its header line.
     */
    public void update(Collection<RoutingItem> updatedItems, long version) throws ItspException {
        LOG.entering(Level.INFO, "update", updatedItems.size(), version);

        notifyITSP("recordupdate", buildTableUpdateCommand(updatedItems, version));
    }

    private void notifyITSP(String command, String notificationBody)
            throws ItspException {
        LOG.entering("notifyITSP", command,
                notificationBody == null ? null : notificationBody.length(),
                notificationBody);

        HttpURLConnection connection = null;
        try {
            URL url = new URL(itspEndpointUrl + "?cmd=" + command);
            connection = (HttpURLConnection) url.openConnection();

            if (connection instanceof HttpsURLConnection
                    && sslSocketFactory != null) {
                HttpsURLConnection c = (HttpsURLConnection) connection;
                c.setSSLSocketFactory(sslSocketFactory);
            }

            connection.setDoInput(true);
            // Both callers always supply a body; a null body would send no payload and use
            // connect() instead.
            connection.setDoOutput(notificationBody != null);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "text/plain");

            // Seconds are converted to milliseconds, so a setting of 30 becomes 30000. A setting
            // of 0 means no timeout for HttpURLConnection.
            connection.setConnectTimeout(
                    behaviourAttributes.getConectTimeoutSec() * 1000);
            connection.setReadTimeout(
                    behaviourAttributes.getRequestTimeoutSec() * 1000);

            if (notificationBody == null) {
                connection.connect();
            } else {
                Writer out = new OutputStreamWriter(
                        connection.getOutputStream(), CHAR_SET);
                try {
                    // The form field is named text, and the body is URL-encoded as its value.
                    out.write("text=");
                    out.write(URLEncoder.encode(notificationBody, CHAR_SET));
                    out.flush();
                } finally {
                    out.close();
                }
            }
            // For an error status, getInputStream below throws IOException, which surfaces as
            // ItspException.
            int responseCode = connection.getResponseCode();
            LOG.info("response code = " + responseCode + "; URL = " + url);

            StringBuilder responseText = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), CHAR_SET));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    responseText.append(line + "\n");
                }
            } finally {
                reader.close();
            }

            // Lines are joined with newlines and then trimmed, so a reply of OK followed by a
            // newline matches, while extra lines or other text fail.
            String response = StrUtils.trim(responseText.toString());
            LOG.info("ITSP notification response: \n" + response);

            if (!HTTP_OK_RESPONSE.equals(response)) {
                throw new ItspException("Invalid response: " + response);
            }
        } catch (IOException e) {
            throw new ItspException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Example: group 42 and version 7 give a header line and then the row 42, tab, 7.
     */
    static String buildGroupCleanupCommand(long group, long version) {
        if (!isAcceptableGroup(group)) {
            throw new RuntimeException(
                    "illegal \"group\" argument for \"buildGroupCleanupCommand\": "
                            + group);
        }
        return "group\tversion\n" + group + "\t" + version;
    }

    /**
     * Every row carries the same version. Example: number1 5551000, SIP a and b, number2 5552000,
     * group 20000000, version 9 produce a row ending in a tab, 0, a tab and 9, because that group
     * is out of range.
     */
    static String buildTableUpdateCommand(Collection<RoutingItem> updatedItems,
                                          long version) {
        StringBuilder sb = new StringBuilder();
        sb.append("number1\tSIP1\tSIP2\tnumber2\tgroup\tversion");
        for (RoutingItem routingItem : updatedItems) {
            sb.append("\n");
            sb.append(routingItem.getNumber1()).append("\t");
            sb.append(StrUtils.nonNullStr(routingItem.getSip1())).append("\t");
            sb.append(StrUtils.nonNullStr(routingItem.getSip2())).append("\t");
            sb.append(StrUtils.nonNullStr(routingItem.getNumber2())).append("\t");
            sb.append(isAcceptableGroup(routingItem.getGroup()) ?
                    routingItem.getGroup() : UNACCEPTABLE_GROUP_SUBSTITUTION).
                    append("\t");
            sb.append(version);
        }
        return sb.toString();
    }

    private static boolean isAcceptableGroup(long group) {
        return group >= MIN_GROUP_VALUE && group <= MAX_GROUP_VALUE;
    }
}
