package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.ObjectNotFoundException;

public interface CAVLocalHome extends EntityHome<Long> {

    /**
     *  Creates a new CAV entity.
     *
     *  @param  id        the local ID for the CAV.
     *  @param  value     the CAV data value.
     *
     *  @return a CAVLocal instance.
     */
    public CAVLocal create(Long id, CAVFullValue value);

    /**
     *
     * @param id
     * @param domain
     * @return CAVLocal
     * @throws javax.ejb.ObjectNotFoundException
     */
    public CAVLocal findByIdDomainId(Long id, Long domain)
        throws ObjectNotFoundException;

     /**
     *
     * @param name
     * @param groupId
     * @param domainId
     * @return CAVLocal
     * @throws javax.ejb.ObjectNotFoundException
     */
    public CAVLocal findByNameGroupIdDomainId(String name, Long groupId,Long domainId )
        throws ObjectNotFoundException;

    /**
     * Find the CAV by primary key.
     */
    CAVLocal findByPrimaryKey(Long primaryKey) throws ObjectNotFoundException;

    /**
     * Get the values of all CAVs for the given domain.
     * @param domainId The domain id
     * @return The values of all CAVs
     */
    public Collection<CAVFullValue> findValuesByDomainId(Long domainId);


    /**
     * Get the ids of all CAVs for the given domain and apply to all dispositions flag is true.
     * @param domainId The domain id
     * @return Collection<Long>
     */
    public Collection<Long> findIdByDomainIdAndApplyToAllDisp(Long domainId) throws ObjectNotFoundException;

    /**
     * Finds ids of used CAVs.
     * @param domainId the domain id
     * @param cavId the CAV id
     */
    Collection<Long> findIdByDomainIdAndUsedCAV(Long domainId,
                                                Long cavId);
}
