/*
 * Keeps one current HTTP connection manager built from an SSL context, and replaces it when
 * reinitialize supplies a new context. The first reinitialize builds the manager at once and
 * starts a monitor task. Later calls only store the context and a deadline 180 s away, and the
 * monitor, which runs every 60 s, does the swap once the deadline has passed. A replaced manager
 * is released but stays in connectionManagers until its shutdown completes, and each monitor pass
 * closes expired and idle connections in every tracked manager. After shutdown, reinitialize and
 * getHttpClient throw IllegalStateException.
 */
package com.syratec.cc.connectors.manager.httpconnection;

import com.syratec.concurrent.F9ThreadFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.jboss.logging.Logger;

public class HttpConnectionPoolImpl implements HttpConnectionPool {
    private static final String PREFIX_FOR_FIVE9_PROPERTY_NAME = "com.syratec.cc.connectors.httpconnection";

    /**
     * These names are read as JVM system properties through Integer.getInteger.
     */
    private static final String MAX_HTTP_CONNECTIONS_FIVE9_PROPERTY_NAME = PREFIX_FOR_FIVE9_PROPERTY_NAME + '.' + "MaxConnections";
    private static final String MAX_HTTP_CONNECTIONS_PER_ROUTE_FIVE9_PROPERTY_NAME = PREFIX_FOR_FIVE9_PROPERTY_NAME + '.' + "MaxConnectionsPerRoute";
    private static final String HTTP_CONNECTIONS_TIMEOUT_FIVE9_PROPERTY_NAME = PREFIX_FOR_FIVE9_PROPERTY_NAME + '.' + "HttpConnectionTimeout";

    private static class NamedParams <T extends Comparable<T>> extends Params<T>{
        public final String name;

        NamedParams(String name, T minValue, T maxValue, T defaultValue){
            super(minValue, maxValue, defaultValue);
            this.name = name;
        }

        @Override
        public String toString() {
            return "{name=" + name + " limitations=" + super.toString() + "}";
        }
    }

    private static class Params <T extends Comparable<T>>{
        public final T minValue;
        public final T maxValue;
        public final T defaultValue;

        Params(T minValue, T maxValue, T defaultValue){
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.defaultValue = defaultValue;
        }

        public boolean check(T value){
            // Both bounds are inclusive and a null value fails. For MAX_HTTP_CONNECTIONS (1..100),
            // 100 passes, while 101 fails and falls back to 20.
            return value != null && value.compareTo(minValue) >= 0 && value.compareTo(maxValue) <= 0;
        }

        @Override
        public String toString() {
            return "{ minValue=" + minValue + ", maxValue=" + maxValue + ", defaultValue=" + defaultValue + " }";
        }
    }

    /**
     * Max the http connections.
     */
    private static final NamedParams<Integer> MAX_HTTP_CONNECTIONS =
            new NamedParams<Integer>(MAX_HTTP_CONNECTIONS_FIVE9_PROPERTY_NAME, 1, 100, 20);
    /**
     * Max the http connections per route.
     */
    private static final NamedParams<Integer> MAX_HTTP_CONNECTIONS_PER_ROUTE =
            new NamedParams<Integer>(MAX_HTTP_CONNECTIONS_PER_ROUTE_FIVE9_PROPERTY_NAME, 1, 50, 3);

    /**
     * Connection timeout in milliseconds.
     */
    private static final NamedParams<Integer> MAX_HTTP_CONNECTION_TIMEOUT =
            new NamedParams<Integer>(HTTP_CONNECTIONS_TIMEOUT_FIVE9_PROPERTY_NAME, 100, 60000, 3000);

    /**
     * Idle timeout.
     */
    private static final int IDLE_TIMEOUT = 30000;

