/*
 * Holds IVR executor references in a map sorted by executor id and answers lookups over them and
 * over every script reachable through ForeignScript links. Instances come only from the two static
 * factories. Tree-wide queries lock the map and feed one shared result map through
 * recursiveGetChildExecutors, so a script reached from several roots appears once.
 */
package com.syratec.ivr.common;

import com.syratec.inf.ivr.IvrExecutorReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("WeakerAccess")
public class IvrExecutorCollection {
    protected IvrExecutorCollection() {
    }

    public static IvrExecutorCollection emptyCollection() {
        return new IvrExecutorCollection();
    }

    /**
     * A reference with the same executor id as an earlier one replaces it. Ids must not be null,
     * because the map is a TreeMap.
     */
    public static IvrExecutorCollection create(Collection<IvrExecutorReference> execs) {
        IvrExecutorCollection result = new IvrExecutorCollection();
        for (IvrExecutorReference ref : execs) {
            result.execRefs.put(ref.getIvrExecutor().getId(), ref);
        }
        return result;
    }

    /**
     * The tree walks and toString lock on this map's own monitor.
     */
    private final Map<Long, IvrExecutorReference> execRefs = new TreeMap<Long, IvrExecutorReference>();

    /**
     * Returns all IVR executors of the collection, including the executors of their ForeignScripts
     */
    public Collection<IvrExecutor> getAllIvrExecutors() {
        // The result is ordered by id, and its values view is returned after the lock is released.
        Map<Long, IvrExecutor> result = new TreeMap<Long, IvrExecutor>();
        synchronized (execRefs) {
            for (IvrExecutorReference ref : execRefs.values()) {
                ref.getIvrExecutor().recursiveGetChildExecutors(result);
            }
            return result.values();
        }
    }

    public IvrExecutor getIvrExecutorById(Long id) {
        // Reads without the lock, and the id must be present: an absent id gives a null entry and
        // a NullPointerException.
        return execRefs.get(id).getIvrExecutor();
    }

    public boolean containsExecutorIncludeChildren(Long id) {
        // A null id is rejected up front because TreeMap lookups cannot take it.
        if (id == null) throw new NullPointerException();
        Map<Long, IvrExecutor> result = new TreeMap<Long, IvrExecutor>();
        synchronized (execRefs) {
            for (IvrExecutorReference ref : execRefs.values()) {
                ref.getIvrExecutor().recursiveGetChildExecutors(result);
            }
            return result.containsKey(id);
        }
    }

    @Override
    public String toString() {
        Collection<IvrExecutor> refs;
        // References are copied under the lock and formatted outside it, giving text such as "2
        // scripts: [5, 7]".
        synchronized (execRefs) {
            refs = new ArrayList<IvrExecutor>(execRefs.size());
            for (IvrExecutorReference ref : execRefs.values()) {
                refs.add(ref.getIvrExecutor());
            }
        }
        StringBuffer sb = new StringBuffer();
        sb.append(refs.size()).append(" scripts: [");
        boolean first = true;
        for (IvrExecutor ie : refs) {
            if (!first) sb.append(", ");
            else first = false;
            sb.append(ie.getId());
        }
        sb.append("]");
        return sb.toString();
    }
}
