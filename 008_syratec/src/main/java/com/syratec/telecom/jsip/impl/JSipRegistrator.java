/*
 * Keeps one registration alive from timer runs and response callbacks that share state under this
 * object's lock. start sets running and schedules the first REGISTER. Each timer run sends one
 * with the configured expiry. A 2xx response schedules the refresh, and a failure or timeout
 * schedules a retry. stop clears running, cancels the pending run and sends Expires 0. It then
 * waits on a latch that the next final response or timeout counts down. Every REGISTER reuses one
 * Call-ID with a rising CSeq.
 */
package com.syratec.telecom.jsip.impl;

import com.syratec.telecom.jsip.JSipRegistrationData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.ResponseEvent;
import javax.sip.TimeoutEvent;
import javax.sip.address.SipURI;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.jboss.logging.Logger;

/**
 * Keeps one SIP registration: REGISTERs the address of record at the registrar with the
 * registration's contacts, answers a digest challenge with its credentials, refreshes before the
 * granted expiry runs out (at 90% of it), retries a failed registration after a minute, and
 * removes the binding (Expires: 0) when stopped.
 */
public class JSipRegistrator implements JSipImpl.ClientHandler {

    private static final Logger log = Logger.getLogger(JSipRegistrator.class);
    private static final int RETRY_SECS = 60;
    /**
     * Shared by every registrator. Its single daemon thread runs all their REGISTER tasks one
     * after another and does not keep the JVM alive.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "JSip registrations");
        t.setDaemon(true);
        return t;
    });

    private final JSipImpl jsip;
    private final JSipRegistrationData data;
    private final String callId;
    private long cseq = 1;
    /**
     * Allows one challenge answer per cycle, so a second 401/407 after credentials is treated as a
     * failure instead of looping.
     */
    private boolean challenged;
    /**
     * Kept so a challenge answer can be built from the request that was challenged.
     */
    private Request last;
    private ScheduledFuture<?> next;
    private volatile boolean running;
    private volatile String status = "not started";
    private volatile CountDownLatch unregistered;

    public JSipRegistrator(JSipImpl jsip, JSipRegistrationData data) {
        this.jsip = jsip;
        this.data = data;
        this.callId = jsip.newCallId();
    }

    /** Registers after the delay (seconds), then keeps the registration. */
    public synchronized void start(int delaySecs) {
        running = true;
        // For example, start(5) sends the first REGISTER about 5 seconds later.
        schedule(delaySecs);
    }

    /** Stops refreshing and removes the binding, waiting at most timeoutSecs for the registrar. */
    public void stop(int timeoutSecs) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        synchronized (this) {
            running = false;
            if (next != null) {
                next.cancel(false);
                next = null;
            }
            unregistered = done;
            // The lock is held while sending, so the synchronized callbacks cannot run before the
            // latch is set. If send throws, the exception leaves stop without waiting.
            send(0);
        }
        // Waits outside the lock, because onResponse and onTimeout need the monitor to count the
        // latch down.
        if (!done.await(timeoutSecs, TimeUnit.SECONDS)) {
            log.info("No answer to unregistration of " + data);
        }
    }

    private void schedule(int secs) {
        // Cancelling first leaves at most one pending REGISTER task.
        if (next != null) {
            next.cancel(false);
        }
        next = TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (JSipRegistrator.this) {
                    // Checked under the lock, so a task that fires after stop sends nothing.
                    if (running) {
                        try {
                            challenged = false;
                            send(data.expires);
                        } catch (Exception e) {
                            failed("REGISTER not sent: " + e.getMessage());
                        }
                    }
                }
            }
        }, Math.max(secs, 0), TimeUnit.SECONDS);
    }

    private void send(int expires) throws Exception {
        SipURI registrar = jsip.createSipURI(data.registrar);
        SipURI aor = jsip.createSipURI(data.aor);
        // Post-increment: the first REGISTER carries CSeq 1, the next one 2.
        Request req = jsip.createRequest(Request.REGISTER, registrar, null, aor, null, aor, callId, cseq++);
        // Clears any contact the request was built with, so only this registration's contacts are
        // listed.
        req.removeHeader(ContactHeader.NAME);
        addContact(req, data.primaryContact, 1.0f);
        addContact(req, data.backupContact, 0.5f);
        // When neither contact is set, a contact built from the address-of-record user is used.
        if (req.getHeader(ContactHeader.NAME) == null) {
            req.addHeader(jsip.createContact(aor.getUser()));
        }
        req.addHeader(jsip.getHeaderFactory().createExpiresHeader(expires));
        last = req;
        jsip.send(req, this, jsip.getRegisterT1());
    }

    private void addContact(Request req, String contact, float q) throws Exception {
        if (contact != null && !contact.trim().isEmpty()) {
            ContactHeader h = jsip.getHeaderFactory().createContactHeader(
                    jsip.getAddressFactory().createAddress(jsip.createSipURI(contact.trim())));
            h.setQValue(q);
            req.addHeader(h);
        }
    }

    @Override
    public synchronized void onResponse(ResponseEvent event) {
        Response rsp = event.getResponse();
        int code = rsp.getStatusCode();
        if (code < 200) {
            return;
        }
        // Taken before the challenge branch, because an unregistration can be challenged too.
        boolean removing = !running;
        if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED) && !challenged
                && data.login != null) {
            challenged = true;
            try {
                Request again = jsip.nextRequest(last);
                again.addHeader(jsip.authorize(rsp, again, data.login, data.password));
                cseq++;
                last = again;
                jsip.send(again, this, jsip.getRegisterT1());
                return;
            } catch (Exception e) {
                log.warn("Can't answer the challenge for " + data + ": " + e.getMessage());
            }
        }
        // During unregistration any final code, even an error, ends stop's wait.
        if (removing) {
            status = "unregistered (" + code + ")";
            CountDownLatch l = unregistered;
            if (l != null) {
                l.countDown();
            }
            return;
        }
        // Covers 3xx to 6xx, including a repeated challenge, and retries after RETRY_SECS.
        if (code >= 300) {
            failed("registrar answered " + code);
            return;
        }
        int granted = data.expires;
        ExpiresHeader eh = (ExpiresHeader) rsp.getHeader(ExpiresHeader.NAME);
        // The registrar's Expires is used only when positive; otherwise the requested value
        // applies.
        if (eh != null && eh.getExpires() > 0) {
            granted = eh.getExpires();
        }
        status = "registered for " + granted + "s";
        challenged = false;
        // Refreshes at 90% of the granted time. For example, 3600 becomes 3240 seconds, and 1
        // becomes 0, which is clamped to 1.
        schedule(Math.max(granted * 9 / 10, 1));
    }

    @Override
    public synchronized void onTimeout(TimeoutEvent event) {
        // A timeout while unregistering also releases stop.
        if (!running) {
            CountDownLatch l = unregistered;
            if (l != null) {
                l.countDown();
            }
            return;
        }
        failed("no answer from " + data.registrar);
    }

    private void failed(String why) {
        status = "failed: " + why;
        log.warn("Registration " + data + " " + status + ", retry in " + RETRY_SECS + "s");
        // After stop, a failure is only recorded and is not retried.
        if (running) {
            schedule(RETRY_SECS);
        }
    }

    @Override
    public String toString() {
        return data + " " + status;
    }
}
