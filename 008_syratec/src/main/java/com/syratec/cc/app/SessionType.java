/*
 * Lists three session kinds: MAIN, CONSULT and CONFERENCE.
 */
package com.syratec.cc.app;

public enum SessionType {
    MAIN, CONSULT, CONFERENCE
}
