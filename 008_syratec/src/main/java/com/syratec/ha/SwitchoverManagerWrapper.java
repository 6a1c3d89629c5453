/*
 * Presents two switchover managers as one: calls that read state or move resources go to mgrMgr
 * once it reports itself initiated, otherwise to mmMgr. Listener registrations are made on both
 * managers every time, and only the boolean result is picked. Remote call handlers and shared
 * services go to mmMgr alone, connect waiting to mgrMgr alone. Remote service proxies are created
 * on both and pick their target on each method call. Lifecycle and switchover commands are not
 * forwarded; they only log an error with a stack trace.
 */
package com.syratec.ha;

import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.inf.maintenance.MaintenanceStateInfo;
import com.syratec.inf.maintenance.ResourceListener;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListener;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.resources.ResourceType;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delegates to the manager implementation when it is initiated, otherwise to the MM manager.
 */
public class SwitchoverManagerWrapper implements SwitchoverManager
{
    protected static final Logger log = LoggerFactory.getLogger(SwitchoverManagerWrapper.class);

    /**
     * Fallback target whenever mgrMgr is not initiated, and the only target for remote call
     * handlers and shared services.
     */
    private final SwitchoverManager mmMgr;
    /**
     * Preferred target; its isInitiated flag alone decides routing, and getImpl returns it.
     */
    private final SwitchoverManager mgrMgr;
    private final Long              domainId;

    SwitchoverManagerWrapper(Long domainId, SwitchoverManager mgr, SwitchoverManager mm)
    {
        this.mmMgr = mm;
        this.mgrMgr = mgr;
        this.domainId = domainId;
    }
    
    /**
     * Java evaluates both arguments before this runs, so callers have already invoked both
     * managers; only the returned value is chosen. Example: mgrMgr not initiated, mmMgr returns
     * true, mgrMgr returns false, result true.
     */
    private boolean choose(boolean mm, boolean mgr)
    {
        return mgrMgr.isInitiated() ? mgr : mm;
    }

    @Override
    public boolean addSwitchoverListener(SwitchoverListener listener)
    {
        // The listener is registered on both managers, so once mgrMgr becomes initiated it already
        // holds the listener.
        return choose(mmMgr.addSwitchoverListener(listener), mgrMgr.addSwitchoverListener(listener));
    }

    @Override
    public boolean removeSwitchoverListener(SwitchoverListener listener)
    {
        return choose(mmMgr.removeSwitchoverListener(listener), mgrMgr.removeSwitchoverListener(listener));
    }

    @Override
    public boolean addSwitchoverListener(SwitchoverListener listener, String name, Set<String> dependOnNames)
    {
        return choose(mmMgr.addSwitchoverListener(listener, name, dependOnNames), mgrMgr.addSwitchoverListener(listener, name, dependOnNames));
    }

    @Override
    public boolean addResourceListener(ResourceListener listener)
    {
        return choose(mmMgr.addResourceListener(listener), mgrMgr.addResourceListener(listener));
    }

    @Override
    public boolean isInitiated()
    {
        // True if either manager is initiated, whereas routing consults mgrMgr only.
        return mgrMgr.isInitiated() || mmMgr.isInitiated();
    }
    
    @Override
    public boolean addResourceListener(ResourceListener listener, ResourceType... types)
    {
        return choose(mmMgr.addResourceListener(listener, types), mgrMgr.addResourceListener(listener, types));
    }

    @Override
    public boolean removeResourceListener(ResourceListener listener)
    {
        return choose(mmMgr.removeResourceListener(listener), mgrMgr.removeResourceListener(listener));
    }

    @Override
    public void registerRemoteCallHandler(String id, Object handler)
    {
        // Registered on mmMgr only, whatever the initiation state.
        mmMgr.registerRemoteCallHandler(id, handler);
    }

    @Override
    public Object unregisterRemoteCallHandler(String id)
    {
        return mmMgr.unregisterRemoteCallHandler(id);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <T> T createRemoteServiceProxy(String id, Class<T> clazz)
    {
        // Both proxies are built up front; the invocation handler below picks one per call.
        final T mmProxy = mmMgr.createRemoteServiceProxy(id, clazz);
        final T mgrProxy = mgrMgr.createRemoteServiceProxy(id, clazz);

        // The proxy implements only clazz and is defined in clazz's class loader.
        T p = (T) Proxy.newProxyInstance(
                clazz.getClassLoader() , 
                new Class[] {clazz}, 
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Object ret = null;
                        Object obj = null;
                        
                        // Checked on every invocation, so the same proxy switches to mgrProxy as
                        // soon as mgrMgr becomes initiated.
                        if (mgrMgr.isInitiated())
                        {
                            obj = mgrProxy;
                        }
                        else if (mmMgr.isInitiated())
                        {
                            obj = mmProxy;
                        }
                        
                        if (obj != null)
                        {
                            // An exception thrown by the target reaches the caller unwrapped.
                            try
                            {
                                ret = method.invoke(obj, args);
                            }
                            catch (InvocationTargetException e)
                            {
                                throw e.getCause();
                            }
                        }
                        else
                        {
                            // With neither manager initiated the call is logged and null is
                            // returned; for a primitive return type the Proxy machinery turns that
                            // null into a NullPointerException.
                            log.error("Could not chose switchover manager", new Exception());
                        }
                        return ret;
                    }
                });

