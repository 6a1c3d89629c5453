/*
 * Logs field changes to one existing object. The snapshot records its id and has every field
 * logger capture the old state. Fixing changes then checks that the id is unchanged and lets each
 * field logger compare against the new state. The result is kept only if something changed.
 * createLogger builds a new instance with its own field loggers from the same factories.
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

public class ObjectUpdateBaseLogger<T> extends ObjectFieldsBaseLogger<T> implements ObjectUpdateLogger<T>, ObjectUpdateLoggerFactory<T> {

	/**
	 * Id from the last snapshot, used to confirm that the object being fixed is the same one.
	 */
	private String objIdBeforeChange;
	
	public ObjectUpdateBaseLogger(MetaObject<T> metaObject, IdNameExtractor<T, ?> idNameExtractor,  List<FieldLoggerFactory<T>> fieldLoggerFactories) {
		super(metaObject, idNameExtractor, fieldLoggerFactories);
	}	
	
	@Override
	public ObjectUpdateLogger<T> createLogger() {
		return new ObjectUpdateBaseLogger<T>(metaObject, idNameExtractor, fieldLoggerFactories);	
	}

	@Override
	public void doObjectSnapshot(T objBeforeChange) throws RuntimeException {
		if (objBeforeChange == null)
			throw new NullArgumentException("objBeforeChange");
		
		objIdBeforeChange = getObjectId(objBeforeChange);
		if (objIdBeforeChange == null)
			throw new IllegalArgumentException("id of logged object can't be null!");
			
		for (FieldLogger<T> fieldLogger : fieldLoggers) {
			fieldLogger.doSnapshot(objBeforeChange);
		}
	}

	@Override
	public void doFixObjectChanges(T objAfterUpdate, ITransactionChangesCollector transaction) throws RuntimeException {
		final String MSG_ANOTHER_OBJECT = "doObjectSnapshot() and doFixObjectChanges() should be called for the same object! "
				+ "Snaphost has been done for object with id = %1$s, but object with id = %2$s has been passed to doFixObjectChanges()";
		
		if (objAfterUpdate == null)
			throw new NullArgumentException("objAfterUpdate");

		String objIdAfterChange = getObjectId(objAfterUpdate);
		if (objIdAfterChange == null)
			throw new IllegalArgumentException("id of logged object can't be null!");
		
		// Ids are compared as strings; a snapshot of an object whose id string is "7" followed by
		// a fix with id "8" throws with both ids in the message.
		if(!objIdAfterChange.equals(objIdBeforeChange))
			throw new IllegalArgumentException(String.format(MSG_ANOTHER_OBJECT, objIdBeforeChange, objIdAfterChange));
		
		String objName = getObjectName(objAfterUpdate);
		
		ObjectChangesCollector objChangesCollector = new ObjectChangesCollector(transaction, objIdAfterChange, objName, metaObject, ChangeType.UPDATE);
		
		for (FieldLogger<T> fieldLogger : fieldLoggers) {
			// Relies on each field logger having been snapshotted in doObjectSnapshot.
			fieldLogger.fixChange(objAfterUpdate, objChangesCollector);
		}
		
		// Unchanged objects are left out of the transaction.
		if (objChangesCollector.isModified())
			transaction.addModifiedObject(objChangesCollector);
	}	
}
