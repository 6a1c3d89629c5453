/*
 * Home for SkillGroupLocal entities with only a primary-key lookup, which throws FinderException.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.FinderException;

public abstract interface SkillGroupLocalHome
    extends EntityHome<Long>
{
    public abstract SkillGroupLocal findByPrimaryKey(Long primaryKey)
        throws FinderException;
}
