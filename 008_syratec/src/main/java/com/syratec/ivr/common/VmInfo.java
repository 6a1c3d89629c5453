package com.syratec.ivr.common;

import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.vm.common.VMStatus;

/**
 * A voicemail as system info lookups show it: who it is for (the user's extension), the number
 * it came from, the campaign, when it was left and whether it is new or deleted.
 */
final class VmInfo {

    private final Long id;
    private final Long created;
    private final String extension;
    private final String number;
    private final String campaign;
    private final boolean isNew;
    private final boolean deleted;

    private VmInfo(Long id, Long created, String extension, String number, String campaign, boolean isNew,
            boolean deleted) {
        this.id = id;
        this.created = created;
        this.extension = extension;
        this.number = number;
        this.campaign = campaign;
        this.isNew = isNew;
        this.deleted = deleted;
    }

    /**
     * A voicemail is new until it is taken from the queue; the user's extension and the campaign's
     * name are read from the provider.
     */
    static VmInfo fromVoicemailValue(VoicemailValue value, SystemObjectsProvider provider) {
        // A null user id skips the lookup and leaves the extension null.
        String extension = value.getUserId() == null ? null : provider.getUserExtension(value.getUserId());
        // A null campaign id skips the lookup and leaves the campaign null.
        String campaign = value.getCampaignId() == null ? null : provider.getCampaignName(value.getCampaignId());
        // Only QUEUED counts as new and only DELETED as deleted; any other state leaves both flags
        // false.
        return new VmInfo(value.getId(), value.getCreated(), extension, value.getNumber(), campaign,
                value.getState() == VMStatus.QUEUED, value.getState() == VMStatus.DELETED);
    }

    Long getId() {
        return id;
    }

    Long getCreated() {
        return created;
    }

    String getExtension() {
        return extension;
    }

    String getNumber() {
        return number;
    }

    String getCampaign() {
        return campaign;
    }

    boolean isNew() {
        return isNew;
    }

    boolean isDeleted() {
        return deleted;
    }

    @Override
    public String toString() {
        // The number and the campaign are left out of the text.
        return "VmInfo{id=" + id + ", created=" + created + ", extension=" + extension + "}";
    }
}
