/*
 * Entity that maps a postcode to a region string, shown in search as "Postcode-Region Correction".
 * ejbCreate stores a generated id, the postcode (as name) and the region, and returns the id as
 * the key. Both values are plain columns, so nothing remains for ejbPostCreate. The description is
 * left unset at creation. A home method forwards search clauses to a container select.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;
import com.syratec.util.Logger;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

@AdvancedSearch.Name("Postcode-Region Correction")
public abstract class PostcodeRegionCorrBean implements EntityBean
    {
    private static final Logger LOG = new Logger(PostcodeRegionCorrBean.class);

    /**
     * Key passed to IdFactory, so ids for this entity come from their own sequence.
     */
    public static final String ID_GEN_NAME = "PostcodeRegionCorr";

    // entity fields
    public abstract Long getId();
    public abstract void setId(Long id);

    @AdvancedSearch.Name("Postcode")
    public abstract String getName();
    public abstract void setName(String name);


    public abstract String getRegion();
    public abstract void setRegion(String region);

    public abstract String getDescription();
    public abstract void setDescription(String description);
    
    public abstract Collection<?> ejbSelectSATSearch(String whereClause, Object[] params) throws FinderException;

    
    /**
     * Stateless home method: forwards the where clause and parameters to the container select
     * unchanged.
     */
    public Collection<?> ejbHomeExecuteQL(
            String whereClause, 
            Object[] params) throws FinderException
        {
        return ejbSelectSATSearch(whereClause, params);
        }

    public Long ejbCreate (String name, String region) throws CreateException
        {
        if (LOG.isDebugEnabled())
            {
            FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            fa.append("region", region);

            LOG.debug("ejbCreate(): " +  fa);
            }

        // Set first, because getId() is returned as the primary key of the new row.
        setId(IdFactory.getIdFor(ID_GEN_NAME));
        setName(name);
        setRegion(region);
        return getId(); 
        }

    /**
     * Empty because every value supplied at creation is a column already set in ejbCreate.
     */
    public void ejbPostCreate (String name, String region) throws CreateException
        {
        }


    }
