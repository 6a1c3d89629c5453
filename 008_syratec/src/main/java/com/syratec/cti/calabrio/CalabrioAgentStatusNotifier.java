/*
 * Keeps an in-memory map from agent id to a User built from router agent events, and serves it
 * through UserById to the call notifiers. Add and update events both rebuild the entry from the
 * station id, the station type and the user manager's extension, and remove deletes it.
 * Availability, task and skill events are ignored. The map is a ConcurrentHashMap, so router
 * callbacks can write it while call notifiers read it.
 */
package com.syratec.cti.calabrio;

import com.syratec.cc.acd.RouterAgentListener;
import com.syratec.cc.users.CCUserManager;
import com.syratec.cti.calabrio.data.Device;
import com.syratec.cti.calabrio.data.DeviceType;
import com.syratec.cti.calabrio.data.User;
import com.syratec.cti.calabrio.data.impl.DeviceImpl;
import com.syratec.cti.calabrio.data.impl.UserImpl;
import com.syratec.inf.interfaces.UserValue;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.FinderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CalabrioAgentStatusNotifier implements RouterAgentListener, UserById {

    private static final Logger LOG = LoggerFactory.getLogger(CalabrioAgentStatusNotifier.class);

    private final CCUserManager userManager;

    private final Map<Long, User> agentToUser;

    public CalabrioAgentStatusNotifier(CCUserManager userManager) {
        this.userManager = Preconditions.checkNotNull(userManager);
        this.agentToUser = new ConcurrentHashMap<>();
    }

    @Override
    public User from(long agentId) {
        // Returns null for an agent not yet added or already removed; CachedUserById covers the
        // removed case.
        return agentToUser.get(agentId);
    }

    @Override
    public void onAvailable(Long agentId) {
        // Do nothing
    }

    @Override
    public void onUnavailable(Long agentId) {
        // Do nothing
    }

    @Override
    public void onTaskAccepted(Long agentId, Long campaignId, TaskType type) {
        // Do nothing
    }

    @Override
    public void onUpdateSkills(Long agentId, Set<Long> activeSkillIds) {
        // Do nothing
    }

    @Override
    public void onAddAgent(Long agentId, String stationId, String stationType) {
        updateAgent(agentId, stationId, stationType);
    }

    @Override
    public void onUpdateAgent(Long agentId, String stationId, String stationType) {
        updateAgent(agentId, stationId, stationType);
    }

    /**
     * The extension falls back to the station id when the user manager returns no attributes or
     * throws FinderException. If getExtension itself returns null, the user gets a null extension.
     * Example: station 4711 with no user record yields extension 4711.
     */
    private void updateAgent(Long agentId, String stationId, String stationType) {
        Device device = new DeviceImpl(stationId, DeviceType.from(stationType));
        String extension = stationId;
        try {
            UserValue userValue = userManager.getUserAttributes(agentId);
            if (userValue != null) {
                extension = userValue.getExtension();
            }
        } catch (FinderException ex) {
            LOG.error("Failed to get extension for user " + agentId, ex);
        }
        User user = new UserImpl(agentId, extension, device);
        // put replaces any earlier entry, so an update fully overwrites the previous device and
        // extension.
        agentToUser.put(agentId, user);

    }

    @Override
    public void onRemoveAgent(Long agentId) {
        // Removing an unknown agent does nothing.
        agentToUser.remove(agentId);
    }
}
