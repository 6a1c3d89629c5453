package com.syratec.inf.maintenance;

import com.syratec.ha.migration.DomainMigrationMsg;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Hold information about switchover process, usually initialized at the
 * beginning of switchover.
 */
public class SwitchoverContext {
    /** Peer to connect to during switchover.*/
    private final String peer;
    /** Whether the host to switch to is maintenance host or not.*/
    private final boolean isMaintenanceHost;
    /** Version name given to maintenance host.*/
    private final String maintenanceVersion;
    /** Version name given to primary host.*/
    private final String primaryVersion;
    /** Domain target farm id.*/
    private final Long targetFarmId;
    /** Errors associated with the switchover context.*/
    private LinkedList<String> errorMessages;
    /**
     * Migration type, next event time, domain id and target farm take no part in equals or
     * hashCode.
     */
    private final DomainMigrationMsg.MigrationType type;
    private final long nextEventTime;
    private final Long domainId;

    public SwitchoverContext(Long domainId, String peer,
                             boolean isMaintenance, String mVersion,
                             String pVersion, DomainMigrationMsg.MigrationType type) {
        // Creates a context with no target farm and a next event time of 0.
        this(domainId, peer, isMaintenance, mVersion, pVersion, null, type, 0);
    }

    public SwitchoverContext(Long domainId, String peer,
                             boolean isMaintenance, String mVersion,
                             String pVersion, DomainMigrationMsg.MigrationType type,
                             long nextEventTime) {
        // Creates a context with no target farm.
        this(domainId, peer, isMaintenance, mVersion, pVersion, null,
             type, nextEventTime);
    }

    public SwitchoverContext(Long domainId, String peer,
                             boolean isMaintenance, String mVersion,
                             String pVersion, Long targetFarmId,
                             DomainMigrationMsg.MigrationType type, long nextEventTime) {
        this.domainId = domainId;
        // Only the bare host name is stored, not the raw locator. A null peer throws
        // NullPointerException.
        this.peer = parsePeer(peer);
        this.isMaintenanceHost = isMaintenance;
        this.maintenanceVersion = mVersion;
        this.primaryVersion = pVersion;
        this.targetFarmId = targetFarmId;
        this.type = type;
        this.nextEventTime = nextEventTime;
        this.initErrorMessages();
    }

    /**
     * Peer template is service://hostname:port. We extract hostname for
     * other systems
     * that do not understand jboss specific peer locator.
     *
     * @param peer jboss associated peer.
     * @return hostname of a specified peer.
     */
    private String parsePeer(String peer) {
        int start = peer.indexOf("://");
        if (start == -1) {
            return peer;
        }
        start += 3;
        int end = peer.indexOf(":", start);
        if (end == -1) {
            return peer.substring(start);
        }
        return peer.substring(start, end);
    }

    private void initErrorMessages() {
        this.errorMessages = new LinkedList<String>();
    }

    public boolean isMaintenanceHost() {
        return isMaintenanceHost;
    }

    public boolean isPrimaryHost() {
        return !isMaintenanceHost;
    }

    public String getMaintenanceVersion() {
        return maintenanceVersion;
    }

    public String getPrimaryVersion() {
        return primaryVersion;
    }

    public Long getTargetFarmId() {
        return targetFarmId;
    }

    public String getPeer() {
        return peer;
    }

    public String getPeerVersion() {
        // The peer runs the other role's version, so a primary host's peer has the maintenance
        // version and the reverse.
        return isPrimaryHost() ? getMaintenanceVersion()
                               : getPrimaryVersion();
    }

    /**
     * @return MigrationType
     */
    public DomainMigrationMsg.MigrationType getMigrationType() {
        return type;
    }

    /**
     * @return the timestamp of the next scheduled migration event.
     * Can be unused for this migration type.
     */
    public long getNextEventTime() {
        return nextEventTime;
    }

    /**
     * @return list of all error messages at any phase.
     */
    public List<String> getErrorMessages() {
        // Returns the live list, so changes made by callers affect the context until the next
        // sink.
        return errorMessages;
    }
    /**
     * Add an error message to the context.
     *
     * @param msg message to add.
     */
    public void addErrorMessage(String msg) {
        errorMessages.add(msg);
    }

    /**
     * System or UI could send some reports about occurred errors,
     * after that error messages in the context are sinked and cleared.
     */
    Collection<String> sinkErrorMessages() {
        // Swap in a new list and return the old one, so messages added later are kept apart from
        // those returned.
        LinkedList<String> tmp = errorMessages;
        initErrorMessages();
        return tmp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SwitchoverContext that = (SwitchoverContext) o;

        // Only role, peer and the two versions are compared, matching hashCode. Contexts for
        // different domains can therefore be equal.
        if (isMaintenanceHost != that.isMaintenanceHost) return false;
        if (maintenanceVersion != null ? !maintenanceVersion.equals(that.
                maintenanceVersion)
            : that.maintenanceVersion != null)
            return false;
        if (peer != null ? !peer.equals(that.peer) : that.peer != null)
            return false;
        if (primaryVersion != null ? !primaryVersion.equals(that.primaryVersion)
                                   : that.primaryVersion != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = peer != null ? peer.hashCode() : 0;
        result = 31 * result + (isMaintenanceHost ? 1 : 0);
        result = 31 * result + (maintenanceVersion != null ? maintenanceVersion.
                hashCode() : 0);
        result = 31 * result + (primaryVersion != null ? primaryVersion.
                hashCode() : 0);
        return result;
    }

    public Long getDomainId() {
        return domainId;
    }

    @Override
    public String toString() {
        return "Peer=" + peer + (isMaintenanceHost? "; maint" : "; prim")
            + "; pV=" + primaryVersion + "; mV=" + maintenanceVersion
            + "; type=" + type;
    }
}