    /**
     * Reinitialize timeout.
     */
    private static final int REINITIALIZE_TIMEOUT = 180000;
    private final Logger log;
    private final long domainId;
    private final ScheduledExecutorService executorService;
    private MonitorTask monitorTask = null;
    /**
     * Holds the current manager and every released manager whose shutdown is still in progress. It
     * is guarded by this instance's lock.
     */
    private Set<ThreadSafeClientConnManagerAdapter> connectionManagers = new HashSet<ThreadSafeClientConnManagerAdapter>();
    /**
     * This is null before the first successful build and after shutdown, so getHttpClient needs a
     * prior reinitialize with a non-null context.
     */
    private volatile ThreadSafeClientConnManagerAdapter cm;
    private volatile boolean isShutdown = false;
    /**
     * reinitializeAfter and newSslContext describe a pending swap. They are 0 and null when no
     * swap is pending.
     */
    private long reinitializeAfter;
    private SSLContext newSslContext;

    /**
     * Instantiates a new http connection pool impl.
     *
     * @param domainId the domain id
     */
    public HttpConnectionPoolImpl(long domainId, F9ThreadFactory threadFactory, Logger log) {
        this.domainId = domainId;

        this.log = log;

        executorService = new ScheduledThreadPoolExecutor(1, threadFactory.newThreadFactory("Monitor"));

        reinitializeAfter = 0;
    }

    /**
     * Starts from the default and replaces it only with a parsed, in-range property value. An
     * unset or non-numeric property makes Integer.getInteger return null, which keeps the default
     * silently. MaxConnections=500 logs a warning and yields 20. Any Throwable, such as a
     * SecurityException, also yields the default.
     */
    protected int getIntegerConfigurationParameter(NamedParams<Integer> param){
        int result = param.defaultValue;

        try {
            Integer value = Integer.getInteger(param.name);

            if (log.isDebugEnabled()){
                log.debug("Get value=" + value + " for param " + param.name + " from System.property.");
            }

            if (value != null) {
                result = value;

                if (!param.check(result)){
                    log.warn("Use default value for param " + param);
                    result = param.defaultValue;
                }
            }
        } catch (Throwable th) {
            if (log.isDebugEnabled()){
                log.debug("Can't obtain value for param " + param + ". Use default value." + th);
            }
        }

        if (log.isDebugEnabled()){
            log.debug("Use value=" + result + " for param " + param);
        }
        return result;
    }

    protected HttpParams getHttpParams(){
        HttpParams params = new BasicHttpParams();

        // set parameters of http connection
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpProtocolParams.setUserAgent(params, "Mozilla/4.0 (compatible; MSIE 5.5, Windows NT 5.0; H010818)");

        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);

        // set parameters for manager http connection
        ConnManagerParams.setMaxTotalConnections(params, getIntegerConfigurationParameter(MAX_HTTP_CONNECTIONS));

        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(getIntegerConfigurationParameter(MAX_HTTP_CONNECTIONS_PER_ROUTE));
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        int httpTimeout = getIntegerConfigurationParameter(MAX_HTTP_CONNECTION_TIMEOUT);

        HttpConnectionParams.setConnectionTimeout(params, httpTimeout);
        HttpConnectionParams.setSoTimeout(params, httpTimeout);
        // The wait for a free pooled connection is three times the connect timeout: the default
        // 3000 ms gives 9000 ms.
        ConnManagerParams.setTimeout(params, httpTimeout * 3);
        return params;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syratec.cc.connectors.manager.httpconnection.HttpConnectionPool#reinitialize(javax.net.ssl.SSLContext)
     */
    @Override
    synchronized public void reinitialize(SSLContext sslcontext) {
        if (isShutdown) {
            throw new IllegalStateException("Connection pool is stopped.");
        }

        // Each call while a manager exists moves the deadline 180 s past the current time, so
        // repeated calls keep postponing the swap, and the last context passed is the one that is
        // used.
        if (cm != null) {
            reinitializeAfter = System.currentTimeMillis() + REINITIALIZE_TIMEOUT;
            newSslContext = sslcontext;

            if (log.isDebugEnabled()) {
                log.debug("Postpone reinitialization to " + reinitializeAfter);
            }
        } else {
            reinitializeAfter = 0;
            newSslContext = null;
            // With cm null the cm == null test skips the deadline, so the build happens right
            // away. A null context builds nothing.
            checkAndReinitialize(sslcontext, reinitializeAfter);
        }
    }

