/*
 * Acts as the home for UserGroupPrompt, whose key is a pair of ids. getRealPrimaryKey turns that
 * pair into the entity's embedded id by loading the user group and the prompt it names.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.UserGroupPromptLocal;
import com.syratec.cc.interfaces.UserGroupPromptLocalHome;
import com.syratec.cc.interfaces.UserGroupPromptPK;
import com.syratec.datamodel.entities.customer.Prompt;
import com.syratec.datamodel.entities.customer.UserGroup;
import com.syratec.datamodel.entities.customer.UserGroupPrompt;
import com.syratec.datamodel.entities.customer.UserGroupPromptEmbeddedId;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.io.Serializable;

import javax.ejb.NoSuchEntityException;

public class UserGroupPromptLocalHomeImpl
extends EntityHomeObject<UserGroupPrompt, UserGroupPromptLocal, UserGroupPromptLocalImpl, UserGroupPromptPK>
implements UserGroupPromptLocalHome {

	protected Serializable getRealPrimaryKey(UserGroupPromptPK pk) throws NoSuchEntityException {
		// The embedded id holds the two entity objects, not raw ids, so both are loaded first; a
		// NoSuchEntityException from loadEntity propagates to the caller.
		return new UserGroupPromptEmbeddedId(
			loadEntity(UserGroup.class, pk.getUserGroupId()),
			loadEntity(Prompt.class, pk.getPromptId()));
	}

	private UserGroupPromptLocal createLocalObject(UserGroupPromptPK primaryKey) {
		return EntityLocalObject.createLocalObject(UserGroupPromptLocalImpl.class, getPartitionId(), primaryKey);
	}
}
