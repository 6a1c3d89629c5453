package com.syratec.cc.conf;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.conf.auth.AuthProfileManager;
import com.syratec.cc.conf.dr.DialingRulesManagerExt;
import com.syratec.cc.conf.interfaces.GlobalVccFeature;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.AnsMachineTimeoutIsInvalidException;
import com.syratec.cc.interfaces.BothIVRAndPromptAreSpecifiedInDispoException;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVLocalHome;
import com.syratec.cc.interfaces.DNCManager;
import com.syratec.cc.interfaces.DispositionAlreadyExistsException;
import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.cc.interfaces.DispositionTypeChangeException;
import com.syratec.cc.interfaces.DncUpdateIsDisabledException;
import com.syratec.cc.interfaces.DncUpdateIsRestrictedException;
import com.syratec.cc.interfaces.HeartbeatConfig;
import com.syratec.cc.interfaces.IVRScriptNotFoundException;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionLocal;
import com.syratec.cc.interfaces.PDDispositionLocalHome;
import com.syratec.cc.interfaces.PDDispositionUtil;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.PromptNotFoundException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.datamodel.SessionTransaction;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.entities.customer.User;
import com.syratec.datamodel.entities.customer.UserHeartbeatConfig;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.dbtablewasher.DBTableWasherService;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.HeartbeatConfigLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.ivr.IvrExecutorMgr;
import com.syratec.ivr.common.ScriptException;
import com.syratec.service.VccServiceUtils;
import com.syratec.util.FlagsUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import org.hibernate.Session;
import org.jboss.logging.Logger;

