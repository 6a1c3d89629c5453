/*
 * Logs updates to a collection of objects by pairing each element with its own update logger,
 * keyed by the string form of the element's id. A snapshot asks the factory for one logger per
 * element and snapshots that element. Fixing changes looks up each element of the after-collection
 * by id, passes it to the matching logger, and then drops all loggers. Elements that appear only
 * after the change have no logger and are skipped, and elements present only before get no call at
 * all.
 */
package com.syratec.logging.objectlogger;

import com.syratec.logging.IdExtractor;
import com.syratec.logging.exceptions.NullArgumentException;
import com.syratec.logging.interfaces.ITransactionChangesCollector;
import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collects changes to a collection of objects.
 * It does not allow the same object to be included into the collection several times. 
 */
public class MultiUpdateLogger<T> extends ObjectChangesBaseLogger<Collection<T>> 
									implements ObjectUpdateLoggerFactory<Collection<T>>, ObjectUpdateLogger<Collection<T>> {

    private final ObjectUpdateLoggerFactory<T> objectUpdateLoggerFactory;
	private final IdExtractor<T, ?> idExtractor;
	
	/**
	 * Per-element loggers for the current snapshot, keyed by id string; filled by doObjectSnapshot
	 * and emptied by doFixObjectChanges.
	 */
	protected final Map<String, ObjectUpdateLogger<T>> objectUpdateLoggers = new TreeMap<String, ObjectUpdateLogger<T>>();
	
	
	public MultiUpdateLogger(IdExtractor<T, ?> idExtractor, ObjectUpdateLoggerFactory<T> objectUpdateLoggerFactory) {
		if (idExtractor == null)
			throw new NullArgumentException("idExtractor");
		
		if (objectUpdateLoggerFactory == null)
			throw new NullArgumentException("objectUpdateLoggerFactory");
		
		this.idExtractor = idExtractor;
		this.objectUpdateLoggerFactory = objectUpdateLoggerFactory; 
	}
	
	@Override
	public ObjectUpdateLogger<Collection<T>> createLogger() {
		return new MultiUpdateLogger<T>(idExtractor, objectUpdateLoggerFactory);
	}

	@Override
    protected void doObjectSnapshot(Collection<T> objectsBeforeChange) {
		// Emptied first because a snapshot that threw part way leaves earlier entries behind, and
		// the base class still allows a new snapshot after such a failure.
		objectUpdateLoggers.clear();
		
		if (objectsBeforeChange != null)
			for (T objBeforeChange : objectsBeforeChange) {
				final String objectId = getObjectId(objBeforeChange);
				if (objectId == null)
					throw new IllegalArgumentException("objectId is null");
				
				if (objectUpdateLoggers.get(objectId) != null)
					throw new IllegalArgumentException("the same object can't be logged twice: object id = "+ objectId);
				
				ObjectUpdateLogger<T> logger = objectUpdateLoggerFactory.createLogger();
				logger.doSnapshot(objBeforeChange);
				objectUpdateLoggers.put(objectId, logger);
			}		
	}

	@Override
    protected void doFixObjectChanges(Collection<T> objectsAfterChange, ITransactionChangesCollector transaction) {
		try{
			if (objectsAfterChange == null)
				return;
			
			for (T objAfterChange : objectsAfterChange) {
				String objectId = getObjectId(objAfterChange);
				ObjectUpdateLogger<T> logger = objectId == null ? null : objectUpdateLoggers.get(objectId);
				if (logger != null)
					logger.fixChanges(objAfterChange, transaction);
			}
		} finally {
			// Runs even if an element logger throws, so a failed fix leaves no loggers from the
			// old snapshot for the next cycle.
			objectUpdateLoggers.clear();
		}
	}	
	
	protected final String getObjectId(T object) {
		Object id = idExtractor.getId(object);
		return id == null ? null : StrUtils.valueOf(id);
	}
}
