/*
 * Resolves an entity home per partition. It prefers a home placed in the overlay map for that
 * partition and otherwise creates a new home object on each call.
 */
package com.syratec.util;

import com.syratec.datamodel.EntityHome;
import com.syratec.datamodel.EntityLocal;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

class LocalHomeUtil<I extends Serializable, T extends EntityHome<I>> {



    private final ConcurrentHashMap<Long, T> overlay = new ConcurrentHashMap<Long, T>();

    public LocalHomeUtil(Class<T> localHomeClass) {
    }

    public void clearOverlappingMap() {
        overlay.clear();
    }

    public T addToOverlappingMap(T home, Long partitionId) {
        // Returns the home it replaced for that partition, or null.
        return overlay.put(partitionId, home);
    }

    public T removeFromOverlappingMap(Long partitionId) {
        return overlay.remove(partitionId);
    }

    public <POJO, IMPL extends EntityHomeObject<POJO, LOCAL, LOCAL_IMPL, I>, LOCAL extends EntityLocal<I>, LOCAL_IMPL extends EntityLocalObject<POJO, LOCAL, I>> T getLocalHome(Class<IMPL> implClass, Class<T> interfaceClass,
            Long partitionId) {
        T home = null;
        // An empty overlay skips the lookup, which also keeps a null partition id away from
        // ConcurrentHashMap.get, which rejects null keys.
        if (!overlay.isEmpty()) {
            home = overlay.get(partitionId);
        }

        if (home == null) {
            home = EntityHomeObject.createHomeObject(implClass, interfaceClass, partitionId);
        }

        return home;
    }

}
