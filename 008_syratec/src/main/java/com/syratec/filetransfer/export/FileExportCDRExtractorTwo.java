/*
 * Supplies the values that a file export needs for one call session, with most of them loaded
 * lazily from the account's customer database. The caller builds the extractor and then uses
 * setters to give it the campaign, CRM id, uuid, system values and an optional cache map; only
 * after that can it ask for values. getCallAttachedVariable looks up a field's CAVFullValue and
 * routes it to one of three sources: a CRM record field, a custom-field row, or a system value
 * from getSystemCAV. Every query is keyed by id, the session key, and goes through
 * getCustomerConnection, which resolves the domain's DBInfo on first use.
 */
package com.syratec.filetransfer.export;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.rec.FileExportCDRExtractor;
import com.syratec.cc.rec.FileExportConfigExtractor;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.impl.CDRUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.PartitionLocal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * id is matched against session_fk or the session id in every query, and accountId is placed into
 * the account-specific table names.
 */
public class FileExportCDRExtractorTwo implements FileExportCDRExtractor {
    private static final Logger LOG = Logger.getLogger(FileExportCDRExtractorTwo.class);
    private final long id;
    private final Long accountId;
    private final Long domainId;
    private final CRMTable crmTable;
    /**
     * Holds 0 until setCrmId is called; getCrmRecord treats 0 as "no linked record" and returns
     * null without querying.
     */
    private long crmId;
    /**
     * Values set by the caller for system CAV ids; getSystemCAV checks them before any computed
     * system value, so an entry here overrides the campaign name, comments or domain values.
     */
    private final HashMap<Long, String> systemCallAttachedVariables = new HashMap<Long, String>();
    /**
     * Optional cache keyed by field id and supplied from outside; while it is null,
     * getCallAttachedVariable recomputes on every call.
     */
    private Map<Long, SecureValue> callAttachedVariables;
    private Long dispositionId = null;
    private String uuid;
    private Long campaignId;
    /**
     * Filled on the first getCustomerConnection call and reused by later ones.
     */
    private DBInfo dbInfo = null;
    private ObjectStorage<CAVFullValue> objectStorageCAVFullValue = null;
    private ObjectStorage<CRMFieldInfoLight> objectStorageCRMFieldInfoLight = null;
    private FileExportConfigExtractor fileExportConfigExtractor;

    /**
     * The constructor only stores references and runs no queries; tenantId is not kept.
     */
    public FileExportCDRExtractorTwo(long id, Long accountId, Long domainId, Long tenantId, CRMTable crmTable, FileExportConfigExtractor fileExportConfigExtractor) {
        this.id = id;
        this.accountId = accountId;
        this.domainId = domainId;
        this.crmTable = crmTable;
        this.fileExportConfigExtractor = fileExportConfigExtractor;
    }

    public ObjectStorage<CAVFullValue> getObjectStorageCAVFullValue() {
        return objectStorageCAVFullValue;
    }

    public void setObjectStorageCAVFullValue(ObjectStorage<CAVFullValue> objectStorageCAVFullValue) {
        this.objectStorageCAVFullValue = objectStorageCAVFullValue;
    }

    public ObjectStorage<CRMFieldInfoLight> getObjectStorageCRMFieldInfoLight() {
        return objectStorageCRMFieldInfoLight;
    }

    public void setObjectStorageCRMFieldInfoLight(ObjectStorage<CRMFieldInfoLight> objectStorageCRMFieldInfoLight) {
        this.objectStorageCRMFieldInfoLight = objectStorageCRMFieldInfoLight;
    }

    public void setSystemCallAttachedVariable(Long systemCavId, String value) {
        systemCallAttachedVariables.put(systemCavId, value);
    }

    /**
     * Returns the removed value, or null if no value was set for that id; the value argument is
     * not read.
     */
    public String removeSystemCallAttachedVariable(Long systemCavId, String value) {
        return systemCallAttachedVariables.remove(systemCavId);
    }

