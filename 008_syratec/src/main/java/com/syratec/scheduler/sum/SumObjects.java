/*
 * Holds per-partition scheduler data: a schedules manager, a task object name cache, a read/write
 * lock pair for callers, and three lazily loaded lists that expire over time (auth profiles, CRM
 * field infos and non-system disposition names). Each getter reloads its list when the list is
 * null, or when its timestamp is zero or older than the configured expiration, and it records the
 * load time only after the load succeeds. Static helpers do the loading, and they log any failure
 * and wrap it in SumObjectsException. Loading auth profiles first builds a shared secret store,
 * which is then used to decode each profile. A static helper also builds a phone number format
 * from the partition's account settings and an optional country code.
 */
package com.syratec.scheduler.sum;

import com.syratec.cc.conf.auth.AuthProfileDaoMapper;
import com.syratec.cc.conf.auth.AuthProfileManagerFactory;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.interfaces.PDDispositionUtil;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.datamodel.EntityUtils;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.dao.impl.customer.auth.SecureAuthProfileDao;
import com.syratec.datamodel.entities.customer.AuthProfile;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CountryCodeLocal;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.SecretStore;
import com.syratec.util.CastUtils;
import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import javax.ejb.FinderException;

class SumObjects {
    final long partitionId;
    final long domainId;
    /**
     * Both locks come from one ReentrantReadWriteLock; this class never takes them itself and only
     * hands them out for callers guarding partition state.
     */
    final Lock readLock;
    final Lock writeLock;
    final SchedulesManager schedulesManager;
    final TaskObjectNamesCache taskObjectNamesCache = new TaskObjectNamesCache();
    private final VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache;
    private final AuthProfileDaoMapper authProfileMapper;
    /**
     * Volatile and written only under the SecretStore.class monitor, as the double-checked locking
     * in initAuthProfileSecretStore requires; null means the store is not built yet.
     */
    private volatile SecretStore authProfileSecretStore;
    /**
     * A zero timestamp marks a list as never loaded, and isExpired treats zero as expired.
     */
    private long authProfilesTimestamp = 0;
    private List<AuthProfileValue> authProfiles = null;
    private long crmFieldInfosTimestamp = 0;
    private List<CRMFieldInfoLight> crmFieldInfos = null;
    private long dispositionNamesTimestamp = 0;
    private Set<String> dispositionNames = null;

    SumObjects(long partitionId, VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache, SchedulesManager schedulesManager) {
        this.partitionId = partitionId;
        // Resolved once here; domainId keys the auth profile query, the mapper and the secret
        // store.
        this.domainId = vccObjectsInfoCache.domainIdByPartitionId(partitionId);
        this.vccObjectsInfoCache = vccObjectsInfoCache;
        this.schedulesManager = schedulesManager;
        ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
        this.readLock = rwl.readLock();
        this.writeLock = rwl.writeLock();
        this.authProfileMapper = AuthProfileDaoMapper.create(domainId);
    }

    public void clearEverything() {
        // Unlike clearPartitionObjects, this also drops schedules and task names, not just the
        // cached lists and secret store.
        schedulesManager.forgetEverything();
        taskObjectNamesCache.clearCache();
        clearPartitionObjects();
    }

    public void clearPartitionObjects() {
        crmFieldInfosTimestamp = 0;
        crmFieldInfos = null;
        dispositionNamesTimestamp = 0;
        dispositionNames = null;
        authProfilesTimestamp = 0;
        authProfiles = null;
        // This is the same class-wide monitor used by initAuthProfileSecretStore and shared by
        // every SumObjects instance, so a reset cannot interleave with a store being built.
        synchronized (SecretStore.class) {
            authProfileSecretStore = null;
        }
    }

    public List<AuthProfileValue> getAuthProfiles() throws SumObjectsException {
        // If doGetAuthProfiles throws, the old list and timestamp stay unchanged and the next call
        // retries the load.
        if (authProfiles == null || isExpired(authProfilesTimestamp)) {
            authProfiles = doGetAuthProfiles();
            authProfilesTimestamp = System.currentTimeMillis();
        }
        return authProfiles;
    }

    public List<CRMFieldInfoLight> getCrmFieldInfos() throws SumObjectsException {
        if (crmFieldInfos == null || isExpired(crmFieldInfosTimestamp)) {
            crmFieldInfos = doGetCrmFieldInfos(partitionId);
            crmFieldInfosTimestamp = System.currentTimeMillis();
        }
        return crmFieldInfos;
    }

    public Set<String> getDispositionNames() throws SumObjectsException {
        if (dispositionNames == null || isExpired(dispositionNamesTimestamp)) {
            dispositionNames = doGetDispositionNames(partitionId);
            dispositionNamesTimestamp = System.currentTimeMillis();
        }
        return dispositionNames;
    }

    private static boolean isExpired(long timestamp) {
        // With an expiration of 60000, a list loaded 61000 ms ago is expired and one loaded 59000
        // ms ago is reused; the property is compared in milliseconds.
        return timestamp == 0 || System.currentTimeMillis() - timestamp > SumProperties.partitionObjectsExpiration.get();
    }

