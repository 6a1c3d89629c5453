/*
 * Composite key made of a user group id and a prompt id, both nullable Longs. equals compares the
 * two fields pairwise with null matching only null, and hashCode sums the fields' hashes, so equal
 * keys always hash the same.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Primary key class for Entity Bean: UserGroupPrompt
 */
public class UserGroupPromptPK implements Serializable
{
	public Long userGroupId;

	public Long promptId;

	public UserGroupPromptPK()
	{
	}

	public UserGroupPromptPK( Long userGroupId, Long promptId )
	{
		this.userGroupId = userGroupId;
		this.promptId = promptId;
	}

	public Long getUserGroupId()
	{
		return userGroupId;
	}

	public Long getPromptId()
	{
		return promptId;
	}

	public void setUserGroupId( Long userGroupId )
	{
		this.userGroupId = userGroupId;
	}

	public void setPromptId( Long promptId )
	{
		this.promptId = promptId;
	}

	/**
	 * A null field adds 0. The sum does not depend on order, so keys (1, 2) and (2, 1) both hash
	 * to 3, but equals still tells them apart.
	 */
	public int hashCode()
	{
		int _hashCode = 0;
		if (null != userGroupId)
		{
			_hashCode += userGroupId.hashCode();
		}
		if (null != promptId)
		{
			_hashCode += promptId.hashCode();
		}
		return _hashCode;
	}

	public boolean equals( Object obj )
	{
		// A null obj fails instanceof, so null returns false here.
		if (!(obj instanceof UserGroupPromptPK))
		{
			return false;
		}
		UserGroupPromptPK pk = (UserGroupPromptPK) obj;
		boolean eq = true;
		if (null == obj)
		{
			eq = false;
		}
		else
		{
			// the pk fields are not primitives, so they can be null.
			if (null != userGroupId)
			{
				// A non-null field must equal the other key's field, and a null field matches only
				// null.
				eq = eq && userGroupId.equals( pk.getUserGroupId() );
			}
			else
			{
				eq = eq && (pk.getUserGroupId() == null);
			}
			if (null != promptId)
			{
				eq = eq && promptId.equals( pk.getPromptId() );
			}
			else
			{
				eq = eq && (pk.getPromptId() == null);
			}
		}
		return eq;
	}

	public String toString()
	{
		// Produces, for example, "[.5.7.]" for group 5 and prompt 7, and "[.null.7.]" when the
		// group id is null.
		StringBuilder out = new StringBuilder( 64 );
		out.append( "[." );
		out.append( userGroupId );
		out.append( '.' );
		out.append( promptId );
		out.append( ".]" );
		return out.toString();
	}
}
