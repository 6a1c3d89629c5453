package com.syratec.cc.interfaces;

import com.syratec.cc.datatype.common.formatter.FormatterFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One restriction of a contact field: its type and its value as text. A field has at most one
 * restriction of most types, but one SET or MULTISET restriction per item.
 */
public class CRMFieldRestrictionValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private final CRMFieldRestrictionType restrictionType;
    private String value;

    /**
     * Private; instances come only from the static factories.
     */
    private CRMFieldRestrictionValue(Long id, CRMFieldRestrictionType restrictionType, String value) {
        this.id = id;
        this.restrictionType = restrictionType;
        this.value = value;
    }

    /**
     * Builds a restriction with no check of the value against the type.
     */
    public static CRMFieldRestrictionValue unsafeCreate(Long id, CRMFieldRestrictionType restrictionType, String value) {
        return new CRMFieldRestrictionValue(id, restrictionType, value);
    }

    /**
     * A copy with the same type and value but no id, to be stored as a new restriction.
     */
    public static CRMFieldRestrictionValue createCopy(CRMFieldRestrictionValue other) {
        return new CRMFieldRestrictionValue(null, other.restrictionType, other.value);
    }

    /**
     * Restrictions that let a value of any data type be formatted: default number precision and
     * scale, dollar currency, and the default date, time and time period formats.
     */
    public static Collection<CRMFieldRestrictionValue> createGeneralRestrictionsForAnyType() {
        Collection<CRMFieldRestrictionValue> restrictions = new ArrayList<>();
        // Number values: precision 20 in all, scale 2 after the decimal point.
        restrictions.add(unsafeCreate(null, CRMFieldRestrictionType.PRECISION, "20"));
        restrictions.add(unsafeCreate(null, CRMFieldRestrictionType.SCALE, "2"));
        restrictions.add(unsafeCreate(null, CRMFieldRestrictionType.CURRENCY_TYPE,
                String.valueOf(CurrencyType.DOLLAR.getId())));
        restrictions.add(unsafeCreate(null, CRMFieldRestrictionType.DATE_FORMAT, FormatterFactory.DEFAULT_DATE_PATTERN));
        restrictions.add(unsafeCreate(null, CRMFieldRestrictionType.TIME_FORMAT, FormatterFactory.DEFAULT_TIME_PATTERN));
        restrictions.add(unsafeCreate(null, CRMFieldRestrictionType.TIME_PERIOD_FORMAT,
                FormatterFactory.DEFAULT_TIME_PERIOD_FORMAT));
        return restrictions;
    }

    /**
     * Value of the first restriction of the given type, or null when there is none.
     */
    public static String getValueByType(Collection<CRMFieldRestrictionValue> restrictions, CRMFieldRestrictionType type) {
        if (restrictions != null) {
            for (CRMFieldRestrictionValue r : restrictions) {
                // Only the first match counts, which suits types a field carries once; SET and
                // MULTISET items need getValuesByType.
                if (r.restrictionType == type) {
                    return r.value;
                }
            }
        }
        return null;
    }

    /**
     * Values of all restrictions of the given type, in their order; empty when there is none.
     */
    public static Collection<String> getValuesByType(Collection<CRMFieldRestrictionValue> restrictions,
                                                     CRMFieldRestrictionType type) {
        // A new list on each call; changing it leaves the restrictions unchanged.
        List<String> values = new ArrayList<>();
        if (restrictions != null) {
            for (CRMFieldRestrictionValue r : restrictions) {
                if (r.restrictionType == type) {
                    values.add(r.value);
                }
            }
        }
        return values;
    }

    public Long getId() {
        return id;
    }

    /**
     * id drives equals and hashCode; setting it on a restriction held in a hash set or as a map
     * key loses it there.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public CRMFieldRestrictionType getRestrictionType() {
        return restrictionType;
    }

    public String getValue() {
        return value;
    }

    /**
     * value takes no part in equals or hashCode, so it can change freely.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Stored restrictions are the same restriction when their ids match, whatever their value, so
     * an edited restriction still matches the stored one. Unsaved ones (no id) equal only
     * themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CRMFieldRestrictionValue)) {
            return false;
        }
        CRMFieldRestrictionValue that = (CRMFieldRestrictionValue) o;
        // Only ids are compared; the type is not, so two stored restrictions with the same id are
        // equal whatever their types.
        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Without an id the identity hash agrees with equals, which then holds only for the same
        // object.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "{id=" + id + " type=" + restrictionType + " value=" + value + '}';
    }
}
