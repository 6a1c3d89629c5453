/*
 * Carries a user profile's previous and current package assignments, passed unchanged to the
 * general packages-changed event.
 */
package com.syratec.cc.userprofile.event;

import com.syratec.cc.users.event.UserVerintPackagesValue;
import com.syratec.cc.users.event.VerintPackagesChangedEvent;

public class UserProfileVerintPackagesChangedEvent extends VerintPackagesChangedEvent
{
	public UserProfileVerintPackagesChangedEvent(UserVerintPackagesValue previous, UserVerintPackagesValue current)
	{
		super(previous, current);
	}
}
