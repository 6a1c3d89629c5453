/*
 * Runs text-based IVR interaction sessions and the debug sessions attached to them, and keeps the
 * shared registries both depend on. startSession looks up the handler factory registered for a
 * DNIS, builds a session on the domain's call center service, and blocks in waitForSessionUpdate
 * until that session reports an event through onInteractionEvent. Sessions enter and leave the
 * session map only via the onCreateSession and onDestroySession callbacks, and the other
 * operations look sessions up there by id. The executors are created in initializeService and
 * dropped in destroyService, so sessions and debug sessions must be created between those two
 * calls.
 */
package com.syratec.cc.interaction.impl;

import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.interaction.InteractionDnis;
import com.syratec.cc.interaction.InteractionEvent;
import com.syratec.cc.interaction.InteractionException;
import com.syratec.cc.interaction.InteractionHandlerNotFoundException;
import com.syratec.cc.interaction.InteractionServiceMBean;
import com.syratec.cc.interaction.InteractionSessionNotFoundException;
import com.syratec.cc.interaction.IvrInteraction;
import com.syratec.cc.interaction.IvrTextSessionHandler;
import com.syratec.cc.interaction.IvrTextSessionHandlerFactory;
import com.syratec.cc.interaction.VariableId;
import com.syratec.cc.interaction.VisualIvrInput;
import com.syratec.cc.interaction.VisualIvrModule;
import com.syratec.cc.interaction.VisualIvrScript;
import com.syratec.cc.interaction.VisualIvrSession;
import com.syratec.cc.interaction.VisualIvrSessionListener;
import com.syratec.cc.interaction.WebInteraction;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.ivr.debug.ClientDebugSession;
import com.syratec.ivr.debug.CoreDebugService;
import com.syratec.ivr.debug.CoreDebugSession;
import com.syratec.ivr.debug.DebugLifeCycleListener;
import com.syratec.ivr.debug.DebugSession;
import com.syratec.ivr.debug.DebugSessionNotFound;
import com.syratec.ivr.debug.RemoteDebugService;
import com.syratec.ivr.debug.UpdateDebugStateListener;
import com.syratec.ivr.engine.MediaType;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.VccServiceUtils;
import com.syratec.service.annotations.VccService;
import com.syratec.util.ThreadPoolUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

