package com.syratec.cti.calabrio.data;

/**
 * A user is a party with an id and an extension.
 */
public interface User extends Party {
    /**
     * Gets five9 internal user id
     * @return
     */
    long getUserId();

    /**
     * Gets user extension (aka dn)
     * @return
     */
    String getExtension();
}
