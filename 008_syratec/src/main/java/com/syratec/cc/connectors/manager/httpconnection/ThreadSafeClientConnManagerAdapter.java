/*
 * Wraps an Apache HttpClient ThreadSafeClientConnManager pool and closes it once nobody is using
 * it any more. Callers get HttpClientAdapter objects from getHttpClient and hand them back through
 * freeHttpClient, which keeps a running count of clients in use. Marking the adapter released with
 * release() allows shutdown(false) to close the pool, but only once that count is back to zero;
 * shutdown(true) and finalization close it regardless. All connection traffic of the one internal
 * DefaultHttpClient goes through the delegating ClientConnectionManager methods to the wrapped
 * pool.
 */
package com.syratec.cc.connectors.manager.httpconnection;

import com.syratec.cc.di.Releasable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.jboss.logging.Logger;

/**
 * Wrapper over ThreadSafeClientConnManager to close connection manager
 * when there are no references to it.
 */
class ThreadSafeClientConnManagerAdapter implements ClientConnectionManager, Releasable {
    /**
     * Shared by every instance, so each adapter gets its own increasing id for log lines and
     * toString.
     */
    private static final AtomicInteger idGenerator = new AtomicInteger();
    private final Logger log;
    private final ThreadSafeClientConnManager cm;

    private final int id = idGenerator.incrementAndGet();
    private final long domainId;
    private final HttpClient httpClient;

    /**
     * Clients handed out but not yet freed; changed only inside synchronized methods and volatile
     * so the unsynchronized toString reads a current value.
     */
    private volatile int activeRequestCount = 0;
    private volatile boolean isReleased= false;
    private volatile boolean isShutdown= false;

    public ThreadSafeClientConnManagerAdapter(HttpParams params, SchemeRegistry schreg, long domainId, Logger log){
        // The pool and client get a copy, so later changes to the caller's params do not reach
        // this pool.
        HttpParams defaultParams = params.copy() ;
        this.cm = new ThreadSafeClientConnManager(defaultParams, schreg);
        this.log= log;
        this.domainId= domainId;
        // The client is built over this adapter rather than over cm, so its getConnectionManager()
        // returns this adapter and its connection requests go through the delegating methods
        // below.
        this.httpClient = new DefaultHttpClient(this, defaultParams);
        if (log.isDebugEnabled()){
            log.debug("HttpConnectionPool created. domainId="+domainId+", id="+id );
        }
    }

    public synchronized void  freeHttpClient(HttpClient httpClient){
        // A client passes only if it reports the same connection manager as the internal client,
        // i.e. this adapter; a client from another adapter is rejected and the count stays
        // unchanged.
        if (httpClient.getConnectionManager()!= this.httpClient.getConnectionManager()){
            throw new IllegalArgumentException("Try to release foreign object "+ httpClient);
        }
        activeRequestCount--;
    }

    public synchronized HttpClientAdapter getHttpClient(){
        activeRequestCount++;
        return new com.syratec.cc.connectors.manager.httpconnection.HttpClientAdapter(httpClient, this);
    }

    public long getDomainId(){
        return this.domainId;
    }

    @Override
    public synchronized void release() {
        // Logging only on the first call keeps repeated releases quiet; the flag itself is simply
        // set again.
        if (log.isDebugEnabled() && ! isReleased) {
            log.debug("Release " + this);
        }
        this.isReleased= true;
    }

    /**
     * True only once the adapter is released, every handed-out client is freed and the pool has
     * actually been closed.
     */
    public synchronized boolean doesShutdownCompleted(){
        return doesNotExistsExternalReferences() && this.isShutdown;
    }

    @Override
    public boolean isReleased(){
        return this.isReleased;
    }
    private boolean doesNotExistsExternalReferences(){
        return this.activeRequestCount ==0 && this.isReleased;
    }

    /**
     * The interface-level shutdown is never forced, so a generic caller cannot close the pool
     * while clients are still out.
     */
    public synchronized void shutdown(){
        if (log.isDebugEnabled()){
            log.debug(" Try to shutdown " + this);
        }
        this.shutdown(false);
    }

    public synchronized boolean shutdown(boolean force){
        if (log.isDebugEnabled()){
            log.debug(" Try to shutdown " + this + ", force="+ force);
        }
        boolean result= false;
        // Example: released with 2 clients out gives "skipped"; after both are freed the same call
        // closes the pool. force skips the reference check, and isShutdown keeps cm.shutdown()
        // from running a second time.
        if (!this.isShutdown && ( doesNotExistsExternalReferences() || force)){
            cm.shutdown();

            this.isShutdown= true;
            result= true;
        }
        if (log.isDebugEnabled()){
            log.debug("Shutdown for "+ this + ( result? " completed" : " skipped"));
        }
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        try{
            // Finalization forces the close, so a pool whose clients were never freed is still
            // shut down once the adapter is collected.
            shutdown(true);
            super.finalize();
        }finally {
            super.finalize();
        }

    }

    public void closeExpiredConnections() {
        if (log.isTraceEnabled()){
            log.trace("Close expired connections "+ this );
        }
        cm.closeExpiredConnections();
    }

    public void closeIdleConnections(long idleTimeout, TimeUnit tunit) {
        if (log.isTraceEnabled()) {
            log.trace("Close idle connections " + this  + " idleTimeout=" + idleTimeout);
        }
        cm.closeIdleConnections(idleTimeout, tunit);
    }

    @Override
    public SchemeRegistry getSchemeRegistry() {
        return cm.getSchemeRegistry();
    }

    /**
     * This and requestConnection pass straight to the pool; release or shutdown state is not
     * checked here.
     */
    @Override
    public void releaseConnection(ManagedClientConnection conn, long validDuration, TimeUnit timeUnit) {
        cm.releaseConnection(conn, validDuration, timeUnit);
    }

    @Override
    public ClientConnectionRequest requestConnection(HttpRoute route, Object state) {
        return cm.requestConnection(route, state);
    }

    @Override
    public String toString() {
        return "{" +
                " domainId="+ domainId +
                ", id="+ id +
                ", activeRequestCount=" + activeRequestCount +
                ", isReleased=" + isReleased +
                ", isShutdown=" + isShutdown +
                " }";
    }
}
