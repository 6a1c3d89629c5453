/*
 * Creates, lists, finds, counts and deletes UserGroup rows within a domain through the current
 * Hibernate session. Single-group lookups return local objects keyed by primary key. The list
 * finders return value objects built straight from the loaded entities. Full values are only
 * complete after UserSkillLevel.fillUserGroupValuesWithSkillLevels has run over them with the same
 * session, which both findFullValuesByDomainId and getUserGroupFullValue do before returning.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.cc.interfaces.UserGroupLocalHome;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.datamodel.entities.customer.UserGroup;
import com.syratec.datamodel.entities.customer.UserSkillLevel;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class UserGroupLocalHomeImpl
	extends EntityHomeObject<UserGroup, UserGroupLocal, UserGroupLocalImpl, Long>
	implements UserGroupLocalHome {

	public UserGroupLocalHomeImpl() {
		super();
	}

	private UserGroupLocal createLocalObject(Long primaryKey) {
		return EntityLocalObject.createLocalObject(UserGroupLocalImpl.class, getPartitionId(), primaryKey);
	}

	// UserGroupLocalHome implementation
	public UserGroupLocal create(Long domainId, UserGroupFullValue value) {
		UserGroup entity = new UserGroup();
		// As with prompts, the full value is applied with a null session before persist, and the
		// domain is set afterwards so this argument decides it.
		entity.setUserGroupFullValue(null, value);
		entity.setDomainId(domainId);
		Session session = getCurrentSession();
		session.persist(entity);

		return createLocalObject(entity.getId());
	}

	public Collection<UserGroupValue> findValuesByDomainId(Long domainId) {
		// Loads whole entities and converts each to its summary value. The returned list is
		// mutable, unlike the read-only id-based collection TtsPromptLocalHomeImpl returns.
		List list = getNamedQuery("UserGroup.findByDomainId").setParameter("domainId", domainId).list();
		List<UserGroupValue> result = new ArrayList<UserGroupValue>(list.size());
		for(Iterator i = list.iterator(); i.hasNext(); ) {
			UserGroup ug = (UserGroup)i.next();
			result.add(ug.getUserGroupValue());
		}
		return result;
	}

	public Collection<UserGroupFullValue> findFullValuesByDomainId(Long domainId) {
		List list = getNamedQuery("UserGroup.findByDomainId").setParameter("domainId", domainId).list();
		List<UserGroupFullValue> result = new ArrayList<UserGroupFullValue>(list.size());
		for(Iterator i = list.iterator(); i.hasNext(); ) {
			UserGroup ug = (UserGroup)i.next();
			result.add(ug.getUserGroupFullValue());
		}

		// Skill levels are attached only after every value has been built, by passing the whole
		// list once; returning before this call would give full values without skill levels.
		UserSkillLevel.fillUserGroupValuesWithSkillLevels(getCurrentSession(), result);

		return result;
	}

	public UserGroupLocal findById(Long domainId, Long id) throws FinderException {
		// Domain and id together must match, so an id from another domain throws
		// ObjectNotFoundException.
		Long userGroupId = (Long)getNamedQuery("UserGroup.findIdByIdDomainId")
			.setParameter("domainId", domainId)
			.setParameter("id", id)
			.uniqueResult();
		if (userGroupId == null) {
			throw new ObjectNotFoundException("Unable to find UserGroup by domainId " + domainId + " and ID " + id);
		}
		return createLocalObject(userGroupId);
	}

	public UserGroupLocal findByName(Long domainId, String name) throws FinderException {
		Long id = (Long)getNamedQuery("UserGroup.findIdByDomainIdName")
			.setParameter("domainId", domainId)
			.setParameter("name", name)
			.uniqueResult();
		if (id == null) {
			throw new ObjectNotFoundException("Unable to find UserGroup by domainId " + domainId + " and name '" + name + '\'');
		}
		return createLocalObject(id);
	}

	public int countByDomainId(Long domainId) {
		// The count query yields a Long, which is narrowed with intValue for the int return type.
		return ((Long)getNamedQuery("UserGroup.selectCountByDomainId")
			.setParameter("domainId", domainId)
			.uniqueResult()).intValue();
	}

	public void removeByDomainId(Long domainId) {
		// Full entities are loaded because session.delete needs the objects. An empty domain
		// deletes nothing and does not throw.
		List entities = getNamedQuery("UserGroup.findByDomainId").setParameter("domainId", domainId).list();
		Session session = getCurrentSession();
		for(Iterator i = entities.iterator(); i.hasNext(); ) {
			UserGroup entity = (UserGroup)i.next();
			session.delete(entity);
		}
	}

	public UserGroupFullValue getUserGroupFullValue(Long id) throws ObjectNotFoundException {
		Session session = getCurrentSession();
		// session.get returns null for a missing row instead of throwing, which is why the null
		// check follows. This lookup uses the id alone, with no domain restriction, unlike
		// findById.
		UserGroup userGroup = (UserGroup)session.get(UserGroup.class, id);
		if (userGroup == null) {
			throw new ObjectNotFoundException("Unable to find user group by Id " + id);
		}
		UserGroupFullValue value = userGroup.getUserGroupFullValue();
		// The single value is wrapped in a singleton set so that the collection-based skill-level
		// filler can be reused.
		UserSkillLevel.fillUserGroupValuesWithSkillLevels(session, Collections.singleton(value));
		return value;
	}
}
