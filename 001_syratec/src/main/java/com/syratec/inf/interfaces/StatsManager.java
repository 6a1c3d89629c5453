/*
 * Declares the contract of a statistics service. Callbacks named on... feed call, agent, skill and
 * campaign activity in, and getters return campaign, ACD, agent and performance snapshots, some
 * per StatsWindow. The remaining members cache, remove or reset per-id statistics, tune settings,
 * register listeners and expose queue and throughput metrics. No method has a body, so ordering
 * and threading rules rest with the implementation.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsProps;
import com.syratec.cc.interfaces.CampaignPerformanceStatsPropsListener;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.inf.stats.AgentStats;
import com.syratec.inf.stats.CallProps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface StatsManager {

    public void createSubscribers();

    public void onAgentCallHandled(CallProps callProps);

    public void onCampaignCallHandled(CallProps callProps);

    public void onSkillCallHandled(CallProps callProps);

    public void onSkillCallStarted(CallProps callProps);

    public void onCampaignCallStarted(CallProps callProps);

    public void onAgentStateChange(Long partitionId, AgentStateValue oldState, AgentStateValue newState);

    public void onNewAgentState(AgentStateValue newState);

    public void onAddCallOnSkillsQueueTime(Collection<Long> skillIdList, long duration);

    public void onUpdateSkillSnapshot(SkillGroupSnapshotValue snapshot);

    public void onCampaignListStatsChange(Collection<CampaignListStatsValue> campaignListStats);

    public void onCampaignVisualIvrEvent(long campaignId, boolean isFinished);

    public List<CampaignListStatsValue> getCampaignListStats(
            long partitionId, int campaignIndex, int campaignCount, boolean isDialing, boolean showZeros);

    /**
     * Overloaded with getCampaignStats(Long): this one takes a primitive campaign id plus a
     * window, the other a boxed id alone, so a one-argument call with a long boxes into the other
     * overload.
     */
    public CampaignStatsValue getCampaignStats(long campaignId, StatsWindow window);

    public ACDStatsValue getACDStats(long partitionId, StatsWindow window);

    public void forceResend();

    public void forceResend(StatsWindow window);

    public AgentStatsValue getAgentStats(final Long id);

    public CampaignStatsValue getCampaignStats(final Long id);

    public void cacheCampaignStatistics(final Long id);

    public void cacheAgentStatistics(final Long id);

    public void removeAgentStatistics(final Long id);

    public void removeCampaignStatistics(final Long id);

    public void removeACDStatistics(final Long id);

    public void resetCampaignStatistics(final Long id);

    public void resetCampaignDispCounter(final Long id);

    public void close();

    public long getDeltaNotifyInterval();

    public void setDeltaNotifyInterval(long deltaNotifyInterval);

    public void setStatsSettings(
            int statsProcessSendQueueSize, int statsProcessSendBufferSize, boolean debugLog);

    public void setSubscriberList(final Set<StatsWindow> statsWindowList);

    public CampaignPerformanceStatsProps getCampaignPerformanceStatsProps();

    /**
     * Lacks the public modifier, but interface methods are implicitly public, so it is as visible
     * as the rest.
     */
    void setCampaignPerformanceStatsPropsListener(CampaignPerformanceStatsPropsListener listener);

    public CampaignPerformanceStatsValue getCampaignPerformanceStats(Long campaignId);

    /**
     * This method and getAllAgentStats return ArrayList rather than List, so an implementation
     * cannot return any other List type without changing this signature.
     */
    public ArrayList<CampaignPerformanceStatsValue> getAllCampaignPerformanceStats();

    public void resetCampaignPerformance(final Long campaignId);

    public ArrayList<AgentStats> getAllAgentStats();

    /**
     * Listeners are registered per partition, but removeListener takes only the listener, so an
     * implementation must find it without being given a partition id.
     */
    public void addListener(final long partitionId, final CampaignStatsListener listener);

    public void removeListener(final CampaignStatsListener listener);

    /**
     * As their names state, the metric getters below report queue lengths, utilization and
     * throttling as percentages, and delays in milliseconds.
     */
    public int getStatsMainQueueSize();

    public int getStatsSendQueueSize();

    public int getStatsFlushQueueSize();

    public double getStatsPrepareUtilizationPercent();

    public double getStatsSendUtilizationPercent();

    public double getStatsFlushUtilizationPercent();

    public long getStatsPrepareDelayMillis();

    public long getStatsSendDelayMillis();

    public double getStatsSendThrottlingPercent();

    public int getStatsSubscribersCount();

    public String dumpPerformanceMetrics();
}
