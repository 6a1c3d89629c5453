/*
 * Fills script variables with skill statistics for a system-info step. The constructor splits the
 * requested attributes: longest queue time is keyed with the given time range, and every other
 * attribute is kept by itself. process walks the plain attributes first, then the time-range ones,
 * calling processElement for each. Expected wait time, the skill snapshot and statistics-manager
 * data are each fetched lazily once per instance and shared by all attributes that need them, so
 * one helper serves one evaluation.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.acd.CCACDManager;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.interfaces.StatsWindow;
import com.syratec.ivr.modules.data.SystemInfoModuleData;
import com.syratec.ivr.modules.data.VariableSelection;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.util.Logger;
import com.syratec.util.Pair;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import lombok.NonNull;

public class AcdStatsObtainHelper {

    private static final Logger log = new Logger(AcdStatsObtainHelper.class);

    private final Map<SystemInfoModuleData.SystemInfoAttr, VariableSelection> targetResultVariableNames;
    private final Map<Pair<SystemInfoModuleData.SystemInfoAttr, SystemInfoModuleData.StatsTimeRange>, VariableSelection> targetResultWithTimeRange;

    private final List<Long> skillIds;
    private final Variables variables;
    private final CCACDManager acdManager;
    private final StatsManager statsManager;
    private final TimeZone timeZone;

    /**
     * Null until the first wait-time attribute needs it; likewise the snapshot and the per-range
     * statistics map.
     */
    private Long ewt = null;
    private SkillGroupSnapshotValue skillSnapshot = null;
    private Map<SystemInfoModuleData.StatsTimeRange, ACDStatsValue> statsMgrStats = new HashMap<>();

    public AcdStatsObtainHelper(final Map<SystemInfoModuleData.SystemInfoAttr, VariableSelection> targetResultVariableNames,
                                SystemInfoModuleData.StatsTimeRange timeRangeForStatsMgrStats, @NonNull List<Long> skillIds, Variables variables,
                                CCACDManager acdManager, StatsManager statsManager, TimeZone timeZone) {
        this.skillIds = skillIds;
        this.variables = variables;
        this.acdManager = acdManager;
        this.statsManager = statsManager;
        this.timeZone = timeZone;

        this.targetResultVariableNames = new HashMap<>();
        this.targetResultWithTimeRange = new HashMap<>();
        // separate targetResultVariableNames for unparametrized and parametrized
        for (Map.Entry<SystemInfoModuleData.SystemInfoAttr, VariableSelection> entry : targetResultVariableNames.entrySet()) {
            if (entry.getKey() == SystemInfoModuleData.SystemInfoAttr.ACD_STATS_LONGEST_QT) {
                this.targetResultWithTimeRange.put(Pair.make(SystemInfoModuleData.SystemInfoAttr.ACD_STATS_LONGEST_QT, timeRangeForStatsMgrStats), entry.getValue());
            } else {
                this.targetResultVariableNames.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A failure in one entry is logged and the loop goes on, so variables for other entries are
     * still assigned.
     */
    void process() {
        for (Map.Entry<SystemInfoModuleData.SystemInfoAttr, VariableSelection> entry : targetResultVariableNames.entrySet()) {
            try {
                processElement(entry.getKey(), null, entry.getValue());
            } catch (VariableException | IllegalArgumentException e) {
                log.error("Failed to assign entry " + entry, e);
            }
        }
        // This loop catches any Exception, so a wrong skill count is only logged; the first loop
        // also logs an IllegalArgumentException and goes on with the remaining entries.
        for (Map.Entry<Pair<SystemInfoModuleData.SystemInfoAttr, SystemInfoModuleData.StatsTimeRange>, VariableSelection> entry : targetResultWithTimeRange.entrySet()) {
            try {
                processElement(entry.getKey().first, entry.getKey().second, entry.getValue());
            } catch (Exception e) {
                log.error("Failed to assign entry " + entry, e);
            }
        }
    }

    /**
     * timeRange is read only for longest queue time; plain attributes arrive here with null.
     */
    void processElement(SystemInfoModuleData.SystemInfoAttr name, SystemInfoModuleData.StatsTimeRange timeRange, VariableSelection target) throws VariableException {
        switch (name) {
            case SKILL_TRANSFER_EWT:
                initEwt();
                assign(target, new IntegerValue(false, ewt));
                break;
            case ACD_STATS_CALLS_IN_QUEUE:
                initAcdStats();
                assign(target, new IntegerValue(false, skillSnapshot.getInQueueCallCount()));
                break;
            case ACD_STATS_LOGGED_IN:
                initAcdStats();
                assign(target, new IntegerValue(false, skillSnapshot.getActiveAgentCount()));
                break;
            case ACD_STATS_ON_CALL:
                initAcdStats();
                assign(target, new IntegerValue(false, skillSnapshot.getOnCallAgentCount()));
                break;
            case ACD_STATS_QUEUE_CB:
                initAcdStats();
                // Queued callbacks combine both callback counts, e.g. 2 in queue plus 3 virtual
                // yields 5.
                assign(target, new IntegerValue(false, skillSnapshot.getInQueueCallbackCount() + skillSnapshot.getVivrCallbackCount()));
                break;
            case ACD_STATS_READY_FOR_CALLS:
                initAcdStats();
                assign(target, new IntegerValue(false, skillSnapshot.getReadyForCallAgentCount()));
                break;
            case ACD_STATS_LONGEST_QT:
                initStatsMgrStats(timeRange);
                assign(target, new IntegerValue(false, statsMgrStats.get(timeRange).getLongestQueueTime()));
                break;
            default:
                throw new AssertionError("Unknow system info attribute " + name);
        }
    }

    private void assign(VariableSelection target, Value value) throws VariableException {
        log.debug("Assigning variable: " + target + ", value: " + value);
        variables.setValue(target.getName(), value);
    }

    private void initEwt() {
        if (ewt == null) {
            // Wait time accepts the whole skill list, unlike the snapshot and statistics paths,
            // which require exactly one skill.
            ewt = (long) acdManager.getEstimatedWaitTime(skillIds);
            log.debug("EWT got from ACD for skills " + skillIds + " = " + ewt);
        }
    }

    private void initAcdStats() {
        if (skillSnapshot == null) {
            // Because skillSnapshot stays null after this throw, every later snapshot attribute
            // throws again, and each is logged as its own failure.
            if (skillIds.size() != 1) {
                throw new IllegalArgumentException("Must be specified 1 skill, not " + skillIds.size());
            }
            skillSnapshot = acdManager.getSkillSnapshot(skillIds.get(0));
            log.debug("ACD stats got from ACD for skills " + skillIds + " = " + skillSnapshot);
        }
    }

    private void initStatsMgrStats(SystemInfoModuleData.StatsTimeRange timeRange) {
        // Cached per time range, so repeated requests for one range reach the statistics manager
        // once.
        if (!statsMgrStats.containsKey(timeRange)) {
            if (skillIds.size() != 1) {
                throw new IllegalArgumentException("Must be specified 1 skill, not " + skillIds.size());
            }
            statsMgrStats.put(timeRange, obtainStats(timeRange));
            log.debug("Stats mgr stats got for skills " + skillIds + ", Stats = " + statsMgrStats);
        }
    }

    private ACDStatsValue obtainStats(SystemInfoModuleData.StatsTimeRange timeRange) {
        return statsManager.getACDStats(skillIds.get(0), getStatsWindow(timeRange, timeZone));
    }

    static StatsWindow getStatsWindow(SystemInfoModuleData.StatsTimeRange timeRange, TimeZone timeZone) {
        // Integer division yields whole hours and truncates fractions: a raw offset of 5.5 hours
        // becomes 5.
        int zoneOffset = timeZone.getRawOffset() / 60 / 60 / 1000;
        // Daylight time is judged at the moment of the call, adding one hour to the offset.
        if (timeZone.inDaylightTime(new Date())) zoneOffset += 1;
        // Converts the zone offset to a non-negative hour: UTC+3 gives (24 - 3) % 24 = 21, UTC-5
        // gives 29 % 24 = 5, and UTC gives 24 % 24 = 0.
        int hourOffset = (24 - zoneOffset) % 24;
        switch (timeRange) {
            case LIFETIME:
                return StatsWindow.WND_LIFETIME;
            case ROLLING_HOUR:
                return StatsWindow.WND_ROLLING_HOUR;
            case CURRENT_WEEK:
                // Week, month and day windows differ only in the first argument; all three share
                // the computed hour offset and pass 0 as the last argument.
                return new StatsWindow(1, hourOffset, 0);
            case CURRENT_MONTH:
                return new StatsWindow(2, hourOffset, 0);
            case CURRENT_DAY:
                return new StatsWindow(3, hourOffset, 0);
            default:
                throw new AssertionError("Unknown time period: " + timeRange);
        }
    }
}
