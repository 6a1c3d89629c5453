/*
 * Resolves the names, extensions, time zone, domain name, FTP destinations and recording path
 * pattern that a file export needs for one domain and tenant. Each value is fetched from an EJB
 * home the first time it is asked for and then kept in an instance field or map. The name lookups
 * share one pattern: a null id gives an empty string, a cached value is returned directly, and a
 * missing entity is stored as "[Deleted]" so later calls for that id skip the home lookup. The
 * protected setters let a caller preload caches or storages before any lookups run.
 */
package com.syratec.filetransfer.export;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVUtil;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.rec.FileExportConfigExtractor;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.core.pathPattern.CustomizablePathXMLConfig;
import com.syratec.inf.fileTransfer.core.pathPattern.RecordingPathPattern;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.XMLConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

public class FileExportConfigExtractorTwo implements FileExportConfigExtractor {
    private static final Logger LOG = Logger.getLogger(FileExportConfigExtractorTwo.class);

    /**
     * Fixed at construction; tenantId selects which customer home is used, and domainId is passed
     * to most finders.
     */
    private final Long domainId;
    private final Long tenantId;
    
    /**
     * Optional preloaded storage that getCavFullValue checks before the home; it stays null unless
     * setObjectStorageCAVFullValue fills it.
     */
    private ObjectStorage<CAVFullValue> objectStorageCAVFullValue = null;
    private ObjectStorage<CRMFieldInfoLight> objectStorageCRMFieldInfoLight = null;
    /**
     * Getters copy these fields into a local before the null test, so each call returns the same
     * value it tested or loaded, even if a setter runs in between.
     */
    private volatile RecordingPathPattern recordingPathPattern = null;
    private volatile HashMap<Long, FTPDestinationValue> ftpDestinationValues = new HashMap<Long, FTPDestinationValue>();
    
    private volatile TimeZone defaultTimeZone = null;
    private volatile String domainName = null;
    
    /**
     * Each map is created on the first lookup unless a setter supplies one, and it caches both
     * real names and "[Deleted]" markers.
     */
    private HashMap<Long,String> dispositionNames = null;
    private HashMap<Long,String> userExtensions = null;
    private HashMap<Long,String> userNames = null;
    private HashMap<Long,String> campaignNames = null;
    private HashMap<Long,String> skillNames = null;

    
    public FileExportConfigExtractorTwo(Long domainId, Long tenantId) {
        this.domainId = domainId;
        this.tenantId = tenantId;
    }

    /* (non-Javadoc)
     * @see com.syratec.cc.rec.FileExportConfigExtractor#getCampaignName(java.lang.Long)
     */
    @Override
    public String getCampaignName(Long campaignId) throws FinderException  {
        // Null and zero are answered without touching the cache: getCampaignName(0L) returns
        // "[None]" while getCampaignName(null) returns "".
        if ( campaignId == null ) {
            return "";
        } else if ( campaignId == 0 ) {
            return "[None]";
        }

        if ( campaignNames == null ) {
            campaignNames = new HashMap<Long, String>();
        }

        String value = campaignNames.get(campaignId);
        if ( value == null ) {
        	// Only ObjectNotFoundException becomes "[Deleted]"; any other FinderException
        	// propagates, and nothing is cached for that id, so the next call retries.
        	try {
            	value = CustomerLocalHomes.getPDCampaignHome(tenantId).findById(domainId, campaignId).getPDCampaignValue().getName();
        	} catch (ObjectNotFoundException onfe) {
        		value = "[Deleted]";
        	}
    		campaignNames.put(campaignId, value);
        }
        return value;
    }
    
    /**
     * Replaces the whole cache; passing null makes the next lookup start a fresh empty map.
     */
    protected void setCampaignNames(HashMap<Long, String> campaignNames){
    	this.campaignNames = campaignNames;
    }

    @Override
    public CAVFullValue getCavFullValue(long fieldId) throws FinderException {
        CAVFullValue cavFullValue = null;
        // A storage hit avoids the home lookup; a miss or an absent storage falls through to
        // findByIdDomainId, and that result is not added to the storage.
        if (objectStorageCAVFullValue != null) {
            cavFullValue = objectStorageCAVFullValue.findById(fieldId);
            if (cavFullValue != null) {
                return cavFullValue;
            }
        }
        return CAVUtil.getLocalHome(tenantId).findByIdDomainId(fieldId, domainId).getCAVFullValue();
    }

