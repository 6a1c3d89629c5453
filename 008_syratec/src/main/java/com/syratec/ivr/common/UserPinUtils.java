package com.syratec.ivr.common;

/**
 * Rules of the PIN a user enters on the keypad to reach the voicemail box.
 */
public final class UserPinUtils {

    private UserPinUtils() {
    }

    /**
     * A PIN is a non-empty string of keypad digits; null clears the PIN, as an administrator's
     * reset does.
     */
    public static boolean isPinValid(String pin) {
        if (pin == null) {
            return true;
        }
        // Empty differs from null: an empty PIN is rejected, while null clears the PIN.
        if (pin.isEmpty()) {
            return false;
        }
        for (int i = 0; i < pin.length(); i++) {
            // Only ASCII 0 to 9 pass; the keypad's * and # and non-ASCII digits are rejected.
            if (pin.charAt(i) < '0' || pin.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
