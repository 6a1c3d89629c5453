/*
 * Signals an edited user profile, carrying both the previous and current values.
 */
package com.syratec.cc.userprofile.event;

import com.syratec.cc.interfaces.UserProfileFullValue;

public class UserProfileChangedEvent extends UserProfileConfigEvent
{
	public UserProfileChangedEvent(UserProfileFullValue previous, UserProfileFullValue current)
	{
		super(previous, current);
	}
}
