/*
 * Serializable value for one recording replication entry: which recording, the operation type, the
 * source and destination ids (srcNasId, dstNasId), and the queue, transfer, error and retry
 * bookkeeping. Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.syratec.storage.interfaces;

import java.io.Serializable;

import lombok.Data;

@Data
public class RecordingReplicationValue implements Serializable {
    private static final long serialVersionUID = 20190419150513L;
    /**
     * Boxed so that null can stand for an entry without an id, which is what the no-argument
     * constructor leaves.
     */
    private Long id;

    private long recordingId;
    private int operationType;
    private long srcNasId;
    private long dstNasId;
    private long queuedTs;
    private long transferStartedTs;
    private long lastErrorTs;
    private long errorCount;
    private long nextAttemptTs;
    private String lastErrorMessage;

    /**
     * nextAttemptTs stays 0 and lastErrorMessage stays null here. Every field except id is set
     * through the Lombok-generated setters.
     */
    public RecordingReplicationValue(Long id, long recordingId, int operationType, long srcNasId, long dstNasId,
                                     long queuedTs, long transferStartedTs, long lastErrorTs, long errorCount) {
        this.id = id;
        setRecordingId(recordingId);
        setOperationType(operationType);
        setSrcNasId(srcNasId);
        setDstNasId(dstNasId);
        setQueuedTs(queuedTs);
        setTransferStartedTs(transferStartedTs);
        setLastErrorTs(lastErrorTs);
        setErrorCount(errorCount);
    }

    /**
     * Every other field keeps its Java default: 0 for the numbers and null for lastErrorMessage.
     */
    public RecordingReplicationValue() {
        id = null;
    }
}
