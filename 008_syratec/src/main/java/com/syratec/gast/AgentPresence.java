package com.syratec.gast;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A snapshot of an agent's presence: for which task types (CALL, PREVIEW, VOICEMAIL) the agent is
 * ready now, with the reason and since when; the presence the agent asked for and does not have
 * yet (null when none), with its reason and when it comes into force (null: when the agent's
 * current task ends); whether graceful mode is on; and the task types the agent is busy with.
 */
public final class AgentPresence {

    private final Map<String, Boolean> currentPresence;
    private final String currentReason;
    private final long currentTs;
    private final Map<String, Boolean> futurePresence;
    private final String futureReason;
    private final Long futureTs;
    private final boolean gracefulModeOn;
    private final Set<String> busyness;

    /**
     * Package-private: only this package builds presences.
     */
    AgentPresence(Map<String, Boolean> currentPresence, String currentReason, long currentTs,
            Map<String, Boolean> futurePresence, String futureReason, Long futureTs, boolean gracefulModeOn,
            Set<String> busyness) {
        // currentPresence and busyness must not be null. Every collection is copied and then
        // wrapped, so later changes by the caller never show here, and the getters return
        // read-only views.
        this.currentPresence = Collections.unmodifiableMap(new HashMap<String, Boolean>(currentPresence));
        this.currentReason = currentReason;
        this.currentTs = currentTs;
        this.futurePresence = futurePresence == null ? null
                : Collections.unmodifiableMap(new HashMap<String, Boolean>(futurePresence));
        // Without a future presence, the future reason and time are dropped as well, so all three
        // are null together.
        this.futureReason = futurePresence == null ? null : futureReason;
        this.futureTs = futurePresence == null ? null : futureTs;
        this.gracefulModeOn = gracefulModeOn;
        this.busyness = Collections.unmodifiableSet(new HashSet<String>(busyness));
    }

    public Map<String, Boolean> getCurrentPresence() {
        return currentPresence;
    }

    public String getCurrentReason() {
        return currentReason;
    }

    public long getCurrentTs() {
        return currentTs;
    }

    public Map<String, Boolean> getFuturePresence() {
        return futurePresence;
    }

    public String getFutureReason() {
        return futureReason;
    }

    public Long getFutureTs() {
        return futureTs;
    }

    public boolean isGracefulModeOn() {
        return gracefulModeOn;
    }

    public Set<String> getBusyness() {
        return busyness;
    }

    @Override
    public String toString() {
        return "AgentPresence[current=" + currentPresence + "/" + currentReason + "@" + currentTs
                + (futurePresence == null ? "" : ", future=" + futurePresence + "/" + futureReason + "@" + futureTs)
                + ", graceful=" + gracefulModeOn + ", busy=" + busyness + "]";
    }
}
