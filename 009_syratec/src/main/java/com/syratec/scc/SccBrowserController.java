/*
 * Connects the client to a page in an embedded browser through JSON messages. Each request becomes
 * a {"type", "value"} string on the caller's thread and is then posted to the page's window by a
 * single daemon worker, so posts keep the order of submission. Until the first page load, posts
 * are held in a pending list; that first load queues a flush on the worker, and each later load
 * only calls the reload handler. Messages from the page are parsed into response objects and
 * dispatched to the response handler, and failures are logged rather than thrown.
 */
package com.syratec.scc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.syratec.inf.SecureValue;
import com.syratec.scc.browser.Browser;
import com.syratec.scc.browser.BrowserLogFilter;
import com.syratec.scc.data.SccAgentStatus;
import com.syratec.scc.request.SccRequest;
import com.syratec.scc.response.SccActiveInteractionsTotalsResponse;
import com.syratec.scc.response.SccAgentStatisticsResponse;
import com.syratec.scc.response.SccAgentStatisticsResponseValue;
import com.syratec.scc.response.SccCanAcceptItemNotification;
import com.syratec.scc.response.SccFlashNotification;
import com.syratec.scc.response.SccInteractionReturnToQueueNotification;
import com.syratec.scc.response.SccLoginResponse;
import com.syratec.scc.response.SccLogoutResponse;
import com.syratec.scc.response.SccNetworkIsDownNotification;
import com.syratec.scc.response.SccNetworkIsUpNotification;
import com.syratec.scc.response.SccNewAcdNotification;
import com.syratec.scc.response.SccResponse;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JComponent;

/**
 * Talks to the SCC page shown in an embedded browser. Requests go to the page as JSON messages
 * {"type": ..., "value": ...} posted to its window, one after another on a worker thread; the page
 * posts its responses back the same way. Requests made before the page has loaded wait for it;
 * when the page loads again later, the reload handler is told so it can log in again.
 */
public class SccBrowserController implements SccController {

    private static final Logger LOG = new Logger(SccBrowserController.class);

    /**
     * A SecureValue is written as the plain string it holds, so a login password reaches the page
     * as a string and not as an object; every other type uses Gson's default serialization.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(SecureValue.class,
                    (JsonSerializer<SecureValue>) (src, type, context) -> new JsonPrimitive(SecureValue.extract(src)))
            .create();

    private final Browser browser;
    private final String sccURL;
    private final SccResponseHandler responseHandler;
    private final SccBrowserReloadHandler reloadHandler;
    /**
     * A single worker runs post tasks one at a time in submission order; because it is a daemon
     * thread, it does not keep the process alive.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SccRequestSender");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * The pending list and the loaded flag are used both by the worker and by the load callback,
     * so both are read and written only while holding the lock on pending.
     */
    private final List<String> pending = new ArrayList<String>();
    private boolean loaded = false;

    public SccBrowserController(Browser browser, String sccURL, SccResponseHandler responseHandler,
            SccBrowserReloadHandler reloadHandler) {
        this.browser = browser;
        this.sccURL = sccURL;
        this.responseHandler = responseHandler;
        this.reloadHandler = reloadHandler;
        browser.setListener(new Browser.Listener() {
            public void onPageLoaded(String url) {
                pageLoaded(url);
            }

            public void onMessage(String message) {
                messageReceived(message);
            }
        });
        // The listener is set before the load starts, so the first load notification and early
        // messages reach this controller.
        browser.loadURL(sccURL);
    }

    public <T> void sendRequest(SccRequest<T> request) {
        LOG.entering("sendRequest", request);
        // The message is built on the caller's thread, so a value that fails to serialize throws
        // to the caller and not inside the worker.
        final String message = toMessage(request);
        sender.execute(new Runnable() {
            public void run() {
                post(message);
            }
        });
    }

    public <T> boolean sendRequestSynchronously(SccRequest<T> request, long timeout) {
        LOG.entering("sendRequestSynchronously", request, timeout);
        final String message = toMessage(request);
        // submit returns a Future to wait on. Being taken means the post task has finished, and
        // that includes being held in the pending list while the page has not loaded.
        Future<?> f = sender.submit(new Runnable() {
            public void run() {
                post(message);
            }
        });
        try {
            // On timeout the task is not cancelled: it stays queued and is still posted later, so
            // a false result does not mean the request was dropped.
            f.get(timeout, TimeUnit.MILLISECONDS);
            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see it; the method then
            // returns false.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOG.error("Failed to send " + request, e.getCause());
        } catch (TimeoutException e) {
            LOG.warn("SCC did not take " + request + " in " + timeout + " ms");
        }
        return false;
    }

    public JComponent getView() {
        return browser.getView();
    }

