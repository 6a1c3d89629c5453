package com.syratec.cc.acd.impl.util;

import org.jetbrains.annotations.NotNull;

public class StringUtil {
    /**
     * Converts camelCase string to UPPER_CASE.
     * Inserts underscore between words and digits. Examples:
     * <ul>
     *      <li>'SomeCall' -> 'SOME_CALL'</li>
     *      <li>'_Some' -> '_SOME'</li>
     * </ul>
     *
     * @param input some camelCase string
     * @return UPPER_CASE string
     */
    public static String camelToUpperCase(@NotNull final String input) {
        // Room for about one underscore per four characters, e.g. 8 characters get capacity 10.
        StringBuilder builder = new StringBuilder(input.length() * 5/4);
        boolean wasLowerCase = false;
        boolean wasDigit = false;
        for (int i=0; i<input.length(); i++)
        {
            // Rule 2 also inserts an underscore before a digit that follows a letter, e.g. 'Call2'
            // becomes 'CALL_2'.
            Character chr = input.charAt(i);
            // insert underscore if current and previous letters were uppercase/lowercase or digit/not digit
            if ((wasLowerCase && Character.isUpperCase(chr))            // 1
                    || ((i > 0) && (                                    // 2
                    (wasDigit && !Character.isDigit(chr))
                            || (!wasDigit && Character.isDigit(chr))))) {
                builder.append('_');
            }
            // for 1 we need previous symbol to be lower case
            wasLowerCase = Character.isLowerCase(chr);
            // for 2 we need to compare if previous and current symbol are both digits or not
            wasDigit = Character.isDigit(chr);
            builder.append(Character.toUpperCase(chr));
        }
        return builder.toString();
    }

}
