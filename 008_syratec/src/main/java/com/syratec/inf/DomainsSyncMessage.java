/*
 * A configuration-update message naming the set of domains to synchronise. Ids are kept in a
 * HashSet, so duplicates collapse and order is lost.
 */
package com.syratec.inf;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DomainsSyncMessage extends ConfigUpdateMessage {

    private static final String RCSID = "$Id$";

    /**
     * Example: new DomainsSyncMessage(src, 5, 5, 7) holds {5, 7}.
     */
    private final Set<Long> domainIds = new HashSet<Long>();

    /**
     * The first id is always added; the varargs may be empty or null and add nothing more.
     */
    public DomainsSyncMessage(Object source, long domainId, long... domainIds) {
        super(source);
        this.domainIds.add(domainId);
        if (null != domainIds) {
            for (long id : domainIds) {
                this.domainIds.add(id);
            }
        }
    }

    public DomainsSyncMessage(Object source, long[] domainIds) {
        super(source);
        // This form refuses a null array outright, unlike the varargs constructor.
        if (null == domainIds) {
            throw new RuntimeException("Provided array of domains is null.");
        }
        for (long domainId : domainIds) {
            this.domainIds.add(domainId);
        }
    }

    public DomainsSyncMessage(Object source, Collection<Long> domainIds) {
        super(source);
        this.domainIds.addAll(domainIds);
    }

    /**
     * The view stops callers from changing the ids held by the message.
     */
    public Set<Long> getDomainIds() {
        return Collections.unmodifiableSet(this.domainIds);
    }

    public boolean contains(long domainId) {
        return this.domainIds.contains(domainId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[source=" + getSource() + ", domainIds=" + this.domainIds + "]";
    }

}
