/*
 * Local entity view, keyed by Long, of a skill group linked to a user group. The link, the
 * priority and the whole SkillGroupValue can be changed; the id and name are only read.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public abstract interface SkillGroupLocal
    extends EntityLocal<Long>
{
    public abstract Long getId();

    public abstract UserGroupLocal getUserGroup();

    public abstract void setUserGroup(UserGroupLocal userGroup);

    public abstract String getName();

    public abstract int getPriority();

    public abstract void setPriority(int priority);

    public abstract SkillGroupValue getSkillGroupValue();

    public abstract void setSkillGroupValue(SkillGroupValue skillGroupValue);
}
