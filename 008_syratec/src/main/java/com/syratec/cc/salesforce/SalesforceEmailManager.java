/*
 * Keeps a streaming subscription to a Salesforce push topic alive and turns each received case
 * record into a SalesforceCase that is broadcast to agents through the call center service. The
 * outer manager decides from the account flag and the admin settings whether a pooler should run,
 * and replaces the pooler whenever either of them changes. The inner SFPooler owns two thread
 * pools, the HTTP and Bayeux clients and a restart counter. Its starts, stops and restarts run as
 * tasks on its scheduled pool, and the starting flag makes a stop wait for a start that is still
 * running. A reconnect task rebuilds the connection periodically by starting a fresh pooler and
 * shutting the old one down later.
 */
package com.syratec.cc.salesforce;

import com.syratec.cc.interfaces.SalesforceCase;
import com.syratec.cc.interfaces.SalesforceSettings;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.EmailSendingUtil;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.util.EncryptingUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.ClientTransport;
import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.BytesContentProvider;
import org.jboss.logging.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Listens for the e-mail topic on salesforce.com and broadcasts case changes to agents
 */
public class SalesforceEmailManager {
    private static final String FIELD_OWNER_ID = "OwnerId";
    private static final String FIELD_CASE_ID = "Id";
    private static final String FIELD_LAST_EMAIL_MESSAGE_ID = "Five9LastEmailMessageId__c";
    private static final String FIELD_AGENT = "Five9Agent__c";
    /**
     * Two minutes in milliseconds, used as the HTTP connect timeout, the HTTP idle timeout and the
     * transport's maximum network delay.
     */
    private static final int TIMEOUT = 120000;
    private static final long RECONNECT_TIMEOUT = 1000 * 60 * 110; // reconnect every 110 minutes
    private static final long SHUTDOWN_AFTER_RECONNECT_TIMEOUT = 1000 * 60 * 5 ; // shutdown previous cometd client after 5 minutes
    private static final String LOGIN_SERVER = "https://login.salesforce.com/";
    private static final String TOPIC =  "Five9Email";
    private static final String DEFAULT_PUSH_ENDPOINT  = "/cometd/23.0";
    /**
     * Sizes for each pooler's worker pool; the scheduled pool also uses CORE_THREADS.
     */
    private static Integer CORE_THREADS = 2;
    private static Integer MAX_THREADS = 10;

    /**
     * Restart count from which the exponential back-off is replaced by a fixed 15-minute wait with
     * periodic alert e-mails.
     */
    private static int RESTART_COUNT_ALERT = 10;

    private static final String SF_EMAIL_SERVICE_ERROR = "Salesforce e-mail service error";
    
    private static final int SECOND = 1000;

    private final CallCenterService ccs;

    private final F9ThreadFactory threadFactory;

    private final Logger log;

    /**
     * Volatile because config callbacks write these while pooler threads, including the reconnect
     * task, read them.
     */
    private volatile SalesforceSettings sfSettings;
    private volatile boolean accountEnabled;

    /**
     * Current pooler, or null when the service is off; it is replaced as a whole rather than
     * restarted in place.
     */
    private volatile SFPooler sfPooler;

    public SalesforceEmailManager(CallCenterService ccs, F9ThreadFactory threadFactory){
        this.ccs = ccs;
        // Derives this logger from the call center service's logger name plus this class's simple
        // name.
        this.log = Logger.getLogger(ccs.getLogger().getName(), this.getClass().getSimpleName());
        this.threadFactory = threadFactory;
    }

    public void init(long extentsFlags){
        // account feature flag bit 30 enables the salesforce e-mail service
        accountEnabled = FlagsUtil.isSet(extentsFlags, 30);
        // Settings must be loaded before the restart, since restartOnconfigChanged reads
        // sfSettings.enabled.
        sfSettings = ccs.getConfigManager().getSalesforceSettings();

        restartOnconfigChanged();
    }

    public void accountUpdated(long extentsFlags){
        boolean newAccountEnabled =  FlagsUtil.isSet(extentsFlags, 30);
        // Only a flip of the flag restarts the pooler; repeated updates with the same value leave
        // a running connection alone.
        if (newAccountEnabled != accountEnabled){
            accountEnabled = newAccountEnabled;
            restartOnconfigChanged();
        }
    }



