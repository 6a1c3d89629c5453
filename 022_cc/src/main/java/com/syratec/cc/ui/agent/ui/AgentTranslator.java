/*
 * Static helpers that turn model values into the texts and icons the agent desktop shows. They
 * cover ready and not-ready states with their reasons, restriction causes, call-history ranges and
 * call failure messages. Enum names are made readable by lower-casing them and turning underscores
 * into spaces.
 */
package com.syratec.cc.ui.agent.ui;

import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RestrictionCause;
import com.syratec.cc.interfaces.agent.AgentReasonCodeValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentObjectsCache;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.CRMManager;
import com.syratec.cc.ui.agent.model.MediaCategory;
import com.syratec.cc.ui.agent.model.ParkedCall;
import com.syratec.cc.ui.agent.model.ReadyState;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.i18n.Translator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/** The texts and icons the agent desktop shows for states, errors and choices of the model. */
public final class AgentTranslator {

    /** The name the ACD status shows for the default skill. */
    public static final String ACD_STATUS_DEFAULT_SKILL_NAME = UserFormatConstants.MSG_DEFAULT_SKILL_STRING;

    /**
     * Not instantiable; all members are static.
     */
    private AgentTranslator() {
    }

    private static String mediaName(MediaCategory category) {
        // Every category other than call and voicemail shows the text label.
        switch (category) {
            case CALL:
                return Translator.getPureLabel(Strings.CHECK_READY_CALL);
            case VOICEMAIL:
                return Translator.getPureLabel(Strings.CHECK_READY_VM);
            default:
                return Translator.getPureLabel(Strings.CHECK_READY_TEXT);
        }
    }

    /** The state in short: ready, not ready (with the reason), task completion. */
    public static String readyState(ReadyState state, AgentPermissions permissions, ObjectStorage<AgentReasonCodeValue> reasonCodes) {
        // A null state gives an empty text rather than failing.
        if (state == null) {
            return "";
        }
        if (state.isReady()) {
            return Translator.getPureLabel(Strings.ACTION_READY);
        }
        // Task completion is recognised by its reason code id, so any not-ready state with that id
        // shows as task completion.
        if (state.getNotReadyReasonCodeId() == ReadyState.TASK_COMPLETION.getNotReadyReasonCodeId()) {
            return Strings.TEXT_STATE_TASK_COMPLETION;
        }
        // The reason is named only when reason codes are enabled for the agent and the code
        // storage is given; for a reason named Lunch, the not-ready text gets " - Lunch" appended.
        String reason = permissions != null && permissions.getReasonCodesEnabled() && reasonCodes != null
                ? reasonCodes.getName(state.getNotReadyReasonCodeId()) : null;
        return reason == null ? Strings.TEXT_STATE_NOT_READY : Strings.TEXT_STATE_NOT_READY + " - " + reason;
    }

    /** The state with what the agent is ready for. */
    public static String readyStateLong(ReadyState state, AgentPermissions permissions, ObjectStorage<AgentReasonCodeValue> reasonCodes) {
        // Not-ready and null states give the same text as readyState().
        if (state == null || !state.isReady()) {
            return readyState(state, permissions, reasonCodes);
        }
        List<String> media = new ArrayList<String>();
        for (MediaCategory category : state.getReadyCategories()) {
            media.add(mediaName(category));
        }
        // A state ready for calls and voicemail gives the ready label followed by the two labels
        // in parentheses, joined by ", ".
        return Translator.getPureLabel(Strings.ACTION_READY) + " (" + String.join(", ", media) + ")";
    }

    /** The state as a menu item's text. */
    public static String readyStateLabelEx(ReadyState state, AgentPermissions permissions, ObjectStorage<AgentReasonCodeValue> reasonCodes) {
        return readyStateLong(state, permissions, reasonCodes);
    }

    public static Icon readyStateIcon(ReadyState state) {
        // Green when ready, red when not ready or when the state is null.
        String image = state != null && state.isReady() ? "resources/images/green.png" : "resources/images/red.png";
        return CCImageCache.getSingleton().getIcon(image);
    }

    public static String restrictionCause(RestrictionCause cause) {
        // Turns the enum name into words, e.g. A_B becomes "a b".
        return cause == null ? "" : cause.name().toLowerCase().replace('_', ' ');
    }

    public static String callHistoryTimeRange(CRMManager.CallHistoryTimeRange range) {
        // The range must not be null, since a switch on a null enum throws NullPointerException;
        // every range that is not listed shows the 30-day text.
        switch (range) {
            case LAST_24_HOURS:
                return Strings.TEXT_LAST_24_HOURS;
            case LAST_7_DAYS:
                return Strings.TEXT_LAST_7_DAYS;
            default:
                return Strings.TEXT_LAST_30_DAYS;
        }
    }

    /** Why a call could not be made. */
    public static String makeCallErrorMessage(Throwable details) {
        // The exception's message is appended after the fixed text when there is one.
        return details == null || details.getMessage() == null ? Messages.ERR_MAKE_CALL_FAILED
                : Messages.ERR_MAKE_CALL_FAILED + " " + details.getMessage();
    }

    /** Why the call to the number failed. */
    public static String makeCallFailedMessage(String number, DialResult dialResult, ErrorCause cause) {
        // The dial result wins over the error cause; with neither, the reason part is empty.
        String why = dialResult != null ? dialResult.name() : cause != null ? cause.name() : "";
        return MessageFormat.format(Messages.ERR_CALL_TO_NUMBER_FAILED, number) + " " + why.toLowerCase().replace('_', ' ');
    }

    /** The parked call came back to the agent (and why). */
    public static String callReparkedMessage(ParkedCall call, CallLegAddress address, DialResult reason, AgentObjectsCache cache,
                                             PhoneUtils.NumberFormat nf) {
        // A null call gives an empty customer title in the message.
        String title = call == null ? "" : call.getCallData().getCustomerTitle();
        return MessageFormat.format(Messages.MSG_CALL_REPARKED, title) + (reason == null ? "" : " " + reason.name().toLowerCase().replace('_', ' '));
    }
}
