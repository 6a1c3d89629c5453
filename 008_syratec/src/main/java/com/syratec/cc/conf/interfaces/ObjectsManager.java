package com.syratec.cc.conf.interfaces;

/**
 * This machinery will used for receiving notification about different objects (Entity object) changes if some component implements
 * {@link ObjectChangesListener} and will be registered via {@link #addListener(ObjectChangesListener)} method
 */
public interface ObjectsManager<T, V> {

    /**
     * Add listener for notify about object changes
     *
     * @param listener listener object
     * @return true if listener was registered
     */
    boolean addListener(ObjectChangesListener<T, V> listener);

    /**
     * Remove listener
     *
     * @param listener listener object
     * @return true if listener was unregistered
     */
    boolean removeListener(ObjectChangesListener<T, V> listener);
}