    /**
     * Any settings update restarts unconditionally, since the pooler reads credentials and the
     * enabled switch only when it logs in.
     */
    public void salesforceSettingsChanged(SalesforceSettings newSettings){
        sfSettings = newSettings;
        restartOnconfigChanged();
    }



    public void shutdown(){
        shutdownPooler();
    }

    /**
     * Tears down the current pooler and starts a new one only when both the admin setting and the
     * account flag are on; with either off, the manager is left with no pooler.
     */
    private void restartOnconfigChanged(){
        log.debug("restart on config change: admin enabled" + sfSettings.enabled + " , account enabled: " + accountEnabled);

        shutdownPooler();
        startNewPooler();
    }

    private void startNewPooler() {
        if (sfSettings.enabled && accountEnabled){
            sfPooler = new SFPooler();
            sfPooler.start();
        }
    }

    private void shutdownPooler(){
        if (sfPooler != null){
            sfPooler.shutdown();
            sfPooler =  null;
        }
    }

    /**
     * Owns one connection lifecycle: its pools, clients and restart counter belong to this
     * instance alone, so a replaced pooler can be stopped on its own.
     */
    private class SFPooler {
        private final ThreadPoolExecutor threadPool;
        private final ScheduledExecutorService scheduledThreadPool;

        private volatile HttpClient httpClient;
        private volatile BayeuxClient bayeuxClient;
        private volatile boolean starting;
        private volatile int restart_count;
        private volatile boolean shutdown;
        private volatile ScheduledFuture<?> reconnectTask;


        public SFPooler(){
            // A SynchronousQueue hands each task straight to a thread, so once MAX_THREADS threads
            // are busy, new tasks are rejected instead of queued; extra idle threads end after 300
            // seconds.
            threadPool = new ThreadPoolExecutor(CORE_THREADS, MAX_THREADS,
                    300L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(false), threadFactory);

            scheduledThreadPool = Executors.newScheduledThreadPool(CORE_THREADS, threadFactory);
        }

        public void shutdown(){
            // The flag is set first so that restartPoolerAsync queues no new restart once shutdown
            // has begun.
            shutdown = true;
            // Teardown runs on the scheduled pool rather than on the caller's thread, so shutdown
            // returns at once and the waiting in stopPooler never blocks a config callback.
            scheduledThreadPool.execute(new Runnable() {
                public void run() {
                    stopPooler();

                    threadPool.shutdownNow(); // stop after client stopped
                    scheduledThreadPool.shutdownNow();
                }
            });

        }

        public void start(){
            restartPoolerAsync();
        }

        private void restartPoolerAsync(){
            if (!shutdown){
                scheduledThreadPool.execute(new Runnable() {
                    public void run() {
                        try{
                            stopPooler();
                            // restart_count is zero on the first start and after a successful
                            // connect, so those attempts run without delay; each attempt raises it
                            // by one.
                            if (restart_count > 0){
                                if (restart_count < RESTART_COUNT_ALERT){ // back off 2^restart_count seconds before retrying
                                    // For example, count 3 sleeps round(2^3)*1000 = 8000 ms, and
                                    // count 9 sleeps 512 seconds.
                                    Thread.sleep(Math.round(Math.pow(2, restart_count)) * SECOND);
                                }else { // infinite restart on error every 15 minutes
                                    Thread.sleep(15 * 60 * SECOND);
                                    if (restart_count % 4 == 0) { // send alert every hour
                                        EmailSendingUtil.sendServiceErrorNotificationEmail(ccs.getEmailSender(), ccs.getPartitionId(), ccs.getDomainId(), SF_EMAIL_SERVICE_ERROR,
                                                "Can't start salesforce e-mail pooler, restart count: " + restart_count);
                                    }
                                }
                            }
                            // Incremented before the attempt so that a failing startPooler, which
                            // queues another restart, sees a higher count; startPooler resets it
                            // to zero on success.
                            restart_count += 1;
                            startPooler();
                            // Runs after both successful and failed starts, so the periodic
                            // reconnect is scheduled either way.
                            resetReconnectTask();
                        }catch (InterruptedException ie) {
                            // shutdownNow on the scheduled pool interrupts a back-off sleep, which
                            // ends the restart here.
                            log.debug("restart pooler thread is interrupted");
                        }


                    }
                });
            }
        }

