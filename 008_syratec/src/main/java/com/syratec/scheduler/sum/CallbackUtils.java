/*
 * Posts an import result to the callback URL set in a task's callback settings, as XML or JSON, on
 * a per-partition scheduled executor with retries. executeCallback checks the settings, obtains an
 * auth header through AuthHelper, serializes the result and submits a CallbackThread. Each run
 * sends one request through HttpRequestProcessor and, on failure, resubmits itself with the next
 * delay from the retry list until a 2xx status, the attempts run out, or a no-retry status
 * arrives. Failures are logged, not thrown to the caller.
 */
package com.syratec.scheduler.sum;

import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.scheduler.sum.service.BasicImportResult;
import com.syratec.util.SchedulerThreadPoolExecutor;
import com.syratec.util.StrUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.JAXBException;

import org.apache.http.Header;

public class CallbackUtils {

    /**
     * Every callback, whatever its data type, is sent with this method.
     */
    private static final String HTTP_METHOD = "POST";

    /**
     * Submitted to the executor as a Runnable; the same instance is resubmitted for each retry, so
     * attemptNumber counts attempts across runs.
     */
    private static class CallbackThread extends Thread {

        private final ScheduledThreadPoolExecutor executor;
        private final URI uri;
        private final String method;
        private final String content;
        private final String contentType;
        private final String importId;
        private final Header authHeader;
        /**
         * Element 0 is the delay before the first attempt and element n the delay before attempt
         * n+1, in seconds; the list size is the maximum number of attempts. Example: [0, 30, 60]
         * sends at once, retries after 30 s, then after 60 s, and stops after the third failure.
         * An empty list still gives one immediate attempt.
         */
        private final List<Integer> attemptTimeouts;

        private int attemptNumber;

        public CallbackThread(ScheduledThreadPoolExecutor executor, URI uri, String method, String content, String contentType, String importId, Header authHeader, List<Integer> attemptTimeouts) {
            this.executor = executor;
            this.uri = uri;
            this.method = method;
            this.content = content;
            this.contentType = contentType;
            this.importId = importId;
            this.authHeader = authHeader;
            this.attemptTimeouts = attemptTimeouts;
            this.attemptNumber = 0;
        }

        @Override
        public void run() {
            attemptNumber++;
            SumUtils.debug("Attempt #"+attemptNumber);

            int code = HttpRequestProcessor.getInstance().send(uri, method, content, contentType, importId, authHeader);

            // Only statuses 200 to 299 count as delivered.
            if (code >= 200 && code < 300) {
                SumUtils.info("Callback to %s succeeded (status=%s)", uri, code);
                return;
            }
            // The attempt limit is checked before the no-retry list, so the final failure logs
            // that attempts are exceeded whatever its status.
            SumUtils.info("Callback to %s failed (status=%s)", uri, code);

            //no attempts left
            if(attemptNumber >= attemptTimeouts.size()) {
                SumUtils.warn("Callback attempts to %s are exceeded", uri);
                return;
            }

            // Read on every failure, so a changed property also applies to callbacks already
            // waiting for a retry.
            List<Integer> noRetryCodes = SumProperties.callbackNoRetryCodes.get();
            if(noRetryCodes.contains(code)) {
                SumUtils.info("Won't retry callback to %s after %s status", uri, code);
                return;
            }

            // attemptNumber was incremented at the start of run, so after attempt 1 this picks
            // element 1, the delay before attempt 2.
            long delay = attemptTimeouts.get(attemptNumber);
            SumUtils.debug("Reexec callback with %s delay", delay);
            execute(executor, this, delay, TimeUnit.SECONDS);
        }
    }

    /**
     * Core pool size comes from the simultaneousCallbackThreads property read at creation time;
     * the thread factory is built from "sum-callback-" plus the partition id.
     */
    public static ScheduledThreadPoolExecutor createCallbackExecutor(Long partitionId) {
        ThreadFactory callbackThreadFactory = new SchedulerThreadPoolExecutor.SchedulerThreadFactory("sum-callback-"+partitionId, "-");
        int simultaneousCallbackThreads = SumProperties.simultaneousCallbackThreads.get();
        return new ScheduledThreadPoolExecutor(simultaneousCallbackThreads, callbackThreadFactory);
    }

