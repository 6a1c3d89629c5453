/*
 * Wraps a UserGroup entity behind UserGroupLocal, mostly delegating through getEntity. The full
 * value is enriched with skill levels before it is returned, the same way the home does it. remove
 * first unlinks the group from its user profiles on both sides of that association.
 * getAllUserValues merges the results of two named queries, one through user profiles and one
 * carrying a per-user level.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupKeyValue;
import com.syratec.cc.interfaces.UserGroupKeyValueWithUserIds;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.datamodel.entities.customer.UserGroup;
import com.syratec.datamodel.entities.customer.UserProfile;
import com.syratec.datamodel.entities.customer.UserSkillLevel;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.UserKeyValue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserGroupLocalImpl
	extends EntityLocalObject<UserGroup, UserGroupLocal, Long>
	implements UserGroupLocal {

	public UserGroupLocalImpl() {
	}

	// UserGroupLocal implementation
	public Long getId() {
		// Returns the key held by this local object rather than reading it from the entity.
		return getPrimaryKey();
	}

	public String getName() {
		return getEntity().getName();
	}
	
	public long getFlags() {
		return getEntity().getFlags();
	}

	public String getGreeting() {
		return getEntity().getGreeting();
	}

	public void setGreeting(String greeting) {
		getEntity().setGreeting(greeting);
	}

	public Integer getMinimumTime() {
		return getEntity().getMinimumTime();
	}

	public void setMinimumTime(Integer minimumTime) {
		getEntity().setMinimumTime(minimumTime);
	}

	public Integer getSpeedOfAnswer() {
		return getEntity().getSpeedOfAnswer();
	}

	public void setSpeedOfAnswer(Integer speedOfAnswer) {
		getEntity().setSpeedOfAnswer(speedOfAnswer);
	}

	public UserGroupValue getUserGroupValue() {
		return getEntity().getUserGroupValue();
	}

	public UserGroupKeyValue getUserGroupKeyValue() {
		return getEntity().getUserGroupKeyValue();
	}

	public UserGroupKeyValueWithUserIds getUserGroupKeyValueWithUserIds() {
		return getEntity().getUserGroupKeyValueWithUserIds();
	}

	public UserGroupFullValue getUserGroupFullValue() {
		// The entity's value is completed with skill levels using the current session before it is
		// returned; without this step the full value would lack them.
		UserGroupFullValue value = getEntity().getUserGroupFullValue();
		UserSkillLevel.fillUserGroupValuesWithSkillLevels(getCurrentSession(), Collections.singleton(value));
		return value;
	}

	public void setUserGroupFullValue(UserGroupFullValue value) {
		// The update passes the current session, unlike creation in the home, which passes null.
		getEntity().setUserGroupFullValue(getCurrentSession(), value);
	}

	public void remove() {
		UserGroup userGroup = getEntity();
		// Each linked profile drops this group from its own collection, so no profile still
		// references the group when it is deleted.
		for(UserProfile userProfile: userGroup.getUserProfiles()) {
			userProfile.getUserGroups().remove(userGroup);
		}
		// The group's side is cleared only after the loop, because clearing the collection being
		// iterated would throw ConcurrentModificationException. Both sides must be emptied before
		// super.remove().
		userGroup.getUserProfiles().clear();
		super.remove();
	}

	public Set<UserKeyValue> getAllUserValues() {
		UserGroup entity = getEntity();
		Set<UserKeyValue> result = new HashSet<UserKeyValue>();
		// Each row from this query is [user id, name], and it becomes a UserKeyValue without a
		// level.
		List list = getNamedQuery("UserGroup.selectUserProfileUsersByIdDomainId")
			.setParameter("id", entity.getId())
			.setParameter("domainId", entity.getDomainId())
			.list();
		for(Iterator i = list.iterator(); i.hasNext(); ) {
			Object[] row = (Object[])i.next();
			result.add(new UserKeyValue((Long)row[0], (String)row[1]));
		}
		// Each row from the second query is [user id, name, level], and the level is stored as the
		// "Level" attribute.
		list = getNamedQuery("UserGroup.selectUsersByIdDomainId")
			.setParameter("id", entity.getId())
			.setParameter("domainId", entity.getDomainId())
			.list();
		for(Iterator i = list.iterator(); i.hasNext(); ) {
			Object[] row = (Object[])i.next();
			UserKeyValue userKeyValue = new UserKeyValue((Long)row[0], (String)row[1]);
			userKeyValue.setAttribute("Level", row[2]);
			// Both queries add into one HashSet, so whether a user returned by both queries
			// appears once depends on UserKeyValue's equality.
			result.add(userKeyValue);
		}
		return result;
	}
}
