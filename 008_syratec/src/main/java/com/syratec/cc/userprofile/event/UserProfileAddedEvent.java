/*
 * Signals a newly added user profile, with no previous value.
 */
package com.syratec.cc.userprofile.event;

import com.syratec.cc.interfaces.UserProfileFullValue;

public class UserProfileAddedEvent extends UserProfileConfigEvent
{

	public UserProfileAddedEvent(UserProfileFullValue current)
	{
		super(null, current);
	}
}