public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {

    public static final long HEARTBEAT_CONFIG_CACHE_TTL_MSEC = TimeUnit.MINUTES.toMillis(5L);

    private final CAVLocalHome cavLH;

    private final Long domainId;

    private final IvrExecutorMgr ivrExecutorMgr;

    private final ExecutorService globalVccFeatureReadExecutor;

    private final Logger log;

    private DNCManager dncManager = null;

    private final CallCenterService ccs;
    private final DispositionManagerImpl dispositionManager;

    private final DialingRulesManagerExt dialingRulesManager;

    private volatile AuthProfileManager authProfileManager;

    /**
     * The provider and domain levels are each loaded at most once per
     * HEARTBEAT_CONFIG_CACHE_TTL_MSEC (5 minutes), so changes can take that long to show up.
     */
    private final CachedValue<HeartbeatConfigHolder> providerLevelHeartbeatConfig =
            new CachedValue<>(CCConfigurationManager.HEARTBEAT_CONFIG_CACHE_TTL_MSEC,
                    () -> loadProviderLevelHeartbeatConfig());

    private final CachedValue<HeartbeatConfigHolder> domainLevelHeartbeatConfig =
            new CachedValue<>(CCConfigurationManager.HEARTBEAT_CONFIG_CACHE_TTL_MSEC,
                    () -> loadDomainLevelHeartbeatConfig());

    private final ConcurrentMap<Long, CachedValue<HeartbeatConfigHolder>> userLevelHeartbeatConfigs =
            new ConcurrentHashMap<>();

    private static final CrossDomainFeatureSupplier CROSS_DOMAIN_ASYNC_HTTP_QUERY_FEATURE_SUPPLIER =
            CrossDomainFeatureSupplier.forFeature(GlobalVccFeature.ASYNC_HTTP_QUERY);

    /**
     * A failure to unsubscribe from the table washer is only logged, so the remaining components
     * are still shut down.
     */
    public void shutdown() {
        try {
            DBTableWasherService dbTableWasherService =
                    (DBTableWasherService) VccServiceUtils.getService("DBTableWasher");
            dbTableWasherService.removeListener(ccs.getDomainId());
        } catch (Exception e) {
            log.error("Cannot unsubscribe from DBTableWasherService", e);
        }
        CROSS_DOMAIN_ASYNC_HTTP_QUERY_FEATURE_SUPPLIER.onDomainShutdown(domainId);
        ivrExecutorMgr.shutdown();
        authProfileManager.shutdown();
        globalVccFeatureReadExecutor.shutdown();
        dialingRulesManager.shutdown();
    }

    public IvrExecutorMgr getIvrExecutorMgr() {
        return ivrExecutorMgr;
    }

    public HeartbeatConfig getHeartbeatConfig(long userId, String role) {
        CachedValue<HeartbeatConfigHolder> userHeartbeatConfig = userLevelHeartbeatConfigs.get(userId);
        if (userHeartbeatConfig == null) {
            // Another thread may insert first. putIfAbsent keeps the first entry, and the re-read
            // returns that one, so all callers for a user share a single cache.
            userLevelHeartbeatConfigs.putIfAbsent(userId,
                    new CachedValue<>(HEARTBEAT_CONFIG_CACHE_TTL_MSEC, () -> loadUserLevelHeartbeatConfig(userId)));
            userHeartbeatConfig = userLevelHeartbeatConfigs.get(userId);
        }
        // user level settings fall back to domain level, then to provider level
        return userHeartbeatConfig.get().getHeartbeatConfig(role)
                .merge(() -> domainLevelHeartbeatConfig.get().getHeartbeatConfig(role))
                .merge(() -> providerLevelHeartbeatConfig.get().getHeartbeatConfig(role));
    }

    private HeartbeatConfigHolder loadUserLevelHeartbeatConfig(long userId) {
        try (SessionTransaction t = TransactionUtils.beginJoinableTransaction(ccs.getPartitionId())) {
            Session session = t.getSession();
            // An unknown user id produces a holder of default configs, which then falls through to
            // the domain and provider levels.
            User user = (User) session.getNamedQuery("User.findId").setParameter("id", userId).uniqueResult();
            return new HeartbeatConfigHolder(
                    convert(user == null ? null : user.getAdminHeartbeatConfig()),
                    convert(user == null ? null : user.getAgentHeartbeatConfig()),
                    convert(user == null ? null : user.getSupervisorHeartbeatConfig())
            );
        }
    }

    private HeartbeatConfigHolder loadDomainLevelHeartbeatConfig() {
        try (Transaction t = TransactionUtils.beginJoinableTransaction()) {
            DomainLocal domain = ccs.getDomainLocal();
            return new HeartbeatConfigHolder(
                    convert(domain.getAdminHeartbeatConfig()),
                    convert(domain.getAgentHeartbeatConfig()),
                    convert(domain.getSupervisorHeartbeatConfig())
            );
        }
    }

    private HeartbeatConfigHolder loadProviderLevelHeartbeatConfig() {
        try (Transaction t = TransactionUtils.beginJoinableTransaction()) {
            ProviderLocal provider = ccs.getPartitionLocal().getProvider();
            return new HeartbeatConfigHolder(
                    convert(provider.getAdminHeartbeatConfig()),
                    convert(provider.getAgentHeartbeatConfig()),
                    convert(provider.getSupervisorHeartbeatConfig())
            );
        }
    }

    /**
     * A null source maps to an empty HeartbeatConfig instead of null, so the merge chain in
     * getHeartbeatConfig never sees null.
     */
    private static HeartbeatConfig convert(UserHeartbeatConfig config) {
        return config == null
                ? new HeartbeatConfig()
                : new HeartbeatConfig(
                        config.getHeartbeatPongTimeoutMSec(), config.getCheckHeartbeatPong(),
                        config.getVccConfigHasHighPriority()
                );
    }

    private static HeartbeatConfig convert(HeartbeatConfigLocal config) {
        return config == null
                ? new HeartbeatConfig()
                : new HeartbeatConfig(
                        config.getHeartbeatPongTimeoutMSec(), config.getCheckHeartbeatPong(),
                        config.getVccConfigHasHighPriority()
                );
    }

    public boolean checkDncForNumber(CCSessionId sessionID, String number) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting checkDncForNumber - sessionID=" + sessionID + ", number=" + number);
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        // A null answer from the DNC manager counts as "not in DNC".
        Boolean result = dncManager.isDNCNumber(number, 0L);
        return result != null && result;
    }

    public boolean[] checkDncForNumbers(CCSessionId sessionID, String[] numbers) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting checkDncForNumbers - sessionID=" + sessionID +
                    " numbers count=" + (numbers == null ? 0 : numbers.length)
            );
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        return dncManager.areDNCNumbers(numbers);
    }

    public boolean isNumberInDnc(String number) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting isNumberInDnc - number=" + number);
        }
        // The number is normalised to the domain format before the lookup.
        String filteredNumber = PhoneUtils.Dnis.filterAndCheck(number, getNumberFormat());
        return dncManager.isDNCNumber(filteredNumber, 0L);
    }

    private int startHourDncUpdate = 23;
    private int endHourDncUpdate = 5;

    private void initImportDncInterval() {
        // The expected format is "start-end" in whole hours 0..23. A missing property or one that
        // does not split into exactly two parts keeps the default 23-5, and a parse failure is
        // logged while the current bounds stay.
        String prop = System.getProperty("com.syratec.cc.conf.DNCUpdateInterval");
        int startHour;
        int endHour;

        if (prop != null) {
            String[] hours = prop.split("-");
            if (hours.length == 2) {
                try {
                    startHour = Integer.parseInt(hours[0]);
                    endHour = Integer.parseInt(hours[1]);
                    if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23) {
                        log.debug("DNC update interval is not valid, disabling update feature");
                        endHourDncUpdate = -1;
                        startHourDncUpdate = -1;
                    }
                    startHourDncUpdate = startHour;
                    endHourDncUpdate = endHour;
                } catch (NumberFormatException e) {
                    log.info("DNC update interval is not valid, applying defaults" + e.getMessage());
                }
            }
        } else {
            log.debug("DNC update interval is not specified, use defaults");
        }
        log.info(
                "DNC update interval is defined: '" + prop + "', applied interval:[" + startHourDncUpdate + "," +
                        endHourDncUpdate + "]"
        );
    }

    public int importDnc(CCSessionId sessionID, Collection<String> numbers) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting importDnc - sessionID=" + sessionID + ", numbers(size)=" + numbers.size());
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        // A negative or out-of-range hour in either bound disables imports of any size.
        if (startHourDncUpdate < 0 || startHourDncUpdate > 23 || endHourDncUpdate < 0 || endHourDncUpdate > 23) {
            throw new DncUpdateIsDisabledException();
        }
        // bulk imports are only allowed inside the configured hour interval
        if (numbers.size() > 5) {
            // The hour comes from the JVM default time zone, which is the zone reported in the
            // exception.
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // The window may wrap past midnight. With the defaults 23-5, start > end, so only
            // hours strictly between 5 and 23 are rejected. For example, 10 is rejected, while 2
            // and 23 pass. With a window like 8-17, hours outside 8..17 are rejected. Both ends
            // are inclusive.
            if (startHourDncUpdate > endHourDncUpdate && currentHour < startHourDncUpdate && currentHour > endHourDncUpdate ||
                    startHourDncUpdate <= endHourDncUpdate && (currentHour < startHourDncUpdate || currentHour > endHourDncUpdate)) {
                throw new DncUpdateIsRestrictedException(
                        startHourDncUpdate,
                        endHourDncUpdate,
                        TimeZone.getDefault().getID(),
                        5
                );
            }
        }

        return dncManager.add(numbers);
    }

    public int removeNumberFromDnc(CCSessionId sessionID, String number) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting removeNumberFromDnc - sessionID=" + sessionID + ", number=" + number);
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        return dncManager.remove(number);
    }

    public int removeNumbersFromDnc(CCSessionId sessionID, String[] numbers) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug(
                    "Attempting removeNumberFromDnc - sessionID=" + sessionID + ", numbers count = " +
                            (numbers == null ? 0 : numbers.length)
            );
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        return dncManager.remove(numbers);
    }

    public void addNumberToDnc(CCSessionId sessionID, String number) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting addNumberToDnc - sessionID=" + sessionID + ", number=" + number);
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        addNumberToDnc(number);
    }

    @Override
    public void addNumberToDnc(String number) throws Exception {
        // filterAndCheck returns null for a number it rejects under the domain number format, and
        // such numbers are refused.
        String realNumber = PhoneUtils.Dnis.filterAndCheck(number, getNumberFormat());
        if (realNumber == null) {
            throw new Exception("Not a valid phone number");
        }
        dncManager.add(number);
    }

    private void validateDispositionTypeChanged(PDDispositionFullValue oldValue, PDDispositionFullValue newValue)
            throws DispositionTypeChangeException {
        long newFlags = newValue.getFlags();
        long oldFlags = oldValue.getFlags();
        // Only a change of flag 38 counts as a type change. According to the messages, a cleared
        // flag means Closed, so only the Closed-to-Open direction can pass.
        boolean typeChanged = FlagsUtil.isSet(newFlags, 38) !=
                FlagsUtil.isSet(oldFlags, 38);
        if (!typeChanged) {
            return;
        }
        if (!FlagsUtil.isSet(newFlags, 38)) {
            throw new DispositionTypeChangeException("Type cannot be changed from Open to Closed");
        }
        // system dispositions keep their type
        if (newValue.isSystem()) {
            throw new DispositionTypeChangeException("Type cannot be changed for system disposition");
        }
        // a disposition assigned to a campaign keeps its type
        try {
            // A thrown in-use exception here means the disposition is assigned to a campaign.
            // Either kind is reported as a type-change error.
            checkIsObjectInUseByCampaign(newValue);
        } catch (RemoveException | RemovingObjectIsInUseException ex) {
            throw new DispositionTypeChangeException(
                    "Type cannot be changed once disposition is assigned to campaign");
        }
    }

    private void updateDispositionCAVs(Collection<DispositionCCFFullValue> ccf) {
        Collection<CAVFullValue> updList = new ArrayList<>(ccf.size());
        for (DispositionCCFFullValue v : ccf) {
            Long cavId = v.getDestinationCavId();
            try {
                // A CAV that cannot be found is logged and skipped, and the rest are still pushed
                // to the objects cache.
                CAVFullValue cv = cavLH.findByIdDomainId(cavId, ccs.getDomainId()).getCAVFullValue();
                dispositionManager.dbIdToSystem(cv);
                updList.add(cv);
            } catch (FinderException e) {
                log.error("Cannot find CAV " + cavId, e);
            }
        }
        ccs.getObjectsManager().update(ObjectType.CAV, updList);
    }

    public PDDispositionFullValue createDisposition(String dispositionName, String userName, String userRole)
            throws FinderException, CreateException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to createDisposition " + dispositionName);
        }

        PDDispositionFullValue dispo = null;
        // Cache updates and CAV refreshes happen under the disposition lock. The finally block
        // releases the lock even when creation fails, and logging happens after release.
        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DISPOSITION, 8);
        try {
            dispo = dispositionManager.createDisposition(dispositionName);
            ccs.getObjectsManager().update(ObjectType.DISPOSITION, dispo);
            updateDispositionCAVs(dispo.getCCFFulls());
        } finally {
            lock.release();
        }

        // Creation always writes the change log, unlike save.
        writeLogDispositionChanged(dispo, userName, userRole);

        log.info("Created disposition " + dispo);

        return dispo;
    }

    public void removeDisposition(String dispositionToRemove, RoledId roledId)
            throws FinderException, RemoveException, RemovingObjectIsInUseException {
        PDDispositionLocal dispoLocal = null;

        if (log.isDebugEnabled()) {
            log.debug("Attempting to removeDisposition " + dispositionToRemove);
        }

        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DISPOSITION, 10);
        try {
            try {
                dispoLocal =
                        PDDispositionUtil.getLocalHome(ccs.getPartitionId()).findByName(ccs.getPartitionId(), dispositionToRemove);
            } catch (FinderException fe) {
                log.error("Error during findPDDispositionByName while attempting to removeDisposition " +
                        dispositionToRemove, fe);
                throw fe;
            }

            // Dial profiles are checked before connectors, so only the first kind of use found is
            // reported.
            Collection<Long> dp = dispoLocal.getDialProfilesUsedInt();
            if (dp != null && dp.size() > 0) {
                throw new RemovingObjectIsInUseException(
                        ObjectType.PROFILE,
                        dp,
                        ccs.getObjectsManager().getCache().getProfiles()
                );
            }

            dp = dispoLocal.getConnectorsUsedIn();

            if (dp != null && dp.size() > 0) {
                throw new RemovingObjectIsInUseException(
                        ObjectType.CONNECTOR,
                        dp,
                        ccs.getObjectsManager().getCache().getConnectors()
                );
            }

            PDDispositionFullValue dispo = dispoLocal.getPDDispositionFullValue();
            // The id is converted to system form before the in-use check and the cache removal,
            // which expect it.
            dispositionManager.dbIdToSystem(dispo);

            checkIsObjectInUse(dispo);

            dispositionManager.removeDisposition(dispo);
            ccs.getObjectsManager().remove(ObjectType.DISPOSITION, dispo.getId(), roledId);
            // The CAVs referenced by the removed disposition are refreshed so they no longer show
            // the link.
            updateDispositionCAVs(dispo.getCCFFulls());
        } catch (RemoveException re) {
            log.info("Error while removing disposition " + dispositionToRemove + " " + re);
            throw re;
        } catch (RemovingObjectIsInUseException re) {
            log.info("Error while removing disposition " + dispositionToRemove + " " + re);
            throw re;
        } catch (RuntimeException e) {
            log.error("Error while removing disposition " + dispositionToRemove, e);
            throw e;
        } catch (RemovingObjectIsInUseByCampaignDispositionException e) {
            log.error("Unexpected exception: " + e.getMessage(), e);
            throw new IllegalStateException("Unexpected exception: " + e.getMessage(), e);
        } finally {
            lock.release();
        }

        log.info("Removed disposition " + dispositionToRemove);
    }

    public void saveDisposition(PDDispositionFullValue disposition, String userName, String userRole)
            throws FinderException, IllegalArgumentException, PromptNotFoundException,
            IVRScriptNotFoundException, DispositionTypeChangeException,
            BothIVRAndPromptAreSpecifiedInDispoException, AnsMachineTimeoutIsInvalidException,
            ScriptException, DispositionAlreadyExistsException {
        final String LOG_USER = "User " + userName + "@" + userRole;
        if (log.isInfoEnabled()) {
            log.info(LOG_USER + " attempting to saveDisposition " + disposition);
        }

        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DISPOSITION, 14);
        try {
            PDDispositionLocal pddl = null;
            boolean isChanged = false;
            PDDispositionLocalHome dispLH = PDDispositionUtil.getLocalHome(ccs.getPartitionId());

            // Callers hold the system-form id, but the finder needs the DB id.
            pddl = dispLH.findById(ccs.getPartitionId(), dispositionManager.systemToDBId(disposition.getId()));
            PDDispositionFullValue oldValue = pddl.getPDDispositionFullValue();
            // The stored value is converted to system ids so that equals() compares it against the
            // caller's value on the same footing.
            dispositionManager.dbIdToSystem(oldValue);
            isChanged = !oldValue.equals(disposition);
            if (isChanged) {
                validateDispositionTypeChanged(oldValue, disposition);
            }

            // The added, removed and updated CCF entries are copied before saveDisposition
            // reassigns disposition. The CAVs on every side of the change, including removed
            // links, are then refreshed.
            Collection<DispositionCCFFullValue> ccf = new ArrayList<>();
            ccf.addAll(disposition.getCCFFulls().getAdded());
            ccf.addAll(disposition.getCCFFulls().getRemoved());
            ccf.addAll(disposition.getCCFFulls().getUpdated());

            disposition = dispositionManager.saveDisposition(disposition);
            ccs.getObjectsManager().update(ObjectType.DISPOSITION, disposition);
            updateDispositionCAVs(ccf);

            // A rename has to be pushed into the cached campaign objects that refer to the
            // disposition by name.
            if (!Objects.equals(oldValue.getName(), disposition.getName())) {
                // dispo name has been changed, we need change name in all objects in cache
                updateCampaignObjectCacheOnDispositionRename(disposition);
            }
            // The change log is written only when the incoming value differs from the stored one.
            // A save with no changes writes no audit entry.
            if (isChanged) {
                writeLogDispositionChanged(disposition, userName, userRole);
            }
        } catch (FinderException fe) {
            log.error(LOG_USER +
                    ". Error during updatePDDisposition while attempting to saveDisposition " + disposition, fe);
            throw fe;
        } catch (IllegalArgumentException iae) {
            log.debug(
                    LOG_USER + " can't save disposition " + disposition + ". Cause - " + iae.getMessage(),
                    iae
            );
            throw iae;
        } catch (RuntimeException re) {
            log.error(LOG_USER +
                    ". Error during updatePDDisposition while attempting to saveDisposition " + disposition, re);
            throw re;
        } finally {
            lock.release();
        }

        if (log.isInfoEnabled()) {
            log.info(LOG_USER + " saved disposition " + disposition);
        }
    }

}
