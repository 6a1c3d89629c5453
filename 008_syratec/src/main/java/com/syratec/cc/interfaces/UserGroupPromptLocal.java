package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

/**
 * Local interface for UserGroupPrompt.
 */
public interface UserGroupPromptLocal extends EntityLocal<UserGroupPromptPK>
{
	/**
	 * Get accessor for persistent attribute: displayName
	 */
	public String getDisplayName();

	/**
	 * Set accessor for persistent attribute: displayName
	 */
	public void setDisplayName( String newDisplayName );

	/**
	 * Get accessor for persistent attribute: userGroupId
	 */
	public Long getUserGroupId();

	/**
	 * Get accessor for persistent attribute: promptId
	 */
	public Long getPromptId();

	/**
	 * Get accessor for persistent attribute: prompt.
	 */
	public PromptLocal getPrompt();

	/**
	 * Get accessor for persistent attribute: userGroup.
	 */
	public UserGroupLocal getUserGroup();

	/**
	 * gets a value object representation of this entity.
	 */
	public UserGroupPromptValue getUserGroupPromptValue();

	/**
	 * sets(updates) this entity using the value object passed.
	 */
	public void setUserGroupPromptValue( UserGroupPromptValue dataValue );
}
