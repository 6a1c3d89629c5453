/*
 * Three choices, each with a byte id, a one-character code and a display name. The id lookups
 * return an Optional that is empty for a null or unmatched id.
 */
package com.syratec.inf.interfaces;

import java.util.Optional;
import java.util.stream.Stream;

public enum RisChoice {

    DYNAMIC   (0, 'D', "Dynamic"  ),
    PRIMARY   (1, 'P', "Primary"  ),
    SECONDARY (2, 'B', "Secondary");

    private final byte   id;
    private final char   otgChar;
    private final String uiName;

    RisChoice( int id, char otgChar, String uiName ) {

        this.id      = (byte) id;
        this.otgChar = otgChar;
        this.uiName  = uiName;
    }

    public static Optional<RisChoice> getById( Integer id ) {
        // The Integer is narrowed to a byte before matching, so 256 becomes 0 and returns DYNAMIC.
        return getById( id == null ? null : (byte) (int) id );
    }

    public static Optional<RisChoice> getById( Byte id ) {

        // Unboxes the Byte and compares numbers; an id of 3 matches no constant and gives an empty
        // Optional.
        return id == null ? Optional.empty() : Stream.of( values() )
            .filter( v -> v.id == id )
            .findAny();
    }

    public byte getId() {
        return id;
    }

    public char getOtgChar() {
        return otgChar;
    }

    public String getUiName() {
        return uiName;
    }
}
