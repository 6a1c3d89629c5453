/*
 * Looks up field restriction entities by their Long primary key, declaring FinderException for
 * failed lookups.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.FinderException;

public interface CRMFieldRestrictionLocalHome extends EntityHome<Long> {

	CRMFieldRestrictionLocal findByPrimaryKey(Long key) throws FinderException;

}
