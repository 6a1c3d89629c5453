/*
 * Describes the international bill rate entity to the logging framework: one meta object with an
 * entity name and a display name, plus one meta field per logged property. A single shared
 * instance is created at class load, and its fields are read by IntlBillRateBeanLoggerFactory when
 * it builds field loggers. Each meta field ties a property name to a display label that goes
 * through generateFieldName.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class IntlBillRateBeanMetaObject extends MetaObject<IntlBillRateLocal>{
    /**
     * The constructor is private, so this is the only instance, and every logger built from it
     * shares these meta fields.
     */
    public static final IntlBillRateBeanMetaObject META_OBJECT = new IntlBillRateBeanMetaObject();


    /**
     * The meta fields are final instance fields, not static, so callers reach them through
     * META_OBJECT; each is assigned once in the constructor.
     */
    public final MetaField<IntlBillRateLocal> ID_META_FIELD;
    public final MetaField<IntlBillRateLocal> NAME_META_FIELD;
    public final MetaField<IntlBillRateLocal> GMTOFFSET_META_FIELD;
    public final MetaField<IntlBillRateLocal> TIMEZONE_META_FIELD;
    public final MetaField<IntlBillRateLocal> COUNTRYCODE_META_FIELD;
    public final MetaField<IntlBillRateLocal> CITYCODE_META_FIELD;
    public final MetaField<IntlBillRateLocal> CITYCODELEN_META_FIELD;
    public final MetaField<IntlBillRateLocal> MINUTERATE_META_FIELD;
    public final MetaField<IntlBillRateLocal> SECMINIMUM_META_FIELD;
    public final MetaField<IntlBillRateLocal> SECINCREMENT_META_FIELD;
    public final MetaField<IntlBillRateLocal> GROUP_META_FIELD;
    public final MetaField<IntlBillRateLocal> SURCHARGE_META_FIELD;

    /**
     * The prefix is always null and is passed to every generateFieldName call below.
     */
    final String fieldNamePrefix = null;

    private IntlBillRateBeanMetaObject() {
        // The first argument is the entity name and the second its display label; getMetaName
        // below reads back the name stored by this call.
        super("IntlBillRate", "International Rate");

        String metaName = getMetaName();

        // Each call passes the entity's meta name, the property name as spelled by its getter, and
        // a display label.
        ID_META_FIELD = createMetaField(metaName, "id", generateFieldName(fieldNamePrefix, "Id"));
        NAME_META_FIELD = createMetaField(metaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        GMTOFFSET_META_FIELD = createMetaField(metaName, "gmtOffset", generateFieldName(fieldNamePrefix, "GMT offset"));
        TIMEZONE_META_FIELD = createMetaField(metaName, "timeZone", generateFieldName(fieldNamePrefix, "Time Zone"));
        // Labels need not match property names: countryCode is labelled "country", and minuteRate
        // below is labelled "rate".
        COUNTRYCODE_META_FIELD = createMetaField(metaName, "countryCode", generateFieldName(fieldNamePrefix, "country"));
        CITYCODE_META_FIELD = createMetaField(metaName, "cityCode", generateFieldName(fieldNamePrefix, "city code"));
        CITYCODELEN_META_FIELD = createMetaField(metaName, "cityCodeLen", generateFieldName(fieldNamePrefix, "city code length"));
        MINUTERATE_META_FIELD = createMetaField(metaName, "minuteRate", generateFieldName(fieldNamePrefix, "rate"));
        SECMINIMUM_META_FIELD = createMetaField(metaName, "secMinimum", generateFieldName(fieldNamePrefix, "default min"));
        SECINCREMENT_META_FIELD = createMetaField(metaName, "secIncrement", generateFieldName(fieldNamePrefix, "default inc"));
        GROUP_META_FIELD = createMetaField(metaName, "group", generateFieldName(fieldNamePrefix, "billing group"));
        SURCHARGE_META_FIELD = createMetaField(metaName, "surcharge", generateFieldName(fieldNamePrefix, "Surcharge"));
    }
}
