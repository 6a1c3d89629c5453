/*
 * Queues finished domain operations and reports each one over HTTP to the SCC admin servers of the
 * domain's primary and backup data centers. notifyHaOp appends an operation to a queue that a
 * single on-demand thread drains; for each operation that thread looks up both servers' URLs and
 * tokens, then either starts a NotificationHandler or, once maxActOpCounter domains are active,
 * parks the data in a per-domain waiting queue. A handler sends a GET to both servers, posts the
 * switchover to the first one whose reply carries Status 1, cancels the other, and reports the
 * outcome through the operation's callbacks. Each finished notification starts the next one for
 * the same domain, or else promotes the longest-waiting domain; when nothing is active, the shared
 * HTTP service is closed and is rebuilt on the next request. Three locks split the state: queue
 * guards the input queue and its thread, notificationLock guards the active and waiting maps, and
 * each handler's taskLock guards its GET state.
 */
package com.syratec.ha;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.scc.gr.GrSccDomainOperation;
import com.syratec.scc.gr.GrSccDomainOperationWithDcComNotifications;
import com.syratec.scc.gr.GrSccDomainOperationWithoutNotifications;
import com.syratec.scc.gr.GrSccError;
import com.syratec.scc.gr.GrSccErrorFailResponse;
import com.syratec.scc.gr.GrSccErrorFailStatus;
import com.syratec.scc.gr.GrSccErrorInvalidResponseCode;
import com.syratec.scc.gr.GrSccErrorPostCancelled;
import com.syratec.scc.gr.GrSccErrorRequestFailed;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ejb.FinderException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.FutureRequestExecutionService;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpRequestFutureTask;
import org.apache.http.message.BufferedHeader;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class notifies SCC servers about performed operations with domains.
 *
 */
public class HaOperationNotifier {
    /**
     * Constructor
     *
     * @param ctx - ha context
     */
    public HaOperationNotifier(HaContext ctx) {
        // Only stores the context; the property-backed fields below get their values from their
        // initializers, which run before this body.
        m_context = ctx;
    }
    /** ha context */
    final protected HaContext m_context;
    /** Max number of active notifications. */
    protected int maxActOpCounter = getMaxActOpCounter();

    /**
     * The property is read once per instance through the field initializer, with a default of 10.
     * The value caps how many domains are notified at the same time, and it also sizes both the
     * HTTP per-route connection limit and the thread pool at twice that, which is 20 by default.
     */
    protected int getMaxActOpCounter() {
        return PropUtil.getSystemPropertyInt("com.syratec.ha.haOpNotifierMaxActOpCounter", 10);
    }
    /** System logger */
    protected static Logger log = LoggerFactory.getLogger(HaOperationNotifier.class.getName());
    /** Custer operation getxecution request timeout */
    protected int getHaOpNotificationRequestTimeoutSec() {
        // Timeout in seconds, default 60. buildHttpClient multiplies it by 1000, so the default
        // gives 60000 ms each for connecting, reading and leasing a pooled connection.
        return PropUtil.getSystemPropertyInt("com.syratec.ha.haOpNotifierTimeout",
            60);
    }

    /**
     * Read once when the instance is built, so a later change to the system property is not seen
     * by this instance.
     */
    protected int haOpNotificationRequestTimeoutSec = getHaOpNotificationRequestTimeoutSec();
    // ---------------------------------------- Block which manages main queue with domains operations.   ----------------------------------------
    /**
     * Processing queue
     */
    protected Queue<GrSccDomainOperation> queue = new LinkedList<>();

    /**
     * Thread handling the processing queue, null if it's not active.
     */
    protected Thread queueHandler;

    /**
     * Notifies SCC servers.
     *
     * @param domainId Domain identifier.
     * @param opType   Type of performed operation.
     */
    public void notifyHaOp(Long domainId, OperationType opType) {
        // Wraps the bare id and type in an operation that reports to no one, then takes the common
        // path below.
        notifyHaOp(new GrSccDomainOperationWithoutNotifications(domainId, opType));
    }

    /**
     * Notifies SCC servers.
     *
     * @param operationId          Operation identifier, send in response.
     * @param replyDataCenterName  Data center name where the operation is initiated.
     * @param replyHostName        Host name, send request for notification.
     * @param domainId             Domain identifier.
     * @param opType               Type of performed operation.
     */
    public void notifyHaOp(String operationId, String replyDataCenterName,
                           String replyHostName, Long domainId, OperationType opType) {
        // Carries the operation id and the reply data center and host name, and hands over the
        // context's executor, so the operation object has what it needs to answer the side that
        // initiated it.
        notifyHaOp(new GrSccDomainOperationWithDcComNotifications(operationId,
            replyDataCenterName, replyHostName, domainId, opType, m_context.getExecutor()));

    }