    @Override
    public TimeZone getDefaultTimeZone() throws FinderException {
        TimeZone timeZone = defaultTimeZone;
        
        if (timeZone == null) {
            // On an XML config error the domain config default zone is used and cached like a real
            // value, so the warning is logged once per instance unless setDefaultTimeZone clears
            // the field. A FinderException propagates with nothing cached.
            try {
                timeZone = LocalHomes.getDomainHome(false).findById(domainId).getDomainConfig().getDefaultTimeZone();
            } catch (XMLConfig.XMLConfigException e) {
                LOG.warn("XMLConfigException in getDefaultTimeZone() domainId = " + domainId, e);
                timeZone = DomainConfig.DEF_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE;
            }
    
            defaultTimeZone = timeZone;    
        }

        return timeZone;
    }
    
    protected void setDefaultTimeZone(TimeZone timeZone){
    	defaultTimeZone = timeZone;
    }

    /**
     * Fallback used by getDispositionName for ids of zero or below: it looks the disposition up by
     * primary key alone, without a domain argument, and never throws, returning "[Deleted]" after
     * logging a warning.
     */
    private String getSystemDispositionName(Long dispositionId) {
        String name;        
        try {
            name = CustomerLocalHomes.getPDDispositionHome(tenantId).findByPrimaryKey(dispositionId).getName();
        } catch (FinderException fe) {
            //this means a system disposition with such Id does not exist at all which is bad
            name = "[Deleted]";
            LOG.warn("Not found disposition with id = " + dispositionId, fe);
        }
        return name;
    }
    
    /* (non-Javadoc)
     * @see com.syratec.cc.rec.FileExportConfigExtractor#getDispositionName(java.lang.Long)
     */
    @Override
    public String getDispositionName(Long dispositionId) {
        // Unlike campaigns and users, zero gets no "[None]" answer; it goes through the normal
        // lookup.
        if (dispositionId == null) {
            return "";
        } 

        if (dispositionNames == null) {
            dispositionNames = new HashMap<Long, String>();
        }
         
        String value = dispositionNames.get(dispositionId);
        if ( value == null ) {
        	try {
                // Every FinderException is caught here, which is why this method declares no
                // throws. If id 5 is not found the result is "[Deleted]"; if id 0 or -3 is not
                // found, getSystemDispositionName decides.
                value = CustomerLocalHomes.getPDDispositionHome(tenantId).findById(tenantId, dispositionId).getName();      
            } catch (FinderException fe) {
                if (dispositionId > 0) {
                    value = "[Deleted]";
                } else {
                    value = getSystemDispositionName(dispositionId);
                }
            }
    		dispositionNames.put(dispositionId, value);
        }
        return value;
    }

    @Override
    public String getDomainName() throws FinderException {
        String name = domainName;
        if ( name == null ) {
            // A FinderException leaves domainName null, so the next call tries the lookup again.
            name = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getName();
            domainName = name;
        }
        return name;
    }
    
    protected void setDomainName(String domainName){
        this.domainName = domainName;
    }

    @Override
    public FTPDestinationValue getFTPDestinationValue(Long id) throws FinderException {
        // There is no null-id shortcut and no ObjectNotFoundException handling here: a missing
        // destination throws, and nothing is cached for that id.
        FTPDestinationValue value = ftpDestinationValues.get(id);
        
        if ( value == null ) {
            value = CustomerLocalHomes.getFTPDestinationLocalHome(tenantId).findByIdDomainId(id,domainId).getFTPDestinationValue();
            ftpDestinationValues.put(id, value);
        }
        return value;
    }

    protected void setFTPDestinationValues(HashMap<Long, FTPDestinationValue> ftpDestinationValues){
        this.ftpDestinationValues = ftpDestinationValues;
    }

    @Override
    public RecordingPathPattern getRecordingPathPattern() throws FinderException {
        RecordingPathPattern recordingPathPattern = this.recordingPathPattern;
        if (recordingPathPattern == null) {
            // Parse errors are logged and null is returned without being cached, so every later
            // call repeats the lookup. A FinderException propagates.
            try {
                recordingPathPattern = CustomerLocalHomes.getDomainSettingsHome(tenantId).findByDomainId(domainId).getRecordingPathPatten();
                this.recordingPathPattern = recordingPathPattern;
            } catch (XMLConfig.XMLConfigException | CustomizablePathXMLConfig.UnknownXMLElementException e) {
                LOG.error("Exception in getRecordingPathPattern() for domain " + domainId, e);
            }
        }

        return recordingPathPattern;
    }

