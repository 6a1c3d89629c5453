package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * A named role that a set of hosts can carry.
 */
public interface HostRoleLocal extends EJBLocalObject, NamedObject
{
    /**
     * returns the id
     * @returns id
     */
    Long getId();

    /**
     * returns the name
     * @returns name
     */
    String getName();

    /**
     * returns the hosts
     * @returns Collection of HostLocal
     */
    Collection getHosts();
}
