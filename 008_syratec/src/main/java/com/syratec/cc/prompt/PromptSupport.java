/*
 * Declares a prompt service contract: reporting whether an auto-dial prompt id has missed data,
 * returning a file name for a prompt and language, and subscribing listeners to prompt uploads.
 */
package com.syratec.cc.prompt;

import com.syratec.cc.interfaces.PromptValue;

import javax.ejb.FinderException;

public interface PromptSupport {
    @FunctionalInterface
    interface PromptListener {
        void onPromptUploaded(PromptValue promptValue);
    }

    interface PromptListenerSubscription {
        void cancel();
    }

    boolean hasPromptMissedData(Long promptAutoDialId) throws FinderException;
    String getNasFileName(PromptValue prompt, String lang);
    PromptListenerSubscription registerPromptListener(PromptListener listener, Long promptAutoDialId);
}
