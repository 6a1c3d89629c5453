/*
 * Exposes a UserGroupPrompt entity, identified by a user-group/prompt key pair, through
 * UserGroupPromptLocal. The key pair is resolved into the embedded id by loading both related
 * entities. The display name and the value object are delegated to the entity. The two relations
 * are returned either as raw ids or as local objects created in this object's partition.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PromptLocal;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.cc.interfaces.UserGroupPromptLocal;
import com.syratec.cc.interfaces.UserGroupPromptPK;
import com.syratec.cc.interfaces.UserGroupPromptValue;
import com.syratec.datamodel.entities.customer.Prompt;
import com.syratec.datamodel.entities.customer.UserGroup;
import com.syratec.datamodel.entities.customer.UserGroupPrompt;
import com.syratec.datamodel.entities.customer.UserGroupPromptEmbeddedId;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.io.Serializable;

import javax.ejb.NoSuchEntityException;

public class UserGroupPromptLocalImpl
extends EntityLocalObject<UserGroupPrompt, UserGroupPromptLocal, UserGroupPromptPK>
implements UserGroupPromptLocal {

	protected Serializable getRealPrimaryKey(UserGroupPromptPK pk) throws NoSuchEntityException {
		// The same pair-to-embedded-id conversion as the home: both entities are loaded because
		// the embedded id holds objects.
		return new UserGroupPromptEmbeddedId(
			loadEntity(UserGroup.class, pk.getUserGroupId()),
			loadEntity(Prompt.class, pk.getPromptId()));
	}

	// UserGroupPromptLocal implementation
	public String getDisplayName() {
		return getEntity().getDisplayName();
	}

	public void setDisplayName(String name) {
		getEntity().setDisplayName(name);
	}

	public Long getUserGroupId() {
		// Reads the id through the loaded UserGroup relation of the entity.
		return getEntity().getUserGroup().getId();
	}

	public UserGroupLocal getUserGroup() {
		UserGroup relation = getEntity().getUserGroup();
		// A missing relation yields null. Otherwise the caller gets a new local object keyed by
		// the group's id in this same partition, never the entity itself.
		return (relation != null)
			? EntityLocalObject.createLocalObject(UserGroupLocalImpl.class, getPartitionId(), relation.getId())
			: null;
	}

	public Long getPromptId() {
		return getEntity().getPrompt().getId();
	}

	public PromptLocal getPrompt() {
		Prompt relation = getEntity().getPrompt();
		// Follows the same rule as getUserGroup: null when there is no prompt, otherwise a
		// PromptLocalImpl keyed by the prompt's id in this partition.
		return (relation != null)
			? EntityLocalObject.createLocalObject(PromptLocalImpl.class, getPartitionId(), relation.getId())
			: null;
	}

	public UserGroupPromptValue getUserGroupPromptValue() {
		return getEntity().getUserGroupPromptValue();
	}

	public void setUserGroupPromptValue(UserGroupPromptValue value) {
		// The current session is passed through so the entity can apply the value within it.
		getEntity().setUserGroupPromptValue(getCurrentSession(), value);
	}
}
