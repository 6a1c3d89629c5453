package com.syratec.inf.ejb;

import com.syratec.cc.Version;
import com.syratec.db.DataSources;
import com.syratec.db.replication.ReplicationUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ReplicationPos;
import com.syratec.inf.ejb.updates.CompositeUpdater;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.ejb.updates.MainDBUpdater;
import com.syratec.inf.ejb.updates.Updater;
import com.syratec.inf.ejb.updates.UpdaterManager;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ReplUtil;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.util.Pair;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ejb.CreateException;
import javax.sql.DataSource;
import org.jboss.logging.Logger;

@VccService(name = "EJB", dependsOn = "Configuration")
@MBean(objectName = "five9.inf:service=EJB", description = "EJB Service.")
public class EJBService {

    public static final Logger log = Logger.getLogger(EJBService.class);

    // VCC version ID
    private static final String vccVersionId = "Five9 VCC SP " + Version.VERSION_ID + "." + "09122021-dh01_nn-13.0.6";

    /**
     * An updater that doesn't do anything.
     */
    static final class DummyUpdater extends Updater {

        @Override
        public void run() throws Throwable {
            // NOOP
        }

        public static DummyUpdater create() {
            return new DummyUpdater();
        }
    }

    /**
     * Removes MainDB-only updates from the manager's list. They are collected first and removed
     * afterwards so the stream over getUpdates() is not changed while it is being walked.
     */
    private static void removeGlobalMainDBUpdates(UpdaterManager um) {
        List<Updater> listToRemove = new ArrayList<Updater>();
        um.getUpdates().stream()
            .filter(u -> isMainNotExecutedUpdate(u))
            .forEach(i -> {
                log.debug("CustomerDB update: " + i.getVersions().getCurrentVersion()
                    + " is MainDBUpdater. Will be ignored.");
                listToRemove.add(i);
            });
        um.getUpdates().removeAll(listToRemove);

        // Runs after the top-level removal, so it only looks at the composites that are still in
        // the list.
        removeGlobalCompositeUpdates(um);
    }

    private static void removeGlobalCompositeUpdates(UpdaterManager um) {
        for (Updater updater : um.getUpdates()) {
            if (updater instanceof CompositeUpdater) {
                List<Updater> listToRemove = new ArrayList<Updater>();
                CompositeUpdater compUpd = (CompositeUpdater) updater;
                compUpd.getUpdaters().stream()
                    .filter(u -> isMainNotExecutedUpdate(u))
                    .forEach(i -> {
                        log.debug("CustomerDB update: one of the " + i.getVersions().getCurrentVersion()
                            + " updater is MainDBUpdater. Will be ignored.");
                        listToRemove.add(i);
                    });
                // A composite that is left with no members is taken out of the manager's list, so
                // it does not run as an empty update.
                compUpd.getUpdaters().removeAll(listToRemove);
                if (compUpd.getUpdaters().isEmpty()) {
                    log.debug("CustomerDB update: " + updater.getVersions().getCurrentVersion()
                        + " has only MainDB updaters. Will be ignored.");
                    um.getUpdates().remove(compUpd);
                }
            }
        }
    }

    /**
     * An update is dropped for a CustomerDB only if it is a MainDBUpdater, not compound, and
     * checkVersion() returns true.
     */
    private static boolean isMainNotExecutedUpdate(Updater u) {
        return u instanceof MainDBUpdater && !u.isCompound() && u.checkVersion();
    }

    /**
     * Walks the updates from the last one backwards and reports whether the latest relevant update
     * was already executed.
     *
     * @return false if domainIdFilter is 0 or no relevant update is found, otherwise the status of the
     * latest relevant update.
     */
    private static boolean upToDateUpdates(UpdaterManager um, long domainIdFilter) {
        if (domainIdFilter == 0) {
            return false;
        }

        log.info("EJBService optimization: checking for the last update");
        List<Updater> allUpdates = um.getUpdates();

        // The loop stops at index 1, so the update at index 0 is never checked; with one or no
        // updates the method returns false.
        for (int i = allUpdates.size() - 1; i > 0; i--) {
            Updater updater = allUpdates.get(i);
            Boolean result = Boolean.FALSE;

            if (updater instanceof CompositeUpdater) {
                logUpdateStatus(updater.getName(), "is CompositeUpdater...");
                for (Updater u : ((CompositeUpdater) updater).getUpdaters()) {
                    // The first member of a composite that gives a definite answer decides the
                    // whole result; members that return null are passed over.
                    result = isUpdateExecuted(u);
                    if (result != null) {
                        return result.booleanValue();
                    }
                }
            } else {
                result = isUpdateExecuted(updater);
            }
            // A null result means this update says nothing either way, so the walk moves on to the
            // next older update.
            if (result != null) {
                return result.booleanValue();
            }
        }
        return false;
    }