    private List<AuthProfileValue> doGetAuthProfiles() throws SumObjectsException {
        // The partition is set on the current thread before the session and transaction are
        // obtained.
        EntityUtils.setPartitionIdLocal(partitionId);
        // Runs before the query so that each profile can be unsecured with a non-null store.
        initAuthProfileSecretStore();
        try {
            try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
                @SuppressWarnings("unchecked")
                List<AuthProfile> rawAuthProfiles = (List<AuthProfile>) CastUtils.cast(EntityUtils.getCurrentSession(partitionId)
                        .getNamedQuery("AuthProfile.findByDomainId").setParameter("domainId", domainId).list());
                // Each stored profile is decoded with the secret store and then mapped to an
                // AuthProfileValue; the commit happens only after every profile maps successfully.
                List<AuthProfileValue> result = rawAuthProfiles.stream().map(profile -> authProfileMapper.secondToFirst(
                        SecureAuthProfileDao.unsecure(profile, authProfileSecretStore))).collect(Collectors.toList());
                tx.commit();
                return result;
            }
        } catch (RuntimeException e) {
            // Any runtime failure, including one from decoding, is logged and rethrown as the
            // checked SumObjectsException.
            throw sumObjectsException(e, "Unable to obtain Auth profiles for partition #%d: %s", partitionId, e.toString());
        }
    }

    private static List<CRMFieldInfoLight> doGetCrmFieldInfos(long partitionId) throws SumObjectsException {
        try {
            PartitionLocal partLocal = LocalHomes.getPartitionHome(false).findById(partitionId);
            return partLocal.getCRMTable().getCRMStructureExtLight();
        } catch (FinderException | InfException | RuntimeException e) {
            throw sumObjectsException(e, "Unable to obtain CRM field infos for partition #%d: %s", partitionId, e.toString());
        }
    }

    private static Set<String> doGetDispositionNames(long partitionId) throws SumObjectsException {
        try {
            Collection<PDDispositionValue> dispositions = PDDispositionUtil.getLocalHome(partitionId)
                    .findValuesByPartitionId(partitionId);
            // System dispositions are skipped and duplicate names collapse; an empty result is a
            // non-null empty set, which stays cached until it expires.
            Set<String> dispNames = new HashSet<>(dispositions.size());
            for (PDDispositionValue disp : dispositions) {
                if (!disp.isSystem()) {
                    dispNames.add(disp.getName());
                }
            }
            return dispNames;
        } catch (RuntimeException e) {
            throw sumObjectsException(e, "Unable to obtain disposition names for partition #%d: %s", partitionId, e.toString());
        }
    }

    // Lazily creates the secret store using double-checked locking.
    private void initAuthProfileSecretStore() {
        SecretStore localSecretStore = authProfileSecretStore;
        if (localSecretStore == null) {
            // dbInfo is looked up outside the monitor, so it may be fetched for nothing when
            // another thread builds the store first.
            DBInfo dbInfo = vccObjectsInfoCache.getInfoByPartition(partitionId).dbInfo;
            synchronized (SecretStore.class) {
                localSecretStore = authProfileSecretStore;
                if (localSecretStore == null) {
                    localSecretStore = AuthProfileManagerFactory.getDbSecretStore(domainId, dbInfo);
                    authProfileSecretStore = localSecretStore;
                }
            }
        }
    }

    /**
     * Returns null if the partition's domain number format cannot be read; if the country code
     * lookup fails, the domain's own code and prefixes are kept, with only a warning logged.
     */
    public static PhoneUtils.NumberFormat getNumberFormat(long partitionId, String countryCode) {
        PhoneUtils.NumberFormat nf;
        boolean isNoneCountryCode = StrUtils.isEmpty(countryCode);
        try {
            nf = LocalHomes.getPartitionHome(false).findById(partitionId).getAccount().getExtents().getNumberFormat();
        } catch (Exception e) {
            SumUtils.error("Exception occurs while obtaining domain number format", e);
            return null;
        }
        // Kept so that the DID loopback prefixes always come from the domain, even after nf is
        // replaced by the country-specific format.
        PhoneUtils.NumberFormat domainNf = nf;
        if (!isNoneCountryCode) {
            try {
                CountryCodeLocal countryCodeLocal = LocalHomes.getCountryCodeHome(false).findById(countryCode);
                // The country's code and prefixes replace the domain's local ones, while the E.164
                // and strict validation flags carry over from the domain format.
                nf = new PhoneUtils.NumberFormat(
                        nf.isE164(),
                        countryCodeLocal.getCountryCode(),
                        countryCodeLocal.getInternationalPrefix(),
                        countryCodeLocal.getNationalPrefix(),
                        nf.isStrictValidation());
            } catch (Exception e) {
                SumUtils.warn("Exception occurs while country code conversion to number format, using domain number format", e);
            }
        }
        // Rebuilt in every case; the two flags after the national prefix are true only when a
        // country code was given, and E.164-only is set when none was.
        nf = new PhoneUtils.NumberFormat(
                nf.isE164(),
                nf.localCountryCode(),
                nf.localInternationalPrefix(),
                nf.localNationalPrefix(),
                !isNoneCountryCode,
                !isNoneCountryCode,
                domainNf.getDidLoopbackPrefixes(),
                nf.isStrictValidation());
        nf.setE164Only(isNoneCountryCode);
        return nf;
    }

    /**
     * Logs the message and returns the exception instead of throwing it, so callers write throw;
     * for example, the CRM format with 7 and "x" yields "Unable to obtain CRM field infos for
     * partition #7: x", and a formatting failure falls back to the raw format string.
     */
    private static SumObjectsException sumObjectsException(Throwable cause, String msgFmt, Object... msgArgs) {
        String msg;
        try {
            msg = String.format(msgFmt, msgArgs);
        } catch (Exception e) {
            SumUtils.error("Unable to format string: " + e.toString());
            msg = msgFmt;
        }
        SumUtils.error(msg);
        return new SumObjectsException(msg, cause);
    }
}
