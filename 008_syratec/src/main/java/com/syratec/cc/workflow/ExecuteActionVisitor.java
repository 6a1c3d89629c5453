/*
 * Carries out the actions of a workflow rule, with one visit method per action type. Each visit
 * except the email one reaches the call center service through the rule's workflow manager. Most
 * campaign actions first pass CcsState.checkServiceState and then call the campaign controller or
 * config manager, letting exceptions propagate or wrapping them in ActionException. Starting and
 * stopping treat a campaign already in the target state as done: they log at debug instead of
 * failing. Popup notifications publish to administrator and/or supervisor topics, and email builds
 * a JavaMail message whose body is either the action's text or a summary of the rule's condition
 * and last trigger.
 */
package com.syratec.cc.workflow;

import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.campaign.common.BaseOutboundCampaignMgr;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.interfaces.CampaignUtils;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.jms.AdministratorTopic;
import com.syratec.cc.jms.SupervisorTopic;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.workflow.actions.CcsState;
import com.syratec.cc.workflow.actions.ChangeActiveProfileAction;
import com.syratec.cc.workflow.actions.ChangeCampaignDialingPriorityAction;
import com.syratec.cc.workflow.actions.ChangeCampaignDialingRatioAction;
import com.syratec.cc.workflow.actions.ChangeCampaignPrioritizationSettingsAction;
import com.syratec.cc.workflow.actions.ChangeListPriorityAction;
import com.syratec.cc.workflow.actions.ChangeListRatio;
import com.syratec.cc.workflow.actions.PopupNotification;
import com.syratec.cc.workflow.actions.ResetDialPositionAction;
import com.syratec.cc.workflow.actions.SendEmail;
import com.syratec.cc.workflow.actions.StartCampaignAction;
import com.syratec.cc.workflow.actions.StopCampaignAction;
import com.syratec.inf.interfaces.MailUtil;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.inf.notification.messages.SupervisorInfoMessage;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jboss.logging.Logger;

/**
 * Executes workflow rule actions.
 *
 */
public class ExecuteActionVisitor implements ActionVisitor<Exception> {

    /**
     * Supplies the workflow manager used by most visits, plus the log, condition and last trigger
     * that some visits read; it is set once and never replaced.
     */
    private final Rule rule;

    public ExecuteActionVisitor(Rule rule) {
        this.rule = rule;
    }

    @Override
    public void visit(StartCampaignAction action) throws Exception {

        CallCenterService ccs = rule.getWorkflowManager().getCallCenterService();

        try {
            CcsState.checkServiceState(action, ccs);
            ccs.getCampaignController().startCampaign(action.getCampaignId(), "Workflow Rules", "Workflow Rules",
                                                      true);
            // The start event is logged only after startCampaign returns normally, so a failed
            // start leaves no start event.
            EventLoggerHolder.log(logger -> logger.onCampaignStart(ccs.getDomainId(), action.getCampaignId(),
                                                                   User.create(null, "Workflow Rules"), null));
        } catch (IllegalCampaignStateException e) {
            // An illegal state on a campaign that was already active means the goal is already
            // met, so it is only logged at debug and swallowed. Any other illegal state is
            // rethrown as ActionException with the translated state name.
            String msg = "Illegal campaign state: " + CampaignUtils.translateStateString(e.getCampaignState());
            if (!e.wasCampaignActive()) {
                throw new ActionException(msg, e);
            }
            Logger log = rule.getLog();
            // The guard skips building the message string when debug logging is off.
            if (log.isDebugEnabled()) {
                log.debug(
                        msg + "; " + this.getClass().getCanonicalName() + " is ignored because campaign is already running");
            }
        }
    }

