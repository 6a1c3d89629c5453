/*
 * Builds the default list of field loggers for a DomainHost reached through some owning type T.
 * Each entry pairs a meta field from DomainHostBeanMetaObject with a SubFieldValueGetter. That
 * getter first applies the supplied owner-to-DomainHost getter and then the matching
 * DomainHostBeanFields getter. The flags property uses a BitFlagsFieldLogger; every other property
 * uses a SimpleFieldLogger.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.SubFieldValueGetter;
import com.syratec.logging.fieldlogger.BitFlagsFieldLogger;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class DomainHostBeanLoggerFactory {
    /**
     * Returns a new mutable ArrayList with eight entries in a fixed order, hold music first and
     * active/standby storage hosts last, so callers can append further loggers.
     */
    public static <T> List<FieldLoggerFactory<T>> createDefaultFieldsLoggerFactories(DomainHostBeanMetaObject<T> metaObject,
                                                                                     FieldValueGetter<T, DomainHostLocal> DomainHostFromOwnerGetter) {
        List<FieldLoggerFactory<T>> result = new ArrayList<FieldLoggerFactory<T>>();
        // SimpleFieldLogger and BitFlagsFieldLogger are created as raw types, so the compiler does
        // not check their type arguments against T here.
        result.add(new SimpleFieldLogger(
                metaObject.HOLDMUSIC_META_FIELD,
                new SubFieldValueGetter<>(DomainHostFromOwnerGetter, DomainHostBeanFields.HOLDMUSIC_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(
                metaObject.BACKUPMSG_META_FIELD,
                new SubFieldValueGetter<>(DomainHostFromOwnerGetter, DomainHostBeanFields.BACKUPMSG_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(
                metaObject.JMSHOST_META_FIELD,
                new SubFieldValueGetter<>(DomainHostFromOwnerGetter, DomainHostBeanFields.JMSHOST_VALUE_GETTER)));
        // FLAGS_META_FIELD is a List of FlagMetaField built from DomainHostFlagsInfo.FLAGS rather
        // than a single MetaField, which is why flags get a BitFlagsFieldLogger.
        result.add(new BitFlagsFieldLogger(
                metaObject.FLAGS_META_FIELD,
                new SubFieldValueGetter<>(DomainHostFromOwnerGetter, DomainHostBeanFields.FLAGS_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(
                metaObject.JNLPCODEBASE_META_FIELD,
                new SubFieldValueGetter<>(DomainHostFromOwnerGetter, DomainHostBeanFields.JNLPCODEBASE_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(
                metaObject.JNLPJARPATH_META_FIELD,
                new SubFieldValueGetter<>(DomainHostFromOwnerGetter, DomainHostBeanFields.JNLPJARPATH_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(
                metaObject.JNLPURL_META_FIELD,
                new SubFieldValueGetter<>(DomainHostFromOwnerGetter, DomainHostBeanFields.JNLPURL_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(
                metaObject.ACTIVESTANDBYSTORAGEHOSTS_META_FIELD,
                new SubFieldValueGetter<>(DomainHostFromOwnerGetter, DomainHostBeanFields.ACTIVESTANDBYSTORAGEHOSTS_VALUE_GETTER)));
        return result;
    }
}
