package com.syratec.logging;

import com.syratec.logging.objectlogger.ObjectUpdateLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @param <TLocal> local object interface
 */
public final class ObjectsUpdateLogger<TLocal> {

    private final ObjectUpdateLoggerFactory<TLocal> loggerfactory;
    /**
     * Keyed on the local object itself, so HashMap's equals and hashCode decide what counts as the
     * same object for the one-snapshot rule.
     */
    private final Map<TLocal, ObjectUpdateLogger<TLocal>> loggers = new HashMap<>();
    
    public ObjectsUpdateLogger(ObjectUpdateLoggerFactory<TLocal> loggerfactory) {
        this.loggerfactory = loggerfactory;
    }

    /**
     * Captures current state of object that will be modified later.
     * Repeated calls for the same object are ignored. Should be called
     * before object will be updated.
     */
    public void doSnapshot(TLocal local) {
        // Only the first snapshot is kept, so later calls cannot overwrite the state from before
        // the update with a partly changed state.
        if (!this.loggers.containsKey(local)) {
            final ObjectUpdateLogger<TLocal> logger = this.loggerfactory.createLogger();
            logger.doSnapshot(local);
            
            this.loggers.put(local, logger);
        }
    }
    
    /**
     * In-memory calculates difference between snapshot and current state of each object.
     * Should be called after objects are updated.
     * 
     * @param changes Collects changes that should be logged later.
     */
    public void fixChanges(TransactionChangesCollector changes) {
        // Every snapshotted object is diffed, in HashMap order, which has no fixed sequence.
        for(Map.Entry<TLocal, ObjectUpdateLogger<TLocal>> entry: this.loggers.entrySet()) {
            entry.getValue().fixChanges(entry.getKey(), changes);
        }
    }
}
