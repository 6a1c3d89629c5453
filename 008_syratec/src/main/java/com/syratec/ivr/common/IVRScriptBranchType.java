package com.syratec.ivr.common;

/**
 * The branch of a script a module belongs to: the main call flow, or the flow run after the caller
 * hangs up.
 */
public enum IVRScriptBranchType {
    /**
     * Code that tells the two flows apart compares with these constants.
     */
    MAIN,
    ONHANGUP,
}
