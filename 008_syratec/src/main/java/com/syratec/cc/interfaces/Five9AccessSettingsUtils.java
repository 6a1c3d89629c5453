package com.syratec.cc.interfaces;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Normalises and checks the support access settings before they are stored.
 */
public final class Five9AccessSettingsUtils {

    private Five9AccessSettingsUtils() {
    }

    /**
     * Trims the address; null or blank becomes null.
     */
    public static String formatEmail(String email) {
        if (email == null) {
            return null;
        }
        String trimmed = email.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * A limited access window must start strictly before it ends. When email notification is on,
     * the address must be a valid single address.
     */
    public static void checkFive9AccessSettings(Five9AccessSettings settings) throws Five9AccessIncorrectSettingsException {
        // Only limited access has a window. Equal start and end also fail, since that window would
        // be empty.
        if (settings.getAccessMode() == Five9AccessSettings.AccessMode.LIMITED_ACCESS
                && settings.getFromMillis() >= settings.getToMillis()) {
            throw new Five9AccessIncorrectSettingsException(Five9AccessIncorrectSettingsException.Cause.DATETIME_FROM_BEFORE_TO,
                    "Access start " + settings.getFromMillis() + " is not before access end " + settings.getToMillis());
        }
        // The address is checked only when notification is on; otherwise any value passes.
        if (settings.isNotifyByEmail()) {
            try {
                // A missing address goes through the same AddressException, so both cases report
                // INCORRECT_EMAIL with a cause.
                if (settings.getEmail() == null) {
                    throw new AddressException("Email address is not set");
                }
                // Strict parsing checks the full syntax; validate() runs the remaining checks on
                // the parsed address.
                new InternetAddress(settings.getEmail(), true).validate();
            } catch (AddressException e) {
                throw new Five9AccessIncorrectSettingsException(Five9AccessIncorrectSettingsException.Cause.INCORRECT_EMAIL,
                        "Incorrect notification email: " + settings.getEmail(), e);
            }
        }
    }
}
