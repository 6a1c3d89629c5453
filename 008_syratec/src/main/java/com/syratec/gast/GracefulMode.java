package com.syratec.gast;

/**
 * The graceful mode of an agent: whether the agent is capable of it (has a skill of a running
 * outbound campaign) and whether the mode is on for the domain.
 */
public class GracefulMode {

    /**
     * Never null in practice: equals and hashCode call methods on it.
     */
    private final String agentId;
    private final boolean capable;
    private final boolean modeOn;

    public GracefulMode(String agentId, boolean capable, boolean modeOn) {
        this.agentId = agentId;
        this.capable = capable;
        this.modeOn = modeOn;
    }

    public String getAgentId() {
        return agentId;
    }

    public boolean isCapable() {
        return capable;
    }

    public boolean isModeOn() {
        return modeOn;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GracefulMode)) {
            return false;
        }
        GracefulMode g = (GracefulMode) o;
        // All three fields count, so the manager reports an update when either flag changes.
        return agentId.equals(g.agentId) && capable == g.capable && modeOn == g.modeOn;
    }

    @Override
    public int hashCode() {
        // The two flags fill the two low bits: agent "a" (hash 97), capable and on, gives 97 * 4 +
        // 2 + 1 = 391.
        return agentId.hashCode() * 4 + (capable ? 2 : 0) + (modeOn ? 1 : 0);
    }

    @Override
    public String toString() {
        return "GracefulMode[" + agentId + ", capable=" + capable + ", on=" + modeOn + "]";
    }
}