    /**
     * Returns without sending when the URL is empty or no data type is set. Auth header failures
     * are logged with the message built in getAuthHeader, and any other exception is logged with
     * the schedule name and settings.
     */
    public static void executeCallback(ScheduledThreadPoolExecutor executor, ScheduleInfo scheduleInfo, AuthHelper authHelper) {
        try {
            SumUtils.debug("executeCallback for %s to %s", scheduleInfo.schedule.debugName(), scheduleInfo.task.getCallbackSettings());

            String url = scheduleInfo.task.getCallbackSettings().getUrl();
            if (StrUtils.isEmpty(url)) return;

            SumAppClasses.CallbackDataType format = scheduleInfo.task.getCallbackSettings().getDataType();
            if (format == null) return;

            Header authHeader;
            // Fetched once here, before the URI is checked; every retry of this callback resends
            // this same header object.
            authHeader = getAuthHeader(scheduleInfo, authHelper);

            URI uri;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                SumUtils.error("executeCallback for %s: invalid callback URI '%s' (%s)", scheduleInfo.schedule.debugName(), url, e);
                return;
            }

            BasicImportResult wsResult = ImportResult.convertImportResult(scheduleInfo.importResult);

            String content;
            String contentType;
            switch (format) {
                case XML:
                    try {
                        content = SumUtils.objectToXml(wsResult);
                        contentType = "text/xml";
                    } catch (JAXBException e) {
                        SumUtils.error("executeCallback for %s: unable to convert import result to XML: %s", scheduleInfo.schedule.debugName(), e);
                        return;
                    }
                    break;

                case JSON:
                    content = SumUtils.objectToJson(wsResult);
                    contentType = "application/json";
                    break;

                // Reached only by a data type with no case above; the exception is caught and
                // logged by the generic handler below.
                default:
                    throw new IllegalArgumentException(String.valueOf(format));
            }

            List<Integer> timeouts = SumProperties.callbackRetryTimeouts.get();
            CallbackThread callbackThread = new CallbackThread(executor, uri, HTTP_METHOD, content, contentType, scheduleInfo.importId, authHeader, timeouts);
            // With no retry list configured the first attempt runs immediately.
            int firstDelay = timeouts.size() == 0 ? 0 : timeouts.get(0);
            SumUtils.trace("executeCallback for %s with %s delay", scheduleInfo.schedule.debugName(), firstDelay);
            execute(executor, callbackThread, firstDelay, TimeUnit.SECONDS);
        } catch (AuthHeaderGetException e) {
            SumUtils.error(e.getMessage(), e.getCause());
        } catch (Exception e) {
            SumUtils.error("Unexpected exception in executeCallback for %s to %s", e, scheduleInfo.schedule.debugName(), scheduleInfo.task.getCallbackSettings());
        }
    }

    /**
     * Delays of zero or less run the command as soon as a thread is free instead of scheduling it.
     */
    private static void execute(ScheduledThreadPoolExecutor exec, Runnable command, long delay, TimeUnit unit) {
        if (delay > 0) {
            exec.schedule(command, delay, unit);
        } else {
            exec.execute(command);
        }
    }

    /**
     * Returns null when the callback settings name no auth profile. Lifetime and wait limits come
     * from properties and are passed to AuthHelper.getAuthHeader; a missing profile and any other
     * failure are wrapped into AuthHeaderGetException with separate messages.
     */
    private static Header getAuthHeader(ScheduleInfo scheduleInfo, AuthHelper authHelper) throws AuthHeaderGetException {
        String authProfileName = scheduleInfo.task.getCallbackSettings().getAuthProfileName();

        if (StrUtils.isEmpty(authProfileName)) return null;

        int minLifeTimeMillis = SumProperties.callbackAuthHeaderMinLifeTime.get();
        int waitTimeoutMillis = SumProperties.callbackAuthHeaderWaitTimeout.get();

        try {
            return authHelper.getAuthHeader(scheduleInfo.partitionId, authProfileName, minLifeTimeMillis, waitTimeoutMillis);
        } catch (ObjectDoesNotExistException e) {
            throw new AuthHeaderGetException(
                    String.format("executeCallback for %s: unable to find Auth profile \"%s\"", scheduleInfo.schedule.debugName(), authProfileName),
                    e
            );
        } catch (Exception e) {
            throw new AuthHeaderGetException(
                    String.format("executeCallback for %s: unable to retrieve Auth header for Auth profile \"%s\"", scheduleInfo.schedule.debugName(), authProfileName),
                    e
            );
        }
    }

    /**
     * Checked exception used only inside this class to carry a ready-made log message from
     * getAuthHeader to a dedicated catch in executeCallback, separating auth failures from other
     * errors.
     */
    private static class AuthHeaderGetException extends Exception {

        public AuthHeaderGetException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
