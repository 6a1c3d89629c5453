/*
 * Supplies the SLA settings of a skill by looking it up in the shared call center objects cache
 * and copying its speed-of-answer and minimum-time values into a new SkillSLASettings.
 */
package com.syratec.inf.stats;

import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.inf.interfaces.NamedIdObject;

public class SkillSLASettingsProviderImpl implements SkillSLASettingsProvider {

    CCObjectsCache objectsCache;

    public SkillSLASettingsProviderImpl(CCObjectsCache objectsCache) {
        this.objectsCache = objectsCache;
    }


    /**
     * Returns null when the cache, its skill list or the skill with this id is absent.
     */
    @Override
    public SkillSLASettings getSkillSLASettings(Long skillId) {
        SkillSLASettings skillSLASettings = null;
        if (objectsCache != null && objectsCache.getSkills() != null) {

            NamedIdObject<Long> skill = objectsCache.getSkills().findById(skillId);
            if (skill != null) {
                // TBD we should avoid here using casting to UserGroupFullValue
                UserGroupFullValue userGroupFullValue = (UserGroupFullValue)skill;
                // Both values are read from the cached skill at call time, so each call reflects
                // the cache's current state.
                skillSLASettings = new SkillSLASettings(userGroupFullValue.getSpeedOfAnswer(), userGroupFullValue.getMinimumTime());
            }
        }
        return skillSLASettings;
    }
}
