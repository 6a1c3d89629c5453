package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.ObjectNotFoundException;

public interface CAVGroupLocalHome extends EntityHome<Long> {

    /**
     *  Creates a new CAVGroup entity.
     *
     *  @param  id              the local ID for the CAVGroup.
     *  @param  cavGroupFullValue  the full value for the CAVGroup.
     *
     *  @return a CAVGroupLocal instance.
     */
    @Deprecated
    public CAVGroupLocal create(Long id, CAVGroupFullValue cavGroupFullValue);

    /**
     *  Creates a new CAVGroup entity.
     *
     *  @param  id              the local ID for the CAVGroup.
     *  @param  cavGroupValue   the value for the CAVGroup.
     *
     *  @return a CAVGroupLocal instance.
     */
    public CAVGroupLocal create(Long id, CAVGroupValue cavGroupValue);

    /**
     *  Finds a CAVGroup by name.
     *
     *  @param  name        the name of the CAVGroup.
     *  @param  domainId    the domain ID for the CAVGroup.
     *
     *  @return the CAVGroupLocal instance with the given name in the domain.
     *
     *  @throws javax.ejb.ObjectNotFoundException if the passed name matches no entity in the database.
     */
    public CAVGroupLocal findByNameDomainId(String name, Long domainId)
        throws ObjectNotFoundException;

    /**
     *  Finds a CAVGroup by id.
     *
     *  @param  id          the local ID for the CAVGroup.
     *  @param  domainId    the domain ID for the CAVGroup.
     *
     *  @return the CAVGroupLocal instance with the given id in the domain.
     *
     *  @throws javax.ejb.ObjectNotFoundException if the passed ID matches no entity in the database.
     */
    public CAVGroupLocal findByIdDomainId(Long id, Long domainId)
        throws ObjectNotFoundException;

    /**
     * Find full values of all CAV groups in the domain
     */
    public Collection<CAVGroupFullValue> findFullValuesByDomainId(Long domainId);

    /**
     * Find values of all CAV groups in the domain
     */
    public Collection<CAVGroupValue> findValuesByDomainId(Long domainId);

    /**
     * Find the CAV group by primary key.
     */
    CAVGroupLocal findByPrimaryKey(Long primaryKey) throws ObjectNotFoundException;

    /**
     * Removes all CAV groups for the given domain.
     */
    public void removeByDomainId(Long domainId);

}
