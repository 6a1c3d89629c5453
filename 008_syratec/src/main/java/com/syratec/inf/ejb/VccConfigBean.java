/*
 * Stores configuration as name and value rows and offers home methods that look up a value by name
 * and parse it. ejbHomeGetPropertyValue is the single read path: the string, int, long, double and
 * boolean getters call it. They substitute their default when it returns null or when parsing
 * fails, so callers never see lookup or format errors. ejbHomeGetPropertyValues returns every
 * value stored under one name. Both lookups reach the finders through the entity context that the
 * container sets.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.VccConfigLocal;
import com.syratec.inf.interfaces.VccConfigLocalHome;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.Logger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

@AdvancedSearch.Name("VCC Config Entry")
public abstract class VccConfigBean implements EntityBean {
    /**
     * Passed to IdFactory as the id sequence name for new entries.
     */
    public static final String ID_GEN_NAME = "VccConfig";
    private static final Logger LOG = new Logger(VccConfigBean.class);

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract String getEntityVersion();

    public abstract void setEntityVersion(String entityVersion);

    /**
     * An entry's name is its property name.
     */
    public String getName() {
        return getPropertyName();
    }

    @AdvancedSearch.Name("Name")
    public abstract String getPropertyName();

    public abstract void setPropertyName(String name);

    @AdvancedSearch.Name("Value")
    public abstract String getPropertyValue();

    public abstract void setPropertyValue(String value);

    /**EJB Constructor.
     */
    public Long ejbCreate(String propertyName, String propertyValue) throws CreateException {
        setId(IdFactory.getIdFor(ID_GEN_NAME, 100L));
        setPropertyName(propertyName);
        setPropertyValue(propertyValue);
        return getId();
    }

    private EntityContext context;

    public void setEntityContext(EntityContext context) {
        this.context = context;
    }

    public void unsetEntityContext() {
        this.context = null;
    }

    /**
     * Selectors for advanced find methods (SAT)
     *
     * @param query String QL query
     * @param args Object[] columns in query
     * @return Collection selected items
     * @throws FinderException in case of errors
     */
    public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args) throws FinderException;

    public Collection<?> ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
        return ejbSelectSATSearch(query, args);
    }

    /**
     * Returns null in three cases: no entry has that name, the finder fails, or a runtime error
     * occurs. The last two are logged as errors with the stack trace at trace level, so a null
     * result does not distinguish absence from failure.
     */
    public String ejbHomeGetPropertyValue(String propertyName) {
        try {
            return ((VccConfigLocalHome) context.getEJBLocalHome()).findByPropertyName(propertyName).getPropertyValue();
        } catch (ObjectNotFoundException e) {
            return null;
        } catch (FinderException e) {
            LOG.error(e.toString());
            LOG.trace("", e);
            return null;
        } catch (RuntimeException e) {
            LOG.error(e.toString());
            LOG.trace("", e);
            return null;
        }
    }

    /**
     * Returns the distinct values of every entry with that name, with duplicates collapsed by the
     * set. It returns null on ObjectNotFoundException or on error, like the single lookup; an
     * empty finder result gives an empty set.
     */
    public Set<String> ejbHomeGetPropertyValues(String propertyName) {
        try {
            VccConfigLocalHome home = (VccConfigLocalHome) context.getEJBLocalHome();
            Collection<VccConfigLocal> locals = home.findMultiByPropertyName(propertyName);
            Set<String> values = new HashSet<String>();
            for (VccConfigLocal local : locals) {
                values.add(local.getPropertyValue());
            }
            return values;
        } catch (ObjectNotFoundException e) {
            return null;
        } catch (FinderException e) {
            LOG.error(e.toString());
            LOG.trace("", e);
            return null;
        } catch (RuntimeException e) {
            LOG.error(e.toString());
            LOG.trace("", e);
            return null;
        }
    }

    public String ejbHomeGetStringValue(String propertyName, String defaultValue) {
        String value = this.ejbHomeGetPropertyValue(propertyName);
        return value == null ? defaultValue : value;
    }

    /**
     * A value that does not parse as an int, such as "12.5" or " 5" with a leading space, is
     * logged and replaced by the default; an absent property gives the default without logging.
     */
    public int ejbHomeGetIntValue(String propertyName, int defaultValue) {
        String value = this.ejbHomeGetPropertyValue(propertyName);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            LOG.error("Invalid value of property '" + propertyName + "': '" + value + "'. Value should be integer.");
            return defaultValue;
        }
    }

    /**
     * Behaves like the int getter, with long range; values past the long range also fall back to
     * the default.
     */
    public long ejbHomeGetLongValue(String propertyName, long defaultValue) {
        String value = this.ejbHomeGetPropertyValue(propertyName);
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            LOG.error("Invalid value of property '" + propertyName + "': '" + value + "'. Value should be integer.");
            return defaultValue;
        }
    }

    /**
     * Double.parseDouble ignores surrounding whitespace, so " 2.5" parses; "abc" is logged and
     * returns the default.
     */
    public double ejbHomeGetDoubleValue(String propertyName, double defaultValue) {
        String value = this.ejbHomeGetPropertyValue(propertyName);
        try {
            return value == null ? defaultValue : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            LOG.error("Invalid value of property '" + propertyName + "': '" + value + "'. Value should be double.");
            return defaultValue;
        }
    }

    /**
     * Only the exact, case-sensitive text "true" gives true. "TRUE" or "yes" give false, not the
     * default, which applies only when the property is absent.
     */
    public boolean ejbHomeGetBooleanValue(String propertyName, boolean defaultValue) {
        String value = this.ejbHomeGetPropertyValue(propertyName);
        return value == null ? defaultValue : value.equals("true");
    }
}
