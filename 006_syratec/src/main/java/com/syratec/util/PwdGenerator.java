/*
 * Builds random passwords from character groups. Each addChars call registers a group with a
 * minimum and maximum count. generate draws a count for every group, picks that many characters
 * from it with replacement, and then shuffles the combined list so groups are not clustered. A
 * single SecureRandom instance feeds every group and the shuffle.
 */
package com.syratec.util;

import com.google.common.annotations.VisibleForTesting;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

/**
 * Randomly chooses between min and max characters from each specified group and combines them to a String in a
 * random order.
 */
public class PwdGenerator {
    /**
     * Returns this so calls can be chained; the factory receives the shared SecureRandom.
     */
    public PwdGenerator addChars(int min, int max, String characters) {
        pwdDataList.add(pwdDataFactory.create(min, max, characters, random));
        return this;
    }

    public String generate() {
        List<Character> result = new ArrayList<>();
        for (PwdData pwdDatum : pwdDataList) {
            result.addAll(pwdDatum.random());
        }
        // Shuffling with the same SecureRandom mixes the groups; without it, each group's
        // characters would appear in the order the groups were added.
        Collections.shuffle(result, random);
        // Joins the characters with no separator into the final string.
        return StringUtils.join(result.toArray());
    }

    public static final String ALL_LOWER_CASE_CHARACTERS = "abcdefghijklmnopqrstuvwxyz";
    public static final String ALL_UPPER_CASE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String ALL_DIGITS = "0123456789";
    public static final String ALL_SPECIAL_SYMBOLS = "!\"#$%&'()*+,-./:;<;=>?@[]^_`{|}~";

    private SecureRandom random = new SecureRandom();
    @VisibleForTesting
    private List<PwdData> pwdDataList= new ArrayList<>();
    private IPwdDataFactory pwdDataFactory = PwdData::new;

    @SuppressWarnings("squid:S1213")
    interface IPwdDataFactory {
        PwdData create(int min, int max, String characters, Random random);
    }

    @SuppressWarnings("squid:S1213")
    static class PwdData {
        public List<Character> random() {
            List<Character> result = new ArrayList<>();
            int charactersLength = characters.length();
            // The count is uniform in [min, max]: with min 2 and max 4 the call is nextInt(3),
            // giving 2, 3 or 4. If max is below min, the bound is zero or negative and nextInt
            // throws IllegalArgumentException; an empty character string throws the same way once
            // count is above zero.
            int count = min + random.nextInt(max - min + 1);
            for (int i = 0; i < count; i++) {
                result.add(characters.charAt(random.nextInt(charactersLength)));
            }
            return result;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public String getCharacters() {
            return characters;
        }

        public Random getRandom() {
            return random;
        }

        public PwdData(int min, int max, String characters, Random random) {
            this.min = min;
            this.max = max;
            this.characters = characters;
            this.random = random;
        }

        private final int min;
        private final int max;
        private final String characters;
        private final Random random;
    }

    /**
     * Returns the live list, not a copy.
     */
    List<PwdData> getPwdDataList() {
        return pwdDataList;
    }
}