    /**
     * Three-way result: TRUE if the update is marked completed, FALSE if it is not completed or
     * its type is unknown, null if it should be skipped when looking for the latest relevant
     * update.
     */
    private static Boolean isUpdateExecuted(Updater updater) {
        if (updater instanceof DummyUpdater) {
            logUpdateStatus(updater.getName(), "is DummyUpdater. Skipping...");
            return null;
        }
        // Non-compound MainDBUpdaters are always skipped here; only compound ones count for the
        // CustomerDB.
        if (updater instanceof MainDBUpdater) {
            // only compound MainDBUpdaters are checked for the CustomerDB
            if (updater.isCompound()) {
                if (!updater.checkVersion()) {
                    // The update counts as completed only when its release equals its max release;
                    // an earlier release of an already applied update is skipped.
                    if (updater.getRelease() == updater.getMaxRelease()) {
                        logUpdateStatus(updater.getName(), "(MainDBUpdater for CustDB) is marked as completed.");
                        return Boolean.TRUE;
                    }
                    logUpdateStatus(updater.getName(), "(MainDBUpdater for CustDB) is " + updater.getRelease()
                        + " update. Skipping...");
                    return null;
                }
                logUpdateStatus(updater.getName(), "(MainDBUpdater for CustDB) is not completed!!!");
                return Boolean.FALSE;

            }
            logUpdateStatus(updater.getName(), "is MainDB update. Skipping...");
            return null;
        }
        if (updater instanceof LocalDomainUpdater) {
            if (!updater.checkVersion()) {
                if (updater.getRelease() == updater.getMaxRelease()) {
                    logUpdateStatus(updater.getName(), "(LocalDomainUpdater) is marked as completed.");
                    return Boolean.TRUE;
                }
                logUpdateStatus(updater.getName(), "(LocalDomainUpdater) is " + updater.getRelease()
                    + " update. Skipping...");
                return null;
            }
            logUpdateStatus(updater.getName(), "(LocalDomainUpdater) is not completed!!!");
            return Boolean.FALSE;
        }
        // An unrecognized updater type is treated as not completed, so the optimization stops
        // there and reports the updates as not up to date.
        logUpdateStatus(updater.getName(), "type is not recognized!!!");
        return Boolean.FALSE;
    }

    private static void logUpdateStatus(String name, String msg) {
        log.warn("DBUpdater \"" + name + "\" " + msg);
    }

