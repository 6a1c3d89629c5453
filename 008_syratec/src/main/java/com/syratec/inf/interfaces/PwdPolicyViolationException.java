package com.syratec.inf.interfaces;

import java.util.Collection;

/**
 * A password breaks the password policy; gives the entries it fails and the policy.
 */
public class PwdPolicyViolationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Collection<PwdPolicyEntry> fails;
    private final PwdPolicy policy;

    public PwdPolicyViolationException(Collection<PwdPolicyEntry> fails, PwdPolicy policy) {
        // The message lists the failed entries, for example [MIN_LENGTH, DIGIT]; fails is kept as
        // given, not copied.
        super("Password violates the password policy: " + fails);
        this.fails = fails;
        this.policy = policy;
    }

    public Collection<PwdPolicyEntry> getFails() {
        return fails;
    }

    public PwdPolicy getPolicy() {
        return policy;
    }
}
