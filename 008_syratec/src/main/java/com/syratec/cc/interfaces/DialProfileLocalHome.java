/*
 * Declares the home for dial profile entities: creating one for a domain, finding one by primary
 * key, by name or by id within a domain, listing light or full values and id-name pairs per
 * domain, filtering by attribute, CRM field, CRM mapping or ANI group, and removing all of a
 * domain's profiles. DialProfileUtil.getLocalHome returns an implementation bound to a partition.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface DialProfileLocalHome extends EntityHome<Long> {

    DialProfileLocal create(Long domainId, DialProfileValue dialProfileValue) throws CreateException;

    DialProfileLocal findByPrimaryKey(Long primaryKey) throws FinderException;

    Collection<DialProfileLightValue> findLightValuesByDomainId(Long domainId);

    Collection<DialProfileFullValue> findValuesByDomainId(Long domainId);

    Collection<NamedIdObject<Long>> findIdNameByDomainIdCAV(Long domainId, Long attributeId) throws FinderException;

    Collection<NamedIdObject<Long>> findIdNameByDomainIdCRMField(Long domainId, Long crmFieldId) throws FinderException;

    Collection<String> findNamesByDomainCRMMapping(Long domainId, Long connectorId, Integer crmEntityType);

    DialProfileLocal findByName(Long domainId, String name) throws FinderException;

    DialProfileLocal findById(Long id, Long domainId) throws FinderException;

    void removeByDomainId(Long domainId);

    Collection<Long> findIdsByAniGroup(Long id, Long domainId);

    /**
     * Overloads the ANI-group lookup with an extra Integer flags argument beside the id and
     * domain.
     */
    Collection<Long> findIdsByAniGroup(Long id, Long domainId, Integer flags);

    Collection<Long> findIdsByTransConfAniGroup(Long id, Long domainId, Integer flags);
}
