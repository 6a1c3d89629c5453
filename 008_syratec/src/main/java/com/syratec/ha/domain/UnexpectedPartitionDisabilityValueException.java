/*
 * Raised when a partition's disabled flag already holds the value a deploy or undeploy was about
 * to set.
 */
package com.syratec.ha.domain;

import com.syratec.inf.interfaces.KnownException;

public class UnexpectedPartitionDisabilityValueException extends KnownException {
    public UnexpectedPartitionDisabilityValueException(boolean expected) {
        super(String.format("Unexpected value of DISABLED flag value of an Account, expected %s", expected));
    }
}
