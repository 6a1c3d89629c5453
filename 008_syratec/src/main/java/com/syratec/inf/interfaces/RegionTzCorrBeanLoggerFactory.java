/*
 * Builds the logging setup for region/time-zone correction entities: a creation logger, an update
 * logger and a removal logger, bundled with their Action constants into LOGGER_DEFINITION. The
 * creation and update loggers share one default set of field loggers (name, time zone,
 * description), built from the singleton RegionTzCorrBeanMetaObject and the value getters in
 * RegionTzCorrBeanFields. Callers may append extra field loggers. The removal logger gets only the
 * meta object and the id/name extractor.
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

public abstract class RegionTzCorrBeanLoggerFactory
{
    /**
     * Called with no arguments, so the varargs parameter is an empty array and the logger gets
     * only the three default field loggers.
     */
    public static final ObjectCreationLoggerFactory<RegionTzCorrLocal> REGIONTZCORR_CREATION_LOGGER_FACTORY = createRegionTzCorrCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<RegionTzCorrLocal> REGIONTZCORR_UPDATE_LOGGER_FACTORY = createRegionTzCorrUpdateLoggerFactory();
    /**
     * Unlike creation and update, removal is given no field loggers, only the meta object and the
     * extractor for the entity's id and name.
     */
    public static final ObjectRemovalLoggerFactory<RegionTzCorrLocal> REGIONTZCORR_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<RegionTzCorrLocal>( RegionTzCorrBeanMetaObject.META_OBJECT, RegionTzCorrBeanFields.ID_NAME_EXTRACTOR);
    
    /**
     * Static initializers run in textual order, so this must stay below the three factory fields;
     * placed above them, it would be created with null factories.
     */
    public static BeanLoggerDefinition<RegionTzCorrLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create( 
                Action.REGIONTZCORR_CREATE, REGIONTZCORR_CREATION_LOGGER_FACTORY, 
                Action.REGIONTZCORR_UPDATE, REGIONTZCORR_UPDATE_LOGGER_FACTORY, 
                Action.REGIONTZCORR_REMOVAL, REGIONTZCORR_REMOVAL_LOGGER_FACTORY );

	/**
	 * Starts from a new default list and appends any extra field loggers after the defaults, so
	 * defaults always come first. The list is then passed to the creation logger together with the
	 * singleton meta object and the id/name extractor.
	 */
	public static ObjectCreationLoggerFactory<RegionTzCorrLocal> createRegionTzCorrCreationLoggerFactory( FieldLoggerFactory<RegionTzCorrLocal> ... additionalFieldLoggerFactories )
	{
        RegionTzCorrBeanMetaObject metaObject = RegionTzCorrBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<RegionTzCorrLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories( metaObject);        
        // An empty varargs call gives an empty array, not null; this guard covers a caller passing
        // an explicit null array, which Arrays.asList would reject.
        if ( additionalFieldLoggerFactories != null )
        {
            fieldLoggerFactories.addAll( Arrays.asList( additionalFieldLoggerFactories));
        }
		return new ObjectCreationBaseLogger<RegionTzCorrLocal>( metaObject, RegionTzCorrBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories );
	}

	public static ObjectUpdateLoggerFactory<RegionTzCorrLocal> createRegionTzCorrUpdateLoggerFactory( FieldLoggerFactory<RegionTzCorrLocal> ... additionalFieldLoggerFactories )
	{
        RegionTzCorrBeanMetaObject metaObject = RegionTzCorrBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<RegionTzCorrLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories( metaObject);        
        if ( additionalFieldLoggerFactories != null )
        {
            fieldLoggerFactories.addAll( Arrays.asList( additionalFieldLoggerFactories));
        }
		return new ObjectUpdateBaseLogger<RegionTzCorrLocal>( metaObject, RegionTzCorrBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories );
	}

    /**
     * Returns a new ArrayList on every call, so extras added by one factory method never reach the
     * list held by another logger.
     */
    private static List<FieldLoggerFactory<RegionTzCorrLocal>> createDefaultFieldsLoggerFactories( RegionTzCorrBeanMetaObject metaObject )
    {
        List<FieldLoggerFactory<RegionTzCorrLocal>> result = new ArrayList<FieldLoggerFactory<RegionTzCorrLocal>>();
        result.add( new SimpleFieldLogger(metaObject.NAME_META_FIELD, RegionTzCorrBeanFields.NAME_VALUE_GETTER ));
        // The time zone is a reference to another entity, so it uses a lookup logger paired with
        // OlsonTzBeanFields' id/name extractor rather than a plain value logger.
        result.add( new LookupFieldLogger(metaObject.TIMEZONE_META_FIELD, RegionTzCorrBeanFields.TIMEZONE_VALUE_GETTER , OlsonTzBeanFields.ID_NAME_EXTRACTOR));
        result.add( new SimpleFieldLogger(metaObject.DESCRIPTION_META_FIELD, RegionTzCorrBeanFields.DESCRIPTION_VALUE_GETTER ));
        return result;
    }

}
