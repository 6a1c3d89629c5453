package com.syratec.ivr.common.speechreco;

/**
 * The settings of a grammar of an Input module are wrong; the cause tells which one.
 */
public class BuiltinGrammarException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Cause {
        INVALID_URI,
        RULEREF_URI_NOT_SPECIFIED,
        RULEREF_URI_INVALID,
        RULEREF_URI_DTMF_INVALID,
        RULEID_NOT_SET,
        RULEID_INVALID,
        RULEID_DTMF_NOT_SET,
        RULEID_DTMF_INVALID,
        VARIABLEID_NOT_SET,
        VARIABLE_INVALID,
        VARIABLEID_DTMF_NOT_SET,
        VARIABLEID_DTMF_INVALID,
    }

    private final Cause reason;

    public BuiltinGrammarException(Cause reason) {
        // For example: "Invalid grammar: RULEID_NOT_SET". Callers can read the cause from
        // getReason without parsing the message.
        super("Invalid grammar: " + reason);
        this.reason = reason;
    }

    public Cause getReason() {
        return reason;
    }
}
