/*
 * Immutable pairing of a flag identifier of any type with its display name. The protected
 * constructor lets only subclasses and code in the same package create one.
 */
package com.syratec.logging.flags;

public class FlagInfo<TFlagId> {

    private final TFlagId flagId;
    private final String flagName;

    protected FlagInfo(TFlagId flagId, String flagName) {
        this.flagId = flagId;
        this.flagName = flagName;
    }

    public TFlagId getFlagId() {
        return flagId;
    }

    public String getFlagName() {
        return flagName;
    }

}
