/*
 * Actions the agent takes on e-mail cases: logging in and out, taking, opening, completing and
 * closing cases, and replying to, sending and dropping drafts. Long operations report their result
 * to a ResponseListener, while the case tab reads loaded data, such as attachment descriptions,
 * back from the thread model once onSuccess is called.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFAttachmentDescription;

/** What the agent does with the e-mail cases. */
public interface SFEmailController {

    AgentCallback getAgentCallback();

    void login(String userName, String password, ResponseListener listener);

    void logout(ResponseListener listener);

    void takeNextCase(ResponseListener listener);

    void createNewCase();

    void openCase(String caseId, ResponseListener listener);

    void closeCase(String caseId);

    void completeCase(String caseId, ResponseListener listener);

    void createRepliedMessage(SFEmailThreadModel threadModel, String messageId);

    void sendDraftMessage(SFEmailThreadModel threadModel, ResponseListener listener);

    /** Drops the draft of the thread; false when it has none. */
    boolean cancelDraftEmail(SFEmailThreadModel threadModel);

    void getAttachmentDescriptions(SFEmailThreadModel threadModel, String messageId, ResponseListener listener);

    void saveAttachment(SFAttachmentDescription attachmentDescription, ResponseListener listener);
}
