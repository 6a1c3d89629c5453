package com.syratec.cc.conf.interfaces;

/**
 * Object with this interface used for notification that some entity was changed. Listeners should register in use
 * server interface {@link ObjectsManager}
 */
public interface ObjectChangesListener<T, V> {

    /**
     * Action perfomed on entity
     */
    enum Action {
        /**
         * Entity was changed
         */
        ON_CHANGED,
        /**
         * Entity was created
         */
        ON_CREATED,
        /**
         * Entity was removed
         */
        ON_REMOVED
    }

    /**
     * notification about entity changes of defined type
     *
     * @param action   one of {@link Action} action atop of event
     * @param type     type of modified object
     * @param newValue value of new object
     */
    void notify(Action action, T type, V newValue);
}
