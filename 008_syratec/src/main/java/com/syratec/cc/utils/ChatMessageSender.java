/*
 * Sends system broadcast chat messages in two ways: by calling each call center service and
 * summarizing the outcome as text, or by publishing one ChatMessage from a fixed sender to a named
 * user or to no user.
 */
package com.syratec.cc.utils;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.spi.UserFindingException;
import com.syratec.inf.domain.BroadcastMessageSendingException;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.ChatMessage;

import java.util.Collection;

import javax.ejb.FinderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatMessageSender {

    private static final Logger log = LoggerFactory.getLogger(ChatMessageSender.class);

    static final int BROADCAST_MSG_MAX_SUBRESULTS_TO_RETURN = 100;

    // ==== BEGIN: cc broadcast message localization strings ====
    static final String BROADCAST_MSG_FAILURE_SUBRESULT_TEMPLATE =
            "    %1$s%n";
    static final String BROADCAST_MSG_SUCCESS_RESULT_TEMPLATE =
            "Broadcast message sent successfully to %1$s domains";
    static final String BROADCAST_MSG_FAILURE_RESULT_TEMPLATE =
            "Broadcast message was NOT sent to %1$s domains of %2$s:%n%3$s";
    static final String BROADCAST_MSG_NO_DOMAINS_RESULT =
            "Broadcast message was not sent: no domains found";
    // ==== END: cc broadcast message localization strings ====

    public String sendBroadcastMessage(Collection<CallCenterService> ccss, String msg) throws BroadcastMessageSendingException {
        log.debug("request to send broadcast chat message " + msg);
        long successCount = 0;
        long failureCount = 0;
        Throwable firstException = null;
        StringBuilder failureResults = new StringBuilder();
        for (CallCenterService ccs : ccss) {
            log.debug("broadcasting message to " + ccs);
            // Only UserFindingException counts as a failure; any other exception from a service
            // stops the loop and propagates.
            try {
                ccs.sendBroadcastMsgAPI(msg);
                successCount++;
            } catch (UserFindingException e) {
                failureCount++;
                // Only the first BROADCAST_MSG_MAX_SUBRESULTS_TO_RETURN failure messages are
                // listed, each indented on its own line; more failures add a single '...' line
                // after the loop.
                if (failureCount <= BROADCAST_MSG_MAX_SUBRESULTS_TO_RETURN) {
                    failureResults.append(String.format(BROADCAST_MSG_FAILURE_SUBRESULT_TEMPLATE, e.getMessage()));
                }
                if (firstException == null) {
                    firstException = e;
                }
            }
        }
        if (failureCount > BROADCAST_MSG_MAX_SUBRESULTS_TO_RETURN) {
            failureResults.append(String.format(BROADCAST_MSG_FAILURE_SUBRESULT_TEMPLATE, "..."));
        }
        // Any failure turns the whole call into an exception carrying the first cause. Example:
        // three services with one failing gives 'Broadcast message was NOT sent to 1 domains of
        // 3:' followed by that failure's line; an empty collection returns the no-domains text.
        if (failureCount > 0) {
            throw new BroadcastMessageSendingException(
                    String.format(BROADCAST_MSG_FAILURE_RESULT_TEMPLATE,
                            failureCount, successCount + failureCount,
                            failureResults.toString()),
                    firstException);
        } else if (successCount > 0) {
            return String.format(BROADCAST_MSG_SUCCESS_RESULT_TEMPLATE, successCount);
        } else {
            return BROADCAST_MSG_NO_DOMAINS_RESULT;
        }
    }

    public void sendBroadcastMessage(PublishingService publishingService,
                                     String msg,
                                     String to) throws UserFindingException {
        log.debug("Attempting to send broadcast message " + msg + " to " + to);

        long toId;
        // The name is resolved to the user's primary key; a FinderException is wrapped with the
        // name, logged and rethrown, so nothing is published.
        try {
            // Without a recipient name the message goes to no specific user.
            toId = to != null ?
                    (Long) LocalHomes.getUserMainHome(false).findByName(to).getPrimaryKey() : -1;
        } catch (FinderException e) {
            UserFindingException ue = new UserFindingException(to, e);
            log.error(ue.getMessage(), ue);
            throw ue;
        }

        // The sender is always RoledId(-1L, "System"); when to is null the recipient is null and
        // the -1 id is not used.
        publishingService.publishMessage(
                new ChatMessage(
                        to != null ? new RoledId(toId, null) : null,
                        new RoledId(-1L, "System"),
                        msg
                )
        );

        log.debug("Sent broadcast message " + msg);
    }
}
