/*
 * Long-id flag that also keeps a short name alongside its full display name. The package-private
 * constructor limits creation to the flag lists in this package.
 */
package com.syratec.logging.flags;

public final class FlagInfoEx extends LongFlagInfo {

    private final String shortName;

    FlagInfoEx(int flagId, String shortName, String fullName) {
        super(flagId, fullName);
        this.shortName = shortName;
    }

    /**
     * @return the shortName of the flag
     */
    public String getShortName() {
        return shortName;
    }

}
