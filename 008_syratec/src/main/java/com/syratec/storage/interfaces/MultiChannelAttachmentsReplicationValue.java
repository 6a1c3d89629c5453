/*
 * Mutable serializable bean for one queued attachment replication entry: which attachment, the
 * operation code, source and destination NAS ids, queue, transfer and update timestamps, and an
 * error count. equals compares all ten fields, so two entries are equal only when every counter
 * and timestamp matches, not just their ids.
 */
package com.syratec.storage.interfaces;

import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;

/**
 * Represents a multi-channel attachment file entity in the replication queue.
 * The file name is <code>attachmentId</code>, the NAS ids.
 */
public class MultiChannelAttachmentsReplicationValue implements IdObject<Long>, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Boxed, so it stays null until setId is called, and equals treats two null ids as matching.
     */
    private Long id;
    private long attachmentId;
    private int operationType;
    /**
     * Boxed like dstNasId, so either NAS may be left null; equals and hashCode handle null for
     * both.
     */
    private Long srcNasId;
    private Long dstNasId;
    private long queuedTs;
    private long transferStartedTs;
    private long updateTs;
    /**
     * A plain counter field; nothing in this class changes it except setErrorCount.
     */
    private long errorCount;

    public MultiChannelAttachmentsReplicationValue()
    {
        super();
    }

    @Override
    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public long getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(long attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public int getOperationType()
    {
        return operationType;
    }

    public void setOperationType(int operationType)
    {
        this.operationType = operationType;
    }

    public Long getSrcNasId()
    {
        return srcNasId;
    }

    public void setSrcNasId(Long srcNasId)
    {
        this.srcNasId = srcNasId;
    }

    public Long getDstNasId()
    {
        return dstNasId;
    }

    public void setDstNasId(Long dstNasId)
    {
        this.dstNasId = dstNasId;
    }

    public long getQueuedTs() {
        return queuedTs;
    }

    public void setQueuedTs(long queuedTs) {
        this.queuedTs = queuedTs;
    }

    public long getTransferStartedTs() {
        return transferStartedTs;
    }

    public void setTransferStartedTs(long transferStartedTs) {
        this.transferStartedTs = transferStartedTs;
    }

    public long getUpdateTs() {
        return updateTs;
    }

    public void setUpdateTs(long updateTs) {
        this.updateTs = updateTs;
    }

    public long getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(long errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * Each nullable Long is checked in two steps: that is null while this is not, giving false, or
     * that is non-null and differs, also giving false. Both null passes. For example, ids null and
     * 5 differ either way round, while null and null match.
     */
    @Override
    public boolean equals(Object other){
        if(this == other) {
            return true;
        }

        if (!(other instanceof MultiChannelAttachmentsReplicationValue)){
            return false;
        }

        MultiChannelAttachmentsReplicationValue that = (MultiChannelAttachmentsReplicationValue) other;

        if(that.getId() == null && this.getId() != null) {
            return false;
        } else if(that.getId() != null && !that.getId().equals(this.getId())) {
            return false;
        }

        // Primitive fields are compared with != directly, because their values cannot be null.
        if(that.getAttachmentId() != this.getAttachmentId()) {
            return false;
        }

        if(that.getOperationType() != this.getOperationType()) {
            return false;
        }

        if(that.getSrcNasId() == null && this.getSrcNasId() != null) {
            return false;
        } else if(that.getSrcNasId() != null && !that.getSrcNasId().equals(this.getSrcNasId())) {
            return false;
        }

        if(that.getDstNasId() == null && this.getDstNasId() != null) {
            return false;
        } else if(that.getDstNasId() != null && !that.getDstNasId().equals(this.getDstNasId())) {
            return false;
        }

        if(that.getQueuedTs() != this.getQueuedTs()) {
            return false;
        }

        if(that.getTransferStartedTs() != this.getTransferStartedTs()) {
            return false;
        }

        if(that.getUpdateTs() != this.getUpdateTs()) {
            return false;
        }

        if(that.getErrorCount() != this.getErrorCount()) {
            return false;
        }

        return true;
    }

    /**
     * Mixes every field except operationType in order with multiplier 31, folding each long's high
     * half into its low half. Values that differ only in operationType therefore share a hash,
     * which equals still tells apart.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (int) (attachmentId ^ (attachmentId >>> 32));
        result = 31 * result + (srcNasId == null ? 0 : srcNasId.hashCode());
        result = 31 * result + (dstNasId == null ? 0 : dstNasId.hashCode());
        result = 31 * result + (int) (queuedTs ^ (queuedTs >>> 32));
        result = 31 * result + (int) (transferStartedTs ^ (transferStartedTs >>> 32));
        result = 31 * result + (int) (updateTs ^ (updateTs >>> 32));
        result = 31 * result + (int) (errorCount ^ (errorCount >>> 32));
        return result;
    }

    /**
     * Prints every field; the getClass call shows a subclass's own name when one is used.
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{" +
                "id=" + id +
                ", attachmentId=" + attachmentId +
                ", operationType=" + operationType +
                ", srcNasId=" + srcNasId +
                ", dstNasId=" + dstNasId +
                ", queuedTs=" + queuedTs +
                ", transferStartedTs=" + transferStartedTs +
                ", updateTs=" + updateTs +
                ", errorCount=" + errorCount +
                '}';
    }
}