    /**
     * Notifies SCC servers.
     *
     * @param op Performed domain operation.
     */
    protected void notifyHaOp(GrSccDomainOperation op) {

        // A null operation is rejected before any locking, so the caller sees the error directly
        // rather than through the queue thread.
        if (op == null) {
            throw new IllegalArgumentException("No GrSccDomainOperation specified");
        }

        // The queue lock guards both the queue and queueHandler. Because of that, the handler
        // thread's decision to exit and this method's decision to start a new thread cannot
        // interleave, and an added operation is never left without a thread to take it.
        synchronized (queue) {
            log.debug("notifyHaOp domainId = " + op.getDomainId() + "; opType = "
                + op.getOpType());
            // Only operation types that map to a switchover toward PRIMARY or BACKUP are notified.
            // Any other direction throws with the direction's name, and the operation is not
            // queued.
            DeploymentTarget target = OperationType
                .getSwitchoverDirection(op.getOpType());
            if (target == DeploymentTarget.BACKUP
                || target == DeploymentTarget.PRIMARY) {
                queue.add(op);
                // At most one queue thread exists at a time: it is created here on first use and
                // clears this field itself when it finds the queue empty.
                if (queueHandler == null) {
                    queueHandler = m_context.getThreadFactory()
                        .newThread(new QueueHandler());
                    queueHandler.start();
                }
            } else {
                throw new IllegalArgumentException(target.toString());
            }
        }
    }

    /**
     * {@link QueueHandler} thread implementation.
     */
    private class QueueHandler implements Runnable {

        /**
         * Constructor.
         */
        public QueueHandler() {
        }

