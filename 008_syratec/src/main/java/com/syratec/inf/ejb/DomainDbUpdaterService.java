/*
 * High-availability service that updates a domain's database schema when the availability
 * framework assigns that domain's workload to this node as active. Startup registers this object
 * for assignment and removal callbacks, registers the component and builds a fixed-size thread
 * pool. Each active assignment is queued to that pool, which runs the update through EJBService
 * and only then answers the framework's invocation. Removal is acknowledged at once, and shutdown
 * releases the handle and stops the pool.
 */
package com.syratec.inf.ejb;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.ha.HaServiceInitializer;
import com.syratec.ha.HaUtils;
import com.syratec.inf.ShrinkableThreadPoolExecutor;
import com.syratec.inf.ejb.updates.UpdaterManager;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.saforum.ais.AisException;
import org.saforum.ais.AisStatus;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;
import org.slf4j.Logger;

@VccService (
        name = DomainDbUpdaterService.SERVICE_NAME,
        roles = {
                "core",
                "telephony",
                "media",
                "encoder",
                "sum",
                "billing",
                "provider",
                "reporting",
                "data-cleanup",
                "ftp",
                "web",
                "tts",
                "telephony-asterisk",
                "replicator",
                "report-scheduler",
                "tzcorrector",
                "messaging",
                "singleton",
                "web-service",
                "web-sat",
            "dashboard",
            "ftp-chief",
            "freedom-dashboard",
            "ws-provider",
            "content-provider",
            "geo-importer"
        },
        haAware = true,
        dependsOn = {
                "EJB",
                "HAManager"
        }
)
@MBean(
        objectName = DomainDbUpdaterService.OBJECT_NAME,
        description = "Domain DB Update Service."
)
public class DomainDbUpdaterService implements SetCsiCallback, RemoveCsiCallback
{
    private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/inf/ejb/DomainDbUpdaterService.java#1 $";

    public static final String SERVICE_NAME = "DomainDbUpdater";
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;

    @Inject
    private Logger log;

    @Inject
    private EJBService m_ejbService;

    // Set in initializeService and used by both callbacks and by pool tasks to answer invocations;
    // destroyService sets it back to null.
    private AmfHandle m_haHandle = null;

    // Seconds an idle thread may live; with core and maximum sizes equal, it has an effect only if
    // the pool lets core threads time out.
    private long THREAD_KEEP_ALIVE_TIME = 60;

    private ThreadPoolExecutor ejbPool = null;

    @PostConstruct
    private void initializeService() throws Exception
    {
        AmfHandle.Callbacks callbacks = new AmfHandle.Callbacks();
        callbacks.setCsiCallback = this;
        callbacks.removeCsiCallback = this;

        // The callbacks object is handed to the handle when it is created, so both callback fields
        // must be set first; the component is registered only once the handle exists.
        m_haHandle = HaServiceInitializer.initializeHandle(callbacks, null, OBJECT_NAME);

        m_haHandle.getComponentRegistry().registerComponent();

        // Core and maximum size are both UpdaterManager.MAX_CONNECTIONS and the queue is
        // unbounded, so under standard pool rules extra tasks wait in the queue rather than being
        // rejected; the caller-runs policy applies only when a task is rejected.
        this.ejbPool = new ShrinkableThreadPoolExecutor(
                UpdaterManager.MAX_CONNECTIONS,
                UpdaterManager.MAX_CONNECTIONS, THREAD_KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue(),
                F9ThreadFactoryFactory.newThreadFactory(this.getClass().getName()
                + " thread pool"), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    @PreDestroy
    private void destroyService()
    {
        try
        {
            // The handle is finalised before the pool is shut down; shutdown does not interrupt
            // running updates and still lets queued ones run.
            m_haHandle.finalizeHandle();
            m_haHandle = null;

            this.ejbPool.shutdown();

        } catch (AisException e)
        {
            log.error("while destroying", e);
        }
    }

    @Override
    public void setCsiCallback(final long invocation, String componentName, HaState haState, final CsiDescriptor csiDescriptor)
    {
        try
        {
            // Only the ACTIVE state is handled; every other state gets ERR_INVALID_PARAM straight
            // away.
            switch (haState)
            {
                case ACTIVE:
                {
                    // The domain id is parsed from the CSI name before queuing, so the task
                    // captures a fixed value.
                    final Long domain = HaUtils.getDomainIdFromCsiName(csiDescriptor.csiName);

                    // Recorded at queue time so the task can log how long it waited; for example,
                    // a task queued at 1000 ms and started at 1250 ms logs 250ms.
                    final long taskQueueTime = System.currentTimeMillis();

                    this.ejbPool.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Pool threads are reused, so the name is reset for each task; a
                                // thread keeps the last domain's name until its next task.
                                Thread.currentThread().setName("DomainDbUpdater/" + domain);

                                if (log.isDebugEnabled())
                                {
                                    log.debug("Queue wait time for EJBService invokation for domain " + domain + ": "
                                            + (System.currentTimeMillis() - taskQueueTime) + "ms.");
                                }

                                // If the update throws a runtime exception, the invocation is
                                // answered with ERR_FAILED_OPERATION so that AMF gets an answer.
                                m_ejbService.updateDBSchemaForDomain(domain, false);
                                // The invocation is answered only after the update returns, so the
                                // framework sees OK only once the schema update has finished.
                                m_haHandle.response(invocation, AisStatus.OK);
                            } catch (AisException e)
                            {
                                // A failure to send the response is only logged; the invocation is
                                // not answered again.
                                log.error(ToStringBuilder.reflectionToString(csiDescriptor), e);
                            } catch (RuntimeException e)
                            {
                                log.error(ToStringBuilder.reflectionToString(csiDescriptor), e);
                                try
                                {
                                    m_haHandle.response(invocation, AisStatus.ERR_FAILED_OPERATION);
                                } catch (AisException e2)
                                {
                                    log.error(ToStringBuilder.reflectionToString(csiDescriptor), e2);
                                }
                            }
                        }
                    });
                    // The callback returns here without answering; the pool task sends the answer
                    // later.
                    break;
                }
                default:
                    log.error("Unsupported HA state {} for {}", haState, ToStringBuilder.reflectionToString(csiDescriptor));
                    m_haHandle.response(invocation, AisStatus.ERR_INVALID_PARAM);
                    break;
            }
        } catch (AisException e)
        {
            // Catches a failure to send the ERR_INVALID_PARAM answer; it is logged and no further
            // answer is sent.
            log.error(ToStringBuilder.reflectionToString(csiDescriptor), e);
        }
    }

    @Override
    public void removeCsiCallback(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags)
    {
        try
        {
            // Removal is acknowledged immediately; a schema update already queued or running for
            // that domain is not cancelled.
            m_haHandle.response(invocation, AisStatus.OK);
        } catch (AisException e)
        {
            log.error(csiName, e);
        }
    }
}