    /**
     * System prompts inserted into the prompt table.
     */
    static String insertSystemPromptsSql = "INSERT INTO `prompt` (`id`, `name`, `filename`, `duration`) VALUES "
        + addSysPrompt(-1L, "ZERO", AudioConstants.ZERO_WAV.getPath(), 580L) + ","
        + addSysPrompt(-2L, "ONE", AudioConstants.ONE_WAV.getPath(), 560L) + ","
        + addSysPrompt(-3L, "TWO", AudioConstants.TWO_WAV.getPath(), 540L) + ","
        + addSysPrompt(-4L, "THREE", AudioConstants.THREE_WAV.getPath(), 520L) + ","
        + addSysPrompt(-5L, "FOUR", AudioConstants.FOUR_WAV.getPath(), 560L) + ","
        + addSysPrompt(-6L, "FIVE", AudioConstants.FIVE_WAV.getPath(), 580L) + ","
        + addSysPrompt(-7L, "SIX", AudioConstants.SIX_WAV.getPath(), 574L) + ","
        + addSysPrompt(-8L, "SEVEN", AudioConstants.SEVEN_WAV.getPath(), 560L) + ","
        + addSysPrompt(-9L, "EIGHT", AudioConstants.EIGHT_WAV.getPath(), 443L) + ","
        + addSysPrompt(-10L, "NINE", AudioConstants.NINE_WAV.getPath(), 640L) + ","
        + addSysPrompt(-11L, "Extension", AudioConstants.EXTENSION_WAV.getPath(), 900L)
        + ",(-12, 'PleaseHoldWhileITransferYourCall', '/five9inf/audio/sys/pleaseHoldWhileITransferYourCall.wav', 2340),"
        + addSysPrompt(-13L, "IsNotAvailable", AudioConstants.IS_NOT_AVAILABLE_WAV.getPath(), 1160L) + ","
        + addSysPrompt(-14L, "PleaseLeaveAMessageAfterTheTone",
        AudioConstants.PLEASE_LEAVE_MESSAGE_AFTER_THE_TONE_WAV.getPath(), 2020L)
        + ",(-15, 'Or', '/five9inf/audio/sys/or.wav', 520)"
        + ", (-17, 'PleaseEnterTheExtensionOfThePartyYoudLikeToReach', '/five9inf/audio/sys/pleaseEnterTheExtensionOfThePartyYoudLikeToReach.wav', 3100)"
        + ","
        + "(-18, 'HoldForTheNextAvailableAgent', '/five9inf/audio/sys/holdForTheNextAvailableAgent.wav', 2253)"
        + ","
        + "(-20, 'IfYouWouldLikeToLiveAVoicemailPressPoundOtherwiseContinueToHold', '/five9inf/audio/sys/pressPound4VM.wav', 6834)"
        + ","
        + "(-21, 'ThankYouForCallingPleaseHoldForNextAvailAgent', '/five9inf/audio/sys/pleaseHold4NextAvailAgent.wav', 3856)"
        + ","
        + "(-22, 'OurRepresentativesAreBusyServicingOtherCustomers', '/five9inf/audio/sys/ourRepresentativesAreBusy.wav', 8478)"
        + ","
        + "(-23, 'PleaseHaveYourAccountNumberReady', '/five9inf/audio/sys/pleaseHaveYourAccountNumberReady.wav', 2112)"
        + ","
        + "(-24, 'WeAreCurrentlyExperiencingTechnicalDifficultiesAccessingAccountInfo', '/five9inf/audio/sys/technicalDifficulties.wav', 20468)"
        + ","
        + "(-25, 'YourCallIsImportantToUs', '/five9inf/audio/sys/yourCallIsImportantToUs.wav', 2273)"
        + ","
        + addSysPrompt(-26L, "QC1YourPhoneNumberIs", AudioConstants.CALLBACK_MENU_INTRO_WAV.getPath(), 1805L)
        + ","
        + addSysPrompt(-27L, "QC2PressOneIfCorrect", AudioConstants.CALLBACK_MENU_CODA_WAV.getPath(), 8320L)
        + ","
        + addSysPrompt(-28L, "QC3PleaseEnterYourPhoneNumber", AudioConstants.CALLBACK_INPUT_WAV.getPath(), 4676L)
        + ","
        + addSysPrompt(-29L, "QC4YouWillBeCalled", AudioConstants.CALLBACK_CONFIRMATION_WAV.getPath(), 4481L)
        + ","
        + addSysPrompt(-30L, "QC3PleaseEnterYourPhoneNumberUK",
        AudioConstants.CALLBACK_INPUT_E164_WAV.getPath(), 7028L)
        + ","
        + addSysPrompt(-31L, "EWTLessThan2Min",
        AudioConstants.EWT_LESS_THEN_2_MIN_WAV.getPath(), 3410L) + ","
        + addSysPrompt(-32L, "EWTMoreThan2Min",
        AudioConstants.EWT_MORE_THEN_2_MIN_WAV.getPath(), 6826L) + ","
        + addSysPrompt(-33L, "EWTMoreThan3Min",
        AudioConstants.EWT_MORE_THEN_3_MIN_WAV.getPath(), 6568L) + ","
        + addSysPrompt(-34L, "EWTMoreThan5Min",
        AudioConstants.EWT_MORE_THEN_5_MIN_WAV.getPath(), 6725L) + ","
        + addSysPrompt(-35L, "EWTMoreThan10Min",
        AudioConstants.EWT_MORE_THEN_10_MIN_WAV.getPath(), 6666L) + ", "
        + addSysPrompt(-36L, "QC5PleaseClearlySayYourName",
        AudioConstants.CALLBACK_RECORDING_CALLER_NAME_WAV.getPath(), 2408L) // Please Clearly Say Your Name
        + " ON DUPLICATE KEY UPDATE name = VALUES(name), filename = VALUES(filename), duration=VALUES(duration)";

