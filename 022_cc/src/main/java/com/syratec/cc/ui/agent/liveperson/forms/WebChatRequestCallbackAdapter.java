/*
 * Builds request callbacks for actions the agent starts. create wraps an adapter in a
 * SwingInvokerProxy of the WebChatRequestCallback interface. The adapter runs an optional runnable
 * on success, and another on either kind of error before the warning dialog. The boolean form of
 * create uses one runnable for both outcomes, and that runnable enables the action again.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.ui.SwingInvokerProxy;

import java.awt.Component;

import javax.swing.Action;

/**
 * A request callback that enables the action again when the request ends (after success, after a
 * failure, or both, as asked) and shows the errors; it answers on the event thread.
 */
class WebChatRequestCallbackAdapter extends WebChatRequestCallbackAbstract<Void> {

    private final Action action;
    private final Runnable onSuccessAction;
    private final Runnable onErrorAction;

    private WebChatRequestCallbackAdapter(Component parent, Action action, Runnable onSuccessAction, Runnable onErrorAction) {
        super(parent);
        this.action = action;
        this.onSuccessAction = onSuccessAction;
        this.onErrorAction = onErrorAction;
    }

    @SuppressWarnings("unchecked")
    static WebChatRequestCallback<Void> create(Component parent, Action action, Runnable onSuccessAction, Runnable onErrorAction) {
        // The proxy implements only the raw WebChatRequestCallback interface, hence the unchecked
        // cast. Callers get the proxy, never the adapter itself.
        return (WebChatRequestCallback<Void>) SwingInvokerProxy.createProxy(
                new WebChatRequestCallbackAdapter(parent, action, onSuccessAction, onErrorAction), WebChatRequestCallback.class);
    }

    static WebChatRequestCallback<Void> create(Component parent, final Action action, boolean enableOnSuccess, boolean enableOnError) {
        Runnable enable = new Runnable() {
            public void run() {
                action.setEnabled(true);
            }
        };
        // A false flag leaves that runnable null, so the action stays disabled after that outcome.
        // For example, create(parent, action, false, true) re-enables the action only after a
        // failure.
        return create(parent, action, enableOnSuccess ? enable : null, enableOnError ? enable : null);
    }

    @Override
    public void onSuccess(Void value) {
        if (onSuccessAction != null) {
            onSuccessAction.run();
        }
    }

    @Override
    protected void onError(String error) {
        if (onErrorAction != null) {
            onErrorAction.run();
        }
        super.onError(error);
    }
}
