/*
 * Builds the creation, update and removal loggers for GeoDatasetLocal beans and bundles them with
 * their Action values in LOGGER_DEFINITION. Creation and update loggers both start from the same
 * six default field loggers, each pairing a meta field from GeoDatasetBeanMetaObject.META_OBJECT
 * with the matching getter from GeoDatasetBeanFields, and may take extra field loggers. The
 * removal logger gets only the meta object and the id/name extractor. The static block has to run
 * before LOGGER_DEFINITION is initialized, which the textual order ensures.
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

/**
 * Represents loggers for a GeoDatasetBean.
 */
public abstract class GeoDatasetBeanLoggerFactory
{
    public static final ObjectCreationLoggerFactory<GeoDatasetLocal> GEODATASET_CREATION_LOGGER_FACTORY;
    public static final ObjectUpdateLoggerFactory<GeoDatasetLocal> GEODATASET_UPDATE_LOGGER_FACTORY;
    public static final ObjectRemovalLoggerFactory<GeoDatasetLocal> GEODATASET_REMOVAL_LOGGER_FACTORY;

    static
    {
        // Called with no arguments, so the varargs parameter is an empty array, not null, and only
        // the default field loggers are used.
        GEODATASET_CREATION_LOGGER_FACTORY = createGeoDatasetCreationLoggerFactory();
        GEODATASET_UPDATE_LOGGER_FACTORY = createGeoDatasetUpdateLoggerFactory();

        GeoDatasetBeanMetaObject metaObject = GeoDatasetBeanMetaObject.META_OBJECT;
        // Removal is logged without any field loggers: only the meta object and the id/name
        // extractor are supplied.
        GEODATASET_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<GeoDatasetLocal>(
                metaObject,
                GeoDatasetBeanFields.ID_NAME_EXTRACTOR
        );
    }

    /**
     * Java runs static initializers in textual order, so declaring this field after the static
     * block means the three factories are already set; moving it above the block would pass nulls
     * to create.
     */
    public static BeanLoggerDefinition<GeoDatasetLocal> LOGGER_DEFINITION =
            BeanLoggerDefinition.create(
                    Action.GEODATASET_CREATE, GEODATASET_CREATION_LOGGER_FACTORY,
                    Action.GEODATASET_UPDATE, GEODATASET_UPDATE_LOGGER_FACTORY,
                    Action.GEODATASET_REMOVAL, GEODATASET_REMOVAL_LOGGER_FACTORY);

    /**
     * Builds a fresh default list on each call, so extra factories passed in one call never appear
     * in another. Extras are appended after the six defaults; for example, two extras give a list
     * of eight with the defaults first.
     */
    public static ObjectCreationLoggerFactory<GeoDatasetLocal> createGeoDatasetCreationLoggerFactory( FieldLoggerFactory<GeoDatasetLocal>... additionalFieldLoggerFactories )
    {
        GeoDatasetBeanMetaObject metaObject = GeoDatasetBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<GeoDatasetLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories( metaObject );
        // Guards an explicit null array argument; with no varargs at all the array is empty and
        // addAll adds nothing.
        if( null != additionalFieldLoggerFactories )
        {
            fieldLoggerFactories.addAll( Arrays.asList( additionalFieldLoggerFactories ) );
        }

        return new ObjectCreationBaseLogger<GeoDatasetLocal>(
                metaObject,
                GeoDatasetBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories
        );
    }

    public static ObjectUpdateLoggerFactory<GeoDatasetLocal> createGeoDatasetUpdateLoggerFactory( FieldLoggerFactory<GeoDatasetLocal>... additionalFieldLoggerFactories )
    {
        GeoDatasetBeanMetaObject metaObject = GeoDatasetBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<GeoDatasetLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories( metaObject );
        if( null != additionalFieldLoggerFactories )
        {
            fieldLoggerFactories.addAll( Arrays.asList( additionalFieldLoggerFactories ) );
        }

        return new ObjectUpdateBaseLogger<GeoDatasetLocal>(
                metaObject,
                GeoDatasetBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories
        );
    }

    /**
     * Returns a new mutable ArrayList each time, which the callers then extend; the six entries
     * cover isDefault, name, description, createdAt, status and progress, in that order, and leave
     * out statusDetails, domains and providers.
     */
    private static List<FieldLoggerFactory<GeoDatasetLocal>> createDefaultFieldsLoggerFactories( GeoDatasetBeanMetaObject metaObject )
    {
        List<FieldLoggerFactory<GeoDatasetLocal>> result = new ArrayList<FieldLoggerFactory<GeoDatasetLocal>>();

        result.add( new SimpleFieldLogger<GeoDatasetLocal, Boolean>(
                metaObject.ISDEFAULT_META_FIELD,
                GeoDatasetBeanFields.ISDEFAULT_VALUE_GETTER
        ) );
        result.add( new SimpleFieldLogger<GeoDatasetLocal, String>(
                metaObject.NAME_META_FIELD,
                GeoDatasetBeanFields.NAME_VALUE_GETTER
        ) );
        result.add( new SimpleFieldLogger<GeoDatasetLocal, String>(
                metaObject.DESCRIPTION_META_FIELD,
                GeoDatasetBeanFields.DESCRIPTION_VALUE_GETTER
        ) );
        result.add( new SimpleFieldLogger<GeoDatasetLocal, Long>(
                metaObject.CREATEDAT_META_FIELD,
                GeoDatasetBeanFields.CREATEDAT_VALUE_GETTER
        ) );
        result.add( new SimpleFieldLogger<GeoDatasetLocal, Byte>(
                metaObject.STATUS_META_FIELD,
                GeoDatasetBeanFields.STATUS_VALUE_GETTER
        ) );
        result.add( new SimpleFieldLogger<GeoDatasetLocal, Byte>(
                metaObject.PROGRESS_META_FIELD,
                GeoDatasetBeanFields.PROGRESS_VALUE_GETTER
        ) );

        return result;
    }

}