        private void stopPooler() {
        	log.debug("stopping salesforce e-mail pooler");
            try{
                // A restart queued from startPooler's own failure handler can reach this point
                // while that start is still unwinding; polling once a second until its finally
                // clears starting keeps the stop from racing the start.
                while (starting) {
                	 log.debug("stopping salesforce e-mail pooler: sleep");
                    Thread.sleep(SECOND);
                }
                
                if (bayeuxClient != null){
                    try {
                        bayeuxClient.disconnect();
                        bayeuxClient.waitFor(SECOND, BayeuxClient.State.DISCONNECTED);
                    }  catch (Exception e) {
                        log.error("Error disconnecting client", e);
                    } finally {
                        // Cleared in finally so that even after a failed disconnect the next start
                        // builds a fresh client.
                        bayeuxClient = null;
                    }
                }

                if (httpClient != null){
                    try {
                        // The HTTP client is stopped after the Bayeux client because the
                        // long-polling transport sends its requests through it.
                        httpClient.stop();
                    }  catch (Exception e) {
                        log.error("Error stopping http client", e);
                    } finally {
                        httpClient = null;
                    }
                }

            }catch (InterruptedException ie) {
                log.debug("stopPooler interrupted exception", ie);
            }
        }

        private void startPooler(){
            try{
                log.debug("Starting salesforce e-mail topic pooler");

                starting = true;

                // getClient logs in and also assigns httpClient, so both fields are set before the
                // handshake and stopPooler can release them if anything below fails.
                bayeuxClient = getClient();

                bayeuxClient.handshake();

                // Throws if the client has not handshaken within 60 seconds; the outer catch turns
                // that into another restart.
                waitForHandshake(bayeuxClient,  60 * SECOND, SECOND);

                log.debug("Subscribing to topic: " + TOPIC);
                bayeuxClient.getChannel("/topic/" + TOPIC).subscribe(new ClientSessionChannel.MessageListener() {

                    public void onMessage(ClientSessionChannel channel, Message message) {
                        try{
                            JSONObject messageBody = new JSONObject(new JSONTokener(message.getJSON()));
                            log.debug("Received Message: " + messageBody.toString(2));

                            // Expects the record under data.sobject; a missing object or Id
                            // throws, and the message is logged and dropped while the subscription
                            // stays active.
                            JSONObject sobject = messageBody.getJSONObject("data").getJSONObject("sobject");

                            String caseId = sobject.getString(FIELD_CASE_ID);
                            // JSON null fields become Java null rather than the text "null".
                            String lastEmailMessageId = sobject.isNull(FIELD_LAST_EMAIL_MESSAGE_ID) ? null : sobject.getString(FIELD_LAST_EMAIL_MESSAGE_ID);
                            String agent = sobject.isNull(FIELD_AGENT) ? null : sobject.getString(FIELD_AGENT);

                            ccs.getAgentBroadcastMessenger().salesforceCaseChanged(new SalesforceCase(caseId, lastEmailMessageId, agent));
                        }catch (Throwable e){
                            log.error("Error parsing message" + e);
                        }
                    }
                });
                log.debug("connected to salesforce topic");
                restart_count = 0; // reset restart count in case of success
            }catch (Throwable t){
                log.error("Error starting salesforce e-mail pooler", t);
                // The restart is queued on the scheduled pool, and its stopPooler waits for the
                // finally below to clear starting.
                restartPoolerAsync();
            }finally {
                starting = false; // set flag that pooler is no longer starting
            }
        }

