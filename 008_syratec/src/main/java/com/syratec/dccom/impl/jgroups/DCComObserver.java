package com.syratec.dccom.impl.jgroups;

import java.io.Serializable;
import java.util.Set;

/**
 * Callback interface that the router uses to pass incoming messages and membership changes on to
 * the notifier.
 */
public interface DCComObserver
{

    /**
     * receives messages from router
     * @param group source group
     * @param host source host
     * @param message message
     */
    public void receive(String group, String host, Serializable message);
    /**
     * Called with the data center names currently known.
     */
    public void viewGlobalGroups(Set<String> globalGroups);
    public void viewHosts(String coordinator, Set<String> hosts);

    public static final String RCSID = "$Id$";
}
