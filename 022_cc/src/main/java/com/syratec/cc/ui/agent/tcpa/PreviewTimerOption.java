/*
 * Whether the retype dialog shows the preview countdown.
 */
package com.syratec.cc.ui.agent.tcpa;

public enum PreviewTimerOption {

    SHOW_TIMER, HIDE_TIMER

}