    /**
     * This is the entry point for the monitor thread. The two-argument form takes no lock and
     * relies on its callers, this method and reinitialize, holding it.
     */
    synchronized private void checkAndReinitialize() {
        checkAndReinitialize(newSslContext, reinitializeAfter);
    }

    private void checkAndReinitialize(SSLContext sslContext, long reinitializeAfter) {
        long reinitializeTimeout = reinitializeAfter - System.currentTimeMillis();

        // A rebuild needs a context and either no current manager or a deadline that has passed.
        if (!isShutdown && sslContext != null && (cm == null || reinitializeTimeout <= 0)) {
            if (log.isDebugEnabled()) {
                log.debug("Reinitialize");
            }
            // The monitor is created only once, at the first build. Later rebuilds reuse it.
            if (monitorTask == null) {
                createMonitor();
            }

            HttpParams params = getHttpParams();

            // If the socket has no writable host property, the reflection exceptions are swallowed
            // and the connection proceeds without it.
            SSLSocketFactory socketFactory = new SSLSocketFactory(sslContext) {
                @Override
                public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context) throws IOException {
                    if (socket instanceof SSLSocket) {
                        try {
                            // Pass the target host name to the SSL socket
                            PropertyUtils.setProperty(socket, "host", host.getHostName());
                        } catch (NoSuchMethodException e) {
                        } catch (IllegalAccessException e) {
                        } catch (InvocationTargetException e) {
                        }
                    }

                    return super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
                }
            };

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", socketFactory, 443));

            // The new manager is published before the old one is released, so callers reading cm
            // see the new manager from here on. The old one stays tracked until the monitor sees
            // its shutdown complete.
            ThreadSafeClientConnManagerAdapter previousCm = cm;
            cm = new ThreadSafeClientConnManagerAdapter(params, schemeRegistry, domainId, log);
            connectionManagers.add(cm);
            if (previousCm != null) {
                previousCm.release();
            }

            // Clearing the pending state stops the next monitor pass from rebuilding again.
            newSslContext = null;
            this.reinitializeAfter = 0;
        } else {
            if (isShutdown) {
                if (log.isDebugEnabled()){
                    log.debug("Skip reinitialization. isShutdown=" + isShutdown);
                }
            } else {
                if (log.isTraceEnabled()) {
                    log.trace("Skip reinitialization. reinitializeTimeout=" + reinitializeTimeout
                            + "sslContext is" + ((sslContext != null) ? " not " : " ") + "null");
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syratec.cc.connectors.manager.httpconnection.HttpConnectionPool#shutdown()
     */
    @Override
    synchronized public void shutdown() {
        // Repeated calls return at once.
        if (isShutdown) {
            return;
        }
        isShutdown = true;

        // Every tracked manager is shut down here, and monitorTask.shutdown then sweeps a copy of
        // the set again and removes the entries whose shutdown completed.
        for (ThreadSafeClientConnManagerAdapter item : connectionManagers) {
            item.shutdown(true);
        }
        if (monitorTask != null) {
            monitorTask.shutdown();
        }
        monitorTask = null;
        // shutdownNow drops the pending monitor run. The reschedule in run checks isShutdown under
        // this lock, so it cannot queue a new run after this point.
        executorService.shutdownNow();

        cm = null;
    }

    @Override
    synchronized public HttpClientAdapter getHttpClient() {
        if (isShutdown) {
            throw new IllegalStateException("Connections pool is stopped.");
        }

        return cm.getHttpClient();
    }

    @Override
    public String toString() {
        return "{" + getClass().getCanonicalName() + " domain id = " + domainId + "}";
    }

    private void createMonitor() {
        if (log.isDebugEnabled()) {
            log.debug("Create and schedule monitor task.");
        }

        monitorTask = new MonitorTask();
        // The task is scheduled once, and each run schedules the next, giving a chain of runs
        // about 60 s apart.
        executorService.schedule(monitorTask, 60000, TimeUnit.MILLISECONDS);
    }

    private class MonitorTask implements Runnable {

        private void removeUnusedPools() {
            // Locks the pool because reinitialize adds to the same set.
            synchronized (HttpConnectionPoolImpl.this) {
                try {
                    Iterator<ThreadSafeClientConnManagerAdapter> it = connectionManagers.iterator();
                    while (it.hasNext()) {
                        ThreadSafeClientConnManagerAdapter item = it.next();

                        if (item.doesShutdownCompleted()) {
                            it.remove();
                            if (log.isDebugEnabled()) {
                                log.debug("HTTP connection pool " + item + " removed from monitoring.");
                            }
                        }
                    }
                } catch (Throwable th) {
                    log.error("Error when remove unused connection pools", th);
                }
            }
        }

        /**
         * Called from the synchronized shutdown. The monitor lock is reentrant, so taking it again
         * on the same thread does not block.
         */
        public void shutdown() {
            Collection<ThreadSafeClientConnManagerAdapter> copyOfConnectionManagers;
            synchronized(HttpConnectionPoolImpl.this) {
                copyOfConnectionManagers = new ArrayList<ThreadSafeClientConnManagerAdapter>(connectionManagers);
            }

            for (ThreadSafeClientConnManagerAdapter item : copyOfConnectionManagers) {

                try {
                    item.closeExpiredConnections();
                    item.closeIdleConnections(IDLE_TIMEOUT, TimeUnit.MILLISECONDS);
                    item.shutdown(true);

                } catch (RuntimeException re) {
                    log.error("Error when sweep connection pool." + item, re);
                }
            }

            removeUnusedPools();
        }

        @Override
        public void run() {
            try {
                try {
                    if (isShutdown) {
                        log.info("Stop monitor task.");
                        return;
                    }
                    // Works on a copy so that closing connections does not hold the pool lock,
                    // which would block getHttpClient and reinitialize.
                    Collection<ThreadSafeClientConnManagerAdapter> copyOfConnectionManagers;
                    synchronized (HttpConnectionPoolImpl.this) {
                        copyOfConnectionManagers = new ArrayList<ThreadSafeClientConnManagerAdapter>(connectionManagers);
                    }

                    for (Iterator<ThreadSafeClientConnManagerAdapter> it = copyOfConnectionManagers.iterator();
                            it.hasNext() && !isShutdown;) {
                        ThreadSafeClientConnManagerAdapter item = null;
                        try {
                            item = it.next();
                            if (log.isTraceEnabled()) {
                                log.trace("Cleanup connection pool " + item);
                            }
                            item.closeExpiredConnections();
                            item.closeIdleConnections(IDLE_TIMEOUT, TimeUnit.MILLISECONDS);

                            // Only released managers are shut down here, without waiting.
                            // removeUnusedPools drops them on a later pass once their shutdown has
                            // completed.
                            if (item.isReleased()) {
                                item.shutdown(false);
                            }
                        } catch (RuntimeException re) {
                            log.error("Error when sweep connection pool." + item, re);
                        }
                    }

                    removeUnusedPools();
                    // Applies a pending swap whose deadline has passed. For a call at time t, the
                    // deadline is t+180 s, so the swap happens on the first 60 s pass at or after
                    // that, up to about 240 s after the call.
                    checkAndReinitialize();
                } catch (RuntimeException re) {
                    // Caught so that a failure here does not prevent future executions
                    log.error("Error when sweep connections pools.", re);
                }
            } finally {
                // Reschedule the task unless the pool is stopped
                try {
                    // Checking isShutdown under the lock that shutdown holds keeps a run that ends
                    // concurrently from scheduling onto a stopped executor. A rejection is still
                    // caught below.
                    synchronized(HttpConnectionPoolImpl.this) {
                        if (!isShutdown) {
                            executorService.schedule(monitorTask, 60000, TimeUnit.MILLISECONDS);
                        }
                    }
                } catch (RejectedExecutionException rejectedEx) {
                    log.info("Monitor task rejected by execution service.");
                    // nothing shall be done.
                } catch (Throwable th) {
                    log.error("Monitor task rejected.", th);
                }
            }
        }
    }
}
