package com.syratec.cc.conf.dr;

/**
 * A dialing rule cannot be saved as it is (or does not exist).
 */
public class InvalidDialingRuleException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Long ruleId;

    public InvalidDialingRuleException(String message, Long ruleId) {
        // A null id leaves the message as given. Otherwise the id is appended, e.g. "Bad name
        // (rule 5)".
        super(message + (ruleId == null ? "" : " (rule " + ruleId + ")"));
        this.ruleId = ruleId;
    }

    public Long getRuleId() {
        return ruleId;
    }
}
