/*
 * Home interface for a domain's FTP destination entities. It creates destinations under a domain
 * id and finds them by name or id within a domain, or by primary key; these finders declare
 * FinderException.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.inf.interfaces.FTPDestinationValue;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface FTPDestinationLocalHome extends EntityHome<Long> {
    FTPDestinationLocal create(Long domainId, FTPDestinationValue value) throws CreateException;
    FTPDestinationLocal findByNameDomainId(String ftpName, Long domainId) throws FinderException;
    FTPDestinationLocal findByIdDomainId(Long ftpId, Long domainId) throws FinderException;
    FTPDestinationLocal findByPrimaryKey(Long key) throws FinderException;
    /**
     * Returns plain FTPDestinationValue objects rather than entity views.
     */
    Collection<FTPDestinationValue> findValuesByDomainId(Long domainId);
}
