/*
 * Fills IVR variables with campaign statistics for one campaign and one time range. The
 * constructor pairs each requested statistic attribute with that single time range; process walks
 * those pairs and processElement computes each value and writes it to the selected variable.
 * Statistics are fetched from StatsManager at most once per time range and reused from the stats
 * map, so several attributes cost one lookup. A failure on one entry is logged and does not stop
 * the others.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.ivr.modules.data.SystemInfoModuleData;
import com.syratec.ivr.modules.data.VariableSelection;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.NumericValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;
import com.syratec.util.Pair;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import lombok.NonNull;

/**
 * Campaign stats helper
 */
public class CampaignStatsObtainHelper {

    private static final Logger log = new Logger(CampaignStatsObtainHelper.class);

    private final Variables                   variables;

    private final CCObjectsCache              cache;

    private final StatsManager                statsManager;

    private final TimeZone                    timeZone;

    /**
     * Keyed by (attribute, time range); every key shares the constructor's time range, so each
     * attribute appears at most once.
     */
    private final Map<Pair<SystemInfoModuleData.SystemInfoAttr, SystemInfoModuleData.StatsTimeRange>, VariableSelection> targetResultWithTimeRange;

    private final long                        cpgId;

    /**
     * Filled lazily by getStats and never cleared, so the values stay fixed for the helper's
     * lifetime.
     */
    private final Map<SystemInfoModuleData.StatsTimeRange, CampaignStatsValue> stats = new HashMap<>();

    public CampaignStatsObtainHelper(@NonNull Map<SystemInfoModuleData.SystemInfoAttr, VariableSelection> targetResultVariableNames,
                                     @NonNull SystemInfoModuleData.StatsTimeRange timeRange, long cpgId, Variables variables,
                                     CCObjectsCache objectsCache, StatsManager statsManager, TimeZone timeZone) {
        this.variables = variables;
        this.cache = objectsCache;
        this.statsManager = statsManager;
        this.timeZone = timeZone;
        this.cpgId = cpgId;

        targetResultWithTimeRange = new HashMap<>();
        for (Map.Entry<SystemInfoModuleData.SystemInfoAttr, VariableSelection> entry : targetResultVariableNames.entrySet()) {
            targetResultWithTimeRange.put(Pair.make(entry.getKey(), timeRange), entry.getValue());
        }
    }

    /**
     * Each entry runs in its own try, so a bad variable name or a failed stats fetch only skips
     * that entry; the order follows HashMap iteration and is not defined.
     */
    void process() {
        for (Map.Entry<Pair<SystemInfoModuleData.SystemInfoAttr, SystemInfoModuleData.StatsTimeRange>, VariableSelection> entry : targetResultWithTimeRange.entrySet()) {
            try {
                processElement(entry.getKey().first, entry.getKey().second, entry.getValue());
            } catch (Exception e) {
                log.error("Failed to assign entry " + entry, e);
            }
        }
    }

    /**
     * Attributes without a case here are ignored without any message.
     */
    void processElement(SystemInfoModuleData.SystemInfoAttr attr, SystemInfoModuleData.StatsTimeRange timeRange, VariableSelection variableSelection) throws VariableException {
        switch (attr) {
            case CPG_STATS_SERVICE_LEVEL:
                assign(variableSelection, new NumericValue(false, Double.toString(getStats(timeRange).getServiceLevelForQueueTime())));
                break;
            case CPG_STATS_AVG_HANDLE_TIME:
                assign(variableSelection, new IntegerValue(false, getStats(timeRange).getAvgSessionTime()));
                break;
            case CPG_STATS_TOTAL_CALLS:
                assign(variableSelection, new IntegerValue(false, getStats(timeRange).getTotalCalls()));
                break;
            case CPG_STATS_AVG_SPEED_OF_ANSWER:
                assign(variableSelection, new IntegerValue(false, getStats(timeRange).getAvgSpeedOfAnswer()));
                break;
            case CPG_STATS_FIRST_CALL_RESOLUTION:
                int fcr = calculateFCR(getStats(timeRange).getDispositionCounter());
                assign(variableSelection, new IntegerValue(false, fcr));
                break;
            // Share of abandoned calls among abandoned plus FCC-connected calls, as a fraction,
            // not a percentage: 5 abandoned and 15 connected give 5 / 20 = 0.25; with no calls it
            // is 0 instead of a division by zero.
            case CPG_STATS_DROP_CALL_PERCENTAGE:
                int abandoned = getStats(timeRange).getCallsAbandoned();
                int fccConnected = getStats(timeRange).getFccCallsConnected();
                int fccCalls = abandoned + fccConnected;
                double perc = fccCalls == 0 ? 0d : ((double) abandoned) / (fccCalls);
                assign(variableSelection, new NumericValue(false, BigDecimal.valueOf(perc)));
                break;
            case CPG_STATS_CALLS_ABANDONED:
                assign(variableSelection, new IntegerValue(false, getStats(timeRange).getCallsAbandoned()));
                break;
        }
    }

    /**
     * Walks the cached dispositions, looks each one's map key up in the counter and adds the
     * counts of flagged ones. Dispositions missing from the counter add 0, and counter keys with
     * no cached disposition are ignored. For example, counts {A: 3, B: 4} with only A flagged give
     * 3. A null counter yields 0.
     */
    int calculateFCR( Map<Long, Integer> dispositionCounter ) {
        if( dispositionCounter == null )
            return 0;

        int totalFCR = 0;
        for( PDDispositionValue pddv : cache.getDispositions().getValues() ) {
            Integer count = dispositionCounter.get( pddv.getMapKey() );
            if( count == null )
                count = 0;
            if( FlagsUtil.isSet(pddv.getFlags(), 22) ) // count only dispositions flagged as FCR
                totalFCR += count;
        }
        return totalFCR;
    }

    /**
     * Uses containsKey rather than a null test on get, so even a null result from StatsManager is
     * cached and returned without refetching.
     */
    private CampaignStatsValue getStats(SystemInfoModuleData.StatsTimeRange timeRange) {
        if (!stats.containsKey(timeRange)) {
            stats.put(timeRange, obtainStats(timeRange));
            log.debug("Stats mgr stats got for timeRange " + timeRange + ", Stats = " + stats);
        }
        return stats.get(timeRange);
    }

    /**
     * Reuses AcdStatsObtainHelper's window calculation for the range in the configured time zone.
     */
    private CampaignStatsValue obtainStats(SystemInfoModuleData.StatsTimeRange timeRange) {
        return statsManager.getCampaignStats(cpgId, AcdStatsObtainHelper.getStatsWindow(timeRange, timeZone));
    }

    /**
     * Writes by the selection's variable name; a VariableException propagates up to process, which
     * logs it.
     */
    private void assign(VariableSelection variableSelection, Value value) throws VariableException {
        if (log.isDebugEnabled()) {
            log.debug("Assigning variable: " + variableSelection + ", value: " + value);
        }
        variables.setValue(variableSelection.getName(), value);
    }
}
