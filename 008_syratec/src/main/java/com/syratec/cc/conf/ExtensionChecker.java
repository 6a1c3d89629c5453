/*
 * Allocates and validates phone extensions for users and campaigns within one domain.
 * getAvailableExtension orders extensions by length and then by value, starting at the domain's
 * minimum generated extension; it gathers candidates from the in-memory user and campaign caches,
 * sorts them, finds the first gap and turns its position back into a string, then confirms the
 * candidate against the user and campaign homes, retrying with rejected candidates counted as
 * taken. The check methods validate a proposed extension's format and length against the domain
 * settings and reject it when another user or campaign holds it. Range changes are validated
 * statically and applied only when no existing user or campaign extension falls outside the new
 * lengths.
 */
package com.syratec.cc.conf;

import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignExtensionAlreadyInUseByCampaignException;
import com.syratec.cc.interfaces.CampaignExtensionAlreadyInUseByUserException;
import com.syratec.cc.interfaces.DomainExtensionsSettings;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByCampaignException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByUserException;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionIncorrectRangeException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.ExtensionsOutOfRangeException;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.UserExtensionLimitException;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.interfaces.UserValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

public class ExtensionChecker {

    private final Logger log;
    private final UserLocalHome userLH;
    private final PDCampaignLocalHome campaignLH;
    private final Long domainId;
    private final DomainSettingsLocal domainSettingsLocal;
    /**
     * In-memory views searched by collectExistingExtensions; getAvailableExtension re-checks each
     * candidate against the homes before returning it.
     */
    private final ObjectStorage<UserValue> userCache;
    private final ObjectStorage<PDCampaignValue> campaignCache;

    public ExtensionChecker(Long domainId, UserLocalHome userLH, PDCampaignLocalHome campaignLH,
                            DomainSettingsLocal domainSettingsLocal, String loggerName, ObjectStorage<UserValue> userCache, ObjectStorage<PDCampaignValue> campaignCache) {
        super();
        this.userLH = userLH;
        this.campaignLH = campaignLH;
        this.domainSettingsLocal = domainSettingsLocal;
        this.domainId = domainId;
        this.userCache = userCache;
        this.campaignCache = campaignCache;
        this.log = Logger.getLogger(loggerName, getClass().getSimpleName());
    }

    /**
     * fast conversion from int to string with fixed digits amount,
     * filling a char[] with the int digits without temporary allocations
     *
     * @param number num to convert to string and fill with "0"
     * @param length output desired length
     * @return filled with zero function result
     */
    static String fastItoa(int number, int length) {
        // For 0 the logarithm is negative infinity, the cast gives Integer.MIN_VALUE, and the
        // array length falls back to length.
        int occupiedLength = countDigits(number);
        char[] chars = new char[Math.max(occupiedLength, length)];
        int i = 0;
        int j = length - 1;
        // Writes digits least significant first; fastItoa(42, 4) leaves "24" at the start of the
        // array.
        do {
            chars[i++] = (char) (number % 10 + '0'); //String is char[] wrap, so cast is safe
            number = number / 10;
        } while (number != 0);
        // Pads after the reversed digits, so the example becomes "2400".
        if (i <= length) {
            Arrays.fill(chars, i, length, '0');
        }
        // Reverses the first length chars in place by add/subtract swapping, turning "2400" into
        // "0042"; this holds when number has at most length digits.
        for (i = 0; i < j; i++, j--) {
            chars[i] += chars[j];
            chars[j] = (char) (chars[i] - chars[j]); //String is char[] wrap, so cast is safe
            chars[i] -= chars[j];
        }
        return new String(chars);
    }

    private static int countDigits(int number) {
        return (int)Math.floor(Math.log10((double)number) + 1);
    }

