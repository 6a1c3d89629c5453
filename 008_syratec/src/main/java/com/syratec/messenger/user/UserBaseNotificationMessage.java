/*
 * Fixes the second base-class argument to "user" for every notification class in this package.
 */
package com.syratec.messenger.user;

import com.syratec.messenger.BaseNotificationMessage;

abstract class UserBaseNotificationMessage extends BaseNotificationMessage {
	public UserBaseNotificationMessage(int type) {
		super(type, "user");
	}
}
