/*
 * Turns both kinds of request failure into one text and passes it to onError, which warns the
 * agent in a dialog over the parent component. Subclasses supply onSuccess and may override
 * onError to act before calling it.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonError;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonException;
import com.syratec.ui.Five9OptionPane;

import java.awt.Component;

/** A request callback that shows the errors to the agent over the component. */
public abstract class WebChatRequestCallbackAbstract<T> implements WebChatRequestCallback<T> {

    /**
     * The component the warning dialogs are placed over.
     */
    private final Component parent;

    protected WebChatRequestCallbackAbstract(Component parent) {
        this.parent = parent;
    }

    @Override
    public void onKnownError(LivePersonError error) {
        onError(error.composeErrorMessage());
    }

    @Override
    public void onSessionError(LivePersonException exception) {
        onError(exception.getMessage());
    }

    /** Shows the error. */
    protected void onError(String error) {
        Five9OptionPane.showWarningDialog(parent, error);
    }
}
