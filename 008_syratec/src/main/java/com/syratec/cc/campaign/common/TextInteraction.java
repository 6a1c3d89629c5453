/*
 * Adapts a VisualIvrSession to the Interaction interface, so campaign code can end a text session,
 * test whether its far end is connected and reach the session itself. Every call delegates to the
 * wrapped session, which must be non-null.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interaction.VisualIvrSession;

import org.jetbrains.annotations.NotNull;

public class TextInteraction implements Interaction<VisualIvrSession> {

    @NotNull private final VisualIvrSession textSession;

    TextInteraction(VisualIvrSession textSession) {
        this.textSession = textSession;
    }

    @Override
    public void end() {
        textSession.cancelSession(false);
    }

    @Override
    public VisualIvrSession getUnderlyingResource() {
        return textSession;
    }

    @Override
    public boolean isFarEndConnected() {
        return textSession.isFarEndConnected();
    }

    @Override
    public String toString() {
        return "TextInteraction(textSession=" + this.textSession + ")";
    }
}
