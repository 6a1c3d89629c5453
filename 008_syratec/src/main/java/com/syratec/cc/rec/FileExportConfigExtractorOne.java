/*
 * Resolves export configuration for the one tenant and domain taken from the FileExportRuleManager
 * at construction. Each name and entity lookup first asks the in-memory CCObjectsCache and, on a
 * miss, loads the entity from the tenant's home obtained through CustomerLocalHomes. For campaign,
 * disposition, skill and user lookups, a null or zero id returns an empty string without any
 * lookup. The time zone, domain name, FTP destination and path pattern are delegated to the rule
 * manager.
 */
package com.syratec.cc.rec;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.inf.fileTransfer.core.pathPattern.RecordingPathPattern;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.CustomerLocalHomes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.ejb.FinderException;

public class FileExportConfigExtractorOne implements FileExportConfigExtractor {
    private final CCObjectsCache objectCache;
    private final FileExportRuleManager fileExportRuleManager;
    /**
     * Both ids are copied once in the constructor, so a later change to the manager's tenant or
     * domain is not seen here.
     */
    private final Long tenantId;
    private final Long domainId;

    public FileExportConfigExtractorOne(CCObjectsCache objectCache, FileExportRuleManager fileExportRuleManager) {
        this.objectCache = objectCache;
        this.fileExportRuleManager = fileExportRuleManager;
        tenantId = fileExportRuleManager.getTenantId();
        domainId = fileExportRuleManager.getDomainId();
    }

    @Override
    public String getCampaignName(Long campaignId) throws FinderException {
        // Null and 0 both mean no campaign and give ""; a FinderException from the fallback lookup
        // reaches the caller.
        if (campaignId != null && campaignId != 0) {
            PDCampaignValue pdCampaignValue = objectCache.getCampaigns().findById(campaignId);
            if (pdCampaignValue != null) {
                return pdCampaignValue.getName();
            } else {
                // Cache miss: load the campaign from the tenant's campaign home, scoped by domain
                // and id.
                return CustomerLocalHomes.getPDCampaignHome(tenantId).findById(domainId, campaignId).getPDCampaignValue().getName();
            }
        } else {
            return "";
        }
    }

    @Override
    public CAVFullValue getCavFullValue(long cavId) throws FinderException {
        // There is no zero guard here, unlike the name lookups: any id goes to the cache and then
        // to the CAV home for this domain.
        CAVFullValue cavFullValue = objectCache.getCavs().findById(cavId);
        if (cavFullValue != null) {
            return cavFullValue;
        }
        return CustomerLocalHomes.getCAVHome(tenantId).findByIdDomainId(cavId, domainId).getCAVFullValue();
    }

    @Override
    public TimeZone getDefaultTimeZone() throws FinderException {
        return fileExportRuleManager.getDefaultTimeZone();
    }

    @Override
    public String getDispositionName(Long dispositionId) {
        if (dispositionId != null && dispositionId != 0) {
            PDDispositionFullValue pdDispositionFullValue = objectCache.getDispositions().findById(dispositionId);
            if (pdDispositionFullValue != null) {
                return pdDispositionFullValue.getName();
            } else {
                // Unlike the other lookups, a FinderException here is caught, so a disposition
                // that cannot be found yields "[Deleted]" instead of failing the caller.
                try {
                    return CustomerLocalHomes.getPDDispositionHome(tenantId).findById(tenantId, dispositionId).getName();
                } catch (FinderException fe) {
                    return "[Deleted]";
                }
            }
        } else {
            return "";
        }
    }

    @Override
    public String getDomainName() throws FinderException {
        return fileExportRuleManager.getDomainName();
    }

    @Override
    public FTPDestinationValue getFTPDestinationValue(Long ruleId) throws FinderException {
        return fileExportRuleManager.getFTPDestinationValue(ruleId);
    }

    @Override
    public RecordingPathPattern getRecordingPathPattern() throws FinderException {
        return fileExportRuleManager.getRecordingPathPattern();
    }

    @Override
    public void setRecordingPathPattern(RecordingPathPattern recordingPathPattern) {
        fileExportRuleManager.setRecordingPathPattern(recordingPathPattern);
    }

    @Override
    public String getSkillName(Long userGroupId) throws FinderException {
        // The id is treated as a user group id: the cache's skills collection is checked first,
        // then the tenant's user group home.
        if (userGroupId != null && userGroupId != 0) {
            UserGroupFullValue userGroupFullValue = objectCache.getSkills().findById(userGroupId);
            if (userGroupFullValue != null) {
                return userGroupFullValue.getName();
            } else {
                return CustomerLocalHomes.getUserGroupHome(tenantId).findById(domainId, userGroupId).getName();
            }
        } else {
            return "";
        }
    }

    /**
     * Same cache-then-home path as getUserName, returning the extension instead; null or 0 gives
     * "".
     */
    @Override
    public String getUserExtension(Long userId) throws FinderException {
        if (userId != null && userId != 0) {
            UserValue userValue = objectCache.getUsers().findById(userId);
            if (userValue != null) {
                return userValue.getExtension();
            } else {
                return CustomerLocalHomes.getUserHome(tenantId).findById(userId, domainId, true).getExtension();
            }
        } else {
            return "";
        }
    }

    @Override
    public String getUserName(Long userId) throws FinderException {
        if (userId != null && userId != 0) {
            UserValue userValue = objectCache.getUsers().findById(userId);
            if (userValue != null) {
                return userValue.getName();
            } else {
                return CustomerLocalHomes.getUserHome(tenantId).findById(userId, domainId, true).getName();
            }
        } else {
            return "";
        }
    }

    @Override
    public String simpleDateFormat(long ts, TimeZone tz, String dateFormatPattern) {
        // A new SimpleDateFormat per call avoids sharing an instance, which is not thread-safe,
        // and the calendar makes the output use tz; the pattern h_mm_ss aa gives output like
        // 3_05_09 PM.
        DateFormat tf = new SimpleDateFormat(dateFormatPattern);
        tf.setCalendar(Calendar.getInstance(tz));
        return tf.format(new Date(ts));
    }
}
