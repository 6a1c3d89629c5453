/*
 * Declares the local entity contract for a user group keyed by Long. It exposes read-only id, name
 * and flags, settable greeting, minimum time and speed of answer, conversions to several value
 * forms, and the group's users as UserKeyValue.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.inf.interfaces.UserKeyValue;

import java.util.Set;

/**
 * Local interface for UserGroup.
 */
public interface UserGroupLocal extends EntityLocal<Long>
{
	public Long getId();

	public String getName();

	public long getFlags();

	public String getGreeting();

	public void setGreeting( String greeting );

	public Integer getMinimumTime();

	public void setMinimumTime( Integer minimumTime );

	public Integer getSpeedOfAnswer();

	public void setSpeedOfAnswer( Integer speedOfAnswer );

	public UserGroupValue getUserGroupValue();

	public UserGroupKeyValue getUserGroupKeyValue();

	public UserGroupKeyValueWithUserIds getUserGroupKeyValueWithUserIds();

	public UserGroupFullValue getUserGroupFullValue();

	public void setUserGroupFullValue( UserGroupFullValue dataValue );

	public Set<UserKeyValue> getAllUserValues();
}
