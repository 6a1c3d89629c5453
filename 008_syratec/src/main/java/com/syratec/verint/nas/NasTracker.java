package com.syratec.verint.nas;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.storage.impl.NASUtil;
import com.syratec.storage.impl.NASValue;
import com.syratec.storage.impl.NasConnectionPoolImpl;
import com.syratec.storage.impl.RemoteNasConnectionFactory;
import com.syratec.storage.interfaces.NasConnection;
import com.syratec.util.FlagsUtil;
import com.syratec.verint.VerintPackageUtil;
import com.syratec.verint.VerintSyncService;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.ejb.FinderException;

import org.apache.log4j.Logger;

public class NasTracker {
    private static final Logger LOG = Logger.getLogger(NasTracker.class);

    protected static final String FTP_TIMEOUT_PROPERTY = "com.syratec.verint.nas.NasTracker.ftpTimeout";
    protected static final String NAS_CONNECTION_KEEPALIVE_MS_PROPERTY = "com.syratec.verint.nas.NasTracker.nasConnectionKeepAliveMs";

    private AtomicReference<HashMap<Long,NASValue>> nasValues = new AtomicReference<>();

    private ConcurrentHashMap<Long, NasConnectionPoolImpl> nasConnectionPools = new ConcurrentHashMap<>();

    private VerintSyncService verintSyncService;

    protected NasConnectionLimit connLimit = NasConnectionLimit.INST;

    public NasTracker(VerintSyncService verintSyncService){
        this.verintSyncService = verintSyncService;
    }

    /**
	 * Get a NAS connection from the pool or create a new one.
	 *
	 * The connection should be closed by the caller.
	 *
	 * Default timeout is 27 sec.
	 *
	 * @param nasId the id of NAS connection values
	 * @return the NAS connection
	 * @throws IOException if the connection is not found or other error
	 */
    public NasConnection getNasConnection(long nasId) throws IOException {
    	
        NASValue nasValue = getNASValue(nasId);

        if (nasValue == null) {
            throw new IOException("Nas is not found: id=" + nasId);
        }

        // With the limit off, pooled connections come back unwrapped and closing them releases no
        // permit.
        if (connLimit.isDisabled()) {
       		return getConnectionPool(nasId, nasValue).getNasConnection();
        }

        // A permit is taken before the pool is touched, and ownership passes to the wrapping proxy
        // on success. If getting the connection fails, the permit is released here instead,
        // otherwise it would be lost for good.
        connLimit.tryAcquire(nasId);// wait till able
        try {
            NasConnection nc = getConnectionPool(nasId, nasValue).getNasConnection();
            return connLimit.wrap(nasId, nc); // to release semaphore when closed
        }catch(IOException e) {
            connLimit.release(nasId);//avoid semaphore leak
            throw e;
        }
    }

    /**
	 * create NAS connection with the configured timeout (27 sec by default) and empty check file
	 */
    protected NasConnection createConnection(NASValue nasValue) throws IOException {
        try { // Expected to be caught by the caller
            // Opened with an empty check file and the configured FTP timeout, 27000 by default.
            return createConnection(nasValue, "", getFtpTimeout());
        } catch (IOException e) {
        		LOG.error("Exception in createConnection()"+" nasId = " + nasValue.getId(), e);
        		throw e;
        }
    }

    /**
	 * create NAS connection with timeout
	 */
    protected NasConnection createConnection(NASValue nasValue, String checkFile, int timeout) throws IOException {
        return RemoteNasConnectionFactory.getConnection(nasValue, checkFile, timeout);
    }

    /**
	 * get NAS connection pool
	 */
    private NasConnectionPoolImpl getConnectionPool(Long nasId, NASValue nasValue) {
        // One pool per NAS id, created at most once. Each new connection uses the current NAS
        // value, so values reloaded after resetNases take effect; the value passed on that first
        // call is used only when the NAS is no longer in the cache.
        return nasConnectionPools.computeIfAbsent(nasId,
                k -> new NasConnectionPoolImpl(() -> {
                            NASValue current = getNASValue(k);
                            return createConnection(current != null ? current : nasValue);
                        },
                        "nasConnectionPool=" + k, getNasConnectionKeepAliveMs()));
    }

    private long getNasConnectionKeepAliveMs() {
        // Read from the service properties every time a pool is made, defaulting to 20000 ms.
        return VerintPackageUtil.getIntProperty(this.verintSyncService.getProperties(), NAS_CONNECTION_KEEPALIVE_MS_PROPERTY, 20000);
    }

    private int getFtpTimeout() {
        return VerintPackageUtil.getIntProperty(this.verintSyncService.getProperties(), FTP_TIMEOUT_PROPERTY, 27000);
    }

    /**
     * Retrieves the NAS value for the specified NAS ID.
     *
     * This method returns a cached NAS value if it exists, otherwise it initializes the NAS values
     * and caches them for future calls.
     *
     * @param nasId the ID of the NAS value to retrieve
     * @return the NAS value associated with the given ID, or null if not found
     */
    public NASValue getNASValue(long nasId){
        // Lazy cache without a lock: threads that race may each rebuild the map, and the last set
        // wins. The maps are never changed after publishing, so readers see a complete one.
        HashMap<Long,NASValue> cached = nasValues.get();

        // Check : get from the caches or init and add it to the caches.
        if(cached == null){
            cached = initNasValues();
            if(cached == null){
                return null;
            }
            nasValues.set(cached);
        }
        // Returns null for an unknown id and for a NAS left out of the cache because flag bit 22
        // is not set.
        return cached.get(nasId);
    }

    /**
	 *  init nas values for nases that have flag bit 22 set
	 */
    protected HashMap<Long,NASValue> initNasValues(){

        HashMap<Long,NASValue> nv = new HashMap<>();
        try(Transaction tx = beginJoinableTrans()){
            Collection<NASValue> nases = findAllNases();
            for(NASValue v: nases){
                if(FlagsUtil.isSet(v.getFlags(), 22)){
                    nv.put(v.getId(), v);
                }
            }
        } catch (FinderException e) {
        		LOG.error("Exception in initNasValues()", e);
        		return null;
        }

        return nv;
    }

    protected Collection<NASValue> findAllNases() throws FinderException {
        return NASUtil.findAll();
    }

    /**
	 * @return new JoinableTransaction
	 */
    protected Transaction beginJoinableTrans() {
        return TransactionUtils.beginJoinableTransaction();
    }

    /**
	 * This method resets the cached contents of the nases and will cause them to be refreshed on the next request
	 */
    public void resetNases(){
        LOG.info("resetNases cache");
        // Only the NAS values are cleared. Connection pools that already exist, and their limit
        // semaphores, are kept.
        nasValues.set(null);
    }

    /**
	 *  check all connection pools
	 */
    public void cleanUp(){
        LOG.info("cleanUp: NasConnectionPoolImpl.check()");
        nasConnectionPools.values().forEach(NasConnectionPoolImpl::check);
    }

    /**
	 * closeAll: NasConnectionPoolImpl.cleanUpAll()
	 */
    public void closeAll(){
        LOG.info("closeAll: NasConnectionPoolImpl.cleanUpAll()");
        nasConnectionPools.values().forEach(NasConnectionPoolImpl::cleanUpAll);
    }

}
