/*
 * Serializable result of getCallRecordings, holding a list of recordings and a separate total
 * count.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import com.syratec.cc.interfaces.RecordingValue;

import java.io.Serializable;
import java.util.List;

public class Recordings implements Serializable {

    private final List<RecordingValue> recordingsList;
    /**
     * The total is stored apart from the list, so it is not derived from recordingsList.size().
     */
    private final long total;

    /**
     * Keeps the given list reference without copying it, so the caller's later changes show
     * through the getter.
     */
    public Recordings(List<RecordingValue> recordingsList, long total) {
        this.recordingsList = recordingsList;
        this.total = total;
    }

    public List<RecordingValue> getRecordingsList() {
        return recordingsList;
    }

    public long getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "Recordings{" +
                "recordingsList=" + recordingsList +
                ", total=" + total +
                '}';
    }
}
