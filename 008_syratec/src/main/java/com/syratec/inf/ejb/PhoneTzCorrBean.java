/*
 * Entity that maps a phone number prefix to an Olson time zone entity, shown in search as
 * "Phone-Tz Correction". Creation is split: ejbCreate stores a generated id and the prefix (as
 * name) and returns the id as the key. ejbPostCreate then links the time zone, because it is a
 * container relation rather than a column. The description is not set on create. A home method
 * forwards search clauses to a container select.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.OlsonTzLocal;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;
import com.syratec.util.Logger;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

@AdvancedSearch.Name("Phone-Tz Correction")
public abstract class PhoneTzCorrBean implements EntityBean
    {
    private static final Logger LOG = new Logger(PhoneTzCorrBean.class);

    public static final String ID_GEN_NAME = "PhoneTzCorr";

    // entity fields
    public abstract Long getId();
    public abstract void setId(Long id);

    @AdvancedSearch.Name("Prefix")
    public abstract String getName();
    public abstract void setName(String name);

    public abstract OlsonTzLocal getTimeZone();
    public abstract void setTimeZone(OlsonTzLocal olsonTz);

    public abstract String getDescription();
    public abstract void setDescription(String description);
    
    public abstract Collection<?> ejbSelectSATSearch(String whereClause, Object[] params) throws FinderException;

    
    /**
     * Stateless home method: passes the where clause and parameters straight to the container
     * select.
     */
    public Collection<?> ejbHomeExecuteQL(
            String whereClause, 
            Object[] params) throws FinderException
        {
        return ejbSelectSATSearch(whereClause, params);
        }

    /**
     * The time zone argument is only logged here; assigning a relation in ejbCreate is not
     * allowed, so it waits for ejbPostCreate.
     */
    public Long ejbCreate (String name, OlsonTzLocal olsonTz) throws CreateException
        {
        if (LOG.isDebugEnabled())
            {
            FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            fa.append("timeZone", olsonTz);

            LOG.debug("ejbCreate(): " +  fa);
            }

        // The id is set before returning getId(), which becomes the new row's primary key.
        setId(IdFactory.getIdFor(ID_GEN_NAME));
        setName(name);
        return getId(); 
        }

    public void ejbPostCreate(String name, OlsonTzLocal olsonTz) throws CreateException
        {
        // The relation can be set now that the entity has its primary key; passing null leaves the
        // prefix with no time zone.
        setTimeZone(olsonTz);
        }

    }
