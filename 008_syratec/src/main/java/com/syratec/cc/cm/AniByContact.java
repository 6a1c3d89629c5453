/*
 * Derives an ANI from a contact's CRM record, using the contact field that the campaign's dial
 * profile names: one field for transfers and conferences, another for outbound calls. mapConfTrans
 * and mapCall both go through map, which checks the ids and profile settings. getMappedFieldId
 * then picks the field, and getAniFromRecord reads, formats and filters its value. Any unmet
 * condition in map yields null.
 */
package com.syratec.cc.cm;

import com.syratec.cc.conf.util.CampaignConfigUtils;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.SessionCrmId;
import com.syratec.util.StrUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AniByContact {
    private final CallCenterService ccs;
    private final Logger log;

    AniByContact(CallCenterService ccs, String loggerName) {
        this.ccs = ccs;
        this.log = LoggerFactory.getLogger(loggerName + "." + getClass().getSimpleName());
    }

    public String mapConfTrans(SessionCrmId crmId, Long campaignId) {
        return map(crmId, campaignId, true);
    }

    public String mapCall(SessionCrmId crmId, Long campaignId) {
        return map(crmId, campaignId, false);
    }

    /**
     * Needs positive campaign and CRM ids and a dial profile. A manual outbound call also needs
     * the profile to apply mapping to manual calls, while a transfer or conference skips that
     * check.
     */
    private String map(SessionCrmId crmId, Long campaignId, boolean isConfTrans) {
        String ani = null;

        if (isValidId(campaignId) && isValidId(crmId.getCrmId())) {
            DialProfileValue dialProfile = CampaignConfigUtils.getProfile(campaignId, ccs.getObjectsManager().getCache());
            if (dialProfile != null && (isConfTrans || dialProfile.getAnisForOutbound().applyMappingToManual())) {
                Long contactFieldId = getMappedFieldId(campaignId, isConfTrans, dialProfile);

                if (contactFieldId != null) {
                        ani = getAniFromRecord(crmId, contactFieldId);
                        // A toll-free ANI is kept only when a DID ANI is configured; with a blank
                        // DID ANI it is dropped and the caller gets null.
                        if(PhoneUtils.Ani.isTollFree(ani, ccs.getConfigManager().getNumberFormat())) {
                            if(StrUtils.isBlank(ccs.getDidAni())) {
                                ani = null;
                            }
                        }
                }
            }
        }
        return ani;
    }

    private boolean isValidId(Long id) {
        return id != null && id > 0;
    }

    /**
     * A field with a SET restriction has its DB value converted and formatted for display by a
     * Formatter for its data type; any other field uses the raw value. The result then goes
     * through Ani.filter under the configured number format. Unknown field info returns null, and
     * record errors are logged rather than thrown.
     */
    private String getAniFromRecord(SessionCrmId crmId, Long contactFieldId) {
        String ani = null;
        CRMFieldInfo fieldInfo = ccs.getCRMTable().getFieldInfoById(contactFieldId);
        PhoneUtils.NumberFormat nf = ccs.getConfigManager().getNumberFormat();
        if (fieldInfo != null) {
            try {
                CRMRecordValue crmRecord = ccs.getCRMManager().getSessionCrmRecord(crmId);
                String dbValue = crmRecord.getField(fieldInfo.getName());
                if (dbValue != null
                        && CRMFieldRestrictionValue.getValueByType(fieldInfo.getRestrictions(), CRMFieldRestrictionType.SET) != null) {
                    try {
                        Formatter formatter = FormatterFactory.create(fieldInfo.getDataType(), fieldInfo.getRestrictions(), nf);
                        ani = formatter.formatToUI(formatter.convertFromDB(dbValue));
                    } catch (ValidateException e) {
                        log.error("Db value '" + dbValue + "' can not be formated to UI. ", e);
                    }
                } else {
                    // use the DB value as is when the field has no SET restriction
                    ani = dbValue;
                }
                ani = PhoneUtils.Ani.filter(ani, nf);
            } catch (CRMRecordDoesNotExistException ne) {
                log.debug("Contact record with id={} does not exist", crmId.getCrmId());
            } catch (Exception e) {
                log.error("Contact record with id=" + crmId.getCrmId() + " can not be readed", e);
            }
        }
        return ani;
    }

    /**
     * Reads the contact field id from the transfer/conference settings or the outbound settings; a
     * null profile gives null.
     */
    private static Long getMappedFieldId(Long campaignId, boolean isConfTrans, DialProfileValue dialProfile) {
        Long contactFieldId = null;
        if (dialProfile != null) {
            if (isConfTrans) {
                contactFieldId = dialProfile.getAnisForTransConf().getContactFieldForANI();
            } else {
                contactFieldId = dialProfile.getAnisForOutbound().getContactFieldForANI();
            }
        }
        return contactFieldId;
    }
}
