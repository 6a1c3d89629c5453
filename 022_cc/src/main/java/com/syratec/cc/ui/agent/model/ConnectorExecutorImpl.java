package com.syratec.cc.ui.agent.model;

import com.syratec.cc.connectors.ConnectorExecutionResultInfo;
import com.syratec.cc.connectors.ConnectorExecutionUtil;
import com.syratec.cc.connectors.ConnectorExecutor;
import com.syratec.cc.connectors.ConnectorExecutorData;
import com.syratec.util.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs the agent's connectors: a connector that opens a page is shown in a browser; one that posts
 * is sent to its URL; the results go to the server.
 */
public class ConnectorExecutorImpl implements ConnectorExecutor {

    private static final Logger LOG = new Logger(ConnectorExecutorImpl.class);

    /** The bit of a connector's flags telling that it posts its data (and does not open a page). */
    private static final int POST_FLAG = 28;

    /** Where a page is opened. */
    public interface Callback {

        /** Opens the page; the HTTP status of the result. */
        int openBrowser(URI uri, long connectorFlags);
    }

    private final Callback callback;
    private final AgentConnection connection;

    public ConnectorExecutorImpl(Callback callback, AgentConnection connection) {
        this.callback = callback;
        this.connection = connection;
    }

    /**
     * A posting connector sends the encoded answers as the request body. Any other connector gets
     * them appended as a query and opens in the browser. Any exception gives
     * REASON_GENERAL_FAILURE.
     */
    public int execute(ConnectorExecutorData data) {
        long flags = data.getConnector().getFlags();
        try {
            if (com.syratec.util.FlagsUtil.isSet(flags, POST_FLAG)) {
                return post(data.getUrl(), data.getEncodedAnswers());
            }
            String url = data.getUrl();
            String query = data.getEncodedAnswers();
            if (query != null && !query.isEmpty()) {
                // Uses & when the URL already has a query. For example, a?x=1 plus y=2 gives
                // a?x=1&y=2.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            // new URI throws on a malformed URL, which ends as a general failure.
            return callback.openBrowser(new URI(url), flags);
        } catch (Exception e) {
            LOG.error("connector " + data.getConnector().getName() + " failed", e);
            return ConnectorExecutionUtil.REASON_GENERAL_FAILURE;
        }
    }

    private static int post(String url, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = http.getOutputStream();
        try {
            // A null body posts zero bytes.
            out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        // The status is returned as it is. A 4xx or 5xx status is not turned into an exception
        // here.
        int status = http.getResponseCode();
        http.disconnect();
        return status;
    }

    public void complete(ConnectorExecutionResultInfo result) {
        try {
            // A reporting failure is only logged. The caller is not told.
            connection.getAgentSession().processConnectorExecutionResult(result);
        } catch (Exception e) {
            LOG.error("cannot report the connectors' result", e);
        }
    }
}
