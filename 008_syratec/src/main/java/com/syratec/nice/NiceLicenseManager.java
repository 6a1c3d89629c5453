/*
 * Contract for tracking per-account license totals and usage by NiceLicense kind. The check
 * methods return an EnumMap keyed by NiceLicense, and updateLicensesAfterSaving takes that same
 * type, so a caller can check before a change and apply the result afterwards. Only the saving and
 * creating checks declare NiceLicenseException; the removal checks do not.
 */
package com.syratec.nice;

import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.inf.interfaces.UserValue;

import java.util.EnumMap;

public interface NiceLicenseManager {

	/**
	 * Receives an account's total, used and reserved license counts.
	 */
	void accountUpdated(Long accountId, int totalLicenses, int usedLicenses, int reservedLicenses);

	int getTotalLicenses(NiceLicense niceLicense);

	int getUsedLicenses(NiceLicense niceLicense);

	void initialLoadUser(UserValue userValue);

	EnumMap<NiceLicense, Integer> checkLicensesBeforeSavingUser(UserValue givenUser, UserValue existingUser) throws NiceLicenseException;

	EnumMap<NiceLicense, Integer> checkLicensesBeforeRemovingUser(UserValue userValue);

	EnumMap<NiceLicense, Integer> checkLicensesBeforeCreatingUserProfile(UserProfileFullValue givenUserProfile)
			throws NiceLicenseException;

	EnumMap<NiceLicense, Integer> checkLicensesBeforeSavingUserProfile(UserProfileFullValue givenUserProfile,
			UserProfileFullValue existingUserProfile) throws NiceLicenseException;

	EnumMap<NiceLicense, Integer> checkLicensesBeforeRemovingUserProfile(UserProfileFullValue userProfileValue);

	void updateLicensesAfterSaving(EnumMap<NiceLicense, Integer> license);

	StringBuilder printCurrentNumbers(StringBuilder out);

}
