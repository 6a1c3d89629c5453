/*
 * Wraps a LivePersonTask in a Runnable so that it can be executed elsewhere, and routes the task's
 * outcome to a WebChatRequestCallback.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonException;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonKnownException;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.SessionClosedException;
import com.syratec.util.Logger;

class LivePersonTaskRequest<T> implements Runnable {

    private static final Logger LOG = new Logger(LivePersonTaskRequest.class);

    private final LivePersonTask<T> task;

    private final WebChatRequestCallback<T> callback;

    /**
     * Lets T be inferred from the arguments instead of being written out at the call site.
     */
    public static <T> LivePersonTaskRequest<T> create(LivePersonTask<T> task, WebChatRequestCallback<T> callback) {
        return new LivePersonTaskRequest<T>(task, callback);
    }

    public LivePersonTaskRequest(LivePersonTask<T> task, WebChatRequestCallback<T> callback) {
        this.task = task;
        this.callback = callback;
    }

    /**
     * Catch order matters: SessionClosedException and LivePersonKnownException both extend
     * LivePersonException, so they must come before it. A closed session and any other throwable
     * are only logged and the callback hears nothing; a known error passes its LivePersonError to
     * onKnownError, and other LivePersonExceptions go to onSessionError.
     */
    @Override
    public void run() {
        try {
            // onSuccess runs inside the try, so a runtime exception thrown by the callback itself
            // is caught by the last handler and logged.
            callback.onSuccess(task.execute());
        } catch (SessionClosedException e) {
            LOG.error(e);
        } catch (LivePersonKnownException e) {
            callback.onKnownError(e.getError());
        } catch (LivePersonException e) {
            callback.onSessionError(e);
        } catch (Throwable t) {
            LOG.error(t);
        }
    }
}