    @Override
    public void setRecordingPathPattern(RecordingPathPattern recordingPathPattern) {
        this.recordingPathPattern = recordingPathPattern;
    }
    
    @Override
    public String getSkillName(Long userGroupId) throws FinderException {
        // Null and zero both give ""; unlike campaigns and users, zero does not give "[None]".
        if ( userGroupId == null || userGroupId == 0 ) {
            return "";
        }
        
        if ( skillNames == null ) {
            skillNames = new HashMap<Long, String>();
        }
        
        String value = skillNames.get(userGroupId);
        if ( value == null ) {
        	try {
            	value = CustomerLocalHomes.getUserGroupHome(tenantId).findById(domainId,userGroupId).getName();
        	} catch (ObjectNotFoundException onfe) {
        		value = "[Deleted]";
        	}
        	skillNames.put(userGroupId, value);
        }
        return value;
    }

    /* (non-Javadoc)
     * @see com.syratec.cc.rec.FileExportConfigExtractor#getUserExtension(java.lang.Long)
     */
    @Override
    public String getUserExtension(Long userId) throws FinderException {
        if (userId == null) {
            return "";
        } else if (userId == 0L) {
            return "[None]";
        }

        if (userExtensions == null) {
            userExtensions = new HashMap<Long, String>();
        }

        // The extension cache and the name cache are separate, so getUserExtension and getUserName
        // for the same user each run their own findById.
        String value = userExtensions.get(userId);

        if (value == null) {
        	try {
                // The third findById argument is true here, as in getUserName.
                value = CustomerLocalHomes.getUserHome(tenantId).findById(userId, domainId, true).getExtension();      
            } catch (ObjectNotFoundException onfe) {
                value = "[Deleted]";
            }
	        userExtensions.put(userId, value);
        }
        return value;
    }

    /* (non-Javadoc)
     * @see com.syratec.cc.rec.FileExportConfigExtractor#getUserName(java.lang.Long)
     */
    @Override
    public String getUserName(Long userId) throws FinderException {
        if (userId == null) {
            return "";
        } else if (userId == 0L) {
            return "[None]";
        }

        if (userNames == null) {
            userNames = new HashMap<Long, String>();
        }

        String value = userNames.get(userId);
        if (value == null) {
        	try {
                value = CustomerLocalHomes.getUserHome(tenantId).findById(userId, domainId, true).getName();
            } catch (ObjectNotFoundException onfe) {
            	value = "[Deleted]";
            }
            userNames.put(userId, value);
        }
        return value;
    }

    
    @Override
    public String simpleDateFormat(long ts, TimeZone tz, String dateFormatPattern) {
        // A new formatter is built on every call. Setting Calendar.getInstance(tz) makes output
        // follow tz rather than the JVM default; for example, ts 0 with pattern "HH:mm" and UTC
        // gives "00:00".
        DateFormat tf = new SimpleDateFormat(dateFormatPattern);
        tf.setCalendar(Calendar.getInstance(tz));
        return tf.format(new Date(ts));
    }

    protected ObjectStorage<CAVFullValue> getObjectStorageCAVFullValue() {
        return objectStorageCAVFullValue;
    }

    /**
     * Must be set before getCavFullValue is called to have any effect; setting null restores pure
     * home lookups.
     */
    protected void setObjectStorageCAVFullValue(ObjectStorage<CAVFullValue> objectStorageCAVFullValue) {
        this.objectStorageCAVFullValue = objectStorageCAVFullValue;
    }

    protected ObjectStorage<CRMFieldInfoLight> getObjectStorageCRMFieldInfoLight() {
        return objectStorageCRMFieldInfoLight;
    }

    protected void setObjectStorageCRMFieldInfoLight(ObjectStorage<CRMFieldInfoLight> objectStorageCRMFieldInfoLight) {
        this.objectStorageCRMFieldInfoLight = objectStorageCRMFieldInfoLight;
    }
}
