/*
 * One provider call that returns a result or throws LivePersonException, run by
 * LivePersonTaskRequest.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonException;

interface LivePersonTask<T> {
    T execute() throws LivePersonException;
}
