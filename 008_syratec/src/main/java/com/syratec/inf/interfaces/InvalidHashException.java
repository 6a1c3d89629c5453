package com.syratec.inf.interfaces;

/**
 * No launch record has the given hash.
 */
public class InvalidHashException extends UserLaunchException {

    private static final long serialVersionUID = 1L;

    private final String hash;

    /**
     * @param format message pattern (String.format) taking the hash
     */
    public InvalidHashException(String format, String hash) {
        // The message is built from the pattern, e.g. "bad %s" with "ab12" gives "bad ab12".
        super(String.format(format, hash));
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
}