@VccService(name = "Interaction", roles = "core", dependsOn = "EJB")
@MBean(
    objectName = "five9.cc.interaction:service=InteractionService",
    description = "Interaction service"
)
public class InteractionService implements InteractionServiceMBean, IvrInteraction, VisualIvrSessionListener,
    CoreDebugService, RemoteDebugService, DebugLifeCycleListener {

    /**
     * Lets waitForSessionUpdate run a step that can throw InteractionException and still hand back
     * its value; callers with nothing to return give back null.
     */
    private interface Action<V> {
        V execute() throws InteractionException;
    }

    private final Logger log;

    /**
     * Keyed by session id; lookups by findInteractionSession fail with
     * InteractionSessionNotFoundException once onDestroySession has removed the entry.
     */
    private final Map<String, WebInteraction> sessions = Maps.newConcurrentMap();
    /**
     * Filled by registerDebugRequest and emptied by onEnd; a second request for the same id
     * replaces the earlier entry.
     */
    private final Map<String, DebugSession> debugSessions = Maps.newConcurrentMap();

    /**
     * Holds at most one latch per session id, present only while a waitForSessionUpdate call for
     * that id is running.
     */
    private final Map<String, CountDownLatch> sessionConditions = Maps.newConcurrentMap();

    /**
     * Lookups rely on InteractionDnis equality, so a DNIS must equal the registered key exactly to
     * find its factory.
     */
    private final Map<InteractionDnis, IvrTextSessionHandlerFactory> dnisToHandlerFactory =
        Maps.newConcurrentMap();

    private final Supplier<ExecutorService> executorSupplier;
    private final Supplier<ScheduledExecutorService> scheduledExecutorSupplier;

    /**
     * Null before initializeService and after destroyService; volatile so threads other than the
     * one running the lifecycle methods see the current pools.
     */
    private volatile ExecutorService executor;
    private volatile ScheduledExecutorService scheduledExecutor;

    @Inject
    public InteractionService(final Logger log) {
        // Uses the default thread pools, built only when initializeService calls the suppliers.
        this(Params.createDefault(log));
    }

    @VisibleForTesting
    InteractionService(final Params params) {
        this.log = params.getLog();
        this.executorSupplier = params.getExecutorSupplier();
        this.scheduledExecutorSupplier = params.getScheduledExecutorSupplier();
    }

    @PostConstruct
    protected void initializeService() {
        if (log.isDebugEnabled()) {
            log.debug("Start Interaction service");
        }

        // The suppliers run here, so each call creates fresh pools; Params holds factories rather
        // than live executors.
        executor = this.executorSupplier.get();
        scheduledExecutor = this.scheduledExecutorSupplier.get();
    }

    @PreDestroy
    protected void destroyService() {
        // shutdownNow interrupts running tasks; wrapping each call for closeQuietly lets the
        // second pool still be shut down if the first call fails.
        IOUtils.closeQuietly(executor::shutdownNow);
        IOUtils.closeQuietly(scheduledExecutor::shutdownNow);

        try {
            // The termination flag is only logged; the fields are cleared in finally whether or
            // not the pools stopped within 5 seconds.
            boolean terminated = ThreadPoolUtils.awaitTermination(5, TimeUnit.SECONDS, executor, scheduledExecutor);
            log.debug("destroyService terminated? = " + terminated);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag so the caller of destroyService can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } finally {
            executor = null;
            scheduledExecutor = null;
        }
    }

    /**
     * Lombok's NonNull makes the builder throw NullPointerException for a missing executor
     * supplier, while the logger is not checked.
     */
    @Value
    @Builder
    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Params {

        @NonNull
        private final Supplier<ExecutorService> executorSupplier;
        @NonNull
        private final Supplier<ScheduledExecutorService> scheduledExecutorSupplier;
        private final Logger log;

        public static Params createDefault(final Logger log) {
            final ThreadFactory factory = F9ThreadFactoryFactory.newThreadFactory("InteractionService");
            return Params.builder()
                .executorSupplier(() -> Executors.newCachedThreadPool(factory))
                .scheduledExecutorSupplier(() -> Executors.newScheduledThreadPool(10, factory))
                .log(log)
                .build();
        }
    }

    @Override
    @MBeanOperation(description = "Start session.", impactType = MBeanOperation.ImpactType.ACTION)
    public InteractionEvent<VisualIvrScript> startSession(
        final InteractionDnis dnis,
        final Map<VariableId, String> initVars,
        final String clientAddress,
        final MediaType ivrMediaType,
        final String backendId
    ) throws InteractionException {

        log.debug("Start ivr text session by dnis {} and with ivrMediaType={}, initVars={}, backendId={}", dnis, ivrMediaType, initVars, backendId);

        // Resolution order is DNIS to factory, then media type to handler; either missing yields
        // InteractionHandlerNotFoundException before any call center service is touched.
        IvrTextSessionHandlerFactory handlerFactory = findHandlerFactory(dnis);
        if (handlerFactory == null) {
            log.debug("Could not find ivr handler factory for dnis {}", dnis);

            throw new InteractionHandlerNotFoundException("Could not find handler factory for dnis " + dnis);
        }

        IvrTextSessionHandler textSessionHandler = handlerFactory.createHandlerFor(ivrMediaType);
        if (textSessionHandler == null) {
            log.debug("Could not create ivr text session handler for media type {}", ivrMediaType);

            throw new InteractionHandlerNotFoundException("Could not create ivr text session handler for media type " + ivrMediaType);
        }

        // The call center service is chosen by the DNIS domain, so sessions for different domains
        // use different services.
        final CallCenterService ccs = getCcsService(CallCenterService.getServiceName(dnis.getDomainId()));

        final com.syratec.inf.cdr.interfaces.MediaType cdrMediaType = IvrToCdrMediaTypeConverter.convert(ivrMediaType);

        // The IVR media type drives the handler and the session, while the converted CDR media
        // type is passed along for call-detail records.
        final VisualIvrSession session = createVisualIvrSession(dnis, ivrMediaType, backendId, textSessionHandler, ccs, cdrMediaType);

        // Returns what session.startSession returns, but only after onInteractionEvent fires for
        // this session id; until then the calling thread stays blocked.
        return waitForSessionUpdate(session.getId(), () -> session.startSession(initVars, clientAddress));
    }

    @VisibleForTesting
    VisualIvrSession createVisualIvrSession(
        InteractionDnis dnis, MediaType ivrMediaType, String backendId, IvrTextSessionHandler textSessionHandler, CallCenterService ccs, com.syratec.inf.cdr.interfaces.MediaType cdrMediaType
    ) {
        return VisualIvrSessionImpl.create(
            this, ccs, dnis, textSessionHandler, executor, scheduledExecutor, ivrMediaType, cdrMediaType, backendId, log);

    }

    protected CallCenterService getCcsService(final String serviceName) {
        return (CallCenterService) VccServiceUtils.getService(serviceName);
    }

    @Override
    @MBeanOperation(description = "Cancel session.", impactType = MBeanOperation.ImpactType.ACTION)
    public void cancelSession(final String sessionId) throws InteractionSessionNotFoundException {
        findInteractionSession(sessionId).cancelSession(true);
    }

    @Override
    @MBeanOperation(description = "Cancel callback.", impactType = MBeanOperation.ImpactType.ACTION)
    public void cancelCallback(final String sessionId) throws InteractionSessionNotFoundException {
        findInteractionSession(sessionId).cancelCallback();
    }

    @MBeanOperation(description = "Show sessions.", impactType = MBeanOperation.ImpactType.INFO)
    public String showSessions() {
        // One id per line, in the concurrent map's iteration order; returns an empty string when
        // no sessions exist.
        StringBuilder sb = new StringBuilder();
        for (String s : sessions.keySet()) {
            sb.append(s).append("\n");
        }
        return sb.toString();
    }

    @MBeanOperation(description = "Show service.", impactType = MBeanOperation.ImpactType.INFO)
    public String showService() {
        // The header is always present, so an empty registry yields just the header line.
        StringBuilder sb = new StringBuilder("Listeners:\n");
        for (Map.Entry<InteractionDnis, IvrTextSessionHandlerFactory> entry : dnisToHandlerFactory.entrySet()) {
            sb.append("\tDnis: ").append(entry.getKey()).append(" , listener: ").append(entry.getValue()).append("\n");
        }
        return sb.toString();
    }

    @MBeanOperation(description = "Test EWT.", impactType = MBeanOperation.ImpactType.INFO)
    public String testEWT(final Long domainId, final String taskId) {
        log.debug("Trying to get EWT for task: " + taskId);
        // Asks the ACD manager of the given domain's call center service and returns the estimated
        // wait time as a decimal string.
        int ewt = getAcdManager(domainId).getEstimatedWaitTime(taskId);
        return String.valueOf(ewt);
    }

    private void addSession(String sessionId, WebInteraction session) {
        this.sessions.put(sessionId, session);
        log.debug("added session {}", sessionId);
    }

    private void removeSession(String sessionId) {
        this.sessions.remove(sessionId);
        log.debug("removed session {}", sessionId);
    }

    @Override
    @MBeanOperation(description = "Get session state.", impactType = MBeanOperation.ImpactType.INFO)
    public InteractionEvent<VisualIvrModule> getSessionState(final String sessionId)
        throws InteractionSessionNotFoundException {
        log.debug("getSessionState {}", sessionId);
        return findInteractionSession(sessionId).getState();
    }

    @Override
    @MBeanOperation(description = "Submit input.", impactType = MBeanOperation.ImpactType.ACTION)
    public void submitInput(final String sessionId, final VisualIvrInput input)
        throws InteractionSessionNotFoundException {
        findInteractionSession(sessionId).submitInput(input);
    }

    @Override
    @MBeanOperation(description = "submitSyncInput", impactType = MBeanOperation.ImpactType.ACTION)
    public InteractionEvent<VisualIvrModule> submitSyncInput(final String sessionId, final VisualIvrInput input) throws InteractionException {
        log.debug("submitSyncInput {}", sessionId);

        WebInteraction session = findInteractionSession(sessionId);

        // Holding the session lock means only one synchronous submit per session can run at a
        // time, so one caller's latch cannot be replaced by another's.
        session.getLock().lock();
        try {
            // The action yields null; the caller receives the state read after the update arrives,
            // not the submit result.
            waitForSessionUpdate(sessionId, () -> {
                session.submitSpecificInput(input);
                return null;
            });

            log.debug("submitSyncInput {}: session updated", sessionId);

            return session.getSpecificState();
        }
        finally {
            // Unlocks in finally so the lock is released even when waiting fails or the session
            // throws.
            session.getLock().unlock();
            log.debug("submitSyncInput {}: unlocked", sessionId);
        }
    }

    @Override
    public CoreDebugSession registerDebugRequest(String sessionId) {
        log.debug("create debug session {}", sessionId);

        // The debug session is given this service's executor and this service as its listener, so
        // its end is reported back through onEnd.
        final DebugSession session = new DebugSession(sessionId, executor, this);
        debugSessions.put(sessionId, session);
        return session;
    }

    @Override
    @MBeanOperation(description = "initDebugSession", impactType = MBeanOperation.ImpactType.ACTION)
    public void initDebugSession(String sessionId, UpdateDebugStateListener listener) throws RemoteException, DebugSessionNotFound {
        log.debug("init debug session {}", sessionId);

        // Throws DebugSessionNotFound for ids never registered or already ended, before the
        // listener is handed over.
        final ClientDebugSession debugSession = findClientDebugSession(sessionId);
        debugSession.init(listener);
    }

    @Override
    @MBeanOperation(description = "updateDebugState", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public void updateDebugState(String sessionId, String state) throws RemoteException, DebugSessionNotFound {
        final ClientDebugSession debugSession = findClientDebugSession(sessionId);
        debugSession.updateDataByClient(state);
    }

    @Override
    @MBeanOperation(description = "cancelDebugSession", impactType = MBeanOperation.ImpactType.ACTION)
    public void cancelDebugSession(String sessionId) throws RemoteException, DebugSessionNotFound {
        final ClientDebugSession debugSession = findClientDebugSession(sessionId);
        debugSession.close(true);
    }

    private ClientDebugSession findClientDebugSession(String sessionId) throws DebugSessionNotFound {
        DebugSession debugSession = debugSessions.get(sessionId);
        if (debugSession == null) {
            throw new DebugSessionNotFound("id = " + sessionId);
        }
        return debugSession;
    }

    private ClientDebugSession removeClientDebugSession(String sessionId) throws DebugSessionNotFound {
        // Removal and the existence check happen in one map call, so two concurrent removals for
        // the same id cannot both succeed.
        DebugSession debugSession = debugSessions.remove(sessionId);
        if (debugSession == null) {
            throw new DebugSessionNotFound("id = " + sessionId);
        }
        return debugSession;
    }

    @Override
    public void onEnd(String id) {
        try {
            // An unknown id is only logged, so repeated or late end notifications are harmless.
            removeClientDebugSession(id);
        } catch (DebugSessionNotFound debugSessionNotFound) {
            log.debug("onEnd debug session with id {} was not found", id);
        }
    }

    private <T>T waitForSessionUpdate(String sessionId, Action<T> action) throws InteractionException {
        log.debug("waitForSessionUpdate {}", sessionId);

        // The latch is registered before the action runs, so an event raised while the action is
        // still executing counts it down instead of being lost.
        CountDownLatch latch = new CountDownLatch(1);
        sessionConditions.put(sessionId, latch);
        try {
            T result = action.execute();

            long startTimeMillis = System.currentTimeMillis();

            log.debug("waitForSessionUpdate {}: await", sessionId);

            // Waits with no timeout; if the session never raises an event for this id, the caller
            // blocks until interrupted.
            latch.await();

            long endTimeMillis = System.currentTimeMillis();
            long elapsedMillis = endTimeMillis - startTimeMillis;
            log.debug("waitForSessionUpdate {}: done in {} ms", sessionId, elapsedMillis);

            return result;
        } catch (InterruptedException e) {
            log.debug("waitForSessionUpdate {}: interrupted {}", sessionId, e);

            // On interruption the caller gets null instead of the action result.
            return null;
        } finally {
            // Always removes the latch, including when the action throws, so a later event for the
            // id finds nothing to release.
            sessionConditions.remove(sessionId);
        }
    }

    private void wakeUpOnSessionUpdate(String sessionId) {
        log.debug("wakeUpOnSessionUpdate {}", sessionId);

        // With no waiter registered the event is only logged; asynchronous submitInput calls reach
        // this path.
        CountDownLatch latch = sessionConditions.get(sessionId);
        if (latch != null) {
            latch.countDown();
            log.debug("wakeUpOnSessionUpdate {}: released", sessionId);
        } else {
            log.debug("wakeUpOnSessionUpdate {}: condition state not found", sessionId);
        }
    }

    @Override
    @MBeanOperation(description = "Update timeout.", impactType = MBeanOperation.ImpactType.ACTION)
    public void updateTimeout(final String sessionId) throws InteractionSessionNotFoundException {
        // Delegates timer refresh to the session; an unknown id throws
        // InteractionSessionNotFoundException.
        findInteractionSession(sessionId).updateTimer();
    }

    private WebInteraction findInteractionSession(String sessionId) throws InteractionSessionNotFoundException {
        WebInteraction session = getSession(sessionId);
        if (session == null) {
            throw new InteractionSessionNotFoundException("Could not find the interaction session " + sessionId);
        }

        return session;
    }

    private CCACDManager getAcdManager(Long domainId) {
        final CallCenterService ccs = getCcsService(CallCenterService.getServiceName(domainId));
        return ccs.getACDManager();
    }

    private WebInteraction getSession(String sessionId) {
        return sessions.get(sessionId);
    }

    private IvrTextSessionHandlerFactory findHandlerFactory(InteractionDnis ivrDnis) {
        return dnisToHandlerFactory.get(ivrDnis);
    }

    /**
     * @param ivrDnis interaction dnis used to identify handler factory in the future
     * @param handlerFactory handler factory to register
     */
    @Override
    public void registerTextSessionHandlerFactory(InteractionDnis ivrDnis, IvrTextSessionHandlerFactory handlerFactory) {
        log.debug("Register handlerFactory {}", ivrDnis);

        // A second registration for an equal DNIS replaces the first factory.
        dnisToHandlerFactory.put(ivrDnis, handlerFactory);
    }

    @Override
    public void unregisterTextSessionHandlerFactory(InteractionDnis ivrDnis) {
        log.debug("Unregister handlerFactory {}", ivrDnis);

        // Sessions already created from the removed factory are not touched; only future
        // startSession calls fail to find it.
        dnisToHandlerFactory.remove(ivrDnis);
    }

    @Override
    public void onCreateSession(final VisualIvrSession session) {
        // Entry point for making a session reachable by id for the cancel, submit and state
        // operations.
        addSession(session.getId(), session);
    }

    @Override
    public void onDestroySession(final VisualIvrSession session) {
        removeSession(session.getId());
    }

    @Override
    public void onInteractionEvent(final VisualIvrSession session) {
        // Releases a thread blocked in waitForSessionUpdate for this session, if there is one.
        wakeUpOnSessionUpdate(session.getId());
    }
}
