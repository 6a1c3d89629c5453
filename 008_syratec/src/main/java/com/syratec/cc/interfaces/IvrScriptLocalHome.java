/*
 * Home interface for IVR script entities. It creates a script in a domain from an IvrScriptValue
 * and finds scripts by key, name, domain or id range. It also updates a script, removes a whole
 * domain's scripts, and lists scripts needing a version update or using a given security profile.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.google.common.base.MoreObjects;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import lombok.Builder;

public interface IvrScriptLocalHome extends EntityHome<Long> {

    IvrScriptLocal create(Long domainId, IvrScriptValue value) throws CreateException;

    IvrScriptLocal findByPrimaryKey(Long id) throws FinderException;
    
	Collection<IvrScriptValue> findValuesByDomainId( Long domainId );

    IvrScriptLocal findByName(Long ivrScriptId, String name) throws FinderException;

    /**
     * The third argument carries dependency ids, currently auth profile ids, passed along with the
     * new value.
     */
    void update(Long id, IvrScriptValue value, UsedDependencies updateUsedDependencies) throws FinderException;

    void removeByDomainId(Long domainId);

    Collection<IvrScriptLocal> findIvrScriptsNeedVersionUpdate(Long domainId) throws FinderException;

    Collection<Long> findScriptIdsUsingAuthProfile(Long securityProfileId, Long domainId);

    List<Long> findIdsByDomainId(Long domainId);

	Collection<IvrScriptValue> findValuesByDomainIdAndIdRange(Long domainId, Long fromId, Long toId);

	@Builder
	public class UsedDependencies {

		private final Collection<Long> authProfileIds;

		public Collection<Long> getAuthProfileIds() {
			// Never returns null: a null field becomes Collections.emptyList(), which can be
			// iterated but not added to. For example, builder().build().getAuthProfileIds() is
			// empty.
			return MoreObjects.firstNonNull(authProfileIds, Collections.<Long>emptyList());
		}
	}
}
