/*
 * Builds the creation, update and removal logger factories for register groups and bundles them
 * with their Action constants into LOGGER_DEFINITION. The creation and update factories start from
 * four default field loggers: id, entity version, name, and the core host reference. Callers can
 * append more. The removal factory uses only the meta object and the id/name extractor from
 * RegisterGroupBeanFields.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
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

public abstract class RegisterGroupBeanLoggerFactory
{
    /**
     * Built during class initialization with no extra field loggers; the empty varargs array adds
     * nothing.
     */
    public static final ObjectCreationLoggerFactory<RegisterGroupLocal> REGISTERGROUP_CREATION_LOGGER_FACTORY = createRegisterGroupCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<RegisterGroupLocal> REGISTERGROUP_UPDATE_LOGGER_FACTORY = createRegisterGroupUpdateLoggerFactory();
    public static final ObjectRemovalLoggerFactory<RegisterGroupLocal> REGISTERGROUP_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<RegisterGroupLocal>( RegisterGroupBeanMetaObject.META_OBJECT, RegisterGroupBeanFields.ID_NAME_EXTRACTOR);
    
    /**
     * Declared after the three factory fields on purpose: static fields initialize top to bottom,
     * so moving this higher would pass nulls to BeanLoggerDefinition.create.
     */
    public static BeanLoggerDefinition<RegisterGroupLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create( 
                Action.REGISTERGROUP_CREATE, REGISTERGROUP_CREATION_LOGGER_FACTORY, 
                Action.REGISTERGROUP_UPDATE, REGISTERGROUP_UPDATE_LOGGER_FACTORY, 
                Action.REGISTERGROUP_REMOVAL, REGISTERGROUP_REMOVAL_LOGGER_FACTORY );

	/**
	 * Each call gets its own copy of the default list. Extra field loggers are appended after the
	 * four defaults, keeping a fixed order: id, entity version, name, core host, then extras.
	 */
	public static ObjectCreationLoggerFactory<RegisterGroupLocal> createRegisterGroupCreationLoggerFactory( FieldLoggerFactory<RegisterGroupLocal> ... additionalFieldLoggerFactories )
	{
        RegisterGroupBeanMetaObject metaObject = RegisterGroupBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<RegisterGroupLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories( metaObject);        
        // Guards only against an explicit null array; the normal no-argument call yields an empty
        // array.
        if ( additionalFieldLoggerFactories != null )
        {
            fieldLoggerFactories.addAll( Arrays.asList( additionalFieldLoggerFactories));
        }
		return new ObjectCreationBaseLogger<RegisterGroupLocal>( metaObject, RegisterGroupBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories );
	}

	public static ObjectUpdateLoggerFactory<RegisterGroupLocal> createRegisterGroupUpdateLoggerFactory( FieldLoggerFactory<RegisterGroupLocal> ... additionalFieldLoggerFactories )
	{
        RegisterGroupBeanMetaObject metaObject = RegisterGroupBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<RegisterGroupLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories( metaObject);        
        if ( additionalFieldLoggerFactories != null )
        {
            fieldLoggerFactories.addAll( Arrays.asList( additionalFieldLoggerFactories));
        }
		return new ObjectUpdateBaseLogger<RegisterGroupLocal>( metaObject, RegisterGroupBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories );
	}

    /**
     * The AC channel configurations getter is not in this default list; a caller that wants it
     * logged must pass it as an extra field logger.
     */
    private static List<FieldLoggerFactory<RegisterGroupLocal>> createDefaultFieldsLoggerFactories( RegisterGroupBeanMetaObject metaObject )
    {
        List<FieldLoggerFactory<RegisterGroupLocal>> result = new ArrayList<FieldLoggerFactory<RegisterGroupLocal>>();
        result.add( new SimpleFieldLogger(metaObject.ID_META_FIELD, RegisterGroupBeanFields.ID_VALUE_GETTER ));
        result.add( new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, RegisterGroupBeanFields.ENTITYVERSION_VALUE_GETTER ));
        result.add( new SimpleFieldLogger(metaObject.NAME_META_FIELD, RegisterGroupBeanFields.NAME_VALUE_GETTER ));
        // Core host refers to another entity, so it uses a lookup logger with
        // DomainHostBeanFields' id/name extractor.
        result.add( new LookupFieldLogger(metaObject.COREHOST_META_FIELD, RegisterGroupBeanFields.COREHOST_VALUE_GETTER , DomainHostBeanFields.ID_NAME_EXTRACTOR));
        return result;
    }

}
