package com.syratec.inf.interfaces;

/**
 * An automation (workflow) rule's condition and action do not fit together.
 */
public class AutomationRuleIsInconsistentException extends Exception {

    private static final long serialVersionUID = 1L;

    public AutomationRuleIsInconsistentException() {
        // Fixed message; which condition or action conflicts is not carried.
        super("Automation rule is inconsistent");
    }
}
