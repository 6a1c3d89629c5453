package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Which media a user (or user profile) handles: per media type a byte of flags, where bit 0
 * enables the media and bit 1 routes its interactions to the user automatically (ACD mode), and,
 * for the text media and cases, how many interactions the user may handle at once. By default
 * only voice is enabled and the media types' default numbers are allowed.
 */
public class SccUserConfigValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int ENABLED_BIT = 0;
    public static final int ACD_MODE_BIT = 1;

    private final Map<MediaType, Byte> flags = new EnumMap<MediaType, Byte>(MediaType.class);
    private final Map<MediaType, Byte> maxAllowed = new EnumMap<MediaType, Byte>(MediaType.class);

    public SccUserConfigValue() {
        // Voice flags 1 set only ENABLED_BIT; every other media starts disabled and not in ACD
        // mode, with its media type's default maximum.
        this((byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) MediaType.CHAT.getDefaultMaxValue(),
            (byte) MediaType.SOCIAL.getDefaultMaxValue(), (byte) MediaType.EMAIL.getDefaultMaxValue(),
            (byte) MediaType.CASE.getDefaultMaxValue());
    }

    public SccUserConfigValue(byte voiceFlags, byte chatFlags, byte socialFlags, byte emailFlags, byte videoFlags,
        byte caseFlags, byte maxChats, byte maxSocials, byte maxEmails, byte maxCases) {
        flags.put(MediaType.VOICE, voiceFlags);
        flags.put(MediaType.CHAT, chatFlags);
        flags.put(MediaType.SOCIAL, socialFlags);
        flags.put(MediaType.EMAIL, emailFlags);
        flags.put(MediaType.VIDEO, videoFlags);
        flags.put(MediaType.CASE, caseFlags);
        // Voice and video are always fixed at one at a time, the same rule setMaxAllowed enforces.
        maxAllowed.put(MediaType.VOICE, (byte) 1);
        maxAllowed.put(MediaType.VIDEO, (byte) 1);
        maxAllowed.put(MediaType.CHAT, maxChats);
        maxAllowed.put(MediaType.SOCIAL, maxSocials);
        maxAllowed.put(MediaType.EMAIL, maxEmails);
        maxAllowed.put(MediaType.CASE, maxCases);
    }

    /**
     * The maps are copied, so changing the copy leaves the other value untouched.
     */
    public SccUserConfigValue(SccUserConfigValue other) {
        flags.putAll(other.flags);
        maxAllowed.putAll(other.maxAllowed);
    }

    public byte getFlags(MediaType type) {
        // A type the constructors did not put has no entry, and unboxing the null throws
        // NullPointerException.
        return flags.get(type).byteValue();
    }

    public byte getMaxAllowed(MediaType type) {
        return maxAllowed.get(type).byteValue();
    }

    public boolean isMediaEnabled(MediaType type) {
        // Example: flags 3 mean enabled and in ACD mode; flags 2 mean ACD mode while disabled.
        return (getFlags(type) & (1 << ENABLED_BIT)) != 0;
    }

    public boolean isMediaInAcdMode(MediaType type) {
        return (getFlags(type) & (1 << ACD_MODE_BIT)) != 0;
    }

    public void setMediaEnabled(MediaType type, boolean enabled) {
        setFlag(type, ENABLED_BIT, enabled);
    }

    public void setMediaAcdMode(MediaType type, boolean acdMode) {
        setFlag(type, ACD_MODE_BIT, acdMode);
    }

    /**
     * @throws IllegalArgumentException for voice and video (one call at a time) with another
     *                                  number than 1
     */
    public void setMaxAllowed(MediaType type, byte max) {
        if ((type == MediaType.VOICE || type == MediaType.VIDEO) && max != 1) {
            throw new IllegalArgumentException(type + " allows only one interaction at a time: " + max);
        }
        maxAllowed.put(type, max);
    }

    private void setFlag(MediaType type, int bit, boolean value) {
        byte current = getFlags(type);
        // Example: flags 1 with ACD mode set give 1 | 2 = 3, and clearing ENABLED_BIT then gives 3
        // & ~1 = 2.
        flags.put(type, (byte) (value ? current | (1 << bit) : current & ~(1 << bit)));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SccUserConfigValue)) {
            return false;
        }
        SccUserConfigValue other = (SccUserConfigValue) o;
        return flags.equals(other.flags) && maxAllowed.equals(other.maxAllowed);
    }

    @Override
    public int hashCode() {
        // Hashes the same two maps that equals compares, so equal values hash alike.
        return Arrays.hashCode(new Object[] { flags, maxAllowed });
    }

    @Override
    public String toString() {
        return "SccUserConfigValue[flags=" + flags + ", maxAllowed=" + maxAllowed + "]";
    }
}