        /**
         * Loops until the queue is empty. Each pass takes one operation, resolves its SCC
         * addresses outside the queue lock, then, under notificationLock, either starts the
         * notification or parks it.
         */
        @Override
        public void run() {
            log.debug("QueueHandler.run() started;");

            do {
                GrSccDomainOperation op = null;

                try {

                    // Polling and clearing queueHandler happen under the same lock that notifyHaOp
                    // uses, so an operation added after this check always starts a fresh thread.
                    synchronized (queue) {
                        // get operation from queue
                        op = queue.poll();
                        log.debug("operation = " + op);

                        if (op == null) {
                            queueHandler = null;
                            log.debug("QueueHandler.run() finished.");
                            break;
                        }
                    }

                    // Runs without holding the queue lock, so callers of notifyHaOp are not held
                    // up by the entity lookups. Any exception thrown by the lookups or by the URL
                    // check goes to the catch below.
                    NotificationData notificationData = getNotificationData(op);
                    if (notificationData == null) {
                        // If operation contain invalid url of SCC servers.
                        log.error("SCC url not found");
                        // Neither data center has an SCC URL, so the operation is told about it
                        // and no request is sent.
                        op.onUndefinedSCCUrl();
                    } else {
                        // handleNextNotification takes notificationLock too, from HTTP callback
                        // threads, so while this block runs no finished notification can advance
                        // or remove a domain queue.
                        synchronized (notificationLock) {

                            log.debug(
                                "QueueHandler.run() new notificationData accepted. notificationData = "
                                    + notificationData);
                            // number of active notifications less than max active notifications,
                            // or this domain already has an active queue
                            if (activeNotifications.size() < maxActOpCounter
                                || activeNotifications.containsKey(notificationData.op.getDomainId())) {
                                // Admitted when fewer than maxActOpCounter domains are active, or
                                // when this domain is already active, even at the limit, so its
                                // operations stay in order behind the running one. With the
                                // default limit of 10: nine active domains admit any domain, while
                                // ten active domains admit only those ten.
                                log.debug(
                                    "QueueHandler.run() maxActOpCounter not reached activeNotifications.size() = "
                                        + activeNotifications.size()
                                        + "; maxActOpCounter = " + maxActOpCounter);
                                // try to find notification with domainId
                                Queue<NotificationData> domainOpQueue = activeNotifications
                                    .get(notificationData.op.getDomainId());

                                // if there is not already notification for this domainId
                                if (domainOpQueue == null) {
                                    // The new queue is registered before handler.run() and the
                                    // data is added after it. Both steps happen under
                                    // notificationLock, which callbacks need before they poll, so
                                    // the head of the queue is always the notification in flight.
                                    // handler.run() only submits the two GETs and returns; the
                                    // replies arrive on executor threads.
                                    log.
                                        debug(
                                            "QueueHandler.run() add new domainOpQueue into activeNotifications");
                                    // create new queue for this domainID
                                    domainOpQueue = new LinkedList<>();
                                    // put queue and domainID into notifier
                                    activeNotifications.put(op.getDomainId(),
                                        domainOpQueue);

                                    // build notification handler from notification data
                                    NotificationHandler handler = new NotificationHandler(
                                        notificationData);
                                    // handle notification in common thread
                                    handler.run();
                                } else {
                                    // The domain already has a notification in flight. This one
                                    // waits in the domain's queue and is started by
                                    // handleNextNotification once the earlier ones finish.
                                    log.
                                        debug(
                                            "QueueHandler.run() add new notificationData to existing domainOpQueue in activeNotifications");
                                }
                                // add notification to queue
                                domainOpQueue.add(notificationData);
                            } else { // number of active notifications reached
                                // queue domain ID
                                log.
                                    debug(
                                        "QueueHandler.run() maxActOpCounter reached activeNotifications.size() = "
                                            + activeNotifications.size()
                                            + "; maxActOpCounter = " + maxActOpCounter);
                                // The limit is reached and the domain is not active, so the data
                                // is parked per domain in notificationQueue. That map's insertion
                                // order decides which domain handleNextNotification promotes next.
                                Queue<NotificationData> domainOpQueue = notificationQueue
                                    .get(notificationData.op.getDomainId());
                                // queue exists
                                if (domainOpQueue != null) {
                                    log.
                                        debug(
                                            "QueueHandler.run() add new notificationData to existing domainOpQueue in notificationQueue");
                                    // already, add data to queue
                                    domainOpQueue.add(notificationData);
                                } else { // is not- create
                                    log.
                                        debug(
                                            "QueueHandler.run() add new notificationData to new domainOpQueue in notificationQueue");
                                    // First waiting entry for this domain. Later entries for the
                                    // same domain join this queue and do not take a new place in
                                    // the map's order.
                                    domainOpQueue = new LinkedList<>();
                                    domainOpQueue.add(notificationData);
                                    notificationQueue
                                        .put(notificationData.op.getDomainId(),
                                            domainOpQueue);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    // The operation, if one was taken, is told about the failure. The loop then
                    // continues, so one bad operation neither ends the thread nor leaves
                    // queueHandler set with no thread running.
                    if (op != null) {
                        op.onUnexpectedError(e);
                    }
                    log.error("QueueHandler.run() unexpected Exception", e);
                }
            } while (true);
        }
    }

    /**
     * Method finds all SCC URLs and TokenIDs by domainID
     *
     * @param op Domain operation.
     * @return NotificationData instance
     */
    protected NotificationData getNotificationData(GrSccDomainOperation op) {
        // Walks from the domain to its primary domain host and to its backup data-center domain
        // host. For each one it goes on through host, provider and data center to collect the SCC
        // URL, the token and the data center id.
        log.debug("getNotificationData(op = " + op + ")");
        // find domain object and take it's DomainHost and Backup DomainHost objects
        DomainLocal dl = getDomainLocal(op.getDomainId());
        // An exception anywhere along this chain propagates to QueueHandler, which reports it
        // through onUnexpectedError.
        Long partitionId = dl.getPartition().getId();
        DomainHostLocal pdhl = dl.getDomainHost();
        DomainHostLocal bdhl = dl.getBackupDCDomainHost();
        // take Host instances from domain hosts
        HostLocal phl = pdhl.getHost();
        HostLocal bhl = bdhl.getHost();
        // take Provider instances from hosts
        ProviderLocal ppl = phl.getProvider();
        ProviderLocal bpl = bhl.getProvider();
        // take DataCenter instances from providers
        DataCenterLocal pdcl = ppl.getDataCenter();
        String pSCCToken = pdcl.getSccAuthorizationToken();
        DataCenterLocal bdcl = bpl.getDataCenter();
        String bSCCToken = bdcl.getSccAuthorizationToken();
        // take SCC urls from data centers
        String pSCCHUrl = pdcl.getSccAdminServerUrl();
        String bSCCHUrl = bdcl.getSccAdminServerUrl();
        // take data center ids
        Long pdclId = pdcl.getId();
        Long bdclId = bdcl.getId();

        // With no URL on either side there is nothing to call. The null return makes QueueHandler
        // call onUndefinedSCCUrl.
        if (pSCCHUrl == null && bSCCHUrl == null) {
            // return not valid NotificationData
            return null;
        }

        // A missing URL is replaced by the other side's URL and token, so both slots always hold a
        // URL. For example, a null primary and backup URL U give U for both, and the handler then
        // sends two GETs to the same server.
        if (pSCCHUrl == null) {
            pSCCHUrl = bSCCHUrl;
            pSCCToken = bSCCToken;
        }
        if (bSCCHUrl == null) {
            bSCCHUrl = pSCCHUrl;
            bSCCToken = pSCCToken;
        }

        // check urls
        URI.create(pSCCHUrl);
        // Together with the call above, this makes URI.create throw IllegalArgumentException for a
        // malformed URL, so bad data fails here in the queue thread rather than later in the HTTP
        // callbacks.
        URI.create(bSCCHUrl);

        // Both data center ids are kept even when a URL was borrowed from the other side, because
        // handlePost picks the target by switchover direction, not by which server answered.
        NotificationData notificationData = new NotificationData(op, partitionId, pSCCHUrl,
            pSCCToken, bSCCHUrl, bSCCToken, pdclId, bdclId);

        log.debug("getNotificationData(op = " + op + ") returned notificationData = "
            + notificationData);

        return
            notificationData;
    }

    /**
     * Take domain object by id.
     *
     * @param domainId Domain id.
     */
    protected DomainLocal getDomainLocal(Long domainId) {
        // A FinderException is logged and turned into null, so callers get null rather than a
        // checked exception.
        try {
            return findDomain(domainId);
        } catch (FinderException e) {
            log.error("Can't find domain with id = " + domainId);
        }
        return null;
    }

    /**
     * Take domain object by id with exception throwing.
     *
     * @param domainId Domain id.
     * @return Return domain
     * @throws javax.ejb.FinderException
     */
    protected DomainLocal findDomain(Long domainId) throws FinderException {
        // Fetches the local home on each call and finds the domain by id; an unknown id surfaces
        // as FinderException.
        DomainLocalHome domainLH = LocalHomes.getDomainHome(false);
        return domainLH.findById(domainId);
    }
    // -----------------------------------------------Block where is implemented sending of requests-----------------------------------------------------

    /**
     * Notification data.
     */
    protected static class NotificationData {

        /**
         * Holder tying an operation to everything needed to notify both servers. All fields are
         * final and are set only here.
         */
        public NotificationData(GrSccDomainOperation op, Long partitionId, String pSCCUrl,
                                String pSCCToken, String bSCCUrl, String bSCCToken, Long pdclId, Long bdclId) {
            this.op = op;
            this.partitionId = partitionId;
            this.pSCCUrl = pSCCUrl;
            this.pSCCToken = pSCCToken;
            this.bSCCUrl = bSCCUrl;
            this.bSCCToken = bSCCToken;
            this.pdclId = pdclId;
            this.bdclId = bdclId;
        }

        /**
         * The operation whose callbacks receive the outcome of the GET and POST round.
         */
        public final GrSccDomainOperation op;
        /**
         * Partition identifier.
         */
        public final Long partitionId;
        /**
         * Primary SCC server URL.
         */
        public final String pSCCUrl;
        /**
         * Primary SCC server token.
         */
        public final String pSCCToken;

        /**
         * Backup SCC server URL.
         */
        public final String bSCCUrl;
        /**
         * Backup SCC server token.
         */
        public final String bSCCToken;
        /**
         * Primary data center id.
         */
        public final Long pdclId;
        /**
         * Backup data center id.
         */
        public final Long bdclId;

        /**
         * Leaves both tokens out, so the debug lines in QueueHandler and getNotificationData that
         * print this object do not write tokens to the log.
         */
        @Override
        public String toString() {
            return "NotificationData(op=" + op
                + "; partitionId=" + partitionId + "; pSCCUrl=" + pSCCUrl
                + "; bSCCUrl =" + bSCCUrl
                + "; pdclId=" + pdclId + "; bdclId=" + bdclId + ")";
        }

    }

    /**
     * Pending notifications for every domain, waiting while the limit of active notifications is reached.
     */

    protected LinkedHashMap<Long, Queue<NotificationData>> notificationQueue = new LinkedHashMap<>();

    /**
     * Lock instance for activeNotifications and notificationQueue lists
     */

    protected final Object notificationLock = new Object();

    /**
     * Activity queue for every domain, which operations are performed at current moment.
     */

    protected HashMap<Long, Queue<NotificationData>> activeNotifications = new HashMap<>();

    protected Map<Long, Thread> notificationHandlers = new HashMap<>();

    /**
     * Per-server state of a GET: Submited until a callback arrives, then Handled when the server
     * replied Status 1, or Failed for any other result.
     */
    enum GetTaskState {
        Submited, Failed, Handled
    }

    /**
     * Handles one NotificationData. run() sends a GET to both servers, the GET callbacks pick the
     * server to POST to, and every final outcome ends in handleNextNotification, which starts the
     * next handler. Each instance serves exactly one notification.
     */
    class NotificationHandler implements Runnable {
        public NotificationHandler(NotificationData data) {
            this.data = data;
        }

        /**
         * Notification data.
         */
        protected NotificationData data;
        /**
         * Map of HttpRequestFutureTask
         */
        protected Map<String, HttpRequestFutureTask<HttpResponse>> taskMap = new HashMap<>();
        /**
         * Map with task state for each task
         */
        protected Map<String, GetTaskState> stateMap = new HashMap<>();
        /**
         * Lokc instance for taskMap and stateMap
         */
        protected Object taskLock = new Object();
        /**
         * Set of errors.
         */
        private Set<GrSccError> errors = new HashSet<>();

        /**
         * Collects the errors from both servers' GETs. The full set is handed to
         * onSCCServersUnavaliable when every server fails.
         */
        protected synchronized void addError(GrSccError error) {
            errors.add(error);
        }

        /**
         * Returns the live set, not a copy.
         */
        protected synchronized Set<GrSccError> getError() {
            return errors;
        }

        /**
         * GrSccDomainOperation Get http response complition callback. Hanldes state of notification step. Submit post notificaion if GET response is 1.
         */
        private class GetCallback extends RespHandler implements FutureCallback<HttpResponse> {

            /**
             * url is the server's base SCC URL, the same key used in taskMap and stateMap, not the
             * full GET URL.
             */
            public GetCallback(String url) {
                this.url = url;
            }
            private String url;

            /**
             * An empty stateMap means the handler has already decided, either by starting a POST
             * or by reporting that all servers failed, so late cancellations are ignored.
             * Otherwise a cancel counts as a failure of this server.
             */
            public void cancelled() {
                synchronized (taskLock) {
                    log.debug("GetCallback.cancelled() get request was cancelled. url = "
                        + url);
                    if (stateMap.isEmpty()) {
                        return;
                    } else {
                        stateMap.put(url, GetTaskState.Failed);
                        handleStateMap();
                    }
                }
            }

            public void completed(HttpResponse response) {
                // body was filled by handleResponse before this callback runs, because this object
                // is also the response handler given to executeRequest. The response entity has
                // already been consumed by then.
                int code = response.getStatusLine().getStatusCode();

                // Only a 200 reply is examined further. Its JSON body must hold a numeric Status:
                // Status 1 marks the server Handled, while Status 0, for example, marks it Failed
                // with a FailStatus error.
                if (code == 200) {
                    synchronized (taskLock) {
                        log.
                            debug("GetCallback.completed() get request was completed. url = "
                                + url + "; response code = " + code);
                        if (stateMap.isEmpty()) {
                            return;
                        }

                        try {
                            log.debug("GetCallback.completed() response code = " + code
                                + "; url = " + url + "; body = " + body);
                            JSONObject bodyJson = new JSONObject(body);
                            long status = bodyJson.getLong("Status");
                            if (status == 1) {
                                log.debug("GetCallback.completed() request state Handled");
                                stateMap.put(url, GetTaskState.Handled);
                            } else {
                                log.debug("GetCallback.completed() request state Failed");
                                addError(new GrSccErrorFailStatus(url, status));
                                stateMap.put(url, GetTaskState.Failed);
                            }

                        } catch (Throwable t) {
                            // A null or non-JSON body, or one without a numeric Status, lands here
                            // and counts as a failure of this server.
                            log.
                                debug(
                                    "GetCallback.completed() unexpected exception. Request state Failed",
                                    t);
                            addError(new GrSccErrorFailResponse(url, body));
                            stateMap.put(url, GetTaskState.Failed);
                        }
                        // handle statemap to cehck all request and take STate
                        handleStateMap();
                    }
                } else {
                    synchronized (taskLock) {
                        log.
                            debug("GetCallback.completed() get request was completed. url = "
                                + url + "; response code = " + code);
                        // For a non-200 code the error is recorded before the empty check, so it
                        // is kept even when the handler has already moved on.
                        addError(new GrSccErrorInvalidResponseCode(url, code));

                        if (stateMap.isEmpty()) {
                            return;
                        } else {
                            stateMap.put(url, GetTaskState.Failed);
                            // handle statemap to cehck all request and take STate
                            handleStateMap();
                        }
                    }
                }
            }

            /**
             * Called only under taskLock. A Handled entry triggers the POST at once. Otherwise the
             * round ends only when every entry is Failed, and any Submited entry keeps it waiting.
             * For example, primary Failed with backup Submited waits; if backup then becomes
             * Handled, the POST goes to backup; if both are Failed, unavailability is reported.
             */
            private void handleStateMap() {
                log.debug("GetCallback.handleStateMap() stateMap = " + stateMap);

                boolean allFailed = true;
                for (Map.Entry<String, GetTaskState> entry
                    : stateMap.entrySet()) {
                    if (entry.getValue().equals(GetTaskState.Handled)) {
                        // stop processing call post request
                        handlePost(entry.getKey());
                        // return scipping fail-flag check
                        return;
                    }

                    if (!entry.getValue().equals(GetTaskState.Failed)) {
                        allFailed = false;
                    }
                }
                // all tasks are failed
                // stop check, call complition
                if (allFailed) {
                    // Clearing first makes any callback still arriving for this notification
                    // return early. The collected errors go to the operation, and the domain queue
                    // then advances.
                    stateMap.clear();
                    data.op.onSCCServersUnavaliable(errors);
                    // handle next notification
                    handleNextNotification();
                }
            }

            /**
             * stateMap is cleared before the other tasks are cancelled, so their callbacks,
             * including any cancelled() that the cancellation triggers, find it empty and do
             * nothing.
             */
            private void handlePost(String key) {
                log.debug("GetCallback.handlePost( key = " + key + " )");
                stateMap.clear();
                for (Map.Entry<String, HttpRequestFutureTask<HttpResponse>> entry
                    : taskMap
                        .entrySet()) {
                    // Only the winning server's task is skipped; its request has already
                    // completed.
                    if (!key.equals(entry.getKey())) {
                        boolean result = entry.getValue().cancel(true);
                        log.
                            debug("GetCallback.handlePost( key = " + key
                                + " ) cancelled get task url = " + entry.getKey()
                                + "; result = " + result);
                    }
                }
                // The POST names the data center that the switchover targets, taken from the
                // operation type and independent of which server answered: PRIMARY uses the
                // primary data center id, BACKUP the backup one.
                Long targetDC = null;
                DeploymentTarget tardet = OperationType.getSwitchoverDirection(data.op
                    .getOpType());

                if (tardet.equals(DeploymentTarget.PRIMARY)) {
                    targetDC = data.pdclId;
                }

                if (tardet.equals(DeploymentTarget.BACKUP)) {
                    targetDC = data.bdclId;
                }

                if (targetDC == null) {
                    log.error("targetDC was not set.");
                }
                // key is the winning server's base URL, so the POST goes to the same server that
                // answered Status 1.
                String postUrl = buildPostUrl(key, data.partitionId, targetDC);
                // The token is matched against the primary URL first, so when both URLs are the
                // same the primary token is used.
                String token = getToken(key, data);
                log.
                    debug("GetCallback.handlePost( key = " + key + " ) post url = "
                        + postUrl);
                // PostCallback serves as both response handler and callback, as GetCallback does,
                // so it sees the body before completed runs. The POST task is not stored in
                // taskMap.
                PostCallback callback = new PostCallback(key);
                executeRequest(new HttpPost(postUrl), getHttpContext(token, key), callback,
                    callback);

            }

            /**
             * Returns null only for a key that matches neither URL; every key passed in comes from
             * data's own URLs.
             */
            private String getToken(String key, NotificationData data) {
                if (key.equals(data.pSCCUrl)) {
                    return data.pSCCToken;
                }

                if (key.equals(data.bSCCUrl)) {
                    return data.bSCCToken;
                }

                return null;
            }

            /**
             * Exceptions thrown while executing the request, such as timeouts, arrive here. The
             * server is marked Failed and the state is re-evaluated, unless the handler has
             * already decided.
             */
            public void failed(Exception e) {
                synchronized (taskLock) {
                    log.debug("GetCallback.failed() get request was failed. url = " + url,
                        e);
                    if (stateMap.isEmpty()) {
                        return;
                    }
                    addError(new GrSccErrorRequestFailed(url, e));
                    stateMap.put(url, GetTaskState.Failed);
                    // handle statemap to cehck all request and take STate
                    handleStateMap();
                }
            }

        }

        /**
         * Shared response handler that reads the entity into body on the executor thread and
         * returns the response unchanged. The callbacks extend it so they can read that body.
         */
        private class RespHandler implements ResponseHandler<HttpResponse> {
            protected String body;

            public RespHandler() {
            }

            public HttpResponse handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
                log.debug("RespHandler.handleResponse() response = " + response);
                // Consumes the entity, so from here on only body holds the content.
                body = getBodyFromHttpResponse(response);
                log.debug("RespHandler.handleResponse() body = " + body);
                return response;
            }
        }

        /**
         * Post requrst result handler.
         */
        private class PostCallback extends RespHandler implements FutureCallback<HttpResponse> {

            /**
             * Base URL of the server that won the GET round, used only in errors and logs.
             */
            private final String url;

            public PostCallback(String url) {
                this.url = url;
            }

            /**
             * Unlike the GET callbacks, there is no state check here: every POST outcome,
             * including cancellation, reports once to the operation and then moves on to the next
             * notification.
             */
            public void cancelled() {
                log.debug("PostCallback.cancelled() post request was cancelled. url = "
                    + url);
                data.op.onSccOperationError(new GrSccErrorPostCancelled(url));
                handleNextNotification();
            }

            public void completed(HttpResponse response) {

                int code = response.getStatusLine().getStatusCode();

                // Success needs a 200 code and a JSON body whose Status is 1. The long is boxed,
                // so the equals compares two Long values.
                if (code == 200) {
                    try {
                        log.debug("PostCallback.completed() response code = " + code
                            + "; url = " + url);
                        JSONObject bodyJson = new JSONObject(body);
                        long status = bodyJson.getLong("Status");
                        if (Long.valueOf(1).equals(status)) {
                            log.debug("PostCallback.completed() Callback.completed()");
                            data.op.onCompleted();
                        } else {
                            log.
                                debug("PostCallback.completed() Callback.onSCCReturnedFail() body = "
                                    + body);
                            data.op.onSccOperationError(new GrSccErrorFailStatus(url, status));
                        }
                    } catch (Throwable t) {
                        log.debug("PostCallback.completed() Callback.onSCCInvalidResponse()",
                            t);
                        data.op.onSccOperationError(new GrSccErrorFailResponse(url, body));
                    }
                } else {
                    data.op.onSccOperationError(new GrSccErrorInvalidResponseCode(url, code));
                }

                // Reached after every branch of completed, so the domain queue advances exactly
                // once per POST that completes.
                handleNextNotification();
            }

            public void failed(Exception e) {
                log.
                    debug("PostCallback.failed() post request was faied. url = " + url, e);
                data.op.onSccOperationError(new GrSccErrorRequestFailed(url, e));
                handleNextNotification();
            }
        }

        /**
         * Remove handled notification, take next notification from queue and start handling it.
         */
        protected void handleNextNotification() {

            // Runs under notificationLock, the lock QueueHandler holds while admitting data, so
            // the active and waiting maps change together. The head of the domain queue is the
            // notification that just finished and is removed first. When more data remains, the
            // next handler is started on peek, which leaves that data at the head until it too
            // finishes.
            synchronized (notificationLock) {
                log.debug("NotificationHandler.handleNextNotification()");
                // take queue, liked to this domainID
                Queue<NotificationData> queue = activeNotifications.get(data.op
                    .getDomainId());
                // remeove handled notification data from queue
                queue.poll();

                // if queue is empty
                if (queue.isEmpty()) {
                    // The domain has no more work, so its slot is freed and can go to a waiting
                    // domain.
                    log.
                        debug("NotificationHandler.handleNextNotification() queue is empty remove empty queue from activeNotifications");
                    // remove it from activeNotifications
                    activeNotifications.remove(data.op.getDomainId());

                    // check up existing notifications in queue
                    if (!notificationQueue.isEmpty()) {
                        // The first key of the LinkedHashMap is the domain that has waited
                        // longest. Its whole queue moves to activeNotifications, which keeps the
                        // active count unchanged, and its head is started while still in the
                        // queue, to be removed when it finishes.
                        log.
                            debug("NotificationHandler.handleNextNotification() notificationQueue isn't empty add new queue to activeNotifications");
                        // take up domain ID for which notifications still exists
                        Long key = notificationQueue.keySet().iterator().next();
                        // remove queue
                        queue = notificationQueue.remove(key);
                        // take queue first notification data
                        NotificationData newData = queue.peek();

                        // add new to active queues
                        activeNotifications.put(key, queue);
                        // run new notification handling in common thread
                        new NotificationHandler(newData).run();
                    } else {
                        // No domain is waiting. Once the last active domain finishes, the HTTP
                        // service is closed, and executeRequest creates a new one on the next
                        // request.
                        log.
                            debug("NotificationHandler.handleNextNotification() notificationQueue is empty.");
                        // sending notifications completed we can close exector
                        if (activeNotifications.isEmpty()) {
                            closeExecutor();
                        }
                    }
                } else {
                    // run handler with next data
                    new NotificationHandler(queue.peek()).run();
                }
            }
        }

        /**
         * Both GETs are submitted while holding taskLock, and every GET callback takes the same
         * lock, so a reply that arrives early waits until both servers have a Submited entry.
         * Otherwise an early failure of the primary alone would look as if every server had
         * failed.
         */
        @Override
        public void run() {
            synchronized (taskLock) {
                // send get request to primary scc
                String pGetUrl = buildGetUrl(data.pSCCUrl, data.partitionId);
                log.debug("NotificationHandler.run() seng get request url = " + pGetUrl);
                GetCallback pCallback = new GetCallback(data.pSCCUrl);
                HttpRequestFutureTask<HttpResponse> pTask = executeRequest(
                    new HttpGet(pGetUrl),
                    getHttpContext(data.pSCCToken, pGetUrl), pCallback, pCallback);
                taskMap.put(data.pSCCUrl, pTask);
                stateMap.put(data.pSCCUrl, GetTaskState.Submited);

                // send get request to backup scc
                String bGetUrl = buildGetUrl(data.bSCCUrl, data.partitionId);
                log.debug("NotificationHandler.run() seng get request url = " + bGetUrl);
                // add callbacks to executed requests
                GetCallback bCallback = new GetCallback(data.bSCCUrl);
                // submit requests to execution
                HttpRequestFutureTask<HttpResponse> bTask = executeRequest(
                    new HttpGet(bGetUrl),
                    getHttpContext(data.bSCCToken, bGetUrl), bCallback, bCallback);
                // When both URLs are equal, this put replaces the primary task under the same key,
                // so each map holds a single entry and the first callback to settle it decides the
                // round.
                taskMap.put(data.bSCCUrl, bTask);
                stateMap.put(data.bSCCUrl, GetTaskState.Submited);
            }
        }
    }

    /**
     * @param hostUrl
     * @param partitionId
     * @return Return get request url.,
     */
    protected static String buildGetUrl(String hostUrl, Long partitionId) {
        // Joins the parts with no slash check. Base U and partition 7 give
        // U/tenants/system/datacenter/7, and a null partition is written as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append(hostUrl);
        builder.append("/tenants/system/datacenter/");
        builder.append(partitionId);

        return builder.toString();

    }

    /**
     * @param hostUrl
     * @param partitionId
     * @param datacenterId
     * @return Return post request url.,
     */
    protected static String buildPostUrl(String hostUrl, Long partitionId,
                                         Long datacenterId) {
        // Same joining rules as buildGetUrl: base U, partition 7 and data center 3 give
        // U/tenants/system/gr/7/3.
        StringBuilder builder = new StringBuilder();
        builder.append(hostUrl);
        builder.append("/tenants/system/gr/");
        builder.append(partitionId);
        builder.append("/");
        builder.append(datacenterId);

        return builder.toString();

    }

    /**
     * Hepler class for converting a response to string.
     *
     * @param response HTTP response instance.
     * @return Get string.
     */
    protected String getBodyFromHttpResponse(HttpResponse response)
        throws IOException, ParseException {
        // A response without an entity yields a null body, which makes JSON parsing fail in the
        // callbacks; that failure is counted as an invalid response.
        HttpEntity entity = response.getEntity();
        return entity == null ? null : EntityUtils.toString(entity);
    }

    /**
     * Runs notifications from common thread,
     *
     * @param request
     * @param context
     * @param responseHandler
     * @param callback
     * @return
     */
    protected HttpRequestFutureTask<HttpResponse> executeRequest(HttpUriRequest request,
                                                                 HttpContext context, ResponseHandler<HttpResponse> responseHandler,
                                                                 FutureCallback<HttpResponse> callback) {
        // The service is created lazily under executorLock, the lock closeExecutor also takes, so
        // a request is never handed to a service that is being closed. The returned task is what
        // handlePost cancels.
        log.info("executeRequest");

        HttpRequestFutureTask task;
        synchronized (executorLock) {
            if (futureRequestExecutionService == null) {
                futureRequestExecutionService = getFutureRequestExecutionService(
                    buildHttpClient(),
                    getExecutorService());
            }
            task = futureRequestExecutionService.execute(request, context,
                responseHandler,
                callback);
        }
        return task;
    }

    /**
     * HttpClient execution context builder
     *
     * @param token
     * @param url
     * @return Return context.
     */
    private static HttpContext getHttpContext(String token, String url) {
        // Each request gets its own context. Putting TokenScheme into the AuthCache for the target
        // host makes the client send the Authorization header with the first request instead of
        // waiting for a 401 challenge.
        HttpClientContext context = HttpClientContext.create();
        //Specify  AuthCache - target host -> basic authentication
        AuthCache authCache = new BasicAuthCache();
        // Host, port and scheme come from url; with no explicit port, getPort returns -1, meaning
        // none was given.
        URI targetURI = URI.create(url);
        HttpHost targetHost = new HttpHost(targetURI.getHost(),
            targetURI.getPort(),
            targetURI.getScheme());
        AuthScheme authScheme = new TokenScheme();
        authCache.put(targetHost, authScheme);
        //Specify CredentialsProvider, UsernamePasswordCredentials
        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        // The token is stored as the password with an empty user name, for any scope; TokenScheme
        // reads only the password.
        credsProvider.setCredentials(AuthScope.ANY,
            new UsernamePasswordCredentials("", token));
        //Add AuthCache to the execution context
        context.setCredentialsProvider(credsProvider);
        context.setAuthCache(authCache);
        return context;
    }

    /**
     * BasicScheme variant that writes "Authorization: Basic " followed by the raw token, without
     * the base64 user:password encoding that BasicScheme applies, so the token is sent exactly as
     * stored for the data center.
     */
    private static class TokenScheme extends BasicScheme {
        @Override
        public Header authenticate(Credentials credentials,
            HttpRequest request,
            HttpContext context) throws AuthenticationException {
            // The variant that takes a context delegates to the one below, so both entry points
            // produce the same header.
            return authenticate(credentials, request);
        }

        @Override
        public Header authenticate(Credentials credentials,
            HttpRequest request) throws AuthenticationException {
            // 32 is only the starting capacity; the buffer grows for longer tokens.
            CharArrayBuffer buffer = new CharArrayBuffer(32);
            buffer.append("Authorization");
            buffer.append(": Basic ");
            buffer.append(credentials.getPassword());
            return new BufferedHeader(buffer);
        }
    }

    /**
     * Create ssl context.
     *
     * @return Return SSLContext instance.
     */
    protected SSLContext getSSLContext() {
        // Failures are logged and give null, which makes buildHttpClient fall back to the
        // builder's default SSL setup.
        SSLContext sslContext = null;
        try {
            sslContext = initSSL();
        } catch (NoSuchAlgorithmException e) {
            log.error("NoSuchAlgorithmException", e);
        } catch (KeyManagementException e) {
            log.error("KeyManagementException", e);
        }
        return sslContext;
    }

    protected SSLContext initSSL() throws KeyManagementException,
        NoSuchAlgorithmException {
        // With null key and trust managers, init lets the installed providers supply the default
        // managers.
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, null, new SecureRandom());
        return sslContext;
    }

    protected X509TrustManager buildAllTrustManager() {
        return new X509TrustManager() {
            /**
             * {@inheritDoc}
             */
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            /**
             * {@inheritDoc}
             */
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            /**
             * {@inheritDoc}
             */
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        };
    }

    /**
     * The two branches differ only in setSslcontext. With the defaults of 10 active domains and 60
     * seconds, each route allows 20 connections, each of the three timeouts is 60000 ms, and Basic
     * is the preferred scheme for the target.
     */
    protected CloseableHttpClient buildHttpClient() {
        SSLContext sslContext = getSSLContext();

        CloseableHttpClient httpClient;
        if (sslContext == null) {
            httpClient = HttpClientBuilder
                .create()
                .setMaxConnPerRoute(maxActOpCounter * 2)
                .setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(haOpNotificationRequestTimeoutSec * 1000)
                    .setSocketTimeout(haOpNotificationRequestTimeoutSec * 1000)
                    .setConnectionRequestTimeout(
                        haOpNotificationRequestTimeoutSec * 1000)
                    .setTargetPreferredAuthSchemes(Arrays.asList("Basic"))
                    .build())
                .build();
        } else {
            httpClient = HttpClientBuilder
                .create()
                .setSslcontext(sslContext)
                .setMaxConnPerRoute(maxActOpCounter * 2)
                .setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(haOpNotificationRequestTimeoutSec * 1000)
                    .setSocketTimeout(haOpNotificationRequestTimeoutSec * 1000)
                    .setConnectionRequestTimeout(
                        haOpNotificationRequestTimeoutSec * 1000)
                    .setTargetPreferredAuthSchemes(Arrays.asList("Basic"))
                    .build())
                .build();
        }
        return httpClient;
    }

