/*
 * Declares the contract for a stats service, with no behavior of its own: event callbacks that
 * feed call, agent state, skill and campaign list data in, queries that return stats values by id
 * and StatsWindow, methods that cache, remove or reset per-agent and per-campaign entries,
 * listener registration, lifecycle calls, and read-only queue and utilization metrics.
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

    void createSubscribers();

    /**
     * Call events come in two stages, started and handled; handled events exist for agents,
     * campaigns and skills, started events only for skills and campaigns.
     */
    void onAgentCallHandled(CallProps callProperties);

    void onCampaignCallHandled(CallProps callProperties);

    void onSkillCallHandled(CallProps callProperties);

    void onSkillCallStarted(CallProps callProperties);

    void onCampaignCallStarted(CallProps callProperties);

    /**
     * Receives the id with both the previous and the new state, whereas onNewAgentState receives
     * only the new state.
     */
    void onAgentStateChange(Long id, AgentStateValue from, AgentStateValue to);

    void onNewAgentState(AgentStateValue newState);

    void onAddCallOnSkillsQueueTime(Collection<Long> skillIds, long oneCallTime);

    void onUpdateSkillSnapshot(SkillGroupSnapshotValue skillSnapshot);

    void onCampaignListStatsChange(Collection<CampaignListStatsValue> campaignListStats);

    void onCampaignVisualIvrEvent(long campaignId, boolean visualIvrEnabled);

    /**
     * Unlike the other getters this returns a list, and it takes the window as a raw int type plus
     * an hour instead of a StatsWindow.
     */
    List<CampaignListStatsValue> getCampaignListStats(long campaignId, int windowType, int hour, boolean clear, boolean exhaustedOnly);

    /**
     * Overloaded with the Long-id getCampaignStats below, which takes no window argument.
     */
    CampaignStatsValue getCampaignStats(long id, StatsWindow window);

    ACDStatsValue getACDStats(long id, StatsWindow window);

    void forceResend();

    void forceResend(StatsWindow window);

    AgentStatsValue getAgentStats(Long agentId);

    CampaignStatsValue getCampaignStats(Long campaignId);

    void cacheCampaignStatistics(Long campaignId);

    void cacheAgentStatistics(Long agentId);

    void removeAgentStatistics(Long agentId);

    void removeCampaignStatistics(Long campaignId);

    void removeACDStatistics(Long id);

    void resetCampaignStatistics(Long campaignId);

    void resetCampaignDispCounter(Long campaignId);

    void close();

    long getDeltaNotifyInterval();

    void setDeltaNotifyInterval(long deltaNotifyInterval);

    void setStatsSettings(int timeDuration, int timeSegmentCount, boolean showTotalStats);

    void setSubscriberList(Set<StatsWindow> statWindows);

    CampaignPerformanceStatsProps getCampaignPerformanceStatsProps();

    void setCampaignPerformanceStatsPropsListener(CampaignPerformanceStatsPropsListener campaignPerformanceStatsPropsListener);

    CampaignPerformanceStatsValue getCampaignPerformanceStats(Long id);

    ArrayList<CampaignPerformanceStatsValue> getAllCampaignPerformanceStats();

    void resetCampaignPerformance(Long id);

    ArrayList<AgentStats> getAllAgentStats();

    /**
     * Listeners are added per campaign id but removed by listener instance alone, with no campaign
     * id given.
     */
    void addListener(long campaignId, CampaignStatsListener listener);

    void removeListener(CampaignStatsListener listener);

    // metric methods
    void start();

    /**
     * These getters report queue sizes as int counts, utilization and throttling as double
     * percentages, and delays in milliseconds; dumpPerformanceMetrics returns a String.
     */
    int getStatsMainQueueSize();

    int getStatsSendQueueSize();

    int getStatsFlushQueueSize();

    double getStatsPrepareUtilizationPercent();

    double getStatsSendUtilizationPercent();

    double getStatsFlushUtilizationPercent();

    long getStatsPrepareDelayMillis();

    long getStatsSendDelayMillis();

    double getStatsSendThrottlingPercent();

    int getStatsSubscribersCount();

    String dumpPerformanceMetrics();
}