    static {
        // Logged at error level so the version line appears even when lower log levels are turned
        // off.
        log.error(vccVersionId + " {" + "20211209_0946" + "}");

        String dataSourceName = DataSources.MAIN_DB_RO_POOL_NAME;
        try {
            if (PropUtil.getSystemPropertyBoolean("five9.db.showReplicationStatus", true)) {
                // Replication status is logged only when the read-only and read-write app
                // DataSources are different objects. If they are the same, there is no replica to
                // report on.
                if(DBCon.getAppDS(false) != DBCon.getAppDS(true)) {
                    ReplicationUtils.logDataSourceStatus(dataSourceName, log);
                }
            }
        }
        catch (Throwable t) {
            // catch any Throwable, not just exceptions
            log.error("Cannot get " + dataSourceName + " replication status", t);
            // Any failure while reading the status is reported as STOPPED, so static
            // initialization still finishes and the class can load.
            log.error(dataSourceName + ": replication status: STOPPED");
        }
    }

    private static String[] getR12ReportsForUpdating() {
        return new String[]{"Agent_Chat_Time.report59",
            "Agent_Chat_Time_Percent.report59",
            "Agent_Email_Time.report59",
            "Agent_Email_Time_Percent.report59",
            "Agent_Chat_Log.report59",
            "Agent_Email_Log.report59",
            "Agent_Digital_Channel_Productivity_Exceptions.report59",
            "Agent_Digital_Channel_Productivity_Exceptions_by_Percentage.report59",
            "Agent_Digital_Channel_Productivity_by_Campaign.report59",
            "Agent_Productivity_by_Email_Interaction.report59",
            "Agent_Text_Interaction_Time.report59",
            "Campaign_Activity_on_Text_Interactions.report59",
            "Digital_Channel_Campaign_Dispositions_Summary.report59",
            "Digital_Channel_Disposition_Summary.report59",
            "Digital_Channel_Disposition_Summary_Percent.report59",
            "Digital_Channel_Log.report59",
            "Digital_Interaction_Log.report59",
            "Email_Auto-Replies_by_Campaign.report59",
            "Digital_Channel_Average_Handle_Time_Summary.report59",
            "Digital_Channel_Agent_State_Details.report59",
            "Digital_Channel_Agent_State_Summary_by_State.report59",
            "Skill_Activity_on_Text_Interactions.report59",
            "Agent_AHT_SLA.report59",
            "Agent_Achievement_Report.report59",
            "Agent_Max_Handle_Time.report59",
            "Average_Handle_Time_Summary.report59",
            "Group_Max_Handle_Time.report59",
            "Group_SLA.report59",
            "Hourly_Handle_Times_Summary.report59",
            "Hourly_Interaction_Times_Summary.report59",
            "Preview_Chat_Activity.report59",
            "Preview_Chat_Activity_Summary.report59",
            "Volume_Report.report59",
            "Workload_Summary_by_Campaign.report59",
            "Workload_Summary_by_Skill.report59"
        };
    }

