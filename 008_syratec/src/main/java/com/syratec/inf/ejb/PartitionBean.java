/*
 * Entity bean behind a customer account (a partition). The container implements every abstract
 * get/set pair and every abstract ejbSelect query, and the concrete methods build on those values.
 * Creation takes two steps: ejbCreate sets the id, name, flags and RTCP-XR setting, then
 * ejbPostCreate attaches the provider, a new account and company 0. Later, prepareForFirstUse
 * calls prepareDatabaseInternal to settle and store the customer database and clear flag bit 18.
 * It then creates the per-partition tables and default records for each domain. getDBInfo decides
 * which data source the table accessors use, and ejbRemove drops the same tables outside the
 * caller's transaction.
 */
package com.syratec.inf.ejb;

import com.syratec.cc.eventLog.EventLoggerImpl;
import com.syratec.cc.interfaces.DomainSettingsUtil;
import com.syratec.cc.interfaces.PDDispositionUtil;
import com.syratec.cc.interfaces.PDEmailUploadedFileUtil;
import com.syratec.cc.interfaces.TrustedIPListUtil;
import com.syratec.cc.users.UserDumper;
import com.syratec.crypto.customer.vault.CustomerVaultProvider;
import com.syratec.crypto.customer.vault.VaultException;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.EntityUtils;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.impl.CallbackTableImpl;
import com.syratec.datamodel.impl.CustomerInfoImpl;
import com.syratec.datamodel.impl.FileExportQueueTableImpl;
import com.syratec.datamodel.impl.FileNasTableImpl;
import com.syratec.datamodel.impl.FileReplicationQueueTableImpl;
import com.syratec.datamodel.impl.FileRequestTableImpl;
import com.syratec.datamodel.impl.MultiChannelAttachmentsTableImpl;
import com.syratec.datamodel.impl.MultiChannelTranscriptsExportTableImpl;
import com.syratec.datamodel.impl.RecordingReplicationQueueImpl;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.datamodel.impl.VerintDataSourceIdentTableImpl;
import com.syratec.datamodel.impl.VerintPackageUserProfileTableImpl;
import com.syratec.datamodel.impl.VerintPackageUserTableImpl;
import com.syratec.datamodel.impl.VoicemailTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;
import com.syratec.inf.NumberTableImpl;
import com.syratec.inf.acct.CallLogImpl;
import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.cdr.audit.AuditTableImpl;
import com.syratec.inf.crm.CRMTableImpl;
import com.syratec.inf.interfaces.AnalyticsSpaceLocal;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.CodecProfileLocal;
import com.syratec.inf.interfaces.CompanyLocal;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.NumberTable;
import com.syratec.inf.interfaces.PartitionGroupLocal;
import com.syratec.inf.interfaces.PartitionKeyValue;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PartitionLocalHome;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.RTCPXRConfig;
import com.syratec.inf.interfaces.RegionLocal;
import com.syratec.inf.interfaces.ResellerLocal;
import com.syratec.inf.interfaces.StationGroupLocal;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.inf.interfaces.StationLocal;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.interfaces.TenantFeatureLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.stats.StatsManagerBase;
import com.syratec.inf.statutils.CampaignListStateManagerImpl;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.logging.flags.PartitionFlagsInfo;
import com.syratec.sat.AdvancedSearch;
import com.syratec.service.VccServiceUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;
import com.syratec.verint.VerintSpoolTableImpl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

/**
 * Abstract because the container supplies persistence for each abstract accessor and select; the
 * search annotations give display labels, and getters marked Ignore are left out of advanced
 * search.
 */
@AdvancedSearch.Name("Account")
public abstract class PartitionBean implements EntityBean {

	private static final Logger LOG = new Logger(PartitionBean.class);
	/**
	 * Format for a database name generated from the partition id; for example id 42 gives
	 * PARTITION_DB_42. prepareDatabaseInternal uses it when a data source is given without a
	 * database name.
	 */
	private final static String DYNAMIC_DB_NAME = "PARTITION_DB_%1$d";
	/**
	 * Set by the container in setEntityContext and cleared in unsetEntityContext; used to reach
	 * the local home, this bean's local object and its primary key.
	 */
	private EntityContext context;

	// Constants ------------------------------------------------------------
	public static final String TABLE_BASE = "partition";
	/**
	 * Each table name below is passed together with TABLE_BASE and the partition id to the table
	 * helpers, both when creating tables in prepareForFirstUse and when dropping them in
	 * ejbRemove.
	 */
	public static final String AUDIT_TABLE_NAME = "audit";
	public static final String CRM_SESSION_TABLE_NAME = "crm_session";
	public static final String DNC_TABLE_NAME = "dnc";
	public static final String LOG_TABLE_NAME = "log";

	// Public ---------------------------------------------------------------

	public abstract Long getId();

	public abstract void setId(Long id);