    /**
     * Reads each char as a decimal digit, most significant first, so "0042" gives 42 and leading
     * zeros are dropped.
     */
    static int fastAtoi(String number) {
        int value = 0;
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            value = value * 10 + (c - '0');
        }
        return value;
    }

    /**
     * Number of distinct digit strings of this length, for example 1000 for length 3.
     */
    private static int maxPossibleFor(int order) {
        return (int)Math.pow(10, order);
    }

    /**
     * Number of digit strings with a length in [min, max); countBefore(1, 3) is 10 + 100 = 110.
     */
    private static int countBefore(int min, int max) {
        int count = 0;
        for (int i = min; i < max; i++) {
            count += maxPossibleFor(i);
        }
        return count;
    }

    /**
     * Index of an extension in length-then-value order, counted from minGen; with min 3 and minGen
     * 100 of length 3, "0005" of length 4 gives 1000 + 5 - (100 + 0) = 905, as "100" to "999" take
     * indices 0 to 899.
     */
    private static int toPosition(int block, int extension, int min, int minGen, int minGenBlock) {
        return countBefore(min, block) + extension - (minGen + countBefore(min, minGenBlock));
    }

    /**
     * Inverse of toPosition: adds minGen's absolute index from length 1, then removes whole length
     * blocks; position 905 with minGen 100 becomes 905 + 110 + 100 = 1115, minus 10, 100 and 1000
     * leaves 5 at length 4, giving "0005".
     */
    static String fromPosition(int position, int minGen, int minGenBlock) {
        position += toPosition(minGenBlock, minGen, 1, 0, 1);
        int i = 1;
        while (true) {
            int curMax = maxPossibleFor(i);
            if (position < curMax) {
                return fastItoa(position, i);
            }
            position -= curMax;
            i++;
        }
    }

    /**
     * Keeps only extensions within the length limits and not ordered before minAssigned, so
     * everything collected sorts at or after the minimum generated extension.
     */
    static boolean isExtensionAcceptable(String extension, int min, int max, String minAssigned) {
        return StringUtils.isNotEmpty(extension)
                && extension.length() >= min
                && extension.length() <= max
                && EXTENSION_COMPARATOR.compare(minAssigned, extension) <= 0 ;
    }

    /**
     * Shorter strings first and equal lengths compared as text, which for digit strings is numeric
     * order: "99" < "100" < "0000".
     */
    final static Comparator<String> EXTENSION_COMPARATOR =
            Comparator.comparingInt(String::length).thenComparing(String::compareTo);

    /**
     * Merges rejected candidates with cached user and campaign extensions into one sorted array;
     * duplicates are kept, so the scan in searchNewExtension skips equal neighbours.
     */
    private String[] collectExistingExtensions(String minGenExt, int maxExtLen, int minExtLen, List<String> missed) {
        List<UserValue> userExtensions = userCache.select(user -> isExtensionAcceptable(user.getExtension(), minExtLen, maxExtLen, minGenExt));
        List<PDCampaignValue> campaignExtensions = campaignCache.select(campaign -> isExtensionAcceptable(campaign.getExtension(), minExtLen, maxExtLen, minGenExt));
        String[] extensions = new String[missed.size() + userExtensions.size() + campaignExtensions.size()];
        System.arraycopy(missed.toArray(new String[0]), 0, extensions, 0, missed.size());
        for (int i = missed.size(); i < missed.size() + userExtensions.size(); i++) {
            extensions[i] = userExtensions.get(i - missed.size()).getExtension();
        }
        for (int i = missed.size() + userExtensions.size(); i < extensions.length; i++) {
            extensions[i] = campaignExtensions.get(i - missed.size() - userExtensions.size()).getExtension();
        }
        Arrays.sort(extensions, EXTENSION_COMPARATOR);
        return extensions;
    }

    private boolean inOrder(String previous, String current) {
        if (previous.length() - current.length() >= 2) {
            return false;
        }
        // Moving to a longer length is only contiguous from all nines to all zeros, for example
        // "999" followed by "0000".
        if (previous.length() + 1 == current.length() && fastItoa(0, current.length()).equals(current)) {
            return fastAtoi(previous) + 1 == Math.pow(10, previous.length());
        }
        // Same length: current must be exactly one more than previous.
        return fastAtoi(previous) + 1 == fastAtoi(current);
    }

    private String searchNewExtension(String minGenExt, int minExtLen, String[] extensions) {
        // Every collected extension sorts at or after minGenExt, so if the smallest is not
        // minGenExt, minGenExt itself is free.
        if (extensions.length == 0 || !extensions[0].equals(minGenExt)) {
            return minGenExt;
        }

        int minGenBlock = minGenExt.length();
        int minGen = fastAtoi(minGenExt);
        String previous = extensions [0];
        for (int i = 1; i < extensions.length; i++) {
            // At the first gap the answer is the successor of previous; with minGen "100" and
            // ["100", "101", "103"], "101" is at index 1, so index 2 maps back to "102".
            if (!previous.equals(extensions[i]) && !inOrder(previous, extensions[i])) {
                return fromPosition(toPosition(previous.length(), fastAtoi(previous), minExtLen, minGen, minGenBlock) + 1, minGen, minGenBlock);
            }
            previous = extensions[i];
        }
        // No gap in the list: the answer is the successor of the last extension, which may be one
        // digit longer than any present.
        int lastPosition = toPosition(extensions[extensions.length - 1].length(),
                fastAtoi(extensions[extensions.length - 1]), minExtLen, minGen, minGenBlock);
        return fromPosition(lastPosition + 1, minGen, minGenBlock);
    }

    private boolean isExtensionOccupiedByUser(String extension) {
        try {
            UserLocal user = userLH.findByExtension(extension, domainId, false);
            // A not-found result counts as free.
            return user != null;
        } catch (ObjectNotFoundException e) {
            return false;
        }
    }

    private boolean isExtensionOccupiedByCampaign(String extension) {
        try {
            PDCampaignLocal campaign = campaignLH.findByExtension(domainId, extension);
            return campaign != null;
        } catch (ObjectNotFoundException e) {
            return false;
        } catch (FinderException e) {
            // Other finder failures stop the search instead of being read as free or taken.
            throw new RuntimeException(e);
        }
    }

    public String getAvailableExtension() throws UserExtensionLimitException {
        List<String> missed = new ArrayList<>();
        int maxExtLen = domainSettingsLocal.getMaxExtLen();
        int minExtLen = domainSettingsLocal.getMinExtLen();
        String minGenExt = domainSettingsLocal.getMinGenExt();
        // Each pass either returns a free extension, throws when the candidate outgrows maxExtLen,
        // or records a candidate the caches missed so the next search treats it as occupied.
        while (true) {
            String[] extensions = collectExistingExtensions(minGenExt, maxExtLen, minExtLen, missed);
            String extension = searchNewExtension(minGenExt, minExtLen, extensions);
            if (extension.length() > maxExtLen) {
                throw new UserExtensionLimitException(minExtLen, maxExtLen, minGenExt);
            }
            if (!isExtensionOccupiedByUser(extension)
                && !isExtensionOccupiedByCampaign(extension)) {
                return extension;
            }
            missed.add(extension);
            log.debugf("Missed extension %s in cache, overall miss count is %s", extension, missed.size());
        }
    }

    public void checkUserExtension(Long userId, String extension)
            throws ExtensionAlreadyInUseByCampaignException, ExtensionAlreadyInUseByUserException,
            ExtensionLengthTooSmallException, ExtensionLengthTooLargeException,
            ExtensionIncorrectFormatException {
        // A null extension skips every check.
        if (extension == null) {
            log.info("User extension is NULL. Don't check the extension");
            return;
        }

        checkExtensionRange(extension);

        // Users other than userId holding the extension; the first one found is named in the
        // exception.
        Collection<UserKeyValue> otherUsers = userLH.getOtherValuesByExtension(userId, domainId, extension);
        if (!otherUsers.isEmpty()) {
            UserKeyValue firstUserVal = otherUsers.iterator().next();
            throw new ExtensionAlreadyInUseByUserException(firstUserVal.getId(), firstUserVal.getName(), extension);
        }
        log.info("User with extension " + extension + " is not found, check campaigns...");

        PDCampaignLocal sameExtensionCampaign = null;
        // Any FinderException, including not found, leaves the campaign null and the extension
        // accepted.
        try {
            sameExtensionCampaign = campaignLH.findByExtension(domainId, extension);
        } catch (FinderException e) {
            // it is Ok, continue
        }

        if (sameExtensionCampaign != null) {
            throw new ExtensionAlreadyInUseByCampaignException(sameExtensionCampaign.getId(), sameExtensionCampaign.getName(), extension);
        }
    }

    public void checkCampaignExtension(Long campaignId, String extension)
            throws CampaignException,
            ExtensionLengthTooSmallException, ExtensionLengthTooLargeException,
            ExtensionIncorrectFormatException {
        if (extension == null) {
            log.info("Campaign extension is NULL. Don't check the extension");
            return;
        }

        checkExtensionRange(extension);

        // Campaigns other than campaignId are checked first, then every user, since a user cannot
        // be the same entity as the campaign.
        PDCampaignLocal sameExtensionCampaign = campaignLH.findAnotherByExtension(domainId, extension, campaignId);
        if (sameExtensionCampaign != null) {
            throw new CampaignExtensionAlreadyInUseByCampaignException(extension, sameExtensionCampaign.getName());
        }

        Collection<UserKeyValue> sameExtensionUsers = userLH.getValuesByExtension(domainId, extension);
        if (!sameExtensionUsers.isEmpty()) {
            throw new CampaignExtensionAlreadyInUseByUserException(extension, sameExtensionUsers.iterator().next().getName());
        }
    }

    private void checkExtensionRange(String extension)
            throws ExtensionLengthTooLargeException,
            ExtensionLengthTooSmallException, ExtensionIncorrectFormatException {
        // Limits are read from the domain settings on every call, so a range change applies to the
        // next check.
        int maxExtLen = domainSettingsLocal.getMaxExtLen();
        int minExtLen = domainSettingsLocal.getMinExtLen();
        PhoneUtils.checkExtension(extension, minExtLen, maxExtLen);
    }

    /**
     * Checks the new lengths against the global PhoneUtils limits and min not above max, then
     * validates the minimum generated extension itself against the new lengths.
     */
    public static void validateRange(DomainExtensionsSettings settings)
            throws ExtensionLengthTooSmallException, ExtensionLengthTooLargeException,
            ExtensionIncorrectFormatException, ExtensionIncorrectRangeException {
        if (settings.getMinExtLen() < PhoneUtils.getMinExtLen()) {
            throw new ExtensionIncorrectRangeException("minExtLen < " + PhoneUtils.getMinExtLen());
        }
        if (settings.getMaxExtLen() > PhoneUtils.getMaxExtLen()) {
            throw new ExtensionIncorrectRangeException("maxExtLen > " + PhoneUtils.getMaxExtLen());
        }
        if (settings.getMinExtLen() > settings.getMaxExtLen()) {
            throw new ExtensionIncorrectRangeException("minExtLen > maxExtLen");
        }
        PhoneUtils.checkExtension(settings.getMinGenExt(), settings.getMinExtLen(), settings.getMaxExtLen());
    }

    /**
     * method does:
     * - check extensions out of range
     * - if extension check is passed then applies provided new extension range
     *
     * @param settings new range settings
     * @param lock     lock to apply range
     * @throws ExtensionsOutOfRangeException extension check exception
     */
    public void checkExtOutOfRangeAndUpdateRange(DomainExtensionsSettings settings, Releasable lock)
            throws ExtensionsOutOfRangeException {
        // The lock must still be held; this method only checks it and neither acquires nor
        // releases it.
        if (lock.isReleased()) {
            throw new IllegalArgumentException("lock released!");
        }

        Collection<Long> usersOutOfRange = userLH.getUserIdsWithOutOfRangeExtension(domainId, settings.getMinExtLen(), settings.getMaxExtLen());
        Collection<Long> campaignsOutOfRange = campaignLH.findObjectsWithOutOfRangeExtension(domainId, settings.getMinExtLen(), settings.getMaxExtLen());
        // The range changes only when neither query finds an out-of-range entity; otherwise every
        // offending id is reported and the settings stay as they were.
        if (usersOutOfRange.isEmpty() && campaignsOutOfRange.isEmpty()) {
            // set new ranges
            domainSettingsLocal.setExtensionsRange(settings);
        } else {
            throw new ExtensionsOutOfRangeException(usersOutOfRange, campaignsOutOfRange);
        }
    }
}
