package com.syratec.inf.interfaces;

import java.util.Collection;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * LocalHome interface for DomainBean.
 */
public interface DomainLocalHome
    extends EJBLocalHome, QLExecutor
{
    /**
     * COMP_NAME is resolved in the component environment; JNDI_NAME is the global binding.
     */
    public static final String COMP_NAME="java:comp/env/ejb/DomainLocal";
    public static final String JNDI_NAME="ejb/five9/DomainLocal";

    /**
     * Create an instance for DomainBean from a name and a partition.
     */
    public DomainLocal create(
            String name,
            PartitionLocal partition)
        throws CreateException;

    /**
     * Create an instance for DomainBean with the given id (a relocated domain keeps its id).
     */
    public DomainLocal create(
            String name,
            PartitionLocal partition,
            Long id)
        throws CreateException;


    /**
     * Find an instance using its name for DomainBean.
     */
    public DomainLocal findByName(String name)
        throws FinderException;

    /**
     * Find the instance using the domain name and the provider id.
     * @param name domain name
     * @param providerId domain provider id
     * @return DomainLocal instance
     * @throws FinderException in case of unable to find the domain
     */
    public DomainLocal findByNameProviderId(String name,Long providerId)
        throws FinderException;
    
    
    /**
     * Find an instance using a primary key for DomainBean.
     */
    public DomainLocal findById(Long id)
        throws FinderException;
    

    /**
     * Find the instance using the unique id.
     * @param id domain id
     * @return DomainLocal entity
     * @throws FinderException in case of unable to find the domain
     */
    public DomainLocal findByIdOptimized(Long id)
        throws FinderException;
    

    /**
     * Find the instance using the unique id and the provider id.
     * @param id domain id
     * @param providerId domain provider id
     * @return DomainLocal instance
     * @throws FinderException in case of unable to find the domain
     */
    public DomainLocal findByIdProviderId(Long id,Long providerId)
        throws FinderException;
    
    
    /**
     * Find all the domains, that have the domain host with the posted FTP host.
     * @param ftpHost FTP Host name.
     * @return domains per specified conditions
     * @throws FinderException in case of unable to find the domain
     */
    public Collection findAllByBatchFTPHost(String ftpHost)
        throws FinderException;
    
    
    /**
     * Find all the domains, that have the domain host with the posted FTP host for workflow batch backup.
     * @param ftpHost FTP Host name.
     * @return domains per specified conditions
     * @throws FinderException in case of unable to find the domain
     */
    public Collection findAllByBackupBatchFTPHost(String ftpHost)
        throws FinderException;
    
    /**
     * Find all domains whose FTP host is not null.
     * @return domains per specified conditions
     * @throws FinderException in case of unable to find the domain
     */
    public Collection findAllFTPHostNotNull()
        throws FinderException;
    
    
    /**
     * Find all domains associated with the main partition with the specified data source.
     * @param dataSource data source
     * @return collection of domains.
     * @throws FinderException in case of unable to find the domains
     */
    public Collection findByMainPartitionDataSource(String dataSource)
        throws FinderException;
    
    /**
     * Find all domains associated with the alternative partitions with the specified data source.
     * @param dataSource data source
     * @param dataRecPartition partition id where to skip search.
     * @return collection of domains.
     * @throws FinderException in case of unable to find the domains
     */
    public Collection findByAlternativePartitionDataSource(String dataSource, Long dataRecPartition)
        throws FinderException;
    
    /**
     * Find all domains associated with the specified domain host, that have null data source.
     * @param domainHost domain host id
     */
    public Collection findDomainsWithNullDataSourceOnDomainHost(Long domainHost)
        throws FinderException;
    
    /**
     * Find all domains associated with the specified domain host, that have a farm.
     * @param domainHost domain host id
     */
    public Collection findDomainsWithFarmOnDomainHost(Long domainHost)
        throws FinderException;

    /**
     * Find domains by their WFM Verint Code 
     * @param wfmVerintCode the verint code
     * @return collection of domains
     */
    public Collection findByWfmVerintCode(String wfmVerintCode)
        throws FinderException;

    /**
     * Container primary-key finder; findById and findByIdOptimized also look domains up by id,
     * through their own queries.
     */
    public DomainLocal findByPrimaryKey(Long key)
        throws FinderException;
    

    /**
     * Returns at most count domain suggestions for the given user, taken from the field named by
     * suggestionField; nothing here says how an unknown field name is handled.
     */
    public Collection getDomainSuggestions(long userId, String suggestionField,
        int count);
    
    /**
     * Returns data-source info keyed per domain for the given domains, in a single call rather
     * than one call per domain.
     */
    public Map getDomainDSInfo(Collection domains);
    /**
     * Gives data-center info for the given domains as a single collection.
     */
    public Collection getDomainDataCenter(Collection domains);
    
    /**
     * Looks domains up by partition data source; this is a home method, separate from the finders
     * above.
     */
    public Collection getByPartitionDataSource(String dataSource)
        throws FinderException;
}
