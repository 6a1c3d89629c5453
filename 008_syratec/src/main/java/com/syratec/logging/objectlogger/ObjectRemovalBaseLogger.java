/*
 * Logs the removal of an object: the snapshot reads the id and name while the object still exists,
 * and fixing changes expects null and records a REMOVE entry built from those saved values.
 * createLogger returns a new instance with the same meta-object and extractor.
 */
package com.syratec.logging.objectlogger;

import com.syratec.logging.ChangeType;
import com.syratec.logging.IdNameExtractor;
import com.syratec.logging.MetaObject;
import com.syratec.logging.ObjectChangesCollector;
import com.syratec.logging.exceptions.NullArgumentException;
import com.syratec.logging.interfaces.ITransactionChangesCollector;
import com.syratec.util.StrUtils;

public class ObjectRemovalBaseLogger<T> extends ObjectChangesBaseLogger<T> implements ObjectRemovalLogger<T>, ObjectRemovalLoggerFactory<T> {

	private final IdNameExtractor<T, ?> idNameExtractor; 
	private final MetaObject<T> metaObject;
	
	/**
	 * Set by doObjectSnapshot and read by doFixObjectChanges; not reset afterwards, so they keep
	 * the last snapshot's values.
	 */
	private String objId;
	private String objName;
	
	public ObjectRemovalBaseLogger(MetaObject<T> metaObject, IdNameExtractor<T, ?> idNameExtractor) {

		if (metaObject == null)
			throw new NullArgumentException("metaObject");
	
		if (idNameExtractor == null)
			throw new NullArgumentException("idNameExtractor");
		
		this.metaObject = metaObject;
		this.idNameExtractor = idNameExtractor;
	}

	@Override
	public ObjectRemovalLogger<T> createLogger() {
		return new ObjectRemovalBaseLogger<T>(metaObject, idNameExtractor);
	}

	@Override
	public void doObjectSnapshot(T objBeforeRemoval) {
		if (objBeforeRemoval == null)
			throw new NullArgumentException("objBeforeRemoval");
		
		// Id and name are taken before removal because there is no object to read them from
		// afterwards.
		objId = StrUtils.valueOf(idNameExtractor.getId(objBeforeRemoval));
		objName = idNameExtractor.getName(objBeforeRemoval);
	}

	@Override
	public void doFixObjectChanges(T objAfterChange, ITransactionChangesCollector transaction) {
		if (objAfterChange != null)
			throw new IllegalArgumentException("objAfterChange is not null while removal logging");
		
		ObjectChangesCollector objChanges = new ObjectChangesCollector(transaction, objId, objName, metaObject, ChangeType.REMOVE);
		
		transaction.addModifiedObject(objChanges);
	}
}
