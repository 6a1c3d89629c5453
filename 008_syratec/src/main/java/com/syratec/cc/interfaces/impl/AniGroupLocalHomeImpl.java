/*
 * Creates, lists, checks and deletes ANI groups of a domain through the Hibernate session. Before
 * persisting, creation enforces two limits from ANIGroupLimits: the number of ANIs in the new
 * group and the number of groups already in the domain. Single-group lookup returns a handle built
 * from the primary key and partition id, or null when nothing matches.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.ANIGroupLimits;
import com.syratec.cc.interfaces.ANIGroupValue;
import com.syratec.cc.interfaces.AniGroupLocal;
import com.syratec.cc.interfaces.AniGroupLocalHome;
import com.syratec.cc.interfaces.TooManyAniGroupsException;
import com.syratec.cc.interfaces.TooManyAnisInAGroupException;
import com.syratec.datamodel.entities.customer.ANIGroup;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;

public class AniGroupLocalHomeImpl extends
		EntityHomeObject<ANIGroup, AniGroupLocal, AniGroupLocalImpl, Long>
		implements AniGroupLocalHome {

	
	/**
	 * Counts the domain's stored groups with a named query; the caller unboxes the result.
	 */
	private Long getGroupsNum(Long domainId) {
		return (Long) getNamedQuery("ANIGroup.findCountByDomainId")
				.setParameter("domainId", domainId).uniqueResult();
	}
		
	@Override
	public AniGroupLocal create(Long domainId,
			ANIGroupValue v) throws CreateException,
			TooManyAniGroupsException, TooManyAnisInAGroupException {

		// The local ANI list is checked before any database work. For example, a list one longer
		// than LIMIT_AREA_CODES_BY_GROUP throws with that size.
		if (v.getLocalAnis().getValues().size() > ANIGroupLimits.LIMIT_AREA_CODES_BY_GROUP){ 
			throw new TooManyAnisInAGroupException(v.getLocalAnis().getValues().size());
		}
		Long aniNum = getGroupsNum(domainId);
		// The count covers groups stored before this one, and only a count strictly greater than
		// the limit throws.
		if (aniNum.intValue() > ANIGroupLimits.LIMIT_GROUPS_BY_DOMAIN){
			throw new TooManyAniGroupsException(aniNum.intValue());
		}
		ANIGroup entity = new ANIGroup();
		entity.setDomainId(domainId);
		entity.setAniGroupValue(null, v);
		getCurrentSession().persist(entity);
		return EntityLocalObject.createLocalObject(
				AniGroupLocalImpl.class, getPartitionId(), entity.getId());
	}

	
	@Override
	public Collection<ANIGroupValue> findValuesByDomainId(Long domainId) {
		List<?> results = getNamedQuery("ANIGroup.findByDomainId")
				.setParameter("domainId", domainId).list();
		ArrayList<ANIGroupValue> values = new ArrayList<ANIGroupValue>(results.size());
		for (Object result : results) {
			ANIGroup group = (ANIGroup)result;
			values.add(group.getAniGroupValue());
		}
		return values;
	}

	@Override
	public Collection<ANIGroupValue> findLightValuesByDomainId(Long domainId) {
		// Runs the same query as findValuesByDomainId but converts each group with
		// getAniGroupLightValue instead.
		List<?> results = getNamedQuery("ANIGroup.findByDomainId")
				.setParameter("domainId", domainId).list();
		ArrayList<ANIGroupValue> values = new ArrayList<ANIGroupValue>(results.size());
		for (Object result : results) {
			ANIGroup group = (ANIGroup)result;
			values.add(group.getAniGroupLightValue());
		}
		return values;		
	}

	@Override
	public boolean checkByIdDomainId(Long domainId, Long id) {
		// Loads the whole entity only to test for a match; true means a group with this id exists
		// in the given domain.
		ANIGroup res = (ANIGroup)getNamedQuery("ANIGroup.findByIdDomainId")
				.setParameter("domainId", domainId)
				.setParameter("id", id).uniqueResult();
		return res!=null;		
	}

	@Override
	public AniGroupLocal findByIdDomainId(Long domainId, Long id) {
		ANIGroup res = (ANIGroup)getNamedQuery("ANIGroup.findByIdDomainId")
				.setParameter("domainId", domainId)
				.setParameter("id", id).uniqueResult();
		// Returns null rather than throwing when the group is not in the domain, so callers must
		// check the result.
		return (res!=null)?EntityLocalObject.createLocalObject(
				AniGroupLocalImpl.class, getPartitionId(), res.getId()):null;		
	}

	@Override
	public void remove(ArrayList<Long> groupIds) {
		// Ids with no stored group are skipped, and an id listed twice still matches its group
		// once, so each found group is deleted once.
		List<?> results = getNamedQuery("ANIGroup.findByIds").setParameterList("ids", groupIds).list();
		for (Object res: results){
			ANIGroup group = (ANIGroup)res;
			getCurrentSession().delete(group);
		}
	}
}
