/*
 * Keeps a bounded list of pending debug requests. Each request ties a media type, a campaign and a
 * variable/value pair to a core debug session created through the interaction service.
 * registerRequest adds a request and returns a client URL. When an FSM reports STARTED, the first
 * matching request is removed and a DebugSessionMediator is attached, filtered to that call.
 * Expired requests are closed only when a start event scans the list, and all remaining requests
 * are closed at shutdown. syncObj guards registration, matching and removal.
 */
package com.syratec.ivr.debug;

import com.syratec.cc.campaign.utils.StateListener;
import com.syratec.cc.campaign.utils.StateNotificationControllerImpl;
import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.conf.ownership.Permission;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.ownership.ObjectOwnershipManager;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrFsmState;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;
import com.syratec.service.VccServiceUtils;
import com.syratec.util.GUIDGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.jboss.logging.Logger;

public class IvrDebugRequestManager implements DebugLifeCycleListener {
    /**
     * Two minutes, added to the current time when a request is registered.
     */
    private static final long EXPIRATION_TIME_MILLIS = 120000;
    private static final int MAX_SESSIONS_COUNT = 10;
    /**
     * Given to every mediator, so a FINISHED event for the bound call closes its debug session.
     */
    private static final boolean AUTO_CLOSE_ON_IVR_FINISH = true;

    private final org.jboss.logging.Logger log;
    private final Object syncObj = new Object();

    /**
     * Copy-on-write lets shutdown and findRequestBySessionId walk a snapshot without the lock. It
     * also lets the matching loop remove entries while iterating.
     */
    private final CopyOnWriteArrayList<DebugSessionRequest> registeredRequests = new CopyOnWriteArrayList<>();
    private final ObjectOwnershipManager ownershipManager;
    private final IvrFsmStatesDispatcher ivrFsmStatesDispatcher;

    public IvrDebugRequestManager(ObjectOwnershipManager ownershipManager, org.jboss.logging.Logger parentLogger) {
        this.log = Logger.getLogger(parentLogger.getName(), this.getClass().getSimpleName());
        this.ownershipManager = ownershipManager;
        this.ivrFsmStatesDispatcher = new IvrFsmStatesDispatcher();
    }

    public StateListener<IvrFsmState> getIvrFsmStateListener() {
        return ivrFsmStatesDispatcher;
    }

    public String registerRequest(MediaType mediatype, String variable, String value, Long campaignId, Long domainId, Long adminId) {
        synchronized (syncObj) {
            log.debug("Registering request: " + mediatype + ", " + variable + ", "  + value + ", "  + campaignId);

            // The size check and the add happen under the same lock, so the list never holds more
            // than ten pending requests; an eleventh registration returns null.
            if (registeredRequests.size() == MAX_SESSIONS_COUNT) {
                log.debug("Max debug session count reached: " + MAX_SESSIONS_COUNT);
                return null;
            }

            // A failed service lookup makes registration return null, with nothing added.
            CoreDebugService cds = getDebugService();

            if(cds == null) {
                return null;
            }

            long expirationTime = System.currentTimeMillis() + EXPIRATION_TIME_MILLIS;

            // Any null argument throws NullPointerException here, after the count and service
            // checks have passed.
            DebugSessionRequest params = new DebugSessionRequest(Objects.requireNonNull(mediatype),
                                                            Objects.requireNonNull(variable),
                                                            Objects.requireNonNull(value),
                                                            Objects.requireNonNull(campaignId),
                                                            Objects.requireNonNull(domainId),
                                                            expirationTime,
                                                            Objects.requireNonNull(adminId));

            // A request with the same criteria as a pending one returns null without creating a
            // debug session, even if it would expire later.
            if(registeredRequests.contains(params)) {
                log.debug("The same request is already registered");
                return null;
            }

            String requestId = GUIDGenerator.newGUID();
            CoreDebugSession debugSession = cds.registerDebugRequest(requestId);
            // With the manager registered as a lifecycle listener, a debug session that ends on
            // its own removes its pending request through onEnd.
            debugSession.addDebugLifeCycleListener(this);
            params.setDebugSession(debugSession);
            registeredRequests.add(params);

            log.debug("Registered: " + params);

            // The URL is the base from a system property, or its default, followed by a fixed path
            // holding the domain id and the request id as the id query parameter.
            return getDebugURL(requestId, params.getDomainId());
        }
    }

