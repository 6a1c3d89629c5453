package com.syratec.gast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works out which agents a graceful state transition applies to: with graceful mode on for the
 * domain, an agent is in graceful mode while one of the agent's skills belongs to a running
 * outbound (non preview) campaign, since such a campaign may dial a call for the agent at any time.
 * The listener is told of every change of an agent's mode, outside this manager's lock.
 */
public class GracefulModeManager {

    /**
     * Only agents given skills here are re-evaluated by updateAll and get a mode.
     */
    private final Map<String, Set<String>> agentSkills = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> campaignSkills = new HashMap<String, Set<String>>();
    private final Set<String> runningCampaigns = new HashSet<String>();
    private final Map<String, GracefulMode> modes = new HashMap<String, GracefulMode>();
    /**
     * Domain-wide flag, copied into every agent's mode on each update.
     */
    private boolean gracefulModeOn;
    /**
     * Volatile because fire reads it outside the lock.
     */
    private volatile GracefulModeListener listener;

    /** A change to tell the listener of. */
    private static final class Change {
        final GracefulMode mode;
        final int kind; // 0 created, 1 updated, 2 removed

        Change(GracefulMode mode, int kind) {
            this.mode = mode;
            this.kind = kind;
        }
    }

    public void setListener(GracefulModeListener listener) {
        this.listener = listener;
    }

    public void setGracefulModeOn(boolean on) {
        List<Change> changes;
        synchronized (this) {
            gracefulModeOn = on;
            changes = updateAll();
        }
        // Changes are gathered under the lock and fired after it is released, so listener code
        // never runs holding this manager's lock.
        fire(changes);
    }

    public synchronized boolean isGracefulModeOn(String agentId) {
        GracefulMode gm = modes.get(agentId);
        // An unknown agent, or one lacking capability or domain mode, is not in graceful mode.
        return gm != null && gm.isCapable() && gm.isModeOn();
    }

    /** The agent's skills (ids); the first call for an agent makes its graceful mode. */
    public void setAgentSkills(String agentId, Set<String> skills) {
        List<Change> changes = new ArrayList<Change>();
        synchronized (this) {
            // The set is copied, so later changes to the caller's set have no effect; a null set
            // throws before anything changes.
            agentSkills.put(agentId, new HashSet<String>(skills));
            update(agentId, changes);
        }
        fire(changes);
    }

    public void removeAgent(String agentId) {
        GracefulMode removed;
        synchronized (this) {
            agentSkills.remove(agentId);
            // Removing an agent that never had a mode fires nothing.
            removed = modes.remove(agentId);
        }
        if (removed != null) {
            fire(Collections.singletonList(new Change(removed, 2)));
        }
    }

    /** The skills (ids) an outbound campaign dials for; empty for a campaign that dials for none. */
    public void setCampaignSkills(String campaignId, Set<String> skills) {
        List<Change> changes;
        synchronized (this) {
            campaignSkills.put(campaignId, new HashSet<String>(skills));
            // Skills count only while the campaign is running, but every agent is re-evaluated
            // regardless.
            changes = updateAll();
        }
        fire(changes);
    }

    public void removeCampaign(String campaignId) {
        List<Change> changes;
        synchronized (this) {
            campaignSkills.remove(campaignId);
            // Also dropped from the running set, so a later setCampaignRunning is needed to count
            // it again.
            runningCampaigns.remove(campaignId);
            changes = updateAll();
        }
        fire(changes);
    }

    public void setCampaignRunning(String campaignId, boolean running) {
        List<Change> changes;
        synchronized (this) {
            if (running) {
                // A campaign marked running before its skills are set makes no agent capable.
                runningCampaigns.add(campaignId);
            } else {
                runningCampaigns.remove(campaignId);
            }
            changes = updateAll();
        }
        fire(changes);
    }

    private List<Change> updateAll() {
        List<Change> changes = new ArrayList<Change>();
        for (String agentId : agentSkills.keySet()) {
            update(agentId, changes);
        }
        return changes;
    }

    private void update(String agentId, List<Change> changes) {
        // The mode is always replaced; only a new or different one produces an event.
        GracefulMode gm = new GracefulMode(agentId, isCapable(agentId), gracefulModeOn);
        GracefulMode old = modes.put(agentId, gm);
        if (old == null) {
            changes.add(new Change(gm, 0));
        } else if (!old.equals(gm)) {
            changes.add(new Change(gm, 1));
        }
    }

    private boolean isCapable(String agentId) {
        // An agent with no known skills is never capable.
        Set<String> skills = agentSkills.getOrDefault(agentId, Collections.<String>emptySet());
        for (String campaignId : runningCampaigns) {
            Set<String> dialed = campaignSkills.get(campaignId);
            // One skill shared with any running campaign is enough.
            if (dialed != null && !Collections.disjoint(dialed, skills)) {
                return true;
            }
        }
        return false;
    }

    private void fire(List<Change> changes) {
        // Read once so the whole batch goes to one listener; with none set, the changes are
        // dropped and not replayed later.
        GracefulModeListener l = listener;
        if (l == null) {
            return;
        }
        for (Change c : changes) {
            switch (c.kind) {
                case 0:
                    l.onCreated(c.mode);
                    break;
                case 1:
                    l.onUpdated(c.mode);
                    break;
                // Kind 2, removed.
                default:
                    l.onRemoved(c.mode);
                    break;
            }
        }
    }
}
