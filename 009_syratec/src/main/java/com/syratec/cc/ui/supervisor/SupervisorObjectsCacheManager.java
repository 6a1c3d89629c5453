/*
 * Makes changes to the supervisor object cache happen on the Swing event thread. It creates the
 * base manager with a SupervisorObjectsCache and narrows getCache to that type. objectUpdate and
 * objectRemove queue the base implementation with SwingUtilities.invokeLater and return at once,
 * so the cached objects change on the event dispatch thread, in the order the calls were queued.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsCacheManager;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.SwingUtilities;

public class SupervisorObjectsCacheManager extends ObjectsCacheManager {
    public SupervisorObjectsCacheManager() {
        super(new SupervisorObjectsCache());
    }

    @Override
    public SupervisorObjectsCache getCache() {
        return (SupervisorObjectsCache) super.getCache();
    }

    @Override
    public <T extends NamedIdObject<Long>> Map<Long, T> objectUpdate(final ObjectType type, final Collection<T> values) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs the base update later on the event thread, using the type and values
                // captured when this method was called.
                SupervisorObjectsCacheManager.super.objectUpdate(type, values);
            }
        });
        // The real result exists only after the queued task runs, so callers always get an empty
        // map here.
        return Collections.emptyMap();
    }

    @Override
    public <T extends NamedIdObject<Long>> Map<Long, T> objectRemove(final ObjectType type, final Collection<Long> ids, final RoledId user) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SupervisorObjectsCacheManager.super.objectRemove(type, ids, user);
            }
        });
        // Same as objectUpdate: the removal happens later, so the map returned here is always
        // empty.
        return Collections.emptyMap();
    }
}
