package com.syratec.auth;

public class SupportAdminUtils {
    /**
     * Separator which delimitates domain ID processed by admin interface with support role
     */
    public static final char LOGIN_DOMAIN_ID_SEPARATOR = '%';
    /**
     * Separator which delimitates domain name processed by admin interface with support role
     */
    public static final char LOGIN_DOMAIN_NAME_SEPARATOR = '#';

    /**
     * Extract admin application support name from user name
     */
    public static String extractAdminSupportName(String userName) {
        // With both separators present, '#' wins, e.g. "adm#dom%5" gives "adm". A separator at
        // index 0 is ignored, so "#x" comes back unchanged.
        int markIndex;

        // delimitated with # ?
        markIndex = userName.indexOf(LOGIN_DOMAIN_NAME_SEPARATOR);
        if (markIndex > 0) {
            return userName.substring(0, markIndex);
        }

        // delimitated with % ?
        markIndex = userName.indexOf(LOGIN_DOMAIN_ID_SEPARATOR);
        if (markIndex > 0) {
            return userName.substring(0, markIndex);
        }

        return userName;
    }

    /**
     * Is user name comes with admin support
     */
    public static boolean hasAdminSupportRole(String userName) {
        // Same rule as extractAdminSupportName: a separator counts only after at least one
        // character. A null name throws NullPointerException.
        return userName.indexOf(LOGIN_DOMAIN_NAME_SEPARATOR) > 0 || userName.indexOf(LOGIN_DOMAIN_ID_SEPARATOR) > 0;
    }

    private SupportAdminUtils() {
    }
}
