/*
 * Carries one replication queue entry: which file path to copy, in which domain, from which NAS to
 * which NAS, with what operation, file type and priority. It also holds bookkeeping for status,
 * retry timing and the last error. Every setter returns the same instance so calls can be chained,
 * and setReplicationData fills route, type and priority in one step. equals and hashCode look only
 * at the routing and content fields, so changing bookkeeping fields never alters an item's
 * identity in sets or maps.
 */
package com.syratec.filerepl;

import java.io.Serializable;

public class ReplicationQueueItem implements Serializable {
    private static final long serialVersionUID = 20190416153339L;

    private long id; // queue item Id
    private int opType; // repl operation type
    private long domainId;
    private long fromNas;
    private long toNas;
    private int priority;
    private int type;
    private String path;
    private long time;
    private int status;
    /**
     * Boxed so that null can mean no replication id has been assigned; it starts null and stays so
     * until setReplicationId is called.
     */
    private Long replicationId = null;
    /**
     * Retry bookkeeping; none of these four fields take part in equals or hashCode.
     */
    private long nextAttemptTs;
    private long lastErrorTs;
    private String lastErrorMessage;
    private long errorCount;

    public ReplicationQueueItem setId(long id) {
        this.id = id;
        return this;
    }

    public long getId() {
        return id;
    }

    public ReplicationQueueItem setDomainId(long domainId) {
        this.domainId = domainId;
        return this;
    }

    public long getDomainId() {
        return domainId;
    }

    public ReplicationQueueItem setFromNas(long fromNas) {
        this.fromNas = fromNas;
        return this;
    }

    public long getFromNas() {
        return fromNas;
    }

    public ReplicationQueueItem setOpType(int opType) {
        this.opType = opType;
        return this;
    }

    public int getOpType() {
        return opType;
    }

    public ReplicationQueueItem setPath(String path) {
        this.path = path;
        return this;
    }

    public String getPath() {
        return path;
    }

    public ReplicationQueueItem setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public ReplicationQueueItem setTime(long time) {
        this.time = time;
        return this;
    }

    public long getTime() {
        return time;
    }

    public ReplicationQueueItem setToNas(long toNas) {
        this.toNas = toNas;
        return this;
    }

    public long getToNas() {
        return toNas;
    }

    public ReplicationQueueItem setType(int type) {
        this.type = type;
        return this;
    }

    public int getType() {
        return type;
    }

    public ReplicationQueueItem setStatus(int status) {
        this.status = status; return this;
    }

    public int getStatus() {
        return status;
    }

    public ReplicationQueueItem setReplicationId(Long replicationId) {
        this.replicationId = replicationId; return this;
    }

    public Long getReplicationId() {
        return replicationId;
    }

    public long getNextAttemptTs() {
        return nextAttemptTs;
    }

    public ReplicationQueueItem setNextAttemptTs(long nextAttemptTs) {
        this.nextAttemptTs = nextAttemptTs;
        return this;
    }

    public long getLastErrorTs() {
        return lastErrorTs;
    }

    public ReplicationQueueItem setLastErrorTs(long lastErrorTs) {
        this.lastErrorTs = lastErrorTs;
        return this;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public ReplicationQueueItem setLastErrorMessage(String lastErrorMessage) {
        this.lastErrorMessage = lastErrorMessage;
        return this;
    }

    public long getErrorCount() {
        return errorCount;
    }

    public ReplicationQueueItem setErrorCount(long errorCount) {
        this.errorCount = errorCount;
        return this;
    }

    /**
     * Copies the destination and source NAS ids from rep, stores the enum's ordinal rather than
     * the enum itself, and asks rep for the priority of that type. Because type is kept as an
     * ordinal, reordering the ReplicableFileType constants changes what stored values mean. Both
     * arguments must be non-null, since both are dereferenced.
     */
    public ReplicationQueueItem setReplicationData(ReplicationData rep, ReplicableFileType type) {
        this.toNas = rep.dstNASID;
        this.fromNas = rep.srcNASID;
        this.type = type.ordinal();
        this.priority = rep.getQueuePriority(type);
        return this;
    }

    /**
     * Two items are equal when domain, route, operation, priority, type and path all match, with
     * path allowed to be null on both sides. id, time, status and the retry fields are ignored, so
     * the same file queued twice under different ids compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReplicationQueueItem that = (ReplicationQueueItem) o;

        if (domainId != that.domainId) return false;
        if (fromNas != that.fromNas) return false;
        if (opType != that.opType) return false;
        if (priority != that.priority) return false;
        if (toNas != that.toNas) return false;
        if (type != that.type) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;

        return true;
    }

    /**
     * Built from exactly the fields equals compares, which keeps equal items at equal hashes. Each
     * long is folded to an int by xoring its high and low halves: a domainId of 2^32 + 3 has high
     * half 1 and low half 3, giving 1 ^ 3 = 2.
     */
    @Override
    public int hashCode() {
        int result = opType;
        result = 31 * result + (int) (domainId ^ (domainId >>> 32));
        result = 31 * result + (int) (fromNas ^ (fromNas >>> 32));
        result = 31 * result + (int) (toNas ^ (toNas >>> 32));
        result = 31 * result + priority;
        result = 31 * result + type;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    /**
     * Lists every field, bookkeeping included; path is quoted but lastErrorMessage is not.
     */
    @Override
    public String toString() {
        return "ReplicationQueueItem{" +
                "id=" + id +
                ", opType=" + opType +
                ", domainId=" + domainId +
                ", fromNas=" + fromNas +
                ", toNas=" + toNas +
                ", priority=" + priority +
                ", type=" + type +
                ", path='" + path + '\'' +
                ", time=" + time +
                ", status=" + status +
                ", replicationId=" + replicationId +
                ", nextAttemptTs=" + nextAttemptTs +
                ", lastErrorTs=" + lastErrorTs +
                ", lastErrorMessage=" + lastErrorMessage +
                ", errorCount=" + errorCount +
                '}';
    }
}
