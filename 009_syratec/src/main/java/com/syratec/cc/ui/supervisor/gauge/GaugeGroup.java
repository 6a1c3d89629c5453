/*
 * Defines a fixed set of gauge groups as static constants, each pairing a group id with the kind
 * of owner it belongs to. Each constant takes its ordinal from a shared counter during class
 * initialization, so ordinals follow declaration order, from 0 for ACTIVE_USER_SESSIONS to 12 for
 * AUXILIARY. Equality, hashing and ordering use only that ordinal, and it is the only field
 * written when a group is serialized. readResolve maps it back onto the matching listed constant.
 */
package com.syratec.cc.ui.supervisor.gauge;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class GaugeGroup implements Serializable, Comparable<GaugeGroup> {

    private static final long serialVersionUID = 2010945464145390839L;
    
    /**
     * This must be declared before the constants, because static initializers run top to bottom
     * and each constant's ordinal initializer reads this counter.
     */
    private static final AtomicInteger nextOrdinal = new AtomicInteger(0);

    private final transient String groupID;
    private final transient OwnerKind kind;
    /**
     * Deserialization does not run this initializer, so reading a group does not advance the
     * counter and keeps the ordinal taken from the stream.
     */
    private final int ordinal = nextOrdinal.getAndIncrement();

    private GaugeGroup(String groupID, OwnerKind kind) {
        this.groupID = groupID;
        this.kind = kind;
    }

    public int compareTo(GaugeGroup o) {
        // The ordinals are small non-negative values, so the subtraction stays in range; for
        // example, ACD_STATS (3) against STATIONS (4) gives -1.
        return this.ordinal - o.ordinal;
    }

    public String toString() {
        return "GaugeGroup: " + groupID;
    }

    public String getID() {
        return groupID;
    }

    public OwnerKind getOwnerKind() {
        return kind;
    }

    public static final GaugeGroup ACTIVE_USER_SESSIONS = new GaugeGroup("active_user_sessions",
        OwnerKind.USER_SESSIONS);

    public static final GaugeGroup AGENT_STATE = new GaugeGroup("agent/state",
        OwnerKind.AGENTS);
    public static final GaugeGroup AGENT_STATS = new GaugeGroup("agent/stats",
        OwnerKind.AGENTS);

    public static final GaugeGroup ACD_STATS = new GaugeGroup("acd_stats",
        OwnerKind.SKILLS);

    public static final GaugeGroup STATIONS = new GaugeGroup("stations",
        OwnerKind.STATIONS);
    
    public static final GaugeGroup ACTIVE_CHAT_SESSIONS = new GaugeGroup("active_chat_sessions",
        OwnerKind.CHAT_SESSIONS);
    
    public static final GaugeGroup CAMPAIGN_STATE = new GaugeGroup("campaign/state",
        OwnerKind.CAMPAIGNS);
    public static final GaugeGroup OUTBOUND_CAMPAIGN_MGR = new GaugeGroup("outbound_campaign_mgr",
        OwnerKind.CAMPAIGNS);
    public static final GaugeGroup OUTBOUND_CAMPAIGN_STATS = new GaugeGroup("campaign/stats/outbound",
        OwnerKind.CAMPAIGNS);
    public static final GaugeGroup INBOUND_CAMPAIGN_STATS = new GaugeGroup("campaign/stats/inbound",
        OwnerKind.CAMPAIGNS);
    public static final GaugeGroup AUTODIAL_CAMPAIGN_STATS = new GaugeGroup("campaign/stats/autodial",
        OwnerKind.CAMPAIGNS);

    public static final GaugeGroup CAMPAIGN_LIST_STATS = new GaugeGroup("campaign/stats/lists",
        OwnerKind.CAMPAIGN_LIST);
    public static final GaugeGroup AUXILIARY = new GaugeGroup("auxiliary",
            OwnerKind.CAMPAIGNS);

    /**
     * Lists eleven of the thirteen constants; CAMPAIGN_LIST_STATS and AUXILIARY are left out, so
     * they are neither in VALUES nor matched by readResolve.
     */
    private static final GaugeGroup[] PRIVATE_VALUES = new GaugeGroup[] {
        GaugeGroup.ACTIVE_USER_SESSIONS,
        GaugeGroup.AGENT_STATE,
        GaugeGroup.AGENT_STATS,
        GaugeGroup.ACD_STATS,
        GaugeGroup.STATIONS,
        GaugeGroup.ACTIVE_CHAT_SESSIONS,
        GaugeGroup.CAMPAIGN_STATE,
        GaugeGroup.OUTBOUND_CAMPAIGN_MGR,
        GaugeGroup.OUTBOUND_CAMPAIGN_STATS,
        GaugeGroup.AUTODIAL_CAMPAIGN_STATS,
        GaugeGroup.INBOUND_CAMPAIGN_STATS
    };

    /**
     * A read-only view whose iteration order follows this array rather than ordinal order.
     */
    public static final Collection<GaugeGroup> VALUES = Collections
    .unmodifiableCollection(Arrays.asList(PRIVATE_VALUES));

    // The array order differs from the ordinal order, so match by ordinal.
    Object readResolve() {
        for (GaugeGroup group : PRIVATE_VALUES) {
            if (group.ordinal == ordinal) {
                return group;
            }
        }
        // When nothing matches, the read copy is returned as it is, with groupID and kind null
        // because they are transient.
        return this;
    }

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// For STATIONS, with ordinal 4, this gives 31 + 4 = 35.
		result = PRIME * result + ordinal;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final GaugeGroup other = (GaugeGroup) obj;
		if (ordinal != other.ordinal) {
			return false;
		}
		return true;
	}
    
}
