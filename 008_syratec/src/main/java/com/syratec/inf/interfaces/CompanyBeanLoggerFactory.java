/*
 * Builds the loggers for company entities and bundles them into LOGGER_DEFINITION, which maps the
 * create, update and removal actions to one logger factory each. The creation and update loggers
 * start from the same default field loggers for entity version and name, and callers of the create
 * methods may append more. The removal logger records only identity, through the id and name
 * extractor. All three take their field metadata from the single CompanyBeanMetaObject instance.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;
import com.syratec.logging.objectlogger.ObjectCreationBaseLogger;
import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalBaseLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateBaseLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CompanyBeanLoggerFactory {

    /**
     * Built by calling the create method with no extra field loggers, so it logs only the default
     * fields.
     */
    public static final ObjectCreationLoggerFactory<CompanyLocal> COMPANY_CREATION_LOGGER_FACTORY = createCompanyCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<CompanyLocal> COMPANY_UPDATE_LOGGER_FACTORY = createCompanyUpdateLoggerFactory();

    public static final ObjectRemovalLoggerFactory<CompanyLocal> COMPANY_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<>(CompanyBeanMetaObject.META_OBJECT, CompanyBeanFields.ID_NAME_EXTRACTOR);

    public static ObjectCreationLoggerFactory<CompanyLocal> createCompanyCreationLoggerFactory(FieldLoggerFactory<CompanyLocal>... additionalFieldLoggerFactories) {
    	CompanyBeanMetaObject metaObject = CompanyBeanMetaObject.META_OBJECT;
    	// A fresh list per call, so field loggers added here never reach other factories.
    	List<FieldLoggerFactory<CompanyLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
    	// A call with no extra arguments passes an empty array, not null; the check only guards
    	// against an explicit null.
    	if(additionalFieldLoggerFactories != null) {
    		fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
    	}
    	return new ObjectCreationBaseLogger<>(metaObject, CompanyBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<CompanyLocal> createCompanyUpdateLoggerFactory(FieldLoggerFactory<CompanyLocal>... additionalFieldLoggerFactories) {
    	CompanyBeanMetaObject metaObject = CompanyBeanMetaObject.META_OBJECT;
    	List<FieldLoggerFactory<CompanyLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
    	if(additionalFieldLoggerFactories != null) {
    		fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
    	}
    	return new ObjectUpdateBaseLogger<>(metaObject, CompanyBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a mutable ArrayList so callers can append their extra field loggers.
     */
    private static List<FieldLoggerFactory<CompanyLocal>> createDefaultFieldsLoggerFactories(CompanyBeanMetaObject metaObject) {
    	List<FieldLoggerFactory<CompanyLocal>> result = new ArrayList<>();
    	result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, CompanyBeanFields.ENTITYVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, CompanyBeanFields.NAME_VALUE_GETTER));
		return result;
    }

	/**
	 * Must stay below the three factory fields, since static initializers run in textual order and
	 * it reads all three.
	 */
	public static BeanLoggerDefinition<CompanyLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
			Action.COMPANY_CREATE, COMPANY_CREATION_LOGGER_FACTORY,
			Action.COMPANY_UPDATE, COMPANY_UPDATE_LOGGER_FACTORY,
	        Action.COMPANY_REMOVAL, COMPANY_REMOVAL_LOGGER_FACTORY);
}