        private void resetReconnectTask(){
            // cancel(false) returns false when the previous task has already run or is running,
            // and then no new reconnect task is scheduled; with no previous task, a new one is
            // scheduled.
            if (stopReconnectTask()){
                reconnectTask = scheduledThreadPool.schedule(new Runnable() {
                    public void run() {
                        log.debug("cometd connection timeout: reconnecting");
                        // Calls the outer manager, which replaces sfPooler with a fresh pooler
                        // while this one stays connected until its own shutdown runs five minutes
                        // later.
                        startNewPooler();

                        scheduledThreadPool.schedule(new Runnable() {
                            public void run() {
                                shutdown();
                            }
                        }, SHUTDOWN_AFTER_RECONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
                    }
                }, RECONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
            }
        }

        private boolean stopReconnectTask(){
            boolean result = true;
            if (reconnectTask != null){
                result = reconnectTask.cancel(false);
                reconnectTask = null;
            }
            return result;
        }

        /**
         * Logs in through OAuth, then builds an HTTP client running on threadPool and a
         * long-polling Bayeux client whose requests carry the access token; the returned client
         * has not yet handshaken.
         */
        private BayeuxClient getClient() throws Exception {
            JSONObject response = oauthLogin();

            if (!response.has("access_token")){
                throw new Exception("OAuth failed: " + response.toString());
            }

            // Login successful, get session ID
            final String sid = response.getString("access_token");

            // Throws JSONException if the field is absent, which startPooler treats like any other
            // failure; the push endpoint path is appended to this base URL.
            final String instance_url = response.getString("instance_url");
            String pushEndPoint = DEFAULT_PUSH_ENDPOINT;

            httpClient = new HttpClient();
            httpClient.setExecutor(threadPool);
            httpClient.setConnectTimeout(TIMEOUT);
            httpClient.setIdleTimeout(TIMEOUT);

            httpClient.start();

            Map<String,Object> options = new HashMap<String, Object>();
            options.put(ClientTransport.MAX_NETWORK_DELAY_OPTION, TIMEOUT);

            // Adds the OAuth header in LongPollingTransport
            LongPollingTransport transport = new LongPollingTransport(options, httpClient) {
                // Every transport request gets this header, so each long poll is authorized with
                // the session token.
                protected void customize(org.eclipse.jetty.client.api.Request request) {
                    super.customize(request);
                    request.header("Authorization", "OAuth " + sid);
                }
            };

            BayeuxClient client = new BayeuxClient(instance_url + pushEndPoint, scheduledThreadPool, transport) {

                // A transport failure reported here triggers a full stop and restart through the
                // same back-off path as a failed start.
                public void onFailure(Throwable x, List messages) {
                    log.error("BayeuxClient error: " + x + " , message: " + messages);
                    restartPoolerAsync();
                }
            };

            return client;
        }

        private void waitForHandshake(BayeuxClient client,
                                      long timeoutInMilliseconds, long intervalInMilliseconds) {
            // Polls isHandshook every interval until the deadline; with 60 s and 1 s, it checks
            // about 60 times before throwing.
            long start = System.currentTimeMillis();
            long end = start + timeoutInMilliseconds;
            while (System.currentTimeMillis() < end) {
                if (client.isHandshook()) {
                    return;
                }
                try {
                    Thread.sleep(intervalInMilliseconds);
                } catch (InterruptedException e) {
                    // Interruption is rethrown unchecked so that startPooler's catch handles it
                    // like a failed handshake.
                    throw new RuntimeException(e);
                }
            }
            throw new IllegalStateException(
                    "Client did not handshake with server");
        }

        private JSONObject oauthLogin() throws Exception {

            // A short-lived client, separate from the pooler's httpClient field, that is stopped
            // in finally whether or not the request succeeds.
            HttpClient httpClient = new HttpClient();
            String response = "";
            try{
                httpClient.setExecutor(threadPool);
                httpClient.start();

                String url = LOGIN_SERVER + "/services/oauth2/token";

                String password = EncryptingUtils.decryptAES(sfSettings.password);

                // The decrypted security token is appended directly after the password, forming
                // the single password value sent in the form.
                if (sfSettings.securityToken != null){
                    log.debug("security token is not null , adding to password");
                    password +=  EncryptingUtils.decryptAES(sfSettings.securityToken);
                }

                // form values are URL-encoded so special characters don't break the body
                String message =  "grant_type=password" +
                        "&client_id=" + URLEncoder.encode(String.valueOf(EncryptingUtils.decryptAES(sfSettings.consumerKey)), "UTF-8") +
                        "&client_secret=" + URLEncoder.encode(String.valueOf(EncryptingUtils.decryptAES(sfSettings.consumerSecret)), "UTF-8") +
                        "&username=" + URLEncoder.encode(String.valueOf(sfSettings.userName), "UTF-8") +
                        "&password=" + URLEncoder.encode(password, "UTF-8");

                Request req = httpClient.POST(url);
                req.header("Content-Type", "application/x-www-form-urlencoded");
                req.content(new BytesContentProvider(message.getBytes("UTF-8")));

                response  = req.send().getContentAsString();
            }
            finally {
                httpClient.stop();
            }
            // Parses the body whatever the HTTP status was; getClient decides success by whether
            // access_token is present.
            return new JSONObject(new JSONTokener(response));
        }
    }
}
