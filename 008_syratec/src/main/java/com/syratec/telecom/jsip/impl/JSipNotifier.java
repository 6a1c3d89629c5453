/*
 * Sends one NOTIFY built from the notification data and reports how it ended. start builds the
 * request from the target, event, extra headers and optional body, then hands it to jsip with this
 * object as the response handler. onResponse and onTimeout are the callbacks that end it. Both go
 * through done, which passes the final status code, or -1 on timeout, to the listener that start
 * stored.
 */
package com.syratec.telecom.jsip.impl;

import com.syratec.telecom.jsip.JSipNotificationData;
import com.syratec.telecom.jsip.JSipNotificationResultListener;

import java.util.Map;

import javax.sip.ResponseEvent;
import javax.sip.TimeoutEvent;
import javax.sip.address.SipURI;
import javax.sip.message.Request;

import org.jboss.logging.Logger;

/**
 * Sends one out-of-dialog NOTIFY (e.g. message waiting to a phone) and tells the listener its
 * final response code (-1 when none came or it could not be sent).
 */
public class JSipNotifier implements JSipImpl.ClientHandler {

    private static final Logger log = Logger.getLogger(JSipNotifier.class);

    private final JSipImpl jsip;
    private final JSipNotificationData data;
    /**
     * Volatile because start writes it and done reads it, and done may run on whatever thread
     * delivers the callbacks.
     */
    private volatile JSipNotificationResultListener listener;

    public JSipNotifier(JSipImpl jsip, JSipNotificationData data) {
        this.jsip = jsip;
        this.data = data;
    }

    public void start(JSipNotificationResultListener resultListener) throws Exception {
        // Stored before send so that a response arriving right after sending already finds the
        // listener.
        this.listener = resultListener;
        SipURI target = jsip.createSipURI(data.getTarget());
        SipURI from = jsip.getAddressFactory().createSipURI(null, jsip.getLocalIP());
        // The target is passed both as the request URI and in the later address slot, and CSeq is
        // fixed at 1 because each notifier sends a single request.
        Request notify = jsip.createRequest(Request.NOTIFY, target, null, from, null, target, null, 1L);
        notify.addHeader(jsip.createHeader("Event", data.getEvent()));
        notify.addHeader(jsip.createHeader("Subscription-State", "active"));
        for (Map.Entry<String, String> h : data.getHeaders().entrySet()) {
            notify.addHeader(jsip.createHeader(h.getKey(), h.getValue()));
        }
        // A body needs both parts; with either one null, the NOTIFY goes out without a body.
        if (data.getBody() != null && data.getContentType() != null) {
            jsip.setBody(notify, data.getContentType(), data.getBody());
        }
        jsip.send(notify, this);
    }

    @Override
    public void onResponse(ResponseEvent event) {
        int code = event.getResponse().getStatusCode();
        // Provisional answers are ignored, so only a final code is reported; for example, 100 is
        // dropped and 200 or 486 reaches the listener.
        if (code >= 200) {
            done(code);
        }
    }

    @Override
    public void onTimeout(TimeoutEvent event) {
        done(-1);
    }

    private void done(int code) {
        log.debug(data + " ended with " + code);
        JSipNotificationResultListener l = listener;
        if (l != null) {
            l.onNotificationResult(data, code);
        }
    }
}
