package com.syratec.telecom;

import com.syratec.util.NASFile;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Record a channel (or a mix of channels) to a NAS file, until the most digits, a termination
 * digit, the silence limit or the time limit (ms; -1 for none).
 */
public class RecordParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The longest recording the IVR allows, in ms (one hour). */
    public static final int MAX_RECORD_TIME = 60 * 60 * 1000;

    /** The codec a file is recorded in. */
    public enum RecordCodecType {
        /** The recording codec (compressed). */
        RECORD_CODEC,
        /** The codec files are played in (G.711). */
        RECORD_PLAY_CODEC
    }

    private NASFile nasFile;
    private final int maxDigits;
    private final int maxSilence;
    private final int maxTime;
    /**
     * The array is kept as passed, not copied, so later changes by the caller show here too.
     */
    private final char[] termDigits;
    private final boolean clearDigitBuffer;
    private String baseName;
    /**
     * Recordings use the compressed codec unless setCodecType picks the play codec.
     */
    private RecordCodecType codecType = RecordCodecType.RECORD_CODEC;
    private boolean disableVmTone;
    private boolean enableCountWords;
    private boolean suppressDtmf;
    private boolean stereoRecording;
    /**
     * The id is boxed, so null means no user is set.
     */
    private Long userId;
    /**
     * This field is transient and field initialisers do not run on deserialisation, so it is null
     * afterwards rather than empty. getChannels covers that case.
     */
    private transient List<Channel> channels = Collections.emptyList();

    public RecordParams(NASFile nasFile, int maxDigits, int maxSilence, int maxTime, char[] termDigits,
            boolean clearDigitBuffer) {
        this.nasFile = nasFile;
        this.maxDigits = maxDigits;
        this.maxSilence = maxSilence;
        this.maxTime = maxTime;
        this.termDigits = termDigits;
        this.clearDigitBuffer = clearDigitBuffer;
    }

    public NASFile getNASFile() {
        return nasFile;
    }

    public void setNASFile(NASFile nasFile) {
        this.nasFile = nasFile;
    }

    /** The full local path of the file, or null when no file is set yet. */
    public String getFilename() {
        // This is null until a NASFile is set. The path comes from the file's getPath.
        return nasFile == null ? null : nasFile.getFile().getPath();
    }

    public int getMaxDigits() {
        return maxDigits;
    }

    public int getMaxSilence() {
        return maxSilence;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public char[] getTermDigits() {
        return termDigits;
    }

    public boolean getClearDigitBuffer() {
        return clearDigitBuffer;
    }

    /** The name a new file is made from when no file is given. */
    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public RecordCodecType getCodecType() {
        return codecType;
    }

    public void setCodecType(RecordCodecType codecType) {
        this.codecType = codecType;
    }

    /** Whether the beep before a recording is left out. */
    public boolean isDisabledVmTone() {
        return disableVmTone;
    }

    public void setDisableVmTone(boolean disableVmTone) {
        this.disableVmTone = disableVmTone;
    }

    public void setEnableCountWords(boolean enableCountWords) {
        this.enableCountWords = enableCountWords;
    }

    public boolean getSuppressDtmf() {
        return suppressDtmf;
    }

    public void setSuppressDtmf(boolean suppressDtmf) {
        this.suppressDtmf = suppressDtmf;
    }

    public boolean isStereoRecording() {
        return stereoRecording;
    }

    public void setStereoRecording(boolean stereoRecording) {
        this.stereoRecording = stereoRecording;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** The channels mixed into the recording; not sent over the wire (they go as ids). */
    public List<Channel> getChannels() {
        // An empty list is returned when the field is null, after deserialisation or
        // setChannels(null). Otherwise the list set is returned, not a copy.
        return channels == null ? Collections.<Channel>emptyList() : channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    @Override
    public String toString() {
        // The digit buffer, DTMF, stereo and user settings are left out, and so are the channels.
        return "RecordParams[file=" + nasFile + ", base=" + baseName + ", maxDigits=" + maxDigits + ", maxSilence="
                + maxSilence + ", maxTime=" + maxTime + ", codec=" + codecType + "]";
    }
}