    public void dispose() {
        // shutdownNow discards post tasks that have not started, and messages still held in
        // pending are never posted.
        sender.shutdownNow();
        browser.dispose();
    }

    public String getSccURL() {
        return sccURL;
    }

    static String toMessage(SccRequest<?> request) {
        JsonObject message = new JsonObject();
        // A logout request, whose value has no fields, becomes {"type":"logout","value":{}}.
        message.addProperty("type", request.getType());
        message.add("value", GSON.toJsonTree(request.getValue()));
        return message.toString();
    }

    /**
     * Posts the message to the page, or keeps it until the page has loaded and the messages kept
     * before it have been posted.
     */
    private void post(String message) {
        // Checking pending as well as loaded keeps the order. Between the load and the flush, a
        // post task already queued ahead of the flush sees loaded set but a non-empty list, so it
        // appends its message behind the held ones instead of overtaking them.
        synchronized (pending) {
            if (!loaded || !pending.isEmpty()) {
                pending.add(message);
                return;
            }
        }
        // The script runs outside the lock, so a slow page does not block pageLoaded or other
        // posts from taking the lock. The message is embedded as a JSON object literal, and '*'
        // lets it go to any target origin.
        browser.executeJavaScript("window.postMessage(" + message + ", '*');");
    }

    private void pageLoaded(String url) {
        LOG.debug("SCC page loaded: " + url);
        boolean reloaded;
        synchronized (pending) {
            // If loaded was already true before this call, the page had loaded once before, so
            // this load counts as a reload.
            reloaded = loaded;
            loaded = true;
        }
        if (reloaded) {
            // After a reload nothing held is flushed and nothing is resent; the handler decides
            // what the page must be told again.
            reloadHandler.onReload();
        } else {
            // The flush runs on the worker, in line with the post tasks. Tasks queued ahead of it
            // append to pending, so the flush posts every held message in its original order.
            sender.execute(new Runnable() {
                public void run() {
                    final List<String> queued;
                    synchronized (pending) {
                        // The list is copied and cleared under the lock and posted outside it, so
                        // each post call then finds an empty list with the flag set and goes
                        // straight to the page.
                        queued = new ArrayList<String>(pending);
                        pending.clear();
                    }
                    for (String message : queued) {
                        post(message);
                    }
                }
            });
        }
    }

    private void messageReceived(String message) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("SCC message: " + BrowserLogFilter.filter(message));
        }
        try {
            SccResponse<?> response = toResponse(message);
            if (response == null) {
                LOG.warn("Unknown SCC message: " + BrowserLogFilter.filter(message));
                return;
            }
            response.dispatch(responseHandler);
        } catch (JsonSyntaxException | IllegalStateException | ClassCastException e) {
            LOG.warn("Malformed SCC message: " + BrowserLogFilter.filter(message), e);
        } catch (RuntimeException e) {
            LOG.error("Failed to handle SCC message", e);
        }
    }

    /**
     * The response the page's message stands for; null for an unknown type.
     */
    static SccResponse<?> toResponse(String message) {
        // getAsJsonObject throws IllegalStateException for JSON that is not an object, such as an
        // array; messageReceived catches it.
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        String type = json.get("type").getAsString();
        switch (type) {
            case "networkIsUp":
                return new SccNetworkIsUpNotification();
            case "networkIsDown":
                return new SccNetworkIsDownNotification();
            case "canAcceptItem":
                return new SccCanAcceptItemNotification();
            case "flash":
                return new SccFlashNotification();
            case "activeInteractionsTotals":
                return new SccActiveInteractionsTotalsResponse();
            case "logout":
                return new SccLogoutResponse();
            case "login":
                return new SccLoginResponse();
            case "interactionReturnToQueue":
                return new SccInteractionReturnToQueueNotification();
            case "newAcd":
                return new SccNewAcdNotification();
            case "agentStatistics":
                List<SccAgentStatus> stats = new ArrayList<SccAgentStatus>();
                JsonElement value = json.get("value");
                // A value that is missing, is not an object or has no stats gives an empty list.
                // {"stats":[{"agentId":7,"status":null}]} gives one entry for agent 7 with a null
                // status.
                if (value != null && value.isJsonObject() && value.getAsJsonObject().has("stats")) {
                    JsonArray array = value.getAsJsonObject().getAsJsonArray("stats");
                    for (JsonElement e : array) {
                        JsonObject o = e.getAsJsonObject();
                        stats.add(new SccAgentStatus(o.get("agentId").getAsLong(),
                                o.has("status") && !o.get("status").isJsonNull() ? o.get("status").getAsString() : null));
                    }
                }
                return new SccAgentStatisticsResponse(new SccAgentStatisticsResponseValue(stats));
            default:
                // An unknown type gives null, which messageReceived logs as a warning and drops.
                return null;
        }
    }
}
