/*
 * Logs a field that holds a collection by passing the before and after collections to an
 * ObjectChangesLogger made by the given factory. That inner logger does the item-level comparison
 * and writes to the collector's transaction. Calling createLogger builds a new instance, which
 * gets its own inner logger from the same factory.
 */
package com.syratec.logging.fieldlogger;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.ObjectChangesCollector;
import com.syratec.logging.exceptions.NullArgumentException;
import com.syratec.logging.objectlogger.ObjectChangesLogger;
import com.syratec.logging.objectlogger.ObjectChangesLoggerFactory;

import java.util.Collection;

public class ItemsFieldLogger<TLoggedObject, TItem> extends FieldBaseLogger<TLoggedObject> implements FieldLoggerFactory<TLoggedObject> {

    public ItemsFieldLogger(final ObjectChangesLoggerFactory<Collection<TItem>, ?> loggerFactory, final FieldValueGetter<TLoggedObject, Collection<TItem>> itemsGetter) {
        if (loggerFactory == null)
            throw new NullArgumentException("loggerFactory");

        if (itemsGetter == null)
            throw new NullArgumentException("itemsGetter");

        this.loggerFactory = loggerFactory;
        // The inner logger is created once per instance, so its snapshot state is tied to this
        // field logger's cycle.
        this.logger = loggerFactory.createLogger();
        this.itemsGetter = itemsGetter;
    }

    @Override
    public FieldLogger<TLoggedObject> createLogger() {
        return new ItemsFieldLogger<>(loggerFactory, itemsGetter);
    }

    @Override
    protected void doFieldValueSnapshot(final TLoggedObject objBeforeChange) {
        // Unlike the other field loggers, the getter is called even when objBeforeChange is null.
        logger.doSnapshot(getItems(objBeforeChange));
    }

    @Override
    protected void fixFieldValueChange(final TLoggedObject objAfterChange, final ObjectChangesCollector objectChangesCollector) {
        // Changes go to the collector's transaction, not to the collector itself, so the item
        // logger records them on its own terms.
        logger.fixChanges(getItems(objAfterChange), objectChangesCollector.getTransaction());
    }

    private Collection<TItem> getItems(final TLoggedObject object) {
        return itemsGetter.getValue(object);
    }

    private final ObjectChangesLoggerFactory<Collection<TItem>, ?> loggerFactory;
    private final ObjectChangesLogger<Collection<TItem>> logger;
    private final FieldValueGetter<TLoggedObject, Collection<TItem>> itemsGetter;
}
