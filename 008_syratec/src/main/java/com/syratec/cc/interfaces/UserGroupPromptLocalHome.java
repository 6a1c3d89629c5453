/*
 * Declares lookup of a user-group-to-prompt link by its composite key, which may throw
 * FinderException.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.FinderException;

/**
 * Local Home interface for UserGroupPrompt.
 */
public interface UserGroupPromptLocalHome extends EntityHome<UserGroupPromptPK>
{
	public UserGroupPromptLocal findByPrimaryKey( UserGroupPromptPK pk )
	    throws FinderException;
}
