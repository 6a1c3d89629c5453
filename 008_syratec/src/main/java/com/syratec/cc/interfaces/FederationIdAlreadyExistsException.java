/*
 * Names the federation id and the user already holding it, in the message only.
 */
package com.syratec.cc.interfaces;

public class FederationIdAlreadyExistsException extends Exception {

    public FederationIdAlreadyExistsException(String userName, String federationId) {
        super("Federation id " + federationId + " is already used by user " + userName);
    }
}
