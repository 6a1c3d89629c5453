/*
 * Signals a deleted user profile, with the previous value and no current one.
 */
package com.syratec.cc.userprofile.event;

import com.syratec.cc.interfaces.UserProfileFullValue;

public class UserProfileRemovedEvent extends UserProfileConfigEvent
{
	public UserProfileRemovedEvent(UserProfileFullValue previous)
	{
		super(previous, null);
	}
}
