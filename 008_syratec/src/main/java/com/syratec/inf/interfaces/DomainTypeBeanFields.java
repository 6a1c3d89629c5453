package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Static field readers for DomainTypeLocal used by the logging code. Each FieldValueGetter reads
 * one property. ID_NAME_EXTRACTOR reuses the id and name getters, so a logged entry carries an
 * identifier and a display name that come from the same place as the field values.
 */
public abstract class DomainTypeBeanFields
{
    public static final FieldValueGetter<DomainTypeLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DomainTypeLocal, Long>()
    {
        @Override
        public Long getValue(DomainTypeLocal object)
        {
            return object.getId();
        }
    };

    public static final FieldValueGetter<DomainTypeLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<DomainTypeLocal, String>()
    {
        @Override
        public String getValue(DomainTypeLocal object)
        {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<DomainTypeLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<DomainTypeLocal, String>()
    {
        @Override
        public String getValue(DomainTypeLocal object)
        {
            return object.getName();
        }
    };

    /**
     * Raw Collection type, matching the untyped getDomains on DomainTypeLocal; the logger factory
     * adds no field logger that uses this getter.
     */
    public static final FieldValueGetter<DomainTypeLocal, Collection> DOMAINS_VALUE_GETTER = new FieldValueGetter<DomainTypeLocal, Collection>()
    {
        @Override
        public Collection getValue(DomainTypeLocal object)
        {
            return object.getDomains();
        }
    };

    /**
     * Not final, unlike the getters. DomainTypeBeanLoggerFactory passes this reference into its
     * static loggers when its class initializes, so reassigning the field later does not change
     * those loggers.
     */
    public static IdNameExtractor<DomainTypeLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DomainTypeLocal, Long>()
    {
        @Override
        public Long getId(DomainTypeLocal object)
        {
            return DomainTypeBeanFields.ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(DomainTypeLocal object)
        {
            return DomainTypeBeanFields.NAME_VALUE_GETTER.getValue(object);
        }
    };
}
