package com.syratec.ivr.common;

/**
 * The sizes of the icons of an IVR script; an icon is square, with sides of the given number of
 * pixels.
 */
public enum IconSize {
    SMALL(16),
    MEDIUM(32),
    LARGE(48),
    ;

    private final int size;

    /**
     * The size is the side in pixels, so MEDIUM is a 32 by 32 icon.
     */
    IconSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /**
     * The size of the given name; null for a name that is none.
     */
    public static IconSize getByName(String name) {
        // Matches the exact constant name, case included; a null or unknown name gives null, where
        // valueOf would throw.
        for (IconSize s : values()) {
            if (s.name().equals(name)) {
                return s;
            }
        }
        return null;
    }
}
