/*
 * Serializable holder for a map from string keys to sets of strings; the map is stored and
 * returned as given, without copying.
 */
package com.syratec.dccom.impl.jgroups;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class DCComGlobalView implements Serializable {
    private static final String RCSID = "$Id$";


    private static final long serialVersionUID = -2704040761293433204L;
    
    private final Map<String, Set<String>> bridges;

    public DCComGlobalView(Map<String, Set<String>> bridges) {
        this.bridges = bridges;
    }

    public Map<String, Set<String>> getBridges() {
        return bridges;
    }
}
