/*
 * Logs a newly created object: the snapshot accepts only null, and fixing changes records the
 * created object with every field compared against an empty starting state. createLogger builds a
 * new instance with the same meta-object, extractor and factories, and so with its own field
 * loggers.
 */
package com.syratec.logging.objectlogger;

import com.syratec.logging.ChangeType;
import com.syratec.logging.IdNameExtractor;
import com.syratec.logging.MetaObject;
import com.syratec.logging.ObjectChangesCollector;
import com.syratec.logging.exceptions.NullArgumentException;
import com.syratec.logging.fieldlogger.FieldLogger;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.interfaces.ITransactionChangesCollector;

import java.util.List;

public class ObjectCreationBaseLogger<T> extends ObjectFieldsBaseLogger<T> implements ObjectCreationLogger<T>, ObjectCreationLoggerFactory<T> {

	public ObjectCreationBaseLogger(MetaObject<T> metaObject, IdNameExtractor<T, ?> idNameExtractor,  List<FieldLoggerFactory<T>> fieldLoggerFactories) {
		super(metaObject, idNameExtractor, fieldLoggerFactories);
	}	
	
	@Override
	public ObjectCreationLogger<T> createLogger() {
		return new ObjectCreationBaseLogger<T>(metaObject, idNameExtractor, fieldLoggerFactories);	
	}

	@Override
	public void doObjectSnapshot(T objBeforeChange) throws RuntimeException {
		// A creation has no prior state, so any non-null object passed here is rejected.
		if (objBeforeChange != null)
			throw new IllegalArgumentException("Creation logger: null object is expected");
	}
	
	@Override
	public void doFixObjectChanges(T createdObject, ITransactionChangesCollector transaction) throws RuntimeException {
		if (createdObject == null)
			throw new NullArgumentException("createdObject");
		
		String objectId = getObjectId(createdObject);
		if (objectId == null)
			throw new IllegalArgumentException("id of logged object can't be null!");

		String objName = getObjectName(createdObject);
		
		ObjectChangesCollector objChangesCollector = new ObjectChangesCollector(transaction, objectId, objName, metaObject, ChangeType.CREATE);

		for (FieldLogger<T> fieldLogger : fieldLoggers) {
			// Each field logger is snapshotted with null right before the fix, so every field of
			// the new object is compared against an absent value.
			fieldLogger.doSnapshot(null);
			fieldLogger.fixChange(createdObject, objChangesCollector);
		}
		
		// Added even when no field logger recorded anything, unlike the update logger, which
		// checks isModified first.
		transaction.addModifiedObject(objChangesCollector);
	}	
}
