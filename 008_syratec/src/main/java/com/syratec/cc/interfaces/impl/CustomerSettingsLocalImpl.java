/*
 * Local handle over a domain's CustomerSettings entity that converts it to and from value objects.
 * Credential getters unwrap each FileTransferCredentials through the null-tolerant get helper.
 * Credential setters change the existing holder in place or, when there is none, attach a new one
 * for the settings' domain. getValue and getAniGroupSettings build snapshot objects from the
 * entity, and setAniGroupSettings writes ANI group references back by id.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CustomerSettingsLocal;
import com.syratec.cc.interfaces.CustomerSettingsValue;
import com.syratec.cc.interfaces.DomainAniGroupSettings;
import com.syratec.datamodel.entities.customer.ANIGroup;
import com.syratec.datamodel.entities.customer.CustomerSettings;
import com.syratec.datamodel.entities.customer.FileTransferCredentials;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.fileTransfer.common.FTCredentials;

public class CustomerSettingsLocalImpl extends EntityLocalObject<CustomerSettings, CustomerSettingsLocal, Long> implements CustomerSettingsLocal {

    /**
     * A missing holder yields null rather than an exception, so callers see absent credentials as
     * null.
     */
    private static FTCredentials get(FileTransferCredentials c) {
        return c == null ? null : c.getCredentials();
    }

    private void set(FileTransferCredentials c, FTCredentials v) {
        getEntity().getRecordingsCredentials().setCredentials(v, getCurrentSession());
    }

    @Override
    public Long getDomainId() {
        return getEntity().getDomainId();
    }

    @Override
    public FTCredentials getRecordingsCredentials() {
        return get(getEntity().getRecordingsCredentials());
    }

    @Override
    public FTCredentials getReportsCredentials() {
        return get(getEntity().getReportsCredentials());
    }

    @Override
    public void setDomainId(Long domainId) {
        getEntity().setDomainId(domainId);
    }

    @Override
    public void setRecordingsCredentials(FTCredentials c) {
        // An existing holder is updated in place through the current session; otherwise a new
        // holder is created for the settings' domain id and attached.
        CustomerSettings s = getEntity();
        if (s.getRecordingsCredentials() != null) {
            s.getRecordingsCredentials().setCredentials(c, getCurrentSession());
        } else {
            s.setRecordingsCredentials(new FileTransferCredentials(s.getDomainId(), c, getCurrentSession()));
        }
    }

    @Override
    public void setReportsCredentials(FTCredentials c) {
        CustomerSettings s = getEntity();
        if (s.getReportsCredentials() != null) {
            s.getReportsCredentials().setCredentials(c, getCurrentSession());
        } else {
            s.setReportsCredentials(new FileTransferCredentials(s.getDomainId(), c, getCurrentSession()));
        }
    }

    @Override
    public FTCredentials getTranscriptsCredentials() {
        return get(getEntity().getTranscriptsCredentials());
    }

    @Override
    public void setTranscriptsCredentials(FTCredentials c) {
        // Follows the same update-or-create pattern as the recordings and reports setters.
        CustomerSettings s = getEntity();
        if (s.getTranscriptsCredentials() != null) {
            s.getTranscriptsCredentials().setCredentials(c, getCurrentSession());
        } else {
            s.setTranscriptsCredentials(new FileTransferCredentials(s.getDomainId(), c, getCurrentSession()));
        }
    }


    @Override
    public CustomerSettingsValue getValue() {
        // Either ANI group may be absent; an absent group becomes a null light value in the
        // result.
        ANIGroup ncc=getEntity().getANIGroupForNonCampCalls();
        ANIGroup bcc=getEntity().getANIGroupForBasicCampCalls();
        CustomerSettingsValue value = new CustomerSettingsValue(getDomainId(),
                get(getEntity().getRecordingsCredentials()),
                get(getEntity().getReportsCredentials()),
                ncc!=null?ncc.getAniGroupLightValue():null,
                bcc!=null?bcc.getAniGroupLightValue():null,
                getEntity().getApplyGroupToManualCampCalls(),
                get(getEntity().getTranscriptsCredentials()));
        // The upload pause timestamp is not a constructor argument, so it is copied onto the value
        // separately.
        value.setFtpUploadPausedTs(getEntity().getFtpUploadPausedTs());

        return value;
    }

    @Override
    public void setValue(CustomerSettingsValue v) {
        // Only the recordings and reports credentials are applied from the value; the transcripts
        // credentials, ANI groups and pause timestamp on the entity are left as they are.
        setRecordingsCredentials(v.getRecordingsCredentials());
        setReportsCredentials(v.getReportsCredentials());
    }

    @Override
    public DomainAniGroupSettings getAniGroupSettings() {
        // Only group ids go into the settings object, not the groups themselves.
        Long ncc=ANIGroup.getId(getEntity().getANIGroupForNonCampCalls());
        Long bcc=ANIGroup.getId(getEntity().getANIGroupForBasicCampCalls());
        boolean apply=getEntity().getApplyGroupToManualCampCalls();
        boolean agentDIDForNotCampCalls=getEntity().getAgentDIDForNotCampCalls();
        boolean agentDIDForBasicCampCalls = getEntity().getAgentDIDForBasicCampCalls();

        return new DomainAniGroupSettings(ncc,bcc,apply,agentDIDForNotCampCalls,agentDIDForBasicCampCalls);
    }

    @Override
    public void setAniGroupSettings(DomainAniGroupSettings adaniGroupSettings) {
        Long nccId=adaniGroupSettings.groupForNonCampaignCalls();
        Long bccId=adaniGroupSettings.groupForBasicCampaignCalls();

        // A new ANIGroup is built carrying only the given id, and no group is loaded here; a null
        // id sets the association to null.
        getEntity().setANIGroupForNonCampCalls(nccId!=null?new ANIGroup(nccId):null);
        getEntity().setANIGroupForBasicCampCalls(bccId!=null?new ANIGroup(bccId):null);
        // The three flags are copied from the settings object exactly as given.
        getEntity().setApplyGroupToManualCampCalls(adaniGroupSettings.applyToManualCampaignCalls());
        getEntity().setAgentDIDForNotCampCalls(adaniGroupSettings.isAgentDIDForNotCampCalls());
        getEntity().setAgentDIDForBasicCampCalls(adaniGroupSettings.isAgentDIDForBasicCampCalls());
    }

    @Override
    public long getFtpUploadPausedTs() {
        return getEntity().getFtpUploadPausedTs();
    }

    @Override
    public void setFtpUploadPausedTs(long ftpUploadPausedTs) {
        getEntity().setFtpUploadPausedTs(ftpUploadPausedTs);
    }

}