    private String getDebugURL(String requestId, long domainId) {
        StringBuilder builder = new StringBuilder();
        builder.append(System.getProperty("five9.vivr.external.uri", "https://api.vendor.example/ivr/1/"));
        builder.append("debug/five9vivr/");
        builder.append(domainId);
        builder.append("/index.html?id=").append(requestId);
        if (log.isTraceEnabled()) {
            log.debug("vivr debug session url: " + builder.toString());
        }
        return builder.toString();
    }

    private CoreDebugService getDebugService() {
        try {
            // Any lookup failure, including a service that is not a CoreDebugService, is logged
            // and gives null.
            return (CoreDebugService) VccServiceUtils.getService("Interaction");
        } catch (Exception ex) {
            log.warn("Could not find interaction service", ex);
            return null;
        }
    }

    @Override
    public void onEnd(String id) {
        // If the request was already matched or closed, the search returns null and removing null
        // finds nothing, so the call does nothing.
        removeRequest(findRequestBySessionId(id));
    }

    // Equal requests ignore the expiration time and the bound session, so a repeated registration is detected
    @Data
    @EqualsAndHashCode(exclude = {"expirationTime", "debugSession"})
    private static final class DebugSessionRequest {
        private final MediaType mediatype;
        private final String variable;
        private final String value;
        private final Long campaignId;
        private final Long domainId;
        private final long expirationTime;
        private final Long adminId;

        private CoreDebugSession debugSession;
        // Caches the admin's READ permission per script id, so the ownership manager is asked once
        // per script a bound call runs.
        private final HashMap<Long, Boolean> permissionMap = new HashMap<>();

        public DebugSessionRequest(MediaType mediatype, String variable, String value, Long campaignId, Long domainId, long expirationTime, Long adminId) {
            this.mediatype = mediatype;
            this.variable = variable;
            this.value = value;
            this.campaignId = campaignId;
            this.domainId = domainId;
            this.expirationTime = expirationTime;
            this.adminId = adminId;
        }
    }

    /**
     * Sees every FSM state event. On STARTED it tries to bind a pending request, then hands the
     * event to cntrl, which passes it to registered mediators whose filter accepts it.
     */
    private final class IvrFsmStatesDispatcher implements StateListener<IvrFsmState> {
        private final StateNotificationControllerImpl<IvrFsmState> cntrl;

        IvrFsmStatesDispatcher() {
            this.cntrl = new StateNotificationControllerImpl<>(log);
        }

        @Override
        public void onStateChanged(IvrFsmState state) {
            if (state.getStatus() == IvrFsmState.Status.STARTED) {
                DebugSessionRequest request = IvrDebugRequestManager.this.findMatchedDebugSession(state.getFsm());
                if (Objects.nonNull(request)) {
                    CoreDebugSession session = request.debugSession;
                    if (Objects.nonNull(session)) {
                        StateListener<IvrFsmState> listener = new DebugSessionMediator(session, AUTO_CLOSE_ON_IVR_FINISH);
                        // When the debug session ends, its mediator is removed from cntrl and
                        // receives no further events.
                        session.addDebugLifeCycleListener(id -> cntrl.removeSyncCampaignsStateListener(listener));
                        // The starting call's CDR session id is captured, so the filter accepts
                        // only events from that call, including other scripts it runs.
                        Long targetFsmSessionId = state.getFsm().getSession().getCdrSession().getId();
                        cntrl.addSyncCampaignsStateListener(listener, given -> {
                            IvrFsmState ivrFsmState = given;
                            IvrFSM eventFsm = ivrFsmState.getFsm();
                            Long eventFsmSessionId = eventFsm.getSession().getCdrSession().getId();
                            Long scriptId = eventFsm.getIvrExecutor().getId();
                            Boolean hasPermission = request.getPermissionMap().get(scriptId);
                            if (hasPermission == null) {
                                // Asked only on a cache miss. The answer, granted or not, is
                                // stored for later events from the same script.
                                hasPermission = ownershipManager.isPermissionGranted(Permission.READ, request.getAdminId(), EntityId.EntityType.IVR.withId(scriptId));
                                request.getPermissionMap().put(scriptId, hasPermission);
                            }
                            // Finished events of the same session pass the filter even without
                            // permission, so auto-close still runs.
                            return targetFsmSessionId.equals(eventFsmSessionId) && (hasPermission || (ivrFsmState.getStatus() == IvrFsmState.Status.FINISHED));
                        });
                    }
                }
            }
            // Forwarding comes after the listener is added, so the STARTED event that bound a
            // request can reach the new mediator and send its static data.
            cntrl.onStateChanged(state);
        }
    }

