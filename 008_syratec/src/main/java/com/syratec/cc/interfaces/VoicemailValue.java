package com.syratec.cc.interfaces;

import com.syratec.cc.rec.RecordingType;
import com.syratec.cc.vm.common.VMStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A voicemail: who left it (number, CRM record, campaign, call session), where it waits (a skill
 * queue or a user), its state, flags and comment, and its recordings (body and attachments).
 * A new voicemail has no id until it is stored; it starts in state NONE as a personal voicemail.
 */
public class VoicemailValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * Final fields are set once by the constructors and have no setters.
     */
    private final long created;
    private final String callSessionId;
    private final long callSessionFk;
    private final Long campaignId;
    private String number;
    private Long crmId;
    private String comment;
    private long flags;
    /**
     * These are the defaults for a new voicemail. The stored-voicemail constructor overwrites
     * them, even with null.
     */
    private VMStatus state = VMStatus.NONE;
    private Long userGroupId;
    private Long userId;
    private Long processingSessionFk;
    private RecordingType type = RecordingType.PERSONAL_VOICEMAIL;
    private final long length;
    private String firstName;
    private String lastName;
    private List<RecordingValue> recordings;

    /**
     * A new voicemail of a call.
     */
    public VoicemailValue(long created, String callSessionId, long callSessionFk, Long campaignId, String number,
                          long length) {
        this.created = created;
        this.callSessionId = callSessionId;
        this.callSessionFk = callSessionFk;
        this.campaignId = campaignId;
        this.number = number;
        this.length = length;
    }

    /**
     * A stored voicemail.
     */
    public VoicemailValue(long id, long created, String callSessionId, long callSessionFk, Long campaignId,
                          String number, Long crmId, String comment, long flags, VMStatus state, Long userGroupId,
                          Long userId, Long processingSessionFk, RecordingType type, long length) {
        // Chains to the new-voicemail constructor so the final fields are set in one place. The
        // other fields are then overwritten. First name, last name and recordings stay null.
        this(created, callSessionId, callSessionFk, campaignId, number, length);
        this.id = id;
        this.crmId = crmId;
        this.comment = comment;
        this.flags = flags;
        this.state = state;
        this.userGroupId = userGroupId;
        this.userId = userId;
        this.processingSessionFk = processingSessionFk;
        this.type = type;
    }

    /**
     * A copy; the list of recordings is copied, the recordings are shared.
     */
    public VoicemailValue(VoicemailValue other) {
        // The id is copied directly, so initId fails on a copy of a stored voicemail.
        this(other.created, other.callSessionId, other.callSessionFk, other.campaignId, other.number, other.length);
        this.id = other.id;
        this.crmId = other.crmId;
        this.comment = other.comment;
        this.flags = other.flags;
        this.state = other.state;
        this.userGroupId = other.userGroupId;
        this.userId = other.userId;
        this.processingSessionFk = other.processingSessionFk;
        this.type = other.type;
        this.firstName = other.firstName;
        this.lastName = other.lastName;
        // The copy's list is a modifiable ArrayList, even when the source's list came from
        // initRecordings.
        this.recordings = other.recordings != null ? new ArrayList<>(other.recordings) : null;
    }

    public Long getId() {
        return id;
    }

    /**
     * One-shot setter: the id is given once, when the voicemail is stored.
     */
    public void initId(Long id) {
        // A null id throws NullPointerException. A second call throws IllegalStateException, as
        // does a first call on a voicemail built with an id.
        if (id == null) {
            throw new NullPointerException("id can not be null");
        }
        if (this.id != null) {
            throw new IllegalStateException("id has already been initialized");
        }
        this.id = id;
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

    public Long getCampaignId() {
        return campaignId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getCrmId() {
        return crmId;
    }

    public void setCrmId(Long crmId) {
        this.crmId = crmId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getFlags() {
        return flags;
    }

    public boolean isFlagSet(int bit) {
        // bit should be 0 to 63, since Java uses only the low six bits of a long shift count, so
        // bit 64 acts as bit 0. Example: flags 10 (binary 1010) with bit 3 tests mask 8 and gives
        // true.
        return (flags & (1L << bit)) != 0;
    }

    public void setFlag(int bit) {
        // Other bits are kept, and setting a bit twice changes nothing.
        flags |= 1L << bit;
    }

    public void clearFlag(int bit) {
        // The complement mask keeps every other bit. Example: flags 10 with bit 1 cleared gives 8.
        flags &= ~(1L << bit);
    }

    public VMStatus getState() {
        return state;
    }

    public void setState(VMStatus state) {
        this.state = state;
    }

    /**
     * Skill whose queue holds the voicemail, or null for a personal one.
     */
    public Long getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(Long userGroupId) {
        this.userGroupId = userGroupId;
    }

    /**
     * User the voicemail is addressed to or accepted by, or null.
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Session that is processing the voicemail, or null.
     */
    public Long getProcessingSessionFk() {
        return processingSessionFk;
    }

    public void setProcessingSessionFk(Long processingSessionFk) {
        this.processingSessionFk = processingSessionFk;
    }

    public RecordingType getType() {
        return type;
    }

    public void setType(RecordingType type) {
        this.type = type;
    }

    /**
     * Total length of the recordings.
     */
    public long getLength() {
        return length;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The recordings, or null until they are given.
     */
    public List<RecordingValue> getRecordings() {
        return recordings;
    }

    /**
     * One-shot setter of the recordings.
     */
    public void initRecordings(List<RecordingValue> recordings) {
        if (recordings == null) {
            throw new NullPointerException("recordings can not be null");
        }
        if (this.recordings != null) {
            throw new IllegalStateException("recordings have already been initialized");
        }
        // The list is wrapped, not copied. Nothing can be changed through getRecordings, but later
        // changes the caller makes to its own list still show.
        this.recordings = Collections.unmodifiableList(recordings);
    }

    @Override
    public String toString() {
        return "VoicemailValue[id=" + id + ", callSessionId=" + callSessionId + ", number=" + number + ", state="
                + state + ", userGroupId=" + userGroupId + ", userId=" + userId + ", type=" + type + "]";
    }
}