    private static String[] getR13ReportsForUpdating() {
        return new String[]{
            "Outbound_Call_Distribution_by_State.report59",
            "Outbound_Call_Distribution_by_Area_Code.report59",
            "Outbound_Call_Distribution_by_Country_and_Area_Code.report59",
            "Outbound_Call_Distribution_by_Country.report59",
            "Calls_By_Time_Of_Day.report59",
            "Call_Log.report59",
            "Inbound_Call_Distribution_by_State.report59",
            "Outbound_Call_Log.report59",
            "Inbound_Call_Distribution_by_Area_Code.report59",
            "Inbound_Call_Log.report59",
            "Inbound_Call_Distribution_by_Country.report59",
            "ACD_Queue_Quality_of_Service_Trend.report59",
            "ACD_Queue_Quality_of_Service_Percent.report59",
            "ACD_Queue_Quality_of_Service_Percent_Quarter_Hours_Details.report59",
            "ACD_Queue_Time_By_Queue,_Date.report59",
            "ACD_Queue_Time_Totals.report59",
            "ACD_Queue_Quality_of_Service_Details.report59",
            "ACD_Queue_Time_By_Date,_Queue.report59",
            "ACD_Queue_Time_By_Campaign,_Queue.report59",
            "ACD_Queue_Quality_of_Service_Goal_Results.report59",
            "ACD_Queue_Quality_of_Service_Percent_Details.report59",
            "ACD_Queue_Quality_of_Service.report59",
            "Outbound_Campaign_Dispositions_Trend.report59",
            "Outbound_Campaign_Abandon_Rate%_(Today).report59",
            "Autodial_Campaign_Dispositions_Summary.report59",
            "Inbound_Toll-Free_Cost.report59",
            "Outbound_Campaign_Costs.report59",
            "Outbound_Campaign_Dispositions_Summary.report59",
            "Inbound_Toll-Free_Cost_by_Area_Code.report59",
            "Inbound_Campaign_Dispositions_Summary.report59",
            "Interruptable_Preview_Campaign.report59",
            "Autodial_Campaign_Dispositions_Trend.report59",
            "Inbound_Campaign_Dispositions_Trend.report59",
            "Outbound_Campaign_Abandon_Rate%_(Last_30_days).report59",
            "List_Details.report59",
            "Agent_Chat_Log.report59",
            "Digital_Channel_Log.report59",
            "Digital_Channel_Agent_State_Details.report59",
            "Digital_Channel_Agent_State_Summary_by_State.report59",
        };
    }

    /**
     * Builds one VALUES tuple: (id, 'name', 'path', 'duration'). The duration is written quoted as
     * a string literal. Example: (-1, 'ZERO', <path>, '580'). The name and path are not escaped,
     * so they must not contain a single quote.
     */
    private static String addSysPrompt(long id, String name, String path, long duration) {
        return "("
            + id
            + ", '" + name + "', '" + path + "', '" + duration + "')";
    }

    /**
     * Collects the CustomerDBs with a non-empty dbName and dsName, then refreshes the views in
     * each one against the main DB's static tables. Nothing is done when no such DB exists or the
     * static tables are empty.
     */
    private void updateViews(Set<DBInfo> localDBInfos) throws Exception {
        long startTime = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            log.debug("Attempting update VIEWs");
        }

        List<DBInfo> dbs = new LinkedList<DBInfo>();
        for (DBInfo dbInfo : localDBInfos) {
            // skip domains without a fully filled dbInfo
            if (dbInfo.dbName == null || dbInfo.dsName == null || "".equals(dbInfo.dbName) || "".equals(dbInfo.dsName)) {
                continue;
            }

            dbs.add(dbInfo);
        }
        if (dbs.isEmpty()) {
            log.info("No CustomerDBs found for local domains. Skipping creation of views.");
            return;
        }

        log.info("List of CustomerDBs to create views: " + dbs);
        // The latest update version is read once and the same value is passed to every
        // per-database update.
        long maxMainUpdateVersion = getUpdateManager().getLatestUpdateVersion();
        Pair<String, Map<String, List<String>>> pair = EJBUtils.cachedStaticTables.get();
        // A null cache entry means the static table info was never captured. This is treated as an
        // error, while an empty table map only skips the work.
        if (pair == null) {
            throw new CreateException("Exception while capturing info for creating VIEWs");
        }
        if (pair.second.isEmpty()) {
            log.info("Static tables are empty!");
            return;
        }

        String mainDB = pair.first;
        Map<String, List<String>> tables = pair.second;
        // repPos may be null, and in that case null is passed on for every database.
        ReplicationPos repPos = ReplUtil.getReplicationPos();
        DataSource mainDS = DBCon.getAppDS(true);
        if (log.isDebugEnabled()) {
            if (repPos != null) {
                log.debug("Main DB replication position is " + repPos);
            } else {
                log.debug("Main DB does *NOT* have replication position (probably binary logs are turned off)");
            }
        }
        for (DBInfo dbInfo : dbs) {
            updateViews(dbInfo, maxMainUpdateVersion, tables, repPos, mainDS, mainDB);
        }

        log.info("Views updating completed in " + (System.currentTimeMillis() - startTime) + " ms");
    }

}
