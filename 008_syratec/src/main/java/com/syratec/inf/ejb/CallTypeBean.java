package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CallTypeLocal;
import com.syratec.inf.interfaces.CallTypeValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * <p>Entity bean class for call types.
 * It does not refer to actual implementation of bean abstract 
 * persistence schema and therefore is persistence implementation agnostic.</p>
 * <p> $Id$</p>
 *
 *
 * @ejb.bean type="CMP"
 *     name="CallType"
 *     local-jndi-name="ejb/CallTypeLocal"
 *     jndi-name="ejb/CallType"
 *     cmp-version="2.x"
 *     view-type="both"
 *
 * @ejb.value-object
 *     match="*"
 *     compose="com.syratec.inf.interfaces.CallTypeValue"
 *
 * @ejb.finder
 *     signature="java.util.Collection findAll()"
 *     unchecked="true"
 *     query="select object(o) from CallType o"
 *
 * @ejb.finder
 *     signature="java.util.Collection findAllSorted()"
 *     unchecked="true"
 *     transaction-type="NotSupported"
 *     query="select object(o) from CallType AS o ORDER BY o.name"
 *
 * @jboss:store-cmp generate-table="false" creates-table="false"
 * remove-table="false"
 *
 * @jbosscmp-jdbc:finder name="ejbSelectCallTypes"
 *      query="SELECT id, name FROM call_type"
 *
 * @jboss:table name="call_type"
 * @ejb:transaction type="Required"
 *
 */
abstract public class CallTypeBean implements EntityBean {
    private static final String RCSID = " ";
    private static final Logger LOG = Logger.getLogger(CallTypeBean.class);

    /**
     * abstract persistence schema methods
     */
    public abstract Long getId();
    public abstract void setId(Long id);

    public abstract String getName();
    public abstract void setName(String name);

    /**
     *
     * @ejb.select
     *      signature="java.util.Collection ejbSelectCallTypes()"
     *      result-type-mapping="Local"
     *
     * @throws FinderException
     */
    abstract public Collection ejbSelectCallTypes() throws FinderException;

    /**
     *
     * @ejb.interface-method
     * @ejb.value-object match="*"
     *
     */
    abstract public CallTypeValue getCallTypeValue();

    /**
     *
     * @ejb.interface-method
     * @ejb.value-object match="*"
     *
     */
    abstract public void setCallTypeValue(CallTypeValue callTypeValue);


    /**
     * Form collection of CallTypeValue objects by accessing information of entity beans
     *
     * @throws FinderException
     *
     * @ejb:interface-method
     */
    public Collection getCallTypes() throws FinderException {
        // Uses the select over the call_type table, so it returns every call type, not just this
        // entity.
        return getCallTypes(ejbSelectCallTypes());
    }


    /**
     * Form collection of CallTypeValue objects using collection of entity beans
     */
    public Collection getCallTypes(Collection locals) throws FinderException {
        // Works on any collection of CallTypeLocal; any other element type throws
        // ClassCastException.
        ArrayList vals = null;

        // The list is sized to the input, so an empty input gives an empty list.
        vals = new ArrayList(locals.size());
        Iterator i = locals.iterator();
        while (i.hasNext()) {
            CallTypeLocal entry = (CallTypeLocal)(i.next());
            vals.add(entry.getCallTypeValue());
        }
        return vals;
    }

    /**
     * ejbCreate
     */

    public Long ejbCreate(Long id, String name) throws CreateException {
        // Logged on every create, whatever the log level, because the message is built before
        // debug is checked.
        LOG.debug("ejbCreate(): " + id + "; " + name);

        // The caller supplies the id; no IdFactory lookup is made.
        setId(id);
        setName(name);

        return getId();
    }
}
