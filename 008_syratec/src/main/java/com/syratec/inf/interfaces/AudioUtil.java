/*
 * Turns a string of digits into the sequence of spoken-digit audio files that read it aloud, one
 * file per digit character.
 */
package com.syratec.inf.interfaces;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class AudioUtil {

    /**
     * Ordered zero to nine, so a digit's numeric value is its index here. For example, '7' - '0' =
     * 7 selects SEVEN_WAV.
     */
    public static final ImmutableList<File> digitPrompts = ImmutableList.of(
            AudioConstants.ZERO_WAV,
            AudioConstants.ONE_WAV,
            AudioConstants.TWO_WAV,
            AudioConstants.THREE_WAV,
            AudioConstants.FOUR_WAV,
            AudioConstants.FIVE_WAV,
            AudioConstants.SIX_WAV,
            AudioConstants.SEVEN_WAV,
            AudioConstants.EIGHT_WAV,
            AudioConstants.NINE_WAV);


    /**
     * Non-digit characters are dropped, so "1-800" yields the files for 1, 8, 0, 0. Null or empty
     * input gives an empty list, never null.
     */
    public static Collection<File> getFilesForSayNumber(@Nullable String number) {
        List<File> result = new ArrayList<File>();
        if (number == null || number.length() == 0) {
            return result;
        }
        for (char c : number.toCharArray()) {
            if (Character.isDigit(c)) {
                result.add(digitPrompts.get(c-'0'));
            }
        }
        return result;
    }

}
