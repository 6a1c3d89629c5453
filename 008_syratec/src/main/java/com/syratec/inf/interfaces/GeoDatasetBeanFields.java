/*
 * Wraps each accessor of GeoDatasetLocal in a shared FieldValueGetter constant, so field loggers
 * such as those built in GeoDatasetBeanLoggerFactory read bean values through one object per
 * field. ID_NAME_EXTRACTOR composes two of these getters to identify a dataset by id and name.
 * Primitive accessors are boxed on return.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Represents name & fields of a GeoDatasetBean as a class.
 */
public abstract class GeoDatasetBeanFields
{

    public static final FieldValueGetter<GeoDatasetLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<GeoDatasetLocal, Long>()
    {
        @Override
        public Long getValue( GeoDatasetLocal object )
        {
            return object.getId();
        }
    };

    /**
     * getIsDefault returns a primitive boolean, which is autoboxed to Boolean to fit the getter's
     * type parameter, so the result is never null.
     */
    public static final FieldValueGetter<GeoDatasetLocal, Boolean> ISDEFAULT_VALUE_GETTER = new FieldValueGetter<GeoDatasetLocal, Boolean>()
    {
        @Override
        public Boolean getValue( GeoDatasetLocal object )
        {
            return object.getIsDefault();
        }
    };

    public static final FieldValueGetter<GeoDatasetLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<GeoDatasetLocal, String>()
    {
        @Override
        public String getValue( GeoDatasetLocal object )
        {
            return object.getName();
        }
    };

    public static final FieldValueGetter<GeoDatasetLocal, String> DESCRIPTION_VALUE_GETTER = new FieldValueGetter<GeoDatasetLocal, String>()
    {
        @Override
        public String getValue( GeoDatasetLocal object )
        {
            return object.getDescription();
        }
    };

    /**
     * getCreatedAt returns a primitive long, autoboxed to Long; the byte status and progress
     * values below are boxed to Byte the same way.
     */
    public static final FieldValueGetter<GeoDatasetLocal, Long> CREATEDAT_VALUE_GETTER = new FieldValueGetter<GeoDatasetLocal, Long>()
    {
        @Override
        public Long getValue( GeoDatasetLocal object )
        {
            return object.getCreatedAt();
        }
    };

    public static final FieldValueGetter<GeoDatasetLocal, Byte> STATUS_VALUE_GETTER = new FieldValueGetter<GeoDatasetLocal, Byte>()
    {
        @Override
        public Byte getValue( GeoDatasetLocal object )
        {
            return object.getStatus();
        }
    };

    public static final FieldValueGetter<GeoDatasetLocal, Byte> PROGRESS_VALUE_GETTER = new FieldValueGetter<GeoDatasetLocal, Byte>()
    {
        @Override
        public Byte getValue( GeoDatasetLocal object )
        {
            return object.getProgress();
        }
    };

    public static final FieldValueGetter<GeoDatasetLocal, String> STATUSDETAILS_VALUE_GETTER = new FieldValueGetter<GeoDatasetLocal, String>()
    {
        @Override
        public String getValue( GeoDatasetLocal object )
        {
            return object.getStatusDetails();
        }
    };

    /**
     * Domains and providers come back as raw Collection, so the getter carries no element type and
     * callers must cast elements themselves.
     */
    public static final FieldValueGetter<GeoDatasetLocal, Collection> DOMAINS_VALUE_GETTER = new FieldValueGetter<GeoDatasetLocal, Collection>()
    {
        @Override
        public Collection getValue( GeoDatasetLocal object )
        {
            return object.getDomains();
        }
    };

    public static final FieldValueGetter<GeoDatasetLocal, Collection> PROVIDERS_VALUE_GETTER = new FieldValueGetter<GeoDatasetLocal, Collection>()
    {
        @Override
        public Collection getValue( GeoDatasetLocal object )
        {
            return object.getProviders();
        }
    };

    /**
     * Delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER at call time, so the extractor returns
     * exactly what those two getters return; the name is the bean's getName, the same method that
     * satisfies NamedObject.
     */
    public static IdNameExtractor<GeoDatasetLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<GeoDatasetLocal, Long>()
    {
        @Override
        public Long getId( GeoDatasetLocal object )
        {
            return ID_VALUE_GETTER.getValue( object );
        }

        @Override
        public String getName( GeoDatasetLocal object )
        {
            return NAME_VALUE_GETTER.getValue( object );
        }
    };


}
