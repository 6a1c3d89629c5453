/*
 * Callback contract for the success or failure outcome of a request.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

public interface ResponseListener {

    void onSuccess();

    void onFailure();
}
