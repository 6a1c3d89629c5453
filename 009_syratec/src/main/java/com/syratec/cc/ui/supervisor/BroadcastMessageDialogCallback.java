package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.RoledId;

import java.util.Set;

/**
 * Services the broadcast dialog and its listener depend on. Methods may be called from the
 * dialog's worker thread, not only from the event dispatch thread.
 */
public interface BroadcastMessageDialogCallback {
    /**
     * @return cache of skills and users
     */
    SupervisorObjectsCache getObjectsCache();

    /**
     * Send broadcast message
     *
     * @param text message that should be sent
     */
    void sendBroadcastMessage(String text);

    /**
     * Send message to skill.
     *
     * @param text message that should be sent
     * @param rid  role and user id
     * @param currentSelectedSkillIds current selected skills
     */
    void sendSkillMessage(String text, RoledId rid, Set<Long> currentSelectedSkillIds);

    /**
     * Send message to agent groups.
     *
     * @param text message that should be sent
     * @param rid  role and user id
     */
    void sendAgentGroupMessage(String text, RoledId rid);

    /**
     * @return id of current user
     */
    Long getUserId();
}