        return p;
    }

    @Override
    public void acceptResource(ResourceType type, Serializable id)
    {
        // Exactly one manager receives the resource; mmMgr gets it even when it is not initiated
        // either.
        if (mgrMgr.isInitiated())
        {
            mgrMgr.acceptResource(type, id);
        }
        else
        {
            mmMgr.acceptResource(type, id);
        }
    }

    @Override
    public void releaseResource(ResourceType type, Serializable id)
    {
        if (mgrMgr.isInitiated())
        {
            mgrMgr.releaseResource(type, id);
        }
        else
        {
            mmMgr.releaseResource(type, id);
        }
    }

    @Override
    public <T> T registerSharedService(T service, Class<T> iface, String serviceId)
    {
        // Shared services are registered on mmMgr only.
        return mmMgr.registerSharedService(service, iface, serviceId);
    }

    @Override
    public MaintenanceStateInfo getStateInfo(boolean getAgents)
    {
        // Falls back to mmMgr without checking whether it is initiated.
        return mgrMgr.isInitiated() ? mgrMgr.getStateInfo(getAgents) : mmMgr.getStateInfo(getAgents);
    }

    @Override
    public MaintenanceStateInfo getStateInfo()
    {
        // Delegates so the routing decision lives in one place.
        return getStateInfo(false);
    }

    @Override
    public SwitchoverContext getCtx()
    {
        return mgrMgr.isInitiated() ? mgrMgr.getCtx() : mmMgr.getCtx();
    }

    @Override
    public void start(DomainMigrationMsg.MigrationType type)
    {
        // Nothing is forwarded and no exception reaches the caller; the new Exception only
        // supplies a stack trace for the log.
        log.error("", new Exception("start command could not be executed throught the wrapper"));
    }

    @Override
    public void cancelSwitchover()
    {
        log.error("", new Exception("cancel command could not be executed throught the wrapper"));
    }

    @Override
    public void startSwitchover()
    {
        log.error("", new Exception("startSwitchover command could not be executed throught the wrapper"));
    }
    
    @Override
    public void stop()
    {
        log.error("", new Exception("stop command could not be executed throught the wrapper"));
    }

    @Override
    public void shutdown()
    {
        log.error("", new Exception("shutdown command could not be executed throught the wrapper"));
    }

    @Override
    public boolean waitForConnect(int timeoutSec)
    {
        // Always asks mgrMgr, regardless of which manager is initiated.
        return mgrMgr.waitForConnect(timeoutSec);
    }

    public SwitchoverManager getImpl()
    {
        return mgrMgr;
    }

    @Override
    public String toString()
    {
        // Shows mgrMgr only.
        return "swWrap " + "[" + mgrMgr.toString() + "]";
    }

    @Override
    public void scheduleSwitchover(int sec, int maxSwitchoverTimeMins)
    {
        // Same as the other commands: logged, not forwarded.
        log.error("", new Exception("scheduleSwitchover command could not be executed throught the wrapper"));
    }

    @Override
    public void completeSwitchover()
    {
        log.error("", new Exception("completeSwitchover command could not be executed throught the wrapper"));
    }

    @Override
    public void scheduleSwitchover(int sec, int maxSwitchoverTimeMins, Long targetFarmId)
    {
        log.error("", new Exception("scheduleSwitchover command could not be executed throught the wrapper"));
    }

    public Long getDomainId()
    {
        return domainId;
    }

    @Override
    public void runOnConnectResult(Consumer<WaitForConnectResult> task)
    {
        // Handed to mgrMgr only.
        mgrMgr.runOnConnectResult(task);
    }

    @Override
    public MigrInfo getMigrInfo()
    {
        // Three-way choice: mgrMgr if initiated, else mmMgr if initiated, else null, unlike getCtx
        // which falls back to mmMgr unconditionally.
        return mgrMgr.isInitiated() ? mgrMgr.getMigrInfo() : mmMgr.isInitiated() ? mmMgr.getMigrInfo() : null;
    }
}
