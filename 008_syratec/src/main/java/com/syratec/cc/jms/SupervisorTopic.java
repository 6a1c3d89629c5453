package com.syratec.cc.jms;

/**
 * Message types and property keys of the "supervisor" topic.
 */
public interface SupervisorTopic {

    String NAME = "supervisor";

    String MSG_TYPE = "type";

    int USER_ACTION = 0;
    int CHAT_ACTION = 1;
    int AGENT_ACTION = 2;
    int ACD_ACTION = 3;
    int CAMPAIGN_ACTION = 4;
    int POPUP_NOTIFICATION = 5;
    /**
     * No constant here has the value 6; a new type must not reuse a number in use.
     */
    int CAMPAIGNS_SETTINGS_UPDATE = 7;

    /**
     * What a popup notification comes from.
     */
    enum NotificationSource {
        CAMPAIGN,
        WORKFLOW_RULE
    }
}
