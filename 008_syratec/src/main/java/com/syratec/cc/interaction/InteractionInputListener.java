package com.syratec.cc.interaction;

import java.util.EventListener;

/**
 * SessionInputListener listens to events from interaction, e.g. on input has been entered.
 */
public interface InteractionInputListener extends EventListener {


    /** Visual IVR input happend call back */
    void onInput(VisualIvrInput input);

    /** Cancel by user callback */
    void onCancelCallback();

    /** Cancel by visual IVR framework callback */
    void onCancel();
}
