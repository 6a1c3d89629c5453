/*
 * Declares the home for list entities: creation in a domain from a name or a full value, lookup by
 * primary key or by name within a domain, values per domain, ids found from a last snapshot index,
 * an id-keyed update and a bulk remove by domain.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface PDListLocalHome
	extends EntityHome<Long> {

	PDListLocal create(Long domainId, String name)
		throws CreateException;

	PDListLocal create(Long domainId, PDListValue value)
		throws CreateException;

	Collection<Long> findModifiedObjects(Long lastSnapIndex)
		throws FinderException;

	PDListLocal findByPrimaryKey(Long id)
		throws FinderException;

	Collection<PDListValue> findValuesByDomainId(Long domainId);

	PDListLocal findByName(Long domainId, String name)
		throws FinderException;

	void update(Long id, PDListValue value)
		throws FinderException;

	void removeByDomainId(Long domainId);

}
