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

/**
 * A Region-TZCorrection associates a region name with correction offset
 * for a particular time zone.
 */
@AdvancedSearch.Name("Region-Tz Correction")
public abstract class RegionTzCorrBean implements EntityBean {

	 /**
	  * This bean uses the project Logger wrapper, constructed with new, rather than the JBoss
	  * logger used by its sibling beans.
	  */
	 private static final Logger LOG = new Logger(RegionTzCorrBean.class);
     
	 /**
	  * Public so other code can draw ids from the same "RegionTzCorr" sequence. Changing the value
	  * splits the id space.
	  */
	 public static final String ID_GEN_NAME = "RegionTzCorr";

	 /**
	 * Called by the container to insure the integrity of the caller's data context.
	 *
	 * @return The id of the Region-Tz Correction
	 */
	public abstract Long getId();

	/**
	 * Called by the container to insure the integrity of the caller's data context.
	 *
	 * @param sharedId
	 */
	public abstract void setId(Long sharedId);

	/**
	 * Get the name value
	 *
	 * @return The name value
	 */
	@AdvancedSearch.Name("Region")
	public abstract String getName();

	/**
	 * Set the name value
	 *
	 * @param name
	 * 	The name to set
	 */
	public abstract void setName(String name);
    
    /**
	 * Get the timeZone value
	 *
	 * @return The timeZone value
	 */
	public abstract OlsonTzLocal getTimeZone();

	/**
	 * Set the timeZone value.
	 *
	 * @param timeZone
	 */
	public abstract void setTimeZone(OlsonTzLocal timeZone);

	/**
	 * Get the description value.
	 *
	 * @return The description value.
	 */
	public abstract String getDescription();


	/**
	 * Sets the description value.
	 *
	 * @param description The description to set.
	 */
	public abstract void setDescription (String description);

	/**
	 * Called by the container to find the entities that match the given criteria.
	 *
	 * @param query
	 * @param parameters
	 * @return The collection of RegionTzCorr.
	 * @throws FinderException
	 */
	public abstract Collection<?> ejbSelectSATSearch(String query,
			Object[] parameters) throws FinderException;

	/**
	 * This is a home method that forwards a raw query and its parameters to the SAT search select.
	 */
	public Collection<?> ejbHomeExecuteQL(String query, Object[] parameters) throws FinderException {
		return ejbSelectSATSearch(query, parameters);
	}

	/**
     * Called by the container to create a persistent entity.
     *
     * @param name
     * @param timeZone
     * @return The entity id.
     * @throws CreateException
     */
    public Long ejbCreate(String name, OlsonTzLocal timeZone) throws CreateException {
        // The timeZone is logged here even though it is only stored later, in ejbPostCreate.
        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("name",      name);
            fa.append("timeZone",  timeZone);
            LOG.debug("ejbCreate(): " + fa);
        }
        // The id is taken before any field is set, so the row's key is fixed first.
        setId(IdFactory.getIdFor(ID_GEN_NAME));
        setName(name);
        // Returning the id hands the primary key to the container. The time zone is deliberately
        // left for ejbPostCreate.
        return getId();
    }

    /**
     * Called by container to complete creation of a persistent entity.
     *
     * @param name
     * @param timeZone
     * @throws CreateException
     */
///CLOVER:OFF
    public void ejbPostCreate(String name, OlsonTzLocal timeZone) throws CreateException {
        // The time zone is a relationship to OlsonTzLocal, so it can only be set after creation,
        // once this entity has an identity.
        setTimeZone(timeZone);
    }
///CLOVER:ON
}
