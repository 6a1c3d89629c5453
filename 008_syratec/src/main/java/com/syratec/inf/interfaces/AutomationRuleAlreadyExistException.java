package com.syratec.inf.interfaces;

/**
 * An automation (workflow) rule of the same name already exists; gives its id.
 */
public class AutomationRuleAlreadyExistException extends Exception {

    private static final long serialVersionUID = 1L;

    private final long ruleId;

    public AutomationRuleAlreadyExistException(String name, long ruleId) {
        super("Automation rule '" + name + "' already exists");
        // The id of the existing rule, so the caller can refer to it instead of creating a second
        // one.
        this.ruleId = ruleId;
    }

    public long getRuleId() {
        return ruleId;
    }
}