    /**
     * A request matches when media type and campaign are equal and the FSM's value for the
     * request's variable converts to the same string. For example, a request for campaign 7 with
     * variable x and value "1" binds to a campaign-7 FSM of the same media type whose init
     * parameter x reads "1". At most one request is bound per call.
     */
    private DebugSessionRequest findMatchedDebugSession(IvrFSM fsm) {
        MediaType mediaType = fsm.getSession().getMediaType();
        Long campaignId = fsm.getExecuteParams().getCampaignId();
        synchronized (syncObj) {
            for (DebugSessionRequest request : registeredRequests) {
                if (request.getExpirationTime() < System.currentTimeMillis()) {
                    log.debug(request + " expired");
                    // Expired requests are removed and closed as they are met. The loop continues
                    // over its snapshot, so the removal does not disturb iteration.
                    closeRequest(request);
                } else if (Objects.equals(mediaType, request.getMediatype()) && Objects.equals(campaignId, request.getCampaignId())) {
                    // The copy lets a voice call's ANI be matched like an init parameter without
                    // changing the FSM's own parameters.
                    Map<String, Value> copyInitParam = new HashMap<>(fsm.getInitParams());
                    if (request.getMediatype().equals(MediaType.VOICE)) {
                        copyInitParam.put(SystemCAVGroup.CALL_ANI.getFullName(), new StringValue(false, fsm.getSession().getCdrSession().getSystemCAVAccessor(true).getANI()));
                    }
                    Value val = copyInitParam.get(request.getVariable());
                    if (Objects.nonNull(val) && Objects.equals(val.convertToString(), request.getValue())) {
                        // removeRequest takes syncObj again, which is allowed because the lock is
                        // reentrant. If the request is already gone, the scan stops and null is
                        // returned.
                        if (removeRequest(request)) {
                            log.debug(request + " bound with " + fsm);
                            return request;
                        }
                        break;
                    }
                }
            }
        }
        return null;
    }

    private DebugSessionRequest findRequestBySessionId(String id) {
        // Reads a snapshot without the lock. Every listed request already has its session set,
        // because it is set before the request is added.
        return registeredRequests.stream().filter(p -> p.debugSession.getId().equals(id)).findFirst().orElse(null);
    }

    private boolean removeRequest(DebugSessionRequest request) {
        final boolean found;
        synchronized (syncObj) {
            found = registeredRequests.remove(request);
        }
        return found;
    }

    /**
     * Only the call that actually removes the request closes its session. The resulting onEnd
     * callback then finds nothing to remove.
     */
    private void closeRequest(DebugSessionRequest request) {
        if (removeRequest(request)) {
            request.getDebugSession().close(false);
            log.debug(request + " closed");
        }
    }

    public void shutdown() {
        log.debug("Shutdown started, registered requests amount=" + registeredRequests.size());
        // Walks a snapshot, so requests removed concurrently are skipped by closeRequest rather
        // than closed twice.
        for (DebugSessionRequest request : registeredRequests) {
            closeRequest(request);
        }
        log.debug("Shutdowned");
    }
}
