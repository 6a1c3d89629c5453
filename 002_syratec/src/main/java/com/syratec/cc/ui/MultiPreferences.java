package com.syratec.cc.ui;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Preferences read from several nodes: a key is looked up in the first node, then in the next
 * ones (so a class's own settings win over the inherited ones); writes go to the first node.
 */
public final class MultiPreferences extends AbstractPreferences {

    private final Preferences[] nodes;

    private MultiPreferences(Preferences[] nodes) {
        // A null parent with the empty name makes this a root node for AbstractPreferences. It has
        // no parent and no children.
        super(null, "");
        this.nodes = nodes;
    }

    public static Preferences create(Preferences[] nodes) {
        // At least one node is needed, since all writes, removals, syncs and flushes go to
        // nodes[0].
        if (nodes == null || nodes.length == 0) {
            throw new IllegalArgumentException("no preferences nodes");
        }
        // The clone keeps later changes to the caller's array from changing the lookup order.
        return new MultiPreferences(nodes.clone());
    }

    /** The node of a class given by name (such as a class of another part of the application). */
    public static Preferences userNodeForClass(String className) {
        return Persistency.userNodeForClass(className);
    }

    @Override
    protected void putSpi(String key, String value) {
        nodes[0].put(key, value);
    }

    @Override
    protected String getSpi(String key) {
        for (Preferences node : nodes) {
            // The first non-null value wins. Removing a key clears it only in the first node, so a
            // later node's value for it shows again.
            String value = node.get(key, null);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Override
    protected void removeSpi(String key) {
        nodes[0].remove(key);
    }

    @Override
    protected void removeNodeSpi() throws BackingStoreException {
        // removeNode on this view always fails.
        throw new BackingStoreException("a merged view cannot be removed");
    }

    @Override
    protected String[] keysSpi() throws BackingStoreException {
        // The linked set keeps the first-seen order and drops a key found in several nodes.
        Set<String> keys = new LinkedHashSet<String>();
        for (Preferences node : nodes) {
            for (String key : node.keys()) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[keys.size()]);
    }

    @Override
    protected String[] childrenNamesSpi() {
        // The view has no children, and childSpi throws if one is asked for.
        return new String[0];
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        throw new UnsupportedOperationException("a merged view has no children");
    }

    @Override
    protected void syncSpi() throws BackingStoreException {
        // Only the first node is synced, since it is the one written to.
        nodes[0].sync();
    }

    @Override
    protected void flushSpi() throws BackingStoreException {
        // Only the first node is flushed, since it is the one written to.
        nodes[0].flush();
    }
}