	@AdvancedSearch.Ignore
	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String entityVersion);

	@AdvancedSearch.Ignore
	public abstract long getLegacyEntityVersion();
	public abstract void setLegacyEntityVersion(long legacyEntityVersion);

	public abstract String getName();
	public abstract void setName(String name);

	@AdvancedSearch.Ignore
	public abstract String getComments();
	
	public abstract void setComments(String comments);


    @AdvancedSearch.Name("Wiki Page")
	public abstract String getDocumentationRef();
	public abstract void setDocumentationRef(String documentationRef);

	/**
	 * Raw stored flag word: setFlagsInternal writes it exactly as given, while setFlags below
	 * adjusts it first.
	 */
	@AdvancedSearch.Name("Flags - General")
	@AdvancedSearch.LongFlags(PartitionFlagsInfo.class)
	public abstract long getFlagsInternal();
	public abstract void setFlagsInternal(long flags);

	/**
	 * Returns the stored word unchanged, bit 18 included.
	 */
	public long getFlags() {
		return getFlagsInternal();
	}

	/**
	 * Bit 0 marks the account as disabled; bit 18 is kept set while the customer DB is not created.
	 */
	public void setFlags(final long flags) {
		// Compared before anything is written, while getFlags still returns the old word. A change
		// of bit 0 in either direction stamps or clears disabledAt. Example: old bit 0 clear and
		// new bit 0 set gives disabledAt = current time; both set leaves disabledAt untouched.
		final boolean originalDisabled = FlagsUtil.isSet(getFlags(), 0);
		final boolean newDisabled = FlagsUtil.isSet(flags, 0);
		if (originalDisabled != newDisabled) {
			setDisabledAt(newDisabled ? System.currentTimeMillis() : null);
		}
		// Whatever the caller passes in bit 18 is replaced with the value read from the currently
		// stored word. So setFlags can never change whether the customer DB counts as created;
		// only setCustomerDBCreated does that.
		setFlagsInternal(FlagsUtil.set(flags, 18, !isCustomerDBCreated()));
	}
	
	public abstract java.util.Collection<TenantFeatureLocal> getTenantFeatures();
	public abstract void setTenantFeatures(java.util.Collection<TenantFeatureLocal> tenantFeatures);

	/**
	 * Matches related feature ids against the enum constants' ids. Ids with no TenantFeature
	 * constant are dropped, and duplicate ids collapse to one entry. The relation is read again on
	 * every call.
	 */
	public Set<TenantFeature> getTenantFeaturesSet() {
		Set<Long> features = new HashSet<Long>();
		for (TenantFeatureLocal f : getTenantFeatures()) {
			features.add(f.getId());
		}
		Set<TenantFeature> r = EnumSet.noneOf(TenantFeature.class);
		for (TenantFeature f : TenantFeature.values()) {
			if (features.contains(f.getId()))
				r.add(f);
		}
		return r;
	}

	/**
	 * Rebuilds the whole set on each call, so checking several features in a row repeats the
	 * relation read each time.
	 */
	public boolean hasTenantFeature(TenantFeature tf) {
		return getTenantFeaturesSet().contains(tf);
	}

	/**
	 * If 'null', account is enabled. Otherwise, account is disabled; and field contains
	 * moment when it was disabled.
	 */
	@AdvancedSearch.Ignore
	public abstract Long getDisabledAt();
	public abstract void setDisabledAt(Long disabledAt);

	/**
	 * Bit 18 set means not created, so a word with all bits clear reads as created; that is why
	 * ejbCreate sets the bit explicitly.
	 */
	public boolean isCustomerDBCreated() {
		return FlagsUtil.isNotSet(getFlagsInternal(), 18);
	}

	/**
	 * Inverts the meaning when writing: true clears bit 18 and false sets it.
	 */
	private void setCustomerDBCreated(boolean isCreated) {
		setFlagsInternal(FlagsUtil.set(getFlagsInternal(), 18, !isCreated));
	}

    @AdvancedSearch.Ignore
	public abstract String getSettings();
	public abstract void setSettings(String settings);

	@AdvancedSearch.Name("DS Name")
	public abstract String getDsName();
	public abstract void setDsName(String dsName);

	@AdvancedSearch.Name("DB Name")
	public abstract String getDbName();
	public abstract void setDbName(String dbName);

	@AdvancedSearch.Name("Alternative DS Datacenter")
	public abstract DataCenterLocal getAlternativeDsDc();

	public abstract void setAlternativeDsDc(DataCenterLocal dataCenter);

	@AdvancedSearch.Name("Alternative DS Name")
	public abstract String getAlternativeDsName();
	public abstract void setAlternativeDsName(String dsName);

	@AdvancedSearch.Name("Alternative Rep DS Name")
	public abstract String getAlternativeRepDsName();
	public abstract void setAlternativeRepDsName(String dsName);

    @AdvancedSearch.Name("Alternative Stat DS Name")
    public abstract String getAlternativeStatDsName();
    public abstract void setAlternativeStatDsName(String dsName);

    @AdvancedSearch.Name("Rep DS Name")
	public abstract String getRepDsName();
	public abstract void setRepDsName(String dsName);

	@AdvancedSearch.Name("Stat DS Name")
	public abstract String getStatDsName();
	public abstract void setStatDsName(String dsName);

	/**
	 * Uses the alternative data source only when three things hold: an alternative data center is
	 * set, it is the data center this code runs in, and the alternative name is non-empty.
	 * Otherwise it uses dsName. The DB name is the same either way. Example: alternative DC id 2
	 * and current DC id 2 give the alternative name; current DC id 1 gives dsName.
	 */
	public DBInfo getDBInfo() {
		DataCenterLocal adc = getAlternativeDsDc();
		try {
			boolean useAlternativeDsName;
			useAlternativeDsName = adc != null && adc.getId().equals(EJBUtils.getThisDataCenter(false).getId()) && !StringUtils.isEmpty(getAlternativeDsName());
			return new DBInfo(useAlternativeDsName ? getAlternativeDsName() : getDsName(), getDbName());
		} catch (EJBException e) {
			// Failures looking up the current data center become unchecked exceptions that carry
			// the partition key.
			throw new RuntimeException("Could not get DB info for partition "+context.getPrimaryKey(), e);
		} catch (FinderException e) {
			throw new RuntimeException("Could not get DB info for partition "+context.getPrimaryKey(), e);
		}
	}

	/**
	 * Unlike getDBInfo, makes no choice itself: it hands both names and both data center ids to
	 * DSInfo. The alternative data center id is null when none is set.
	 */
	public DSInfo getDSInfo() {
		try {
			DataCenterLocal altDc = getAlternativeDsDc();
			return new DSInfo(getDsName(), getAlternativeDsName(),
					EJBUtils.getThisDataCenter(false).getId(), altDc == null ? null : altDc.getId());
		} catch (EJBException e) {
			throw new RuntimeException("Could not get DS info for partition "+context.getPrimaryKey(), e);
		} catch (FinderException e) {
			throw new RuntimeException("Could not get DS info for partition "+context.getPrimaryKey(), e);
		}
	}

	/**
	 * Writes only the primary DS and DB names; the alternative, rep and stat names stay as they
	 * are.
	 */
	private void setDBInfo(DBInfo dbInfo) {
		setDsName(dbInfo.getDsName());
		setDbName(dbInfo.getDbName());
	}

	/**
	 * The provider is resolved through the host of the domain's domain host.
	 */
	public ProviderLocal getProvider() {
		// Any missing link in the chain yields null. The provider stored through
		// setProviderInternal is not consulted.
		DomainLocal domain = getDomain();
		DomainHostLocal pdcDomainHost = domain == null ? null : domain.getDomainHost();
		HostLocal pdcHost = pdcDomainHost == null ? null : pdcDomainHost.getHost();
		return pdcHost == null ? null : pdcHost.getProvider();
	}

	public abstract ProviderLocal getProviderInternal();
	public abstract void setProviderInternal(ProviderLocal provider);

	@AdvancedSearch.Name("Account Group")
	public abstract PartitionGroupLocal getPartitionGroup();
	public abstract void setPartitionGroup(PartitionGroupLocal partitionGroup);

	@AdvancedSearch.Name("Account Group Id")
	public abstract Long getPartitionGroupId();
	public abstract void setPartitionGroupId(Long partitionGroup);
	
	public abstract CodecProfileLocal getCodecProfile();
	public abstract void setCodecProfile(CodecProfileLocal codecProfile);

	public abstract Long getCodecProfileId();
	public abstract void setCodecProfileId(Long codecProfileId);

    @AdvancedSearch.Ignore
	public abstract Long getSoftphoneTypeId();
	public abstract void setSoftphoneTypeId(Long softphoneTypeId);

    @AdvancedSearch.Ignore
	public abstract ResellerLocal getReseller();
	public abstract void setReseller(ResellerLocal reseller);

	@AdvancedSearch.Merge
	public abstract AccountLocal getAccount();
	public abstract void setAccount(AccountLocal account);

	public abstract AnalyticsSpaceLocal getAnalyticsSpace();
	public abstract void setAnalyticsSpace(AnalyticsSpaceLocal analyticsSpace);

	public abstract Collection<UserMainLocal> getUsers();
	public abstract void setUsers(Collection<UserMainLocal> users);

	public abstract DomainLocal getDomain();
	public abstract void setDomain(DomainLocal domain);

	/**
	 * Delegates to the container-implemented select, scoped to this partition's id.
	 */
	public DomainLocal findDomainByName(String name) throws FinderException {
		return ejbSelectDomainByName(getId(), name);
	}
	public abstract DomainLocal ejbSelectDomainByName(Long partitionId, String name) throws FinderException;

	public abstract Collection<StationGroupLocal> getStationGroups();
	public abstract void setStationGroups(Collection<StationGroupLocal> stationGroups);

	/**
	 * Home method: loads the partition by id through the local home, so an unknown id surfaces as
	 * FinderException. It then converts each related station group to its value object.
	 */
	public ArrayList<StationGroupValue> ejbHomeGetStationGroups(Long partitionId) throws FinderException {
		ArrayList<StationGroupValue> vals = new ArrayList<>();
		Collection<StationGroupLocal> groups = ((PartitionLocalHome) context.getEJBLocalHome()).findById(partitionId).getStationGroups();
		for (StationGroupLocal stationGroupLocal : groups) {
			vals.add(stationGroupLocal.getStationGroupValue());
		}
		return vals;
	}

	public StationLocal findStationById(String stationId) throws FinderException {
		return ejbSelectStationById(getId(), stationId);
	}
	public abstract StationLocal ejbSelectStationById(Long partitionId, String stationId) throws FinderException;
	
	/**
	 * New partitions are linked to the company with id 0.
	 */
    public abstract CompanyLocal getCompany();
	public abstract void setCompany(CompanyLocal company);
	public abstract Long getCompanyId();
	public abstract void setCompanyId(Long companyId);

	public abstract RegionLocal getPrimaryRegion();
	public abstract void setPrimaryRegion(RegionLocal region);

	public abstract RegionLocal getSecondaryRegion();
	public abstract void setSecondaryRegion(RegionLocal region);

	public abstract Long getPrimaryRegionId();
	public abstract void setPrimaryRegionId(Long id);

	public abstract Long getSecondaryRegionId();
	public abstract void setSecondaryRegionId(Long id);

	@AdvancedSearch.Name("RTCP-XR Config")
	public abstract Long getRTCPXRConfig();
	public abstract void setRTCPXRConfig(Long enabled);

	@AdvancedSearch.Name("RTCP-XR Period")
	public abstract Integer getRTCPXRPeriod();
	public abstract void setRTCPXRPeriod(Integer value);

	public abstract java.util.Collection<DNISLocal> getDNISs();
	public abstract void setDNISs(java.util.Collection<DNISLocal> dnis);
	
	public DNISLocal findDNISByName(String name) throws FinderException {
		return ejbSelectDNISByName(getId(), name);
	}
	public abstract DNISLocal ejbSelectDNISByName(Long partitionId, String name) throws FinderException;
	
	public DNISLocal findDNISById(Long dnisId) throws FinderException {
		return ejbSelectDNISById(getId(), dnisId);
	}
	public abstract DNISLocal ejbSelectDNISById(Long partitionId, Long dnisId) throws FinderException;

	/**
	 * @return collection of DNISValues for all used DNIS
	 * @throws FinderException 
	 */
	@Deprecated
	public Collection<DNISValue> findDNISs() throws FinderException {
		// Uses the read-only select and copies each entry to a value object. ejbHomeGetDNISs does
		// the same for any partition id without needing a loaded instance.
		ArrayList<DNISValue> vals = new ArrayList<DNISValue>();
		for (DNISLocal dnisLocal : ejbSelectDNISsReadOnly(getId())) {
			vals.add(dnisLocal.getDNISValue());
		}
		return vals;
	}
	
	public ArrayList<DNISValue> ejbHomeGetDNISs(Long partitionId) throws FinderException {
		ArrayList<DNISValue> vals = new ArrayList<DNISValue>();
		for (DNISLocal dnisLocal : ejbSelectDNISsReadOnly(partitionId)) {
			vals.add(dnisLocal.getDNISValue());
		}
		return vals;
	}
	
	public abstract Collection<DNISLocal> ejbSelectDNISs(Long partitionId) throws FinderException;

	public abstract Collection<DNISLocal> ejbSelectDNISsReadOnly(Long partitionId) throws FinderException;

	public abstract PartitionKeyValue getPartitionKeyValue();
	public abstract void setPartitionKeyValue(PartitionKeyValue partitionKeyValue);

	public abstract int ejbSelectNonUsaRegionStationsCount(long partitionId) throws FinderException;
	public abstract int ejbSelectNonUsaRegionStationsGroupsCount(long partitionId) throws FinderException;

    /**
     * This method is used to determine whether we should apply behavior for customers with non-USA stations or not.
     *
     * @return true if this partition has a primary or secondary region, or at least one station or station group with non-USA region
     */
    public boolean hasNonUsaRegionStations() {
        try {
            // If either region is set, the answer is true without running the count queries.
            // Otherwise stations are counted first, and groups are counted only when no station
            // matches.
            if (getPrimaryRegion() != null || getSecondaryRegion() != null) {
                return true;
            }
            return ejbSelectNonUsaRegionStationsCount(getId()) > 0 || ejbSelectNonUsaRegionStationsGroupsCount(getId()) > 0;
        } catch (FinderException e) {
            // Finder failures are rethrown unchecked, so callers see no checked exception.
            throw new EJBException(e);
        }
    }

	public abstract Collection<?> ejbSelectGeneric(String ejbqlQuery, Object[] params) throws FinderException;

	/**
	 * Home method: runs the given EJB-QL with its positional parameters through the generic select
	 * and returns the raw result collection.
	 */
	public Collection<?> ejbHomeExecuteQL(String ejbqlQuery, Object[] params) throws FinderException {
		return ejbSelectGeneric(ejbqlQuery, params);
	}

	////////////////////////////////////////////////////////////////////////////
	// Queries
	////////////////////////////////////////////////////////////////////////////
	public CRMTable getCRMTable() throws InfException {
		// The id, DB info and the account's CRM column limit are read inside a joinable
		// transaction. That transaction is committed and ended before the table object is built,
		// so construction runs after it. end in finally closes it even when one of the reads
		// throws.
		final Transaction tx = TransactionUtils.beginJoinableTransaction();
		Long id;
		DBInfo dbInfo;
		int maxCRMColumns;
		try {
			id = getId();
			dbInfo = getDBInfo();
			maxCRMColumns = getAccount().getExtents().getMaxCRMColumns();
			tx.commit();
		} finally {
			tx.end();
		}
		try {
			// An InfException is logged and rethrown as is. Any other throwable is logged and
			// replaced by a generic InfException that does not carry the cause.
			return new CRMTableImpl(id, dbInfo, maxCRMColumns);
		} catch (InfException e) {
			LOG.error("exception creating crm table impl", e);
			throw e;
		} catch (Throwable e) {
			LOG.error("unexpected exception creating crm table impl", e);
			throw new InfException("Could not get crm table (system may be under maintenance).");
		}
    }

	public NumberTable getDNCTable(boolean readOnly) throws InfException {
		NumberTableImpl table = null;
		try {
			// Built straight from the current DB info, with no transaction of its own, unlike
			// getCRMTable and getCallLog.
			table = new NumberTableImpl(TABLE_BASE, DNC_TABLE_NAME, getId(), getDBInfo(), readOnly);
			return table;
		} catch (InfException e) {
			LOG.error("exception creating DNC list impl", e);
			throw e;
		} catch (Throwable e) {
			LOG.error("unexpected exception creating DNC list impl", e);
			throw new InfException("Could not get Do Not Call table (system may be under maintenance).");
		}
	}

	public CustomerInfo getCustomerInfo() {
		Long domainId;
		String domainName;
		// A partition without a domain gives null for both domain id and name in the result.
		if (getDomain() == null) {
			domainId = null;
			domainName = null;
		} else {
			DomainLocal domainLocal = getDomain();
			domainId = domainLocal.getId();
			domainName = domainLocal.getName();
		}
		return new CustomerInfoImpl(getId(), getName(), domainId, domainName, getDBInfo());
	}

	public CallLog getCallLog(boolean readOnly, StatsManager statsManager) throws InfException {
		CallLogImpl table = null;
		AccountLocal acct = getAccount();
		// Checked before any transaction starts, because CallLogImpl is built from the account.
		if (acct == null)
			throw new InfException("Partition must have an account for call logging.");

		// Customer info is captured inside a joinable transaction; the call log is then built
		// after it ends, as in getCRMTable.
		final Transaction tx = TransactionUtils.beginJoinableTransaction();
		CustomerInfo csInfo;
		try {
			csInfo = getCustomerInfo();
			tx.commit();
		} finally {
			tx.end();
		}
		try {
			table = new CallLogImpl(acct, csInfo, readOnly);
			table.setStatsManager(statsManager);
			return table;
		} catch (InfException e) {
			LOG.error("exception creating call log impl", e);
			throw e;
		} catch (Throwable e) {
			LOG.error("unexpected exception creating call log impl", e);
			throw new InfException("Could not get call log table (system may be under maintenance).");
		}
	}

	/**
	 * Read-only call log with no stats manager attached.
	 */
	public CallLog createReadOnlyCallLog() throws InfException {
		return getCallLog(true, null);
	}

	public void prepareForFirstUse(DBInfo dbInfo) throws CreateException {
		// Called through this bean's local object rather than directly, so the call goes through
		// the container. It returns the ids of domains that need default records.
		HashSet<Long> domains = ((PartitionLocal) context.getEJBLocalObject()).prepareDatabaseInternal(dbInfo);

		// Read again because prepareDatabaseInternal may have generated a DB name, and getDBInfo
		// may pick the alternative data source.
		dbInfo = ((PartitionLocal) context.getEJBLocalObject()).getDBInfo();
		LOG.info("Initializing database "+dbInfo);

		final long partitionId = this.getId();
		// The account is non-null here: prepareDatabaseInternal refuses to proceed without one.
		final long accountId = this.getAccount().getId();

		// common tables
		EntityUtils.generateSchema(dbInfo);

		// account-related tables
		CallLogImpl.create(accountId, dbInfo);

		// partition-related tables
		AuditTableImpl.create(TABLE_BASE, AUDIT_TABLE_NAME, partitionId, dbInfo);
		CRMTableImpl.create(TABLE_BASE, partitionId, dbInfo);
		NumberTableImpl.create(TABLE_BASE, DNC_TABLE_NAME, partitionId, dbInfo);
		EventLoggerImpl.create(TABLE_BASE, LOG_TABLE_NAME, partitionId, dbInfo);
        StatsManagerBase.create(partitionId, dbInfo);
		FileReplicationQueueTableImpl.createTable(partitionId, dbInfo, false);
		// The multichannel tables, like the call log, are keyed by account id; the other tables
		// use the partition id.
		MultiChannelAttachmentsTableImpl.createTable(accountId, dbInfo, false);
		MultiChannelTranscriptsExportTableImpl.createTable(accountId, dbInfo, false);
		RecordingTableImpl.createTable(partitionId, dbInfo, false);
		RecordingReplicationQueueImpl.createTable(partitionId, dbInfo, false);
		CampaignListStateManagerImpl.createTable(partitionId, dbInfo);
		VoicemailTableImpl.createTable(partitionId, dbInfo);
		CallbackTableImpl.createTable(partitionId, dbInfo, false);
		VerintDataSourceIdentTableImpl.createTable(partitionId, dbInfo, false);
		VerintPackageUserTableImpl.createTable(partitionId, dbInfo, false);
		VerintPackageUserProfileTableImpl.createTable(partitionId, dbInfo, false);
		VerintSpoolTableImpl.createTable(dbInfo);
		// UserDumper receives a supplier rather than an open connection, and opens customer
		// connections for this DB when it needs them.
		UserDumper.createBkpTableIfNotExists(new ConnectionSupplierImpl(dbInfo));
		FileExportQueueTableImpl.createTable(partitionId, dbInfo, false);
		FileNasTableImpl.createTable(partitionId, dbInfo, false);
		try {
			// Only this creator's DatabaseException is converted to CreateException here; the
			// other creators let whatever they throw propagate.
			FileRequestTableImpl.createTable(partitionId, dbInfo, false);
		} catch (DatabaseException ex) {
			throw new CreateException(ex.getMessage());
		}

		// Runs at most once, since prepareDatabaseInternal adds only this partition's own domain.
		for (Long domainId : domains) {
			// create default records in domain-related tables
			DomainSettingsUtil.getLocalHome(partitionId).create(domainId);
			// Default domain settings and trusted IP list rows are created through homes looked up
			// by partition id.
			TrustedIPListUtil.getLocalHome(partitionId).create(domainId);
			
			// Each domain needs its vault schema in place; a failure aborts creation with
			// CreateException.
			prepareSecretVaultDbSchema(partitionId, domainId, dbInfo);

			try {
				// Any failure, either getting the EJB service or updating the domain schema,
				// becomes a CreateException that keeps only the original message.
				EJBService ejb = (EJBService)VccServiceUtils.getService("EJB");
				ejb.updateDBSchemaForDomain(domainId, true);
			}catch (Exception e){
				throw new CreateException("Error invoking EJBService: " + e.getMessage());
			}
		}
	}

	/**
	 * Opens a connection to the given customer database through DBCon each time UserDumper asks
	 * for one.
	 */
	private static class ConnectionSupplierImpl implements UserDumper.ConnectionSupplier {
		private final DBInfo dbInfo;

		public ConnectionSupplierImpl(DBInfo dbInfo) {
			this.dbInfo = dbInfo;
		}

		@Override
		public Connection getConnection() throws Exception {
			return DBCon.getCustomerConnection(dbInfo);
		}
	}

	/**
	 * Gets the domain's vault provider for this DB, with an error consumer that only logs, and
	 * asks it to prepare its schema under the master key name. A VaultException is logged with its
	 * cause and replaced by a CreateException that carries only the ids.
	 */
	private static void prepareSecretVaultDbSchema(Long partitionId, Long domainId, DBInfo dbInfo) throws CreateException {
		LOG.info("Preparing customer secret vault DB schema partitionId=" + partitionId
				+ "; domainId=" + domainId + "; dbInfo=" + dbInfo);
		
		try {
			CustomerVaultProvider customerVaultProvider = CustomerVaultUtils.getCustomerVaultProvider(
					domainId, dbInfo, new CustomerVaultUtils.ErrorConsumer() {
						@Override
						public void onError(String message, Throwable error) {
							LOG.error(message, error);
						}
					});

			customerVaultProvider.prepareDbSchema(CustomerVaultUtils.getMasterKeyName());
		} catch (VaultException ex) {
			String errorMessage = "Cannot create customer vault provider schema for partitionId=" + partitionId + "; domainId=" + domainId;
			LOG.error(errorMessage, ex);
			throw new CreateException(errorMessage);
		}
	}

	/**
	 * Refuses when bit 18 already says created, and also when any data source name or the
	 * alternative data center is set. Otherwise it resolves and stores the DB, clears bit 18, and
	 * returns the domain ids that need seeding.
	 */
	public HashSet<Long> prepareDatabaseInternal(DBInfo dbInfo) throws CreateException {
		LOG.entering(Level.INFO, "prepareDatabaseInternal", new Object[]{dbInfo});

		if (isCustomerDBCreated()) {
			throw new CreateException("Customer DB is already created for Account \"" + this.getName() + "\"");
		}

		// no data source may be assigned yet
		if (getDsName() == null
				&& getRepDsName() == null
				&& getStatDsName() == null
				&& getAlternativeDsName() == null
				&& getAlternativeStatDsName() == null
				&& getAlternativeRepDsName() == null
				&& getAlternativeDsDc() == null) {
			// The account is needed here for the extents flags and later by prepareForFirstUse.
			if (getAccount() == null) {
				throw new EJBException("Detected DB inconsistency: Partition [id="+getId()+"] has no related Account");
			}

			// Accepted inputs: both names null (main DB), a DS with a DB name, or a DS alone. A DB
			// name without a DS is rejected.
			if (dbInfo.getDsName() == null && dbInfo.getDbName() != null) {
				throw new IllegalArgumentException("null db name is expected in case of null ds name!");
			}

			if (dbInfo.getDsName() != null) {
				// Example: a DS with no DB name for partition id 42 gives DB name PARTITION_DB_42.
				if (dbInfo.getDbName() == null) {
					dbInfo = new DBInfo(
							dbInfo.getDsName(),
							String.format(DYNAMIC_DB_NAME, getId()));
				}

				try {
					final long extFlags = getAccount().getExtents().getFlags();
					// These latin1 defaults stay whenever extents bit 50 is clear.
					String dbCharset = "latin1";
					String dbCollation = "latin1_swedish_ci";
					// extents flag 50 switches the customer DB to utf8
					if (FlagsUtil.isSet(extFlags, 50)) {
						dbCharset = "utf8";
						dbCollation = "utf8_unicode_ci";
					}
					LOG.debug("going to create customer db: " + dbInfo);
					EJBUtils.createCustomerDB(
							dbInfo.getDsName(), dbInfo.getDbName(), dbCharset, dbCollation);
				} catch (Exception e) {
					// Any failure is logged and turned into CreateException, including one reading
					// the extents. Bit 18 and the stored names are left unchanged.
					LOG.error("prepareDatabaseInternal", e);
					throw new CreateException("Error while creating Customer's DB for Account \""
							+ this.getName() + "\": " + e.getMessage());
				}
			} else {
				// With no DS the partition lives in the main DB, which requires
				// allowDomainsInMainDb; a dbInfo with both names null is then stored.
				if (!PropUtil.allowDomainsInMainDb()) {
					throw new CreateException("No default data source is set for this domain host and " +
							"creation of partitions in main db is not allowed!");
				}
			}
			//Set DB name in the Account instance
			setDBInfo(dbInfo);

			// Holds at most this partition's own domain, or nothing when no domain is linked.
			HashSet<Long> domains = new HashSet<Long>();
			if (getDomain() != null) {
				domains.add(getDomain().getId());
			}
			// Clearing bit 18 marks the DB as created, so a second call fails at the first check.
			setCustomerDBCreated(true);

			return domains;
		} else {
			// Reached when bit 18 still says not created but some data source is already set; the
			// full state is logged before refusing.
			LOG.error("Detected DB inconsistency: CUSTOMER_DB_IS_NOT_CREATED flag is \"on\" for Account [partition id="
					+ context.getPrimaryKey() + "] , but some data source name is not null " + "[dsName=" + getDsName()
					+ ", repDsName=" + getRepDsName() + ", statDsName=" + getStatDsName() + ", alternativeDsName="
					+ getAlternativeDsName() + ", alternativeStatDsName=" + getAlternativeStatDsName()
					+ ", alternativeRepDsName=" + getAlternativeRepDsName()
					+ ", alternativeDsDc=" + getAlternativeDsDc() + "]");

			throw new CreateException("Customer DB is already created or datasource is assigned for Account \""
					+ this.getName() + "\"");
		}
	}

	/**
	 * Home method returning the DB info of any partition by id, applying the same
	 * alternative-data-center rule as getDBInfo.
	 */
	public DBInfo ejbHomeGetDBInfoById(long partitionId) throws FinderException {
		PartitionLocalHome home = (PartitionLocalHome) context.getEJBLocalHome();
		return home.findById(partitionId).getDBInfo();
	}

	/**
	 * Only plain fields are set here; relations are set in ejbPostCreate, since EJB 2
	 * container-managed relationships cannot be set before the entity exists. Bit 18 marks the DB
	 * as not yet created, and RTCP-XR starts as inherited.
	 */
	public Long ejbCreate(String name, ProviderLocal provider) throws CreateException {
		LOG.entering("ejbCreate", new Object[] { name });

		// The id comes from the id factory under the Partition name.
		this.setId(IdFactory.getIdFor("Partition"));
		this.setName(name);
		setCustomerDBCreated(false);
		this.setRTCPXRConfig(RTCPXRConfig.INHERITED.getId());

		return this.getId();
	}

	public void ejbPostCreate(String name, ProviderLocal provider) throws CreateException {
		LOG.entering("ejbPostCreate", new Object[] { name });

		final int DEFAULT_DAY_OFFSET = 0;

		// Stores the provider given; getProvider does not read this value.
		this.setProviderInternal(provider);

		// Each new partition gets a freshly created account with day offset 0.
		this.setAccount(LocalHomes.getAccountHome(true).create(DEFAULT_DAY_OFFSET));

        try {
            // The company with primary key 0 must exist; if it is missing, the FinderException
            // becomes an EJBException.
            this.setCompany(LocalHomes.getCompanyHome(true).findByPrimaryKey(0L));
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

	/**
	 * A partition that keeps the given id, with an account that keeps the given id, opening time
	 * and billing day (a domain relocated from another data center).
	 */
	public Long ejbCreate(String name, ProviderLocal provider, Long accountId, Long partitionId, Long accountOpened,
			Integer accountBillDay) throws CreateException {
		LOG.entering("ejbCreate", new Object[] { name, partitionId });

		// Takes the caller's partition id instead of drawing one from the id factory.
		this.setId(partitionId);
		this.setName(name);
		setCustomerDBCreated(false);
		this.setRTCPXRConfig(RTCPXRConfig.INHERITED.getId());

		return this.getId();
	}

	public void ejbPostCreate(String name, ProviderLocal provider, Long accountId, Long partitionId,
			Long accountOpened, Integer accountBillDay) throws CreateException {
		LOG.entering("ejbPostCreate", new Object[] { name, partitionId });

		this.setProviderInternal(provider);
		// The new account keeps the given id, opening time and billing day.
		this.setAccount(LocalHomes.getAccountHome(true).create(accountId, accountOpened, accountBillDay));

		try {
			this.setCompany(LocalHomes.getCompanyHome(true).findByPrimaryKey(0L));
		} catch (FinderException e) {
			throw new EJBException(e);
		}
	}

	/**
	 * Home method called first by ejbRemove: deletes disposition and uploaded email file records
	 * for the partition, each through a home looked up for that partition id.
	 */
	public void ejbHomeOnDelete(Long partitionId) {
		PDDispositionUtil.getLocalHome(partitionId).removeByPartitionId(partitionId);
		PDEmailUploadedFileUtil.getLocalHome(partitionId).removeByPartitionId(partitionId);
	}

	/**
	 * Removes the dependent records first, then drops the partition's tables from the customer DB.
	 */
	public void ejbRemove() throws RemoveException {
		LOG.entering("ejbRemove", new Object[] { });

		((PartitionLocalHome) context.getEJBLocalHome()).onDelete((Long) context.getPrimaryKey());

		// These values are read before the transaction is suspended, so the reads happen inside
		// the caller's transaction.
		final DBInfo dbInfo = getDBInfo();
		final Long partitionId = getId();
		final Long accountId = getAccount() != null ? getAccount().getId() : null;

		// The drops run with the caller's transaction suspended, and it is resumed in finally even
		// if a drop throws something other than Exception.
		javax.transaction.Transaction suspendedTx = TransactionUtils.suspend();
		try {
			// Each table is dropped in its own try block, so a failure is logged and the remaining
			// drops still run; ejbRemove does not fail because of them.
			try {
				if (accountId == null) {
					// A missing account jumps to the catch below, so the call log drop is skipped
					// with a logged error.
					throw new Exception("account not found");
				}
				CallLogImpl.remove(accountId, dbInfo);
			} catch (Exception e) {
				LOG.error("could not remove call log table");
			}
			try { AuditTableImpl.remove(TABLE_BASE, AUDIT_TABLE_NAME, partitionId, dbInfo); } catch (Exception e) {
				LOG.error("could not remove audit table", e);
			}
			try { CRMTableImpl.remove(TABLE_BASE, partitionId, dbInfo); } catch (Exception e) {
				LOG.error("could not remove crm table", e);
			}
			try { NumberTableImpl.remove(TABLE_BASE, DNC_TABLE_NAME, partitionId, dbInfo); } catch (Exception e) {
				LOG.error("could not remove dnc table", e);
			}
			try { EventLoggerImpl.remove(TABLE_BASE, LOG_TABLE_NAME, partitionId, dbInfo); } catch (Exception e) {
				LOG.error("could not remove event log table", e);
			}
            try { StatsManagerBase.remove(partitionId, dbInfo); } catch (Exception e) {
                LOG.error("could not remove stats tables", e);
            }
            try { VoicemailTableImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove voicemail table", e);
            }
            try { RecordingReplicationQueueImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove recording_replication_queue table", e);
            }
            try { RecordingTableImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove recording table", e);
            }
            try { CallbackTableImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove callback table", e);
            }
            try { CampaignListStateManagerImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove campaign list state table", e);
            }
            try { FileReplicationQueueTableImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove file_replication_queue table", e);
            }
            try { FileRequestTableImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove file request table", e);
            }
            try { DBObjectVersionManager.removeTable(partitionId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove db updates table", e);
            }
            // Also removes this partition's id factory.
            try { IdFactory.removeFactoryForPartition(partitionId); } catch (Exception e) {
			    LOG.error("could not remove id table", e);
            }
			// Keyed by account id, like the call log.
			try { MultiChannelTranscriptsExportTableImpl.removeTable(accountId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove MultiChannelTranscriptsExportTableImpl table" , e);
			}
			try { MultiChannelAttachmentsTableImpl.removeTable(accountId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove MultiChannelAttachmentsTableImpl table", e);
			}
			try { VerintDataSourceIdentTableImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove VerintDataSourceIdentTableImpl table", e);
			}
			try { VerintPackageUserTableImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove VerintPackageUserTableImpl table", e);
			}
			try { VerintPackageUserProfileTableImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
			    LOG.error("could not remove VerintPackageUserProfileTableImpl table", e);
			}
			// Dropped by DB only, with no partition id.
			try { VerintSpoolTableImpl.dropTable(dbInfo); } catch (Exception e) {
			    LOG.error("could not remove VerintSpoolTableImpl table", e);
			}
			try { FileExportQueueTableImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
				LOG.error("could not remove FileExportQueueTableImpl table", e);
			}
			try { FileNasTableImpl.removeTable(partitionId, dbInfo); } catch (Exception e) {
				LOG.error("could not remove FileNasTableImpl table", e);
			}
		} finally {
			TransactionUtils.resume(suspendedTx);
		}
	}

	/**
	 * Container callback; the context is kept for home lookups, the local object and primary keys
	 * in error messages.
	 */
	public void setEntityContext(EntityContext entityContext) {
		this.context = entityContext;
	}

	public void unsetEntityContext() {
		this.context = null;
	}

}
