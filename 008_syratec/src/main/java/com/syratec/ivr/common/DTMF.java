/*
 * Enumerates the twelve keypad tones (digits, star, hash) plus an Auto entry with code -1, each
 * with a display string, a speech string and a numeric code. Single-character strings and the
 * integers 0-9 parse to constants, and COMPARATOR orders constants by code.
 */
package com.syratec.ivr.common;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public enum DTMF {
    DTMF_AUTO("Auto", -1),
    DTMF_0("0", 0),
    DTMF_1("1", 1),
    DTMF_2("2", 2),
    DTMF_3("3", 3),
    DTMF_4("4", 4),
    DTMF_5("5", 5),
    DTMF_6("6", 6),
    DTMF_7("7", 7),
    DTMF_8("8", 8),
    DTMF_9("9", 9),
    DTMF_STAR("*", 10),
    DTMF_HASH("#", 11);

    /**
     * Orders by code, so DTMF_AUTO (-1) sorts first, then digits 0-9, then DTMF_STAR (10) and
     * DTMF_HASH (11); the subtraction cannot overflow for codes this small.
     */
    public static final Comparator<DTMF> COMPARATOR = new Comparator<DTMF>() {
        @Override
        public int compare(DTMF o1, DTMF o2) {
            return o1.code - o2.code;
        }
    };

    private final String stringRepresentation;
    private final String speechRepresentation;
    private final int code;

    private DTMF(String representation, int code) {
        this.stringRepresentation = representation;
        // Only the Auto entry has an empty speech string; every other constant is spoken as its
        // display string.
        this.speechRepresentation = (code == -1) ? "" : representation;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getStringRepresentation() {
        return stringRepresentation;
    }

    public String getSpeechRepresentation() {
        return speechRepresentation;
    }

    /**
     * Lists every tone except DTMF_AUTO; the getter hands out a clone so callers cannot alter this
     * shared array.
     */
    private final static DTMF[] standartValues = {DTMF_0, DTMF_1, DTMF_2, DTMF_3, DTMF_4, DTMF_5, DTMF_6, DTMF_7, DTMF_8, DTMF_9, DTMF_STAR, DTMF_HASH};

    public static DTMF[] getStandartValues() {
        return standartValues.clone();
    }

    public static DTMF getFromString(String stringRepresentation) {
        // Input is trimmed and must then be exactly one character, so " 5 " gives DTMF_5, while
        // "Auto", "12" or a blank string throws; a null argument fails on trim.
        String representation = stringRepresentation.trim();

        if (representation.length() == 1) {
            switch (representation.charAt(0)) {
                case '0':
                    return DTMF_0;
                case '1':
                    return DTMF_1;
                case '2':
                    return DTMF_2;
                case '3':
                    return DTMF_3;
                case '4':
                    return DTMF_4;
                case '5':
                    return DTMF_5;
                case '6':
                    return DTMF_6;
                case '7':
                    return DTMF_7;
                case '8':
                    return DTMF_8;
                case '9':
                    return DTMF_9;
                case '*':
                    return DTMF_STAR;
                case '#':
                    return DTMF_HASH;
            }
        }

        throw new IllegalArgumentException("Cannot obtain DTMF object from string: " + stringRepresentation);
    }

    public static Set<DTMF> getFromStrings(String[] stringRepresentations) {
        // The TreeSet sorts by code and drops duplicates, so {"#", "1", " 1"} yields [DTMF_1,
        // DTMF_HASH]; one unparseable entry throws and no set is returned.
        Set<DTMF> dtmf = new TreeSet<DTMF>(COMPARATOR);

        for (String aStr : stringRepresentations) {
            DTMF dtmfTmp = DTMF.getFromString(aStr);
            dtmf.add(dtmfTmp);
        }

        return dtmf;
    }

    /**
     * @param number 0-9.
     * @return DTMF.
     * @throws IllegalArgumentException if number is outside 0-9.
     */
    public static DTMF getFromInt(int number) {
        if ((number >= 0) && (number <= 9)) {
            // Relies on declaration order: values()[0] is DTMF_AUTO, so digit n sits at index n+1,
            // e.g. 3 maps to index 4, DTMF_3.
            return values()[number + 1];
        }

        throw new IllegalArgumentException("0-9 expected");
    }
}
