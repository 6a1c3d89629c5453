/*
 * Presents a skill group entity through SkillGroupLocal, forwarding its properties to the entity
 * from getEntity(). It also converts the user group relation between its entity form and its
 * local-object form.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.SkillGroupLocal;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.datamodel.entities.customer.SkillGroup;
import com.syratec.datamodel.entities.customer.UserGroup;
import com.syratec.datamodel.impl.EntityLocalObject;

public class SkillGroupLocalImpl extends EntityLocalObject<SkillGroup, SkillGroupLocal, Long> implements SkillGroupLocal
{
	public Long getId()
	{
		return getEntity().getId();
	}

  /**
   * Wraps the related user group by its id in this partition, or returns null when there is none.
   */
  public UserGroupLocal getUserGroup()
  {
    UserGroup relation = getEntity().getUserGroup();

    return relation != null ? createLocalObject(UserGroupLocalImpl.class, getPartitionId(), relation.getId()) : null;
  }

  /**
   * Stores only the user group's key on the entity, and passing null clears it.
   */
  public void setUserGroup(UserGroupLocal userGroup)
  {
    getEntity().setUserGroupId(userGroup != null ? userGroup.getPrimaryKey() : null);
  }

	public String getName()
	{
		return getEntity().getName();
	}

	public int getPriority()
	{
		return getEntity().getPriority();
	}

	public void setPriority(int priority)
	{
		getEntity().setPriority(priority);
	}

  public SkillGroupValue getSkillGroupValue()
  {
    return getEntity().getSkillGroupValue();
  }

  public void setSkillGroupValue(SkillGroupValue value)
  {
    getEntity().setSkillGroupValue(getCurrentSession(), value);
  }
}
