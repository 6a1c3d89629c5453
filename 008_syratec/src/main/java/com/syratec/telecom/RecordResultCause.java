/*
 * Carries the end of a recording: the ResultCause code plus the detection summary, recorded
 * length, recording time and written file. The copy constructor re-issues a result under another
 * file and keeps every other value, sharing the same summary object.
 */
package com.syratec.telecom;

import com.syratec.util.NASFile;

/**
 * The end of a recording: the cause (see ResultCause), what was detected, the recorded length and
 * recording time in milliseconds, and the file written.
 */
public class RecordResultCause extends ResultCause {

    private static final long serialVersionUID = 1L;

    private final DetectionSummary summary;
    private long length;
    private final long recordingTime;
    private final NASFile file;
    private int dtmfsCount;
    private boolean recordingInG711;

    /**
     * Only a cause is known here: the summary is empty, the length and time are 0 and there is no
     * file.
     */
    public RecordResultCause(int cause) {
        this(cause, new DetectionSummary(), 0, 0, null);
    }

    public RecordResultCause(int cause, DetectionSummary summary, long length, long recordingTime, NASFile file) {
        super(cause);
        // A null summary becomes an empty one, so getWordsCount never meets a null summary.
        this.summary = summary == null ? new DetectionSummary() : summary;
        this.length = length;
        this.recordingTime = recordingTime;
        this.file = file;
    }

    /**
     * The same result, naming the file that was recorded.
     */
    public RecordResultCause(RecordResultCause cause, NASFile file) {
        this(cause.getCause(), cause.summary, cause.length, cause.recordingTime, file);
        // dtmfsCount and recordingInG711 are not constructor parameters, so they are copied after
        // the delegating call; without these lines the copy would fall back to 0 and false.
        this.dtmfsCount = cause.dtmfsCount;
        this.recordingInG711 = cause.recordingInG711;
    }

    public NASFile getFile() {
        return file;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getRecordingTime() {
        return recordingTime;
    }

    public int getWordsCount() {
        return summary.getWordsCount();
    }

    public int getDtmfsCount() {
        return dtmfsCount;
    }

    public boolean isRecordingInG711() {
        return recordingInG711;
    }

    @Override
    public String toString() {
        return super.toString() + " [" + summary + ", length=" + length + ", time=" + recordingTime + ", file="
                + file + "]";
    }
}
