/*
 * Keeps Verint's agent and station records in step with router agent events. onAddAgent maps the
 * agent and station ids, makes sure a Verint device exists with START_OF_BUSINESS_RULE record mode
 * (outside SIP recording mode it is also assigned to a member group), stores the station in
 * agentStation and sends AgentLogon. onRemoveAgent drops that entry and sends AgentLogoff, and
 * onUpdateAgent runs remove then add only when the station changed. One reentrant lock guards the
 * map and orders the remote calls, and getStation serves station lookups from the same map.
 */
package com.syratec.cti.verint;

import com.syratec.cc.acd.RouterAgentListener;
import com.syratec.cti.verint.datasources.DataSource;
import com.syratec.cti.verint.datasources.DataSourceError;
import com.syratec.cti.verint.datasources.DataSourceTransportException;
import com.syratec.cti.verint.datasources.Device;
import com.syratec.cti.verint.datasources.Extension;
import com.syratec.cti.verint.datasources.MemberGroup;
import com.syratec.cti.verint.ris.AgentEvent;
import com.syratec.cti.verint.ris.AgentManagement;
import com.syratec.cti.verint.ris.AgentManagementException;
import com.syratec.cti.verint.ris.ResponseHandler;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class VerintAgentStatusNotifier implements RouterAgentListener, AgentToStation {

    /**
     * Pairs the Verint extension (asVerint) with the router station id (asFive9), and records
     * whether onAddAgent had to add the device.
     */
    private static final class ExtensionStatus implements Station {

        private final String extension;
        private final String stationId;
        private final boolean newStation;

        public ExtensionStatus(String extension, String stationId, boolean newStation) {
            this.extension = extension;
            this.stationId = stationId;
            this.newStation = newStation;
        }

        public boolean isCreated() {
            return newStation;
        }

        @Override
        public String asFive9() {
            return stationId;
        }

        @Override
        public String asVerint() {
            return extension;
        }
    }
    // session rec to get member group
    private final DataSource dataSource;
    // agent management to notify
    private final AgentManagement agentManagement;
    /**
     * Data source names sent with the agent id and the station id in every notify request.
     */
    private final String agentDataSource;
    private final String deviceDataSource;

    private final StationMapper stationMapper;
    private final AgentMapper agentMapper;

    // agent id to its current station
    private final Map<String, ExtensionStatus> agentStation = new HashMap<>();
    /**
     * When true, member groups are neither fetched nor required, and devices are not assigned to
     * any group.
     */
    private final boolean sipRecordingMode;
    /**
     * Must be reentrant: onUpdateAgent holds it while calling onRemoveAgent and onAddAgent, which
     * take it again.
     */
    private final Lock lock = new ReentrantLock();
    private static final Logger LOG = LoggerFactory.getLogger(VerintAgentStatusNotifier.class);

    public VerintAgentStatusNotifier(DataSource dataSource, boolean sipRecordingMode, AgentManagement agentInterface,
                                     String agentDataSource, String deviceDataSource,
                                     StationMapper stationMapper, AgentMapper agentMapper) {
        this.dataSource = Preconditions.checkNotNull(dataSource);
        this.agentManagement = Preconditions.checkNotNull(agentInterface);
        this.agentDataSource = Preconditions.checkNotNull(agentDataSource);
        this.deviceDataSource = Preconditions.checkNotNull(deviceDataSource);

        this.stationMapper = Preconditions.checkNotNull(stationMapper);
        this.agentMapper = Preconditions.checkNotNull(agentMapper);
        this.sipRecordingMode = sipRecordingMode;
    }

    @Override
    public void onAvailable(Long agentId) {
        // do nothing
    }

    @Override
    public void onUnavailable(Long agentId) {
        // do nothing
    }

    @Override
    public void onAddAgent(Long agentId, String stationId, String stationType) {
        // The lock is held across the data source calls and the notification, so add, update and
        // remove events for all agents run one at a time.
        lock.lock();
        try {
            // do all convertions from FIVE9 configuration
            final String verintExtension = stationMapper.convert(stationId, stationType);
            final String verintEmployeeId = agentMapper.convert(agentId.toString());

            // remembers whether the Verint extension was created here
            boolean newStation = false;
            try {
                // The empty default lets SIP recording mode skip the group check below without a
                // remote call.
                List<MemberGroup> groups = Collections.emptyList();
                if (!sipRecordingMode) {
                    groups = dataSource.getAllMemberGroups();
                }
                // With no member group the device is neither looked up nor created, but the agent
                // is still stored and the logon is still sent.
                if (!sipRecordingMode && groups.isEmpty()) {
                    LOG.error("There is no member group for " + dataSource);
                } else {
                    Device device = null;
                    try {
                        // Any DataSourceError from this lookup is taken to mean the extension is
                        // missing, and the catch block adds it.
                        device = dataSource.getDeviceByExtension(verintExtension);
                        // expected
                        LOG.info("{} exists on {}", device, dataSource);
                    } catch (DataSourceError e) {
                        // OK, need to create
                        LOG.info("Going to add extension for {}:{} to {}",
                                stationType, verintExtension, dataSource);
                        device = dataSource.addDevice(verintExtension,
                                Extension.RecordMode.START_OF_BUSINESS_RULE, null);
                        LOG.info("{} was added to {}", device, dataSource);
                        newStation = true;
                    }

                    // A device that already existed may carry another record mode; it is brought
                    // to the same mode a new device gets.
                    if (device.getPrimaryExtension().getRecordMode() != Extension.RecordMode.START_OF_BUSINESS_RULE) {
                        Device oldDevice = device;
                        device = dataSource.update(device.getPrimaryExtension().getExtension(),
                                Extension.RecordMode.START_OF_BUSINESS_RULE, null);
                        LOG.info("{} was updated to {} for {}", oldDevice, device, dataSource);
                    }

                    if (!sipRecordingMode) {
                        // Only the first group returned is used.
                        MemberGroup group = groups.iterator().next();
                        if (!isAssigned(group, device)) {
                            LOG.info("Going to assign {} on {} for {}", device, group, dataSource);
                            group.assign(device);
                            LOG.info("{} was assigned on {} for {}", device, group, dataSource);
                        } else {
                            LOG.info("{} is assigned on {} for {}", device, group, dataSource);
                        }
                    }
                }
            } catch (DataSourceError | DataSourceTransportException e) {
                // Errors are logged and swallowed, so the station is still stored and the logon
                // still sent. If the failure came after addDevice, newStation is already true.
                LOG.error("Failed to create extension " + verintExtension + " for " + dataSource, e);
            }

            // Keyed by the decimal string of the agent id, which replaces any earlier entry for
            // the same agent.
            agentStation.put(agentId.toString(), new ExtensionStatus(verintExtension, stationId, newStation));

            notify(AgentEvent.AgentLogon, verintEmployeeId, verintExtension);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onUpdateAgent(Long agentId, String stationId, String stationType) {
        lock.lock();
        try {
            // Example: agent 7 stored on station "A" and updated with "A" changes nothing; updated
            // with "B" it sends a logoff with A's extension, then adds B and sends a logon. An
            // agent with no entry is handled as a fresh add, preceded by a logoff with a null
            // extension.
            final Station oldStation = agentStation.get(agentId.toString());
            if (oldStation == null || !oldStation.asFive9().equals(stationId)) {
                // only station changes matter for Verint
                onRemoveAgent(agentId);
                onAddAgent(agentId, stationId, stationType);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onRemoveAgent(Long agentId) {
        lock.lock();
        try {
            final String verintEmployeeId = agentMapper.convert(agentId.toString());
            final ExtensionStatus extensionStatus = agentStation.remove(agentId.toString());
            // The extension is null when the agent was never added or was already removed; the
            // logoff is sent anyway.
            final String verintExtension = extensionStatus != null ? extensionStatus.asVerint() : null;

            notify(AgentEvent.AgentLogoff, verintEmployeeId, verintExtension);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onTaskAccepted(Long agentId, Long campaignId, TaskType type) {
        // do nothing
    }

    @Override
    public void onUpdateSkills(Long agentId, Set<Long> activeSkillIds) {
        // do nothing
    }

    @Override
    public Station getStation(String agentId) {
        lock.lock();
        try {
            // Returns null for an unknown agent; callers must pass the agent id in the same string
            // form used when storing it.
            return agentStation.get(agentId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Membership is tested with Device equality. A DataSourceError counts as not assigned, which
     * leads to an assign attempt, while transport errors go up to the catch in onAddAgent.
     */
    private boolean isAssigned(MemberGroup group, Device device) throws DataSourceTransportException {
        try {
            return group.getAssignedDevices().contains(device);
        } catch (DataSourceError e) {
            return false;
        }
    }

    /**
     * The request result comes back through the handler, where isMaster tells the primary server
     * from the secondary, and both outcomes are logged only at debug level. An
     * AgentManagementException raised while sending is logged and not rethrown, so agent events
     * never fail because of it.
     */
    private void notify(AgentEvent event, final String agentId, final String stationId) {
        try {
            agentManagement.sendRequest(event,
                    agentId, agentDataSource,
                    stationId, deviceDataSource,
                    // No additional info to sent
                    null,
                    new ResponseHandler() {
                        @Override
                        public void onSuccess(boolean isMaster) {
                            LOG.debug("Notification success:{} event:{} agent:{}:{} station:{}:{}",
                                    isMaster ? "primary" : "secondary", event,
                                    agentId, agentDataSource,
                                    stationId, deviceDataSource);
                        }

                        @Override
                        public void onFailed(boolean isMaster, int errorValue, String errorCode, String errorMessage) {
                            LOG.debug("Notification failed:{} event:{} agent:{}:{} station:{}:{} error:{}:{} message:{}",
                                    isMaster ? "primary" : "secondary", event,
                                    agentId, agentDataSource,
                                    stationId, deviceDataSource,
                                    errorValue, errorCode, errorMessage);
                        }
                    });
        } catch (AgentManagementException e) {
            LOG.error("Failed to notify", e);
        }
    }
}
