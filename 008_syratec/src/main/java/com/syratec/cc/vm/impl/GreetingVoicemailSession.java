/*
 * Base for voicemail sessions that play greetings and prompts. It adds the greeting and prompt
 * managers to VoicemailSession, along with two helpers: one reads the caller's language from the
 * call-attached variables, and the other resolves a prompt id and a language to a file path.
 */
package com.syratec.cc.vm.impl;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.greeting.GreetingManager;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.inf.SecureValue;

import java.util.List;

import javax.ejb.FinderException;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

public abstract class GreetingVoicemailSession extends VoicemailSession {
    protected final GreetingManager greetingManager;
    protected final PromptManager promptManager;

    public GreetingVoicemailSession(Call call,
                                    @NotNull List<RecordingValue> attachments,
                                    @NotNull CCRecordingManager recordingManager,
                                    @NotNull GreetingManager greetingManager,
                                    @NotNull PromptManager promptManager,
                                    @NotNull Logger log) {
        super(call, attachments, recordingManager, log);
        this.greetingManager = greetingManager;
        this.promptManager = promptManager;
    }

    protected String getCallLang() {
        Call call = getCall();
        // Returns null when there is no call or no CDR session, so callers must handle a null
        // language.
        if (null == call || null == call.getCDRSession()) {
            return null;
        }
        final SecureValue langVariable = call.getCDRSession().getCallAttachedVariable(SystemCAVGroup.CALL_LANGUAGE.getId());
        return SecureValue.extract(langVariable);
    }

    protected String getPromptPath(long promptId, String lang) throws FinderException {
        // Looks up the prompt's attributes by id, then its storage file for the given language;
        // the declared FinderException goes to the caller.
        return promptManager.getNasFile(promptManager.getPromptAttributes(promptId), lang).toString();
    }
}
