/*
 * Answers whether a user holds a CTI permission by looking the user up in the cached objects and
 * testing the permission's NICE feature. The user's own feature set is used when no profile is
 * assigned, the profile's set otherwise. A missing user or missing profile is logged as an error
 * and yields false.
 */
package com.syratec.nice.cti.impl;

import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.cti.CtiPermission;
import com.syratec.nice.cti.CtiPermissionChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Checks whether a user has a CTI permission through the NICE features of the user or of the user's profile. */
public final class CtiPermissionCheckerImpl implements CtiPermissionChecker {
	private final Logger log = LoggerFactory.getLogger(CtiPermissionCheckerImpl.class);

	private final CCObjectsCacheManager cache;

	public CtiPermissionCheckerImpl(final CCObjectsCacheManager cache) {
		this.cache = cache;
	}

	@Override
	public boolean isAvailablePermission(final long userId, final CtiPermission permission) {
		boolean allowed = false;

		final UserValue user = cache.getCache().getUsers().findById(userId);

		if (user != null) {
			// An assigned profile replaces the user's own features entirely; the user's set is not
			// consulted then.
			if (user.getUserProfileKey() == null) {
				allowed = user.getNiceFeatures().contains(permission.getNiceFeature());
			}
			else {
				final UserProfileFullValue profile = cache.getCache().getUserProfiles().findById(user.getUserProfileKey().getId());
				if (profile != null) {
					allowed = profile.getNiceFeatures().contains(permission.getNiceFeature());
				} else {
					log.error("In CCObjectsCacheManager user {} has user profile {}, but profile wasn't found", userId, user.getUserProfileKey());
				}
			}
		} else {
			log.error("Could not get user {} from CCObjectsCacheManager", userId);
		}
		// Logged at trace level for every lookup, including the failing ones.
		log.trace("CtiPermission {} for userId={} is {}", permission, userId, allowed);
		return allowed;
	}
}
