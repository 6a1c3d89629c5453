package com.syratec.cc.ui.common;

import com.syratec.cc.ui.i18n.agent.Messages;

import java.text.MessageFormat;

/** Texts shown for results the server or the softphone give. */
public final class CommonTranslator {

    private CommonTranslator() {
    }

    /** Why the echo call failed (null when it went well, a result of 0 or more). */
    public static String echoCallError(Integer result) {
        // Only a negative result is an error.
        if (result == null || result >= 0) {
            return null;
        }
        // The result is the message's first argument. MessageFormat groups digits, so -1234 shows
        // as "-1,234" in an English locale.
        return MessageFormat.format(Messages.ERR_ECHO_CALL_FAILED, result);
    }

    /** The softphone's status as it is shown (nothing for none). */
    public static String softphoneStatusToDisplay(String status) {
        return status == null ? "" : status;
    }
}
