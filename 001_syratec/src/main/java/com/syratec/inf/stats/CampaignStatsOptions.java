package com.syratec.inf.stats;

/**
 * Service level settings of the domain (times in milliseconds), with per-skill settings taking
 * precedence where a skill has its own.
 */
public class CampaignStatsOptions {

    private int minimumTime;
    private int speedOfAnswerForQueue;
    private int speedOfAnswerForTalk;
    private boolean qcbTotalQueueTime;
    private SkillSLASettingsProvider skillSLASettingsProvider;

    public int getMinimumTime() {
        return minimumTime;
    }

    public void setMinimumTime(int minimumTime) {
        this.minimumTime = minimumTime;
    }

    public int getSpeedOfAnswerForQueue() {
        return speedOfAnswerForQueue;
    }

    public void setSpeedOfAnswerForQueue(int speedOfAnswerForQueue) {
        this.speedOfAnswerForQueue = speedOfAnswerForQueue;
    }

    public int getSpeedOfAnswerForTalk() {
        return speedOfAnswerForTalk;
    }

    public void setSpeedOfAnswerForTalk(int speedOfAnswerForTalk) {
        this.speedOfAnswerForTalk = speedOfAnswerForTalk;
    }

    /**
     * True: a queue callback counts its whole queue time; false: only the time after the callback
     * was assigned.
     */
    public boolean isQcbTotalQueueTime() {
        return qcbTotalQueueTime;
    }

    public void setQcbTotalQueueTime(boolean qcbTotalQueueTime) {
        this.qcbTotalQueueTime = qcbTotalQueueTime;
    }

    public void setSkillSLASettingsProvider(SkillSLASettingsProvider skillSLASettingsProvider) {
        this.skillSLASettingsProvider = skillSLASettingsProvider;
    }

    private SkillSLASettings getSkillSettings(Long skillId) {
        // The field is read once, so a concurrent setter cannot change it between the check and
        // the use.
        SkillSLASettingsProvider provider = skillSLASettingsProvider;
        // A null or zero skill id, or no provider, means the domain settings apply.
        if (provider == null || skillId == null || skillId == 0) {
            return null;
        }
        return provider.getSkillSLASettings(skillId);
    }

    /** The skill's speed of answer if it has one, else the domain's. */
    public int getSpeedOfAnswerForQueueForSkill(Long skillId) {
        SkillSLASettings settings = getSkillSettings(skillId);
        // Each value falls back on its own: a skill with settings but no speed of answer still
        // uses the domain's speed. There is no per-skill talk speed.
        return settings != null && settings.getSpeedOfAnswer() != null ? settings.getSpeedOfAnswer()
            : speedOfAnswerForQueue;
    }

    /** The skill's minimum time if it has one, else the domain's. */
    public int getMinimumTimeForSkill(Long skillId) {
        SkillSLASettings settings = getSkillSettings(skillId);
        // The minimum time falls back independently of the speed of answer.
        return settings != null && settings.getMinimumTime() != null ? settings.getMinimumTime() : minimumTime;
    }

    @Override
    public String toString() {
        return "CampaignStatsOptions [minimumTime=" + minimumTime + ", speedOfAnswerForQueue=" + speedOfAnswerForQueue
            + ", speedOfAnswerForTalk=" + speedOfAnswerForTalk + ", qcbTotalQueueTime=" + qcbTotalQueueTime + "]";
    }
}