    protected ExecutorService getExecutorService() {
        // Twice maxActOpCounter, 20 by default, matching the two GETs each active notification can
        // have in flight. Extra tasks wait in the fixed pool's unbounded queue.
        return Executors.newFixedThreadPool(maxActOpCounter * 2);
    }

    /** Current executor. */
    protected FutureRequestExecutionService futureRequestExecutionService = null;
    /**
     * Guards futureRequestExecutionService across executeRequest and closeExecutor.
     */
    protected Object executorLock = new Object();

    protected FutureRequestExecutionService getFutureRequestExecutionService(
        CloseableHttpClient httpClient,
        ExecutorService executer) {
        // Overridable factory. executeRequest is its only caller and passes a new client and pool
        // each time the service is rebuilt.
        return new FutureRequestExecutionService(httpClient, executer);
    }

    protected void closeExecutor() {
        // Called from handleNextNotification once no domain is active. The field is nulled in
        // finally, so even a close that throws leads to a new service on the next executeRequest.
        synchronized (executorLock) {
            if (futureRequestExecutionService != null) {
                try {
                    futureRequestExecutionService.close();
                } catch (IOException e) {
                    log.warn("Exception during close of executor.", e);
                } finally {
                    futureRequestExecutionService = null;
                }
            }
        }
    }
}