    /**
     * The checks run in order: an explicit override first, then the campaign name, session
     * comments, domain id and domain name. Any other system id, or a session with no comments row,
     * gives null.
     */
    private SecureValue getSystemCAV(long fieldId, CAVFullValue cavFullValue) throws FinderException, NamingException, SQLException {
        if (systemCallAttachedVariables.containsKey(cavFullValue.getSystemId())) {
            return SecureValue.create(cavFullValue.isSecure(), systemCallAttachedVariables.get(cavFullValue.getSystemId()));
        } else if (cavFullValue.getSystemId().equals(SystemCAVGroup.CALL_CAMPAIGN_NAME.getId())) {
            return SecureValue.create(cavFullValue.isSecure(), fileExportConfigExtractor.getCampaignName(campaignId));
        } else if (cavFullValue.getSystemId().equals(SystemCAVGroup.CALL_COMMENTS.getId())) {
            // The comments table name comes from CDRUtil for this account, and only the first
            // matching row is used.
            try (Connection conn = getCustomerConnection();
                 PreparedStatement st = conn.prepareStatement("SELECT comments_text AS value FROM `" + CDRUtil.getSessionCommentsTableName(accountId) + "` WHERE session_fk = ?")) {
                st.setLong(1, id);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        return SecureValue.create(cavFullValue.isSecure(), rs.getString("value"));
                    }
                }
            }
        } else if (cavFullValue.getSystemId().equals(SystemCAVGroup.CALL_DOMAIN_ID.getId())) {
            return SecureValue.create(cavFullValue.isSecure(), String.valueOf(domainId));
        } else if (cavFullValue.getSystemId().equals(SystemCAVGroup.CALL_DOMAIN_NAME.getId())) {
            return SecureValue.create(cavFullValue.isSecure(), fileExportConfigExtractor.getDomainName());
        }
        return null;
    }

    @Override
    public long getId() {
        return id;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public long getCrmId() {
        return crmId;
    }

    public void setCrmId(long crmId) {
        this.crmId = crmId;
    }

    @Override
    public CRMRecordValue getCrmRecord() {
        // A missing record is logged at debug level and any other InfException at warn level; both
        // return null.
        if (crmId == 0L) return null;
        try {
            return crmTable.getRecord(crmId);
        } catch (CRMRecordDoesNotExistException ne) {
            LOG.debug("getCrmRecord() not found " + crmId + ", return null ");
        } catch (InfException e) {
            LOG.warn("getCrmRecord(" + crmTable + ", " + crmId + ") InfException ", e);
        }
        return null;
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The caller owns the returned connection and must close it, and every caller here does so
     * with try-with-resources. The domain's partition is looked up through the local EJB home.
     */
    protected Connection getCustomerConnection() throws FinderException, NamingException, SQLException {
        if (dbInfo == null || accountId == null) {
            PartitionLocal partitionLocal = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition();
            dbInfo = partitionLocal.getDBInfo();
        }
        return DBCon.getCustomerConnection(dbInfo);
    }

    /**
     * Reads the stored value of custom field fieldId for this session; if no row exists, the
     * result is null.
     */
    private SecureValue getCCF(long fieldId, CAVFullValue cavFullValue) throws FinderException, NamingException, SQLException {
        try (Connection conn = getCustomerConnection();
             PreparedStatement st = conn.prepareStatement("SELECT value FROM `account_" + accountId
                     + "_cdr_ccf`  WHERE session_fk=? AND ccf_fk=?")) {
            st.setLong(1, id);
            st.setLong(2, fieldId);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    return SecureValue.create(cavFullValue.isSecure(), rs.getString("value"));
                }
            }
        }
        return null;
    }

    @Override
    public SecureValue getCallAttachedVariable(long fieldId) throws FinderException {
        SecureValue secureValue = null;
        // A cached null counts as a miss, so that value is looked up again.
        if (callAttachedVariables != null) {
            secureValue = callAttachedVariables.get(fieldId);
        }
        if (secureValue == null) {
            try {
                CAVFullValue cavFullValue = fileExportConfigExtractor.getCavFullValue(fieldId);
                if (cavFullValue != null) {
                    if (cavFullValue.isCRM()) {
                        // With no linked or existing CRM record, getCrmRecord returns null and
                        // the value stays null.
                        CRMRecordValue crmRecord = getCrmRecord();
                        if (crmRecord != null) {
                            secureValue = SecureValue.create(cavFullValue.isSecure(), crmRecord.getField(cavFullValue.getName()));
                        }
                    } else if (cavFullValue.isCCF()) {
                        secureValue = getCCF(fieldId, cavFullValue);
                    } else if (cavFullValue.isSystem()) {
                        secureValue = getSystemCAV(fieldId, cavFullValue);
                    }
                }
                // The result is stored even when it is null, but because of the miss rule above it
                // is recomputed on the next call.
                if (callAttachedVariables != null) callAttachedVariables.put(fieldId, secureValue);
                LOG.debug("getCallAttachedVariable(" + fieldId + ") session_fk=" + id + ", cavFullValue = "
                        + cavFullValue + ", secureValue = " + secureValue);
            } catch (NamingException | SQLException e) {
                LOG.warn("Exception in getCallAttachedVariable(" + fieldId + ")", e);
            }
        }
        return secureValue;
    }

    public void setCallAttachedVariables(Map<Long, SecureValue> callAttachedVariables) {
        this.callAttachedVariables = callAttachedVariables;
    }

    @Override
    public Long getDispositionId() throws FinderException, NamingException, SQLException {
        // Queries only when no disposition was set or cached; a value passed to setDispositionId
        // is returned without a database read.
        Long dispositionId = this.dispositionId;
        if (dispositionId == null) {
            try (Connection conn = getCustomerConnection();
                 PreparedStatement st = conn.prepareStatement("SELECT disposition_fk FROM `account_" + accountId
                         + "_cdr_session`  WHERE id = ?")) {
                st.setLong(1, id);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        // getLong returns 0 for a SQL NULL, and that 0 is cached like any other
                        // value.
                        dispositionId = rs.getLong("disposition_fk");
                        this.dispositionId = dispositionId;
                    }
                }
            }
        }
        return dispositionId;
    }

    public void setDispositionId(Long dispositionId) {
        this.dispositionId = dispositionId;
    }

    @Override
    public Long getSkillId() throws FinderException, NamingException, SQLException {
        try (Connection conn = getCustomerConnection();
             PreparedStatement st = conn.prepareStatement("SELECT user_group_fk FROM `account_" + accountId
                     + "_cdr_session`  WHERE id = ?")) {
            st.setLong(1, id);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    long userGroupId = rs.getLong("user_group_fk");
                    if (rs.wasNull()) return null;
                    else return userGroupId;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + "[id=" + id
                + ", domainId" + domainId
                + ", callAttachedVariables=" + callAttachedVariables
                + ", systemCallAttachedVariables=" + systemCallAttachedVariables
                + "]";
    }
}