    @Override
    public void visit(StopCampaignAction action) throws Exception {

        CallCenterService ccs = rule.getWorkflowManager().getCallCenterService();

        try {
            CcsState.checkServiceState(action, ccs);
            ccs.getCampaignController()
               .stopCampaign(new Long(action.getCampaignId()), "Workflow Rules", "Workflow Rules");
            // As with start, the stop event is logged only after stopCampaign succeeds.
            EventLoggerHolder.log(logger -> logger.onCampaignStop(ccs.getDomainId(), action.getCampaignId(),
                                                                  User.create(null, "Workflow Rules"), null));

        } catch (IllegalCampaignStateException e) {
            String msg = "Illegal campaign state: " + CampaignUtils.translateStateString(e.getCampaignState());
            Logger log = rule.getLog();
            // This is the reverse of start: failing while the campaign was active is an error,
            // which is logged and rethrown. An inactive campaign counts as already stopped and is
            // only noted at debug.
            if (e.wasCampaignActive()) {
                log.error(
                        msg + "; " + this.getClass().getCanonicalName() + " failed while campaign was active!");
                throw new ActionException(msg, e);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(msg + "; " + this.getClass().getCanonicalName() + " is ignored because campaign is already stopped");
                }
            }
        }
    }

    @Override
    public void visit(ChangeActiveProfileAction action) throws Exception {

        CallCenterService ccs = rule.getWorkflowManager().getCallCenterService();
        // Only the exact value -1 becomes null; any other id, including 0, is passed to the
        // controller unchanged.
        CcsState.checkServiceState(action, ccs);

        // -1 means no profile selected
        ccs.getCampaignController().setDialProfileByWorkflowRule(action.getCampaignId(),
                                                                 action.getProfileId() == -1L ?
                                                                 null : action.getProfileId());
    }

    @Override
    public void visit(ResetDialPositionAction action) throws Exception {

        CallCenterService ccs = rule.getWorkflowManager().getCallCenterService();
        // Unlike the other campaign actions, this one makes no CcsState check. A null result from
        // getRunningCampaign is taken to mean the campaign is not running.
        CampaignMgr campaign = ccs.getCampaignController().getRunningCampaign(action.getCampaignId());

        if (campaign == null) {
            throw new ActionException("Campaign is not running. Cannot reset dial position");
        }

        // Only BaseOutboundCampaignMgr exposes resetDialingListsPosition, so any other running
        // campaign kind is rejected.
        if (!(campaign instanceof BaseOutboundCampaignMgr)) {
            throw new ActionException("Can reset dial position for Outbound or Autodial campaign only");
        }

        ((BaseOutboundCampaignMgr)campaign).resetDialingListsPosition();
    }

    @Override
    public void visit(ChangeListPriorityAction action) throws Exception {

        CallCenterService ccs = rule.getWorkflowManager().getCallCenterService();
        CcsState.checkServiceState(action, ccs);

        // The priority is passed through without a range check here; validation, if any, is left
        // to the controller.
        ccs.getCampaignController().setListPriority(action.getCampaignId(), action.getListId(), action.getPriority());
    }

    @Override
    public void visit(ChangeListRatio action) throws Exception {

        CallCenterService ccs = rule.getWorkflowManager().getCallCenterService();
        CcsState.checkServiceState(action, ccs);
        // The ratio is forwarded as given, with the same service-state check as the other list and
        // campaign setters.
        ccs.getCampaignController().setListRatio(action.getCampaignId(), action.getListId(), action.getRatio());
    }

    @Override
    public void visit(PopupNotification action) throws Exception {

        CallCenterService ccs = rule.getWorkflowManager().getCallCenterService();
        PublishingService publisher = ccs.getPublishingService();

        // receiver flags: 1 - administrators, 2 - supervisors
        if (FlagsUtil.isSet(action.getReceivers(), 1)) {
            publisher.publishMessage(new AdminMessage(6,
                                                      action.getMessageText(),
                                                      AdministratorTopic.NotificationSource.WORKFLOW_RULE,
                                                      null));
        }
        if (FlagsUtil.isSet(action.getReceivers(), 2)) {
            publisher.publishMessage(new SupervisorInfoMessage(
                    5,
                    action.getMessageText(),
                    SupervisorTopic.NotificationSource.WORKFLOW_RULE));
        }
    }

    @Override
    public void visit(SendEmail action) throws Exception {

        Session mailSession = MailUtil.getJavamailSession();
        MimeMessage msg = new MimeMessage(mailSession);

        // The InternetAddress constructor throws AddressException on a malformed address, so a bad
        // sender or recipient aborts the visit before anything is sent.
        msg.setFrom(new InternetAddress(action.getFromAddress()));

        // Addresses are collected into a list and then converted to the array that addRecipients
        // takes. An empty address list adds no TO recipients.
        Collection<InternetAddress> recipients = new ArrayList<>(action.getAddresses().size());
        for (String adress : action.getAddresses()) {
            recipients.add(new InternetAddress(adress));
        }
        msg.addRecipients(Message.RecipientType.TO, recipients.toArray(new InternetAddress[recipients.size()]));
        msg.setSubject(action.getSubject());
        msg.setHeader("X-Mailer", "Five9 Virtual Contact Center");
        msg.setSentDate(new Date());

        // Any content value other than TEXT gets the generated summary instead of the action's own
        // text.
        if (action.getContent() == SendEmail.Content.TEXT) {
            msg.setText(action.getText());
        } else {
            CallCenterService ccs = rule.getWorkflowManager().getCallCenterService();

            TriggerDisplayNameVisitor nameVisitor = new TriggerDisplayNameVisitor(ccs);
            // accept fills in the visitor's display name, so it must run before getDisplayName is
            // read below. It also requires the rule to have a last trigger.
            rule.getLastTriggered().accept(nameVisitor);

            StringBuilder sb = new StringBuilder();
            sb.append("Condition triggered: ");
            // The body has two lines: the condition's display name, then the triggering event's
            // name, separated by a newline.
            sb.append(ConditionUtils.getDisplayName(rule.getCondition(), ccs));
            sb.append("\n");
            sb.append("Event happened: ");
            sb.append(nameVisitor.getDisplayName());

            msg.setText(sb.toString());
        }

        // Transport.send uses the mail session's configuration and throws MessagingException on
        // failure, which propagates out of this visit.
        Transport.send(msg);
    }

    @Override
    public void visit(ChangeCampaignDialingPriorityAction action) throws Exception {

        CallCenterService ccs = rule.getWorkflowManager().getCallCenterService();
        CcsState.checkServiceState(action, ccs);
        // The campaign dialing priority goes straight to the controller after the service-state
        // check.
        ccs.getCampaignController().setCampaignDialingPriority(action.getCampaignId(), action.getPriority());
    }

    @Override
    public void visit(ChangeCampaignDialingRatioAction action) throws Exception {

        CallCenterService ccs = rule.getWorkflowManager().getCallCenterService();
        CcsState.checkServiceState(action, ccs);
        // The campaign dialing ratio is forwarded unchanged after the service-state check.
        ccs.getCampaignController().setCampaignDialingRatio(action.getCampaignId(), action.getRatio());
    }

    @Override
    public void visit(ChangeCampaignPrioritizationSettingsAction action) throws Exception {

        CallCenterService ccs = rule.getWorkflowManager().getCallCenterService();
        CcsState.checkServiceState(action, ccs);
        // Unlike the other setters, this one writes through the config manager rather than the
        // campaign controller, and it passes the flag true along with the settings.
        ccs.getConfigManager()
           .setOutboundCampaignPrioritizationSettings(action.getOutboundCampaignPrioritizationSettings(), true);
    }

}
