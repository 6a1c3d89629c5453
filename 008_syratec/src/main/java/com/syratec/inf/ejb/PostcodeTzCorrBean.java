/*
 * Entity that maps a postcode to an Olson time zone entity, shown in search as "Postcode-Tz
 * Correction". ejbCreate stores a generated id and the postcode (as name) and returns the id as
 * the key. ejbPostCreate links the time zone, because container relations cannot be assigned
 * before the entity exists. The description is not set on create. A home method forwards search
 * clauses to a container select.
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

@AdvancedSearch.Name("Postcode-Tz Correction")
public abstract class PostcodeTzCorrBean implements EntityBean
    {
    private static final Logger LOG = new Logger(PostcodeTzCorrBean.class);

    public static final String ID_GEN_NAME = "PostcodeTzCorr";

    // entity fields
    public abstract Long getId();
    public abstract void setId(Long id);

    @AdvancedSearch.Name("Postcode")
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
     * The time zone argument is only logged here; the relation is assigned in ejbPostCreate.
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
        // Runs after the row has its key, so the container can now record the relation; a null
        // argument leaves no time zone linked.
        setTimeZone(olsonTz);
        }

    }
