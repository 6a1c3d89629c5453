package com.syratec.inf.interfaces;

import com.syratec.datamodel.AnalyticsFindCriteria;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for AnalyticsSpace. 
 * @see   AnalyticsSpaceLocal
 */
public interface AnalyticsSpaceLocalHome extends EJBLocalHome, QLExecutor {
	/**
	 * The component-relative lookup name and the global JNDI name for the same local home.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/AnalyticsSpaceLocal";
	public static final String JNDI_NAME = "ejb/five9/AnalyticsSpaceLocal";

    /**
	 * Creates a new empty AnalyticsSpace in the database. 
	 *
	 * @param name The name for the AnalyticsSpace.
	 * @return AnalyticsSpaceLocal
	 * @throws CreateException If creation of the object fails or the object already exists.
	 */
	public AnalyticsSpaceLocal create(String name) throws CreateException;

	public Collection findAll() throws FinderException;

	/**
	 * Finds the AnalyticsSpace with the given name.
	 *
	 * @param name  AnalyticsSpace name.
	 * @return AnalyticsSpaceLocal object.
	 * @throws FinderException If there is more than one AnalyticsSpace with the given name in
	 * database or the object is not found in database.
	 */
	public AnalyticsSpaceLocal findByName(String name) throws FinderException;
    /**
     * Since findByName fails on duplicates, this presumably also throws FinderException when no
     * default space is found.
     */
    public AnalyticsSpaceLocal findDefaultSpace() throws FinderException;

	public AnalyticsSpaceLocal findByPrimaryKey(Long id) throws FinderException;

	public int countForSAT(AnalyticsFindCriteria criteria) throws FinderException;

    /**
     * Hook called with the id of an AnalyticsSpace that is being deleted.
     */
    public void onDelete(Long id);
}
