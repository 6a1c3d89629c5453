/*
 * Shared base for loggers that work field by field: it validates its inputs, keeps the meta-object
 * and the id and name extractor, and builds one field logger per factory at construction.
 * Subclasses call getObjectId and getObjectName and drive the field loggers in list order.
 */
package com.syratec.logging.objectlogger;

import com.syratec.logging.IdNameExtractor;
import com.syratec.logging.MetaObject;
import com.syratec.logging.exceptions.NullArgumentException;
import com.syratec.logging.fieldlogger.FieldLogger;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ObjectFieldsBaseLogger<T> extends ObjectChangesBaseLogger<T> {

	protected final IdNameExtractor<T, ?> idNameExtractor;
	protected final MetaObject<T> metaObject;
	protected final List<FieldLoggerFactory<T>> fieldLoggerFactories;
	protected final List<FieldLogger<T>> fieldLoggers;
	
	public ObjectFieldsBaseLogger(MetaObject<T> metaObject, IdNameExtractor<T, ?> idNameExtractor,  List<FieldLoggerFactory<T>> fieldLoggerFactories) {
		if (metaObject == null)
			throw new NullArgumentException("metaObject");
		
		if (idNameExtractor == null)
			throw new NullArgumentException("idNameExtractor");

		if (fieldLoggerFactories == null)
			throw new NullArgumentException("fieldLoggerFactories");
		
		// An empty factory list is rejected, so every instance has at least one field logger.
		if (fieldLoggerFactories.size() == 0)
			throw new IllegalArgumentException("fieldLoggerFactories is empty");
		
		this.metaObject = metaObject;
		this.idNameExtractor = idNameExtractor;
		// Collections.unmodifiableList wraps the caller's list without copying it, so later
		// changes to that list show through here and in loggers made by createLogger.
		this.fieldLoggerFactories = Collections.unmodifiableList(fieldLoggerFactories);
		this.fieldLoggers = Collections.unmodifiableList(instantinateFieldLoggers(fieldLoggerFactories));
	}
	
	protected final String getObjectId(T obj) {
		if (obj == null)
			throw new NullArgumentException("obj");
		
		// Null objects are rejected here; the creation and update loggers still check the returned
		// string for null themselves.
		return StrUtils.valueOf(idNameExtractor.getId(obj));
	}

	protected final String getObjectName(T obj) {
		if (obj == null)
			throw new NullArgumentException("obj");
		
		return idNameExtractor.getName(obj);
	}

	private static <T> List<FieldLogger<T>> instantinateFieldLoggers(List<FieldLoggerFactory<T>> factories) {
		List<FieldLogger<T>> result = new ArrayList<FieldLogger<T>>();
		if (factories != null)
			for (FieldLoggerFactory<T> factory : factories) {
				result.add(factory.createLogger());
			}
		return result;
	}
}
