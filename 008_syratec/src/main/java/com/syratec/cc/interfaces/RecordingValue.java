package com.syratec.cc.interfaces;

import com.syratec.cc.rec.RecordingStatus;
import com.syratec.cc.rec.RecordingType;
import com.syratec.upload.TransferStatus;
import com.syratec.util.NASFile;

import java.io.Serializable;

/**
 * Value object of one call recording (a row of the recordings table). Flags are addressed by bit
 * index, as the transfer statuses give them.
 */
public class RecordingValue implements Serializable, com.syratec.inf.interfaces.IdObject<Long> {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long campaignId;
    private String number;
    private long created;
    private String callSessionId;
    private long callSessionFk;
    private Long participantFk;
    private Long moduleFk;
    private long flags;
    private String filename;
    private Long primaryNasFk;
    private Long backupNasFk;
    private Long localNasId;
    private String name;
    private long length;
    private Long userGroupId;
    private Long userId;
    /**
     * Defaults hold only for a new recording. The database constructor overwrites both with what
     * it is given, null included.
     */
    private RecordingType type = RecordingType.RECORDING;
    private RecordingStatus status = RecordingStatus.NONE;
    /**
     * Neither constructor sets deleted or sequentialId, and their setters do not mark the value
     * modified.
     */
    private int deleted;
    private long sequentialId;

    /** Set by every change, cleared by {@link #committed()} once the value is stored. */
    private transient boolean modified;

    /**
     * A new recording, not stored yet: no id, no flags, zero length.
     */
    public RecordingValue(Long campaignId, String number, long created, String callSessionId, long callSessionFk,
                          Long participantFk, Long moduleFk, String name, String filename, Long primaryNasFk,
                          Long backupNasFk) {
        this.campaignId = campaignId;
        this.number = number;
        this.created = created;
        this.callSessionId = callSessionId;
        this.callSessionFk = callSessionFk;
        this.participantFk = participantFk;
        this.moduleFk = moduleFk;
        this.name = name;
        this.filename = filename;
        this.primaryNasFk = primaryNasFk;
        this.backupNasFk = backupNasFk;
        // A new recording has never been stored, so it starts out with an unsaved change.
        this.modified = true;
    }

    /**
     * A recording read from the database.
     */
    public RecordingValue(Long id, Long campaignId, String number, long created, String callSessionId,
                          long callSessionFk, Long participantFk, Long moduleFk, long flags, String filename,
                          Long primaryNasFk, Long backupNasFk, String name, long length, Long userGroupId,
                          Long userId, RecordingType type, RecordingStatus status) {
        // The delegated constructor sets modified to true, so clearing it has to come after this
        // call.
        this(campaignId, number, created, callSessionId, callSessionFk, participantFk, moduleFk, name, filename,
                primaryNasFk, backupNasFk);
        this.id = id;
        this.flags = flags;
        this.length = length;
        this.userGroupId = userGroupId;
        this.userId = userId;
        this.type = type;
        this.status = status;
        // A value just read matches the stored row, so it holds no unsaved change.
        this.modified = false;
    }

    public Long getId() {
        return id;
    }

    /**
     * One-shot setter: id must be non-null and may be set only while still unset.
     */
    public void initId(Long id) {
        if (id == null) {
            throw new NullPointerException("id can not be null");
        }
        if (this.id != null) {
            throw new IllegalStateException("id has already been initialized");
        }
        this.id = id;
    }

    /**
     * Marks the value as stored: it holds no unsaved change any more.
     */
    public void committed() {
        modified = false;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public String getNumber() {
        return number;
    }

    public long getCreated() {
        return created;
    }

    public String getCallSessionId() {
        return callSessionId;
    }

    public long getCallSessionFk() {
        return callSessionFk;
    }

    public Long getParticipantFk() {
        return participantFk;
    }

    public Long getModuleFk() {
        return moduleFk;
    }

    public String getName() {
        return name;
    }

    public long getFlags() {
        return flags;
    }

    /**
     * Java takes the shift count modulo 64, so only bits 0 to 63 are distinct: 65 tests the same
     * bit as 1. For example, bit 3 gives the mask 0x8.
     */
    public boolean isFlagSet(int bit) {
        return (flags & (1L << bit)) != 0;
    }

    public void setFlag(int bit) {
        // Marks the value modified even when the bit was already set.
        flags |= 1L << bit;
        modified = true;
    }

    public void clearFlag(int bit) {
        flags &= ~(1L << bit);
        modified = true;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
        modified = true;
    }

    public Long getPrimaryNasFk() {
        return primaryNasFk;
    }

    public void setPrimaryNasFk(Long primaryNasFk) {
        this.primaryNasFk = primaryNasFk;
        modified = true;
    }

    public Long getBackupNasFk() {
        return backupNasFk;
    }

    public void setBackupNasFk(Long backupNasFk) {
        this.backupNasFk = backupNasFk;
        modified = true;
    }

    /**
     * The NAS the file was written on by this host; null when it was not set.
     */
    public Long getLocalNasId() {
        return localNasId;
    }

    /**
     * Unlike the other setters, this one does not mark the value modified.
     */
    public void setLocalNasId(Long localNasId) {
        this.localNasId = localNasId;
    }

    /**
     * The NAS that holds the file here: the local one when known, else the primary one.
     */
    public Long getLocalNasFk() {
        // Example: localNasId null and primaryNasFk 7 give 7; localNasId 3 gives 3 whatever the
        // primary is. The backup NAS is never used here.
        return localNasId != null ? localNasId : primaryNasFk;
    }

    /**
     * The recording file, or null while the file name or its NAS is unknown.
     */
    public NASFile getNasFile() {
        // Both the NAS and the file name are needed. If either is null the result is null, not a
        // file.
        Long nasFk = getLocalNasFk();
        return nasFk != null && filename != null ? new NASFile(nasFk, filename) : null;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
        modified = true;
    }

    public Long getUserGroupId() {
        return userGroupId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
        modified = true;
    }

    public RecordingType getType() {
        return type;
    }

    public void setType(RecordingType type) {
        this.type = type;
        modified = true;
    }

    public RecordingStatus getStatus() {
        return status;
    }

    public void setStatus(RecordingStatus status) {
        this.status = status;
        modified = true;
    }

    /**
     * The upload status that the transfer flags tell: uploaded when the OK bit is set, not found
     * when the file was missing, else still waiting for the upload.
     */
    public RecordingStatus getStatusByFlags() {
        // OK is checked first, so a recording with both the OK and the not-exist bit set counts as
        // uploaded.
        if (isFlagSet(TransferStatus.OK.getBit())) {
            return RecordingStatus.UPLOAD_SUCCESSFUL;
        }
        if (isFlagSet(TransferStatus.FILE_DOES_NOT_EXIST.getBit())) {
            return RecordingStatus.FILE_NOT_FOUND;
        }
        return RecordingStatus.WAITING_FOR_UPLOAD;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public long getSequentialId() {
        return sequentialId;
    }

    public void setSequentialId(long sequentialId) {
        this.sequentialId = sequentialId;
    }

    @Override
    public String toString() {
        // Flags are printed in hex, e.g. bits 0 and 3 set print as 0x9.
        return "RecordingValue{id=" + id + ", campaignId=" + campaignId + ", number=" + number + ", created="
                + created + ", callSessionId=" + callSessionId + ", flags=0x" + Long.toHexString(flags)
                + ", filename=" + filename + ", primaryNasFk=" + primaryNasFk + ", backupNasFk=" + backupNasFk
                + ", localNasId=" + localNasId + ", length=" + length + ", type=" + type + ", status=" + status + "}";
    }
}
