/*
 * Local entity view of one stored IVR script keyed by a Long id. It offers getters and setters for
 * name, description, script data, backup, version and flags, whole-value access through
 * IvrScriptValue or its light form, and lookups of parent scripts and related campaigns.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;

public interface IvrScriptLocal extends EntityLocal<Long> {
    Long getId();

    Long getDomainId();

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String desc);

    String getData1();

    String getBackup();

    int getVersion();

    void setVersion(int version);

    IvrScriptValue getIvrScriptValue();
    
    IvrScriptLightValue getIvrScriptLightValue();

    void setIvrScriptValue(IvrScriptValue value);

    long getFlags();

    void setFlags(long flags);

    Collection<IvrScriptLocal> getParentScripts();

    List<String> getRelatedCampaignNames() throws FinderException;

    List<String> getParentScriptNames();

    Collection<PDCampaignIvrScheduleValue> getRelatedCampaignsIvrScheduleValues();

}
