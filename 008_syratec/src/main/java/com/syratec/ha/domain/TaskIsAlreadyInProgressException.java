/*
 * Rejects a deploy or undeploy while another such request for the same domain id still has its
 * entry registered.
 */
package com.syratec.ha.domain;

import com.syratec.inf.interfaces.KnownException;

public class TaskIsAlreadyInProgressException extends KnownException {
    public TaskIsAlreadyInProgressException(Long domainId) {
        super(String.format("Task for deploy/undeploy domain %s is already in progress", domainId));
    }
}
