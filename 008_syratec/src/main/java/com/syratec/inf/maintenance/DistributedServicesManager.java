/*
 * Keeps shared services consistent between a primary host and its maintenance peer across a
 * switchover. Each service is wrapped in a proxy handler that either runs the local object or
 * forwards calls to the peer. The primary runs its services locally; the other side forwards
 * calls, except for services the peer does not register. A switchover runs blockInvocations, then
 * migrateServices on the primary, which ships each service's state to the peer, then
 * completeTransfer, which flips isPrimary, and finally unblockInvocations.
 */
package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.distributed.DistributedServiceProxyHandler;
import com.syratec.inf.maintenance.distributed.Invocation;
import com.syratec.inf.maintenance.distributed.RequestForwarder;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.MapConverter;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributedServicesManager implements DistributedServicesInternal{
    private final Logger log = LoggerFactory.getLogger(DistributedServicesManager.class);

    /**
     * The domain is appended to this prefix, so each domain registers its own remote-call handler.
     */
    private static final String REMOTING_ID = "_distributed_domainId=";
    /**
     * Remote stub for the peer's server side, created in connect and cleared in disconnect.
     */
    private DistributedServicesIternal peer;
    /**
     * Handler the peer calls into, registered with the remote-calls manager by the constructor.
     */
    private final DistributedServicesIternal server = new DistributedServicesIternalImpl();

    /**
     * Maps each service id to its handler, and also serves as the monitor for registration,
     * blocking, connection and migration.
     */
    private final Map<String, DistributedServiceProxyHandler> distributedSrv = new HashMap<String, DistributedServiceProxyHandler>();
    /**
     * True while this host owns the services; completeTransfer flips it at the end of each
     * switchover.
     */
    private boolean isPrimary;
    /**
     * Set once every handler is blocked; while it is true, registration is refused.
     */
    private boolean isBlocked;
    private static final int BLOCK_TIMEOUT = 60000;

    /**
     * Version the peer reported in connect; it is passed to getUpdater when deciding on XML
     * transfer.
     */
    private String peerVersion = "";

    private final RemoteCallsManager remoteCallsManager;

    private final XStream marshal = new XStream();

    private final String remotingId;


    /**
     * Widens the map converter so that ConcurrentHashMap values inside service state are
     * marshalled as maps.
     */
    private final MapConverter concurrentMapConverter = new MapConverter(marshal.getMapper()) {

        @Override
        public boolean canConvert(Class type) {
            return type.equals(ConcurrentHashMap.class) || super.canConvert(type);
        }
    };


    /**
     * Server side of the peer protocol, reached through the remoting id; every lookup goes to the
     * outer distributedSrv map.
     */
    public class DistributedServicesIternalImpl implements DistributedServicesIternal{

        public void ping() {
            log.info("=-=PING=-=. primary="+isPrimary);
        }

        public Object invoke(Invocation invocation) throws NoDistributedService {
            log.trace("got forwarded distributed invocation: {}", invocation);
            // A null id is reported as a bad argument, kept apart from an unknown id, which raises
            // NoDistributedService.
            if (invocation.getServiceId() == null)
                throw new IllegalArgumentException("bad service id");
            DistributedServiceProxyHandler sp = distributedSrv.get(invocation.getServiceId());
            if (sp == null)
                throw new NoDistributedService("no service registered for id " + invocation.getServiceId());
            // Any failure inside the handler is logged and rethrown as one exception type for the
            // forwarding side.
            try {
                return sp.invokeForwarded(invocation);
            } catch (Throwable e) {
                log.error("error while processing forwarded invocation", e);
                throw new MaintenanceRemoteCommunicationException("Error invoking remote service", e);
            }
        }



        /**
         * Returns the first public method carrying the annotation, inherited ones included;
         * getMethods has no fixed order.
         */
        private Method findAnnotated(Object o, Class<? extends Annotation> clazz) {
            for (Method m : o.getClass().getMethods()) {
                if (m.getAnnotation(clazz) != null)
                    return m;
            }
            return null;
        }

        /**
         * Failures, including a primitive parameter that cannot take null, are logged and do not
         * abort the transfer.
         */
        private void callAnnotatedAfter(Object data) {
            Method m = findAnnotated(data, AfterMigration.class);
            if (m != null) {
                Class<?>[] paramTypes = m.getParameterTypes();
                // all parameters are passed as null
                Object[] params = new Object[paramTypes.length];
                try {
                    m.invoke(data, params);
                } catch (Exception e) {
                    log.warn("an error while processing annotations", e);
                }
            }
        }




        /**
         * Registers a handler first if the id is unknown here, then switches the handler to the
         * received object and runs its after-migration hook. Data that is not Serializable fails
         * the cast below.
         */
        public void transferService(String serviceId, Class<?> iface, Object data) {
            synchronized (distributedSrv){
                DistributedServiceProxyHandler psx = distributedSrv.get(serviceId);
                if (psx == null) {
                    log.info("no service with id "+serviceId+" is registered. Create a new one");
                    registerSharedServiceInt(data, iface, serviceId);
                    psx = distributedSrv.get(serviceId);
                    
                }

                Serializable newService = (Serializable) data;

                psx.startSwitchToLocal(newService);
                callAnnotatedAfter(data);
                log.trace("transferService {} {}", serviceId, data);
            }
        }

        @Override
        public boolean isRegistered(String serviceId) {
            synchronized (distributedSrv){
                 return distributedSrv.containsKey(serviceId);
            }
        }

        private ServiceUpdater getUpdater(String serviceId, String peerVersion) {
            return null;
        }


        /**
         * An updater, if one exists for the peer's version, rewrites the XML before XStream
         * rebuilds the object; the rest matches transferService.
         */
        public void transferXMLService(String serviceId, Class<?> iface, String data) {
            log.debug("transferXMLService: {}", data);

            ServiceUpdater updater = getUpdater(serviceId, peerVersion);
            if (updater != null)
                data = updater.updateService(data);

            Object o = marshal.fromXML(data);

            transferService(serviceId, iface, o);
        }

        /**
         * XML transfer is chosen exactly when an updater exists for the id.
         */
        public boolean useXMLSerialization(String serviceId) {
            ServiceUpdater updater = getUpdater(serviceId, peerVersion);
            return updater != null;
        }

        public void cancelServicesMigration() {
            synchronized (distributedSrv){
                for (DistributedServiceProxyHandler sp : distributedSrv.values()) {
                    sp.cancelSwitch();
                }
            }
        }
    }

    /**
     * NO_REFERENCES makes XStream write a repeated object out in full each time instead of as a
     * reference.
     */
    public DistributedServicesManager(String domain, boolean primary, RemoteCallsManager remoteCallsManager) {
        this.isPrimary = primary;

        this.remoteCallsManager = remoteCallsManager;

        marshal.registerConverter(concurrentMapConverter);
        marshal.setMode(XStream.NO_REFERENCES);

        remotingId = REMOTING_ID+domain;
        remoteCallsManager.registerRemoteCallHandler(remotingId, server);
    }

    /**
     * Finishes every handler's switch and checks it landed on the expected side: a service still
     * local on the old primary, or still remote on the old maintenance host, is logged as an
     * error. Each call flips isPrimary once.
     */
    public void completeTransfer() {
        log.info("complete services transfer. primary = "+isPrimary);

        synchronized (distributedSrv){
            for(Map.Entry<String, DistributedServiceProxyHandler> entry : distributedSrv.entrySet()){
                entry.getValue().completeSwitch();
                if(entry.getValue().isLocal() == isPrimary)
                    log.error("Bad service state: "+entry.getKey());
            }
        }
        isPrimary = !isPrimary;
    }
    /**
     * Handlers are unblocked in map order; the first failure is rethrown, leaving later handlers
     * blocked and isBlocked still true.
     */
    public void unblockInvocations() {
        synchronized (distributedSrv){
            for(Map.Entry<String, DistributedServiceProxyHandler> entry : distributedSrv.entrySet()){
                log.info("Unblocking service " + entry.getKey());
                try{
                    entry.getValue().unblock();
                }catch(RuntimeException e){
                    log.error("Can't unblock service "+entry.getKey(), e);
                    throw e;
                }
            }
            isBlocked = false;
        }
    }

    public boolean blockInvocations() {
        return blockInvocations(BLOCK_TIMEOUT);
    }
    /**
     * Returns true on success; a failure surfaces as the exception from blockEvery, after every
     * handler has been unblocked.
     */
    public boolean blockInvocations(final long timeout) {
        log.info("blocking invocations");
        synchronized (distributedSrv){
            blockEvery(timeout);
            isBlocked = true;
        }
        return true;
    }
    /**
     * All or nothing: if any handler fails to block, unblock is called on every handler, including
     * those never blocked, before the error propagates.
     */
    private void blockEvery(final long timeout){
        try{
            for(Map.Entry<String, DistributedServiceProxyHandler> entry : distributedSrv.entrySet()){
                log.info("Blocking service "+entry.getKey());
                entry.getValue().block(timeout);
            }
        }catch(RuntimeException e){
            log.warn("Can't block services. Rollback.", e);
            for(Map.Entry<String, DistributedServiceProxyHandler> entry : distributedSrv.entrySet()){
                entry.getValue().unblock();
            }
            throw e;
        }
    }


    /**
     * Registration used when a service arrives by transfer: there is no duplicate check and no
     * proxy object. On a non-primary host the handler forwards only if the peer has the id.
     */
    void registerSharedServiceInt(Object service, Class<?> iface, String serviceId){
        log.info("register service (2) with id {}", serviceId);
        if (!(service instanceof Serializable))
            throw new IllegalArgumentException(serviceId+"should implements java.lang.Serializable");

        synchronized (distributedSrv){
            if(this.isBlocked){
                throw new IllegalStateException("Switchover is in progress");
            }

            DistributedServiceProxyHandler proxyHandler = DistributedServiceProxyHandler.createLocal((Serializable)service, iface, serviceId);

            if(!isPrimary){
                log.info("slave dist service. will forward reqs");
                RequestForwarderImpl forw = new RequestForwarderImpl();

                forw.activate(peer);

                if(!peer.isRegistered(serviceId)){
                    log.info("No service "+serviceId+" on remote side. Use local.");
                }else{
                    proxyHandler.switchToRemote(forw);
                }
            }

            distributedSrv.put(serviceId, proxyHandler);
        }
    }

    /**
     * Returns a dynamic proxy implementing iface whose calls go through the new handler. Duplicate
     * ids, and registration during a switchover, are refused.
     */
    public <T>  T registerSharedService(T service, Class<T> iface, String serviceId){
        log.info("register service "+serviceId);
        if (!(service instanceof Serializable))
            throw new IllegalArgumentException(service+"should implements java.lang.Serializable");

        synchronized (distributedSrv){
            if(distributedSrv.containsKey(serviceId)){
                throw new IllegalArgumentException("Service "+serviceId+" is already registered");
            }
            if(this.isBlocked){
                throw new IllegalStateException("switchover is starting");
            }

            
            DistributedServiceProxyHandler proxyHandler;

            // The handler is local when this host is primary or a connected peer lacks the id.
            // Otherwise it is remote, with a null forwarder if no peer is connected yet;
            // activateProxies rewires it on connect.
            if(isPrimary || localSlave(serviceId)){
                proxyHandler = DistributedServiceProxyHandler.createLocal((Serializable)service, iface, serviceId);
               
            }else{
                RequestForwarderImpl forw = null;
                if(peer != null){
                    log.info("slave dist service. will forward reqs");
                    forw = new RequestForwarderImpl();
                    forw.activate(peer);
                }

                proxyHandler = DistributedServiceProxyHandler.createRemote((Serializable) service, iface, serviceId, forw);
                
            }

            T proxy = (T)Proxy.newProxyInstance(service.getClass().getClassLoader(), new Class[]{iface}, proxyHandler);


            distributedSrv.put(serviceId, proxyHandler);
            // Makes serviceId the XStream name for iface.
            marshal.alias(serviceId, iface);
            return proxy;
        }
    }

    /**
     * True only when a peer is connected and has no service with this id.
     */
    private boolean localSlave(String id) {
        return peer != null && !peer.isRegistered(id);
    }

    /**
     * Returns false for an unknown id; a blocked handler is unblocked before it is deactivated.
     */
    public boolean unregisterSharedService(String serviceId){
        log.info("Unregister service {}", serviceId);
        synchronized (distributedSrv){
            DistributedServiceProxyHandler proxy = distributedSrv.remove(serviceId);
            if(proxy == null) return false;
            if(isBlocked)
                proxy.unblock();
            proxy.disactivate();
            return true;
        }
    }


    /**
     * Pings the new stub before touching any proxies, so an unreachable peer fails here, before
     * any handler is rewired.
     */
    public void connect(String peerVersion, String remoteId) {
        log.info("Connecting distributed services manager. primary="+isPrimary);
        synchronized (distributedSrv){
            peer = remoteCallsManager.createRemoteClient(remotingId, DistributedServicesIternal.class, remoteId);

            peer.ping();

            activateProxies();
            this.peerVersion = peerVersion;
        }
    }



    public void disconnect() {
        synchronized (distributedSrv){
            peer = null;
            disactivateProxies();
        }
    }

    /**
     * On a non-primary host every handler shares one forwarder that is already active; services
     * the peer lacks switch to local-slave mode.
     */
    private void activateProxies(){
        if(!isPrimary){
            RequestForwarder forw = new RequestForwarderImpl(peer);
            for(DistributedServiceProxyHandler proxy: distributedSrv.values()){
                if(peer.isRegistered(proxy.getServiceId())){
                    proxy.switchToRemote(forw);
                }else{
                    // service is localSlave
                    log.info("No service "+proxy.getServiceId()+" on remote side. Use local.");
                    
                    proxy.switchToLocalSlave();
                }
                
            }
        }
    }

    /**
     * Only non-primary handlers depend on the peer, so only they are disconnected.
     */
    private void disactivateProxies(){
        if(!isPrimary){
            for(DistributedServiceProxyHandler proxy: distributedSrv.values()){
                proxy.disconnect();
            }
        }
    }

    /**
     * Switches the handler to the forwarder, which is not yet active, takes the state it returns,
     * and ships that state as XML or as the object, depending on the peer's answer.
     */
    private void mirgateService(String id, DistributedServiceProxyHandler remoteProxy, RequestForwarder forwarder){
        Serializable serv = remoteProxy.startSwitchToRemote(forwarder);
        if(peer.useXMLSerialization(id)){
            long t0 = System.currentTimeMillis();
            String str = marshal.toXML(serv);
            long t1 = System.currentTimeMillis();
            log.info("result = "+str+ "("+str.length()+"chars) took+"+(t1-t0)+" sec.");
            peer.transferXMLService(id, remoteProxy.getInterface(), str);
        }else{
            peer.transferService(id, remoteProxy.getInterface(), serv);
                
        }
    }
    // only primary can call this method
    private void migrateServicesToMaintenance(RequestForwarderImpl forwarder){
        try{
            for (Map.Entry<String, DistributedServiceProxyHandler> entry : distributedSrv.entrySet()){
                log.debug("Migrating service {} {}", entry.getKey(), entry.getValue());
                boolean remote = false;
                if(peer.isRegistered(entry.getKey())){
                    mirgateService(entry.getKey(), entry.getValue(), forwarder);
                    remote = true;
                }else
                    log.info("Service not registered on maintenance host");
                log.info("service :"+entry.getKey()+"; remote="+remote);
            }
        }catch(RuntimeException e){
            log.error("State migration error. Cancel switchover.", e);
            cancelMigration();
            throw e;
        }
    }

    /**
     * Best effort: the local and remote cancels each catch their own failure, so one cannot skip
     * the other.
     */
    private void cancelMigration(){
        try{
            for(DistributedServiceProxyHandler proxy: distributedSrv.values()){
                proxy.cancelSwitch();
            }
        }catch(Exception e){
            log.warn("Can't cancel migration on local host.", e);
        }
        try{

            peer.cancelServicesMigration();
        }catch(Exception e){
            log.warn("Can't cancel migration on remote host.", e);
        }

    }

    /**
     * Does nothing on a non-primary host. The forwarder is activated only after all state is sent,
     * so calls to migrated handlers wait on its latch until then.
     */
    public void migrateServices(){
        if(isPrimary){
            synchronized (distributedSrv){
                RequestForwarderImpl forwarder = new RequestForwarderImpl();
                migrateServicesToMaintenance(forwarder);
                forwarder.activate(peer);
            }
        }
    }


    /**
     * A forwarder that can exist before its peer is known; forward blocks until activate runs.
     */
    class RequestForwarderImpl implements RequestForwarder {
        private AtomicBoolean isActive = new AtomicBoolean(false);
        private final CountDownLatch latch = new CountDownLatch(1);

        private volatile DistributedServicesIternal peer;

        RequestForwarderImpl(){}

        RequestForwarderImpl(DistributedServicesIternal peer){
            activate(peer);
        }

        /**
         * One shot: a second call, or a null peer, throws. The peer is set before the flag and the
         * latch, so released callers see it.
         */
        public void activate(DistributedServicesIternal peer){
            if (isActive.get())
                throw new IllegalStateException("already active");
            if (peer ==null)
                throw new IllegalArgumentException("bad peer");
            this.peer = peer;
            isActive.set(true);
            latch.countDown();
        }

        /**
         * Interruption becomes an unchecked exception, so the call fails instead of forwarding
         * with no peer.
         */
        private void waitForActivation() {
            try {
                latch.await();
            } catch (InterruptedException e) {
                log.warn("oops", e);
                throw new RuntimeException("interrupted", e);
            }
        }


        public Object forward(Invocation invocation) throws NoDistributedService {
            if (!isActive.get())
                waitForActivation();

            log.trace("forwarding call {}", invocation);

            return peer.invoke(invocation);
        }
    }

    public String toString(){
        StringBuilder sb = new StringBuilder("{\n");
        for(String serviceId : distributedSrv.keySet()){
            DistributedServiceProxyHandler serviceProxy = distributedSrv.get(serviceId);
            sb.append("[Id: ").append(serviceId).append(" -> ").append(serviceProxy).append("]\n");
        }
        return sb.toString();
    }
}
