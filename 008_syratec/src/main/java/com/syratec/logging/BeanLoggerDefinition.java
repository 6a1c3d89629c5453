/*
 * Holds, for one local object type, an immutable pairing of the Action logged on creation, update
 * and removal with the factory that builds the matching object logger. Instances come only from
 * the static create method, which passes its arguments to the private constructor in the same
 * order. No argument is checked, so a null action or factory is stored as given and returned by
 * its getter.
 */
package com.syratec.logging;

import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

public class BeanLoggerDefinition<TLocalObject> {
    private final Action createAction;
    private final ObjectCreationLoggerFactory<TLocalObject> creationFactory;

    private final Action updateAction;
    private final ObjectUpdateLoggerFactory<TLocalObject> updateFactory;

    private final Action removeAction;
    private final ObjectRemovalLoggerFactory<TLocalObject> removalFactory;

    /**
     * The static factory lets the type argument be inferred from the three factories. For example,
     * passing factories typed on FooLocal yields a BeanLoggerDefinition<FooLocal> with no explicit
     * type argument. All three factories must share that same type.
     */
    public static <TLocalObject> BeanLoggerDefinition<TLocalObject> create(
            Action createAction,
            ObjectCreationLoggerFactory<TLocalObject> creationFactory,
            Action updateAction,
            ObjectUpdateLoggerFactory<TLocalObject> updateFactory,
            Action removeAction,
            ObjectRemovalLoggerFactory<TLocalObject> removalFactory) {
        return new BeanLoggerDefinition<>(
                createAction,
                creationFactory,
                updateAction,
                updateFactory,
                removeAction,
                removalFactory);
    }

    private BeanLoggerDefinition(
            Action createAction,
            ObjectCreationLoggerFactory<TLocalObject> creationFactory,
            Action updateAction,
            ObjectUpdateLoggerFactory<TLocalObject> updateFactory,
            Action removeAction,
            ObjectRemovalLoggerFactory<TLocalObject> removalFactory) {
        this.createAction = createAction;
        this.creationFactory = creationFactory;

        this.updateAction = updateAction;
        this.updateFactory = updateFactory;

        this.removeAction = removeAction;
        this.removalFactory = removalFactory;
    }

    /**
     * Each getter returns its field unchanged. The create, update and remove pairs are
     * independent, so one pair can hold nulls while the others are set.
     */
    public Action getCreateAction() {
        return createAction;
    }

    public ObjectCreationLoggerFactory<TLocalObject> getCreationFactory() {
        return creationFactory;
    }

    public Action getUpdateAction() {
        return updateAction;
    }

    public ObjectUpdateLoggerFactory<TLocalObject> getUpdateFactory() {
        return updateFactory;
    }

    public Action getRemoveAction() {
        return removeAction;
    }

    public ObjectRemovalLoggerFactory<TLocalObject> getRemovalFactory() {
        return removalFactory;
    }
}
