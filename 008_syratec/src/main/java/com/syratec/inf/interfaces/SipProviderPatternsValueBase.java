/*
 * Shared pattern logic for provider pattern values, with subclasses supplying the pattern, output
 * and order id. patternMatch tests dialed data against the pattern, either as a Java regex when it
 * is wrapped in slashes (compiled once per instance and cached) or by a character walk over a
 * small syntax of X, Z, N, bracket classes, '.', '*' and escapes. transform fills an output
 * template's {IN}, {IN:n} and {IN:n:m} placeholders from a number. compareTo sorts by order id,
 * and asRegexp rewrites the small syntax as a regex string.
 */
package com.syratec.inf.interfaces;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class provides pattern matching routines used across different entity instances.
 */
public abstract class SipProviderPatternsValueBase implements Comparable<SipProviderPatternsValueBase> {
    public abstract String getPattern();

    public abstract String getOutput();

    public abstract int getOrderId();

    @Override
	public int compareTo(SipProviderPatternsValueBase o) {
        // Compares with < and == rather than subtraction, so extreme values such as
        // Integer.MIN_VALUE cannot overflow. For example, order ids 1 and 3 give -1.
        int thisVal = getOrderId();
        int anotherVal = o.getOrderId();
        return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
    }

    /**
     * Transforms data according to output pattern
     * @param number
     * @return
     */
    public String transform(String number) {
        // Applies this instance's output template from offset 0, and returns null if the template
        // or the number is null.
        return transform(0, getOutput(), number);
    }

    /**
     * A helper method. Compiles the regular expression pattern once and caches it.
     * @param pattern
     */
    private synchronized void cacheRegexpsIfNeeded(String pattern) {
        // Synchronization keeps concurrent callers from compiling twice. The flag is set even
        // after a failed compile, so a bad expression is never retried, and the first pattern seen
        // stays cached for the life of the instance.
        if (!regexpPatternCompiled) {
            try {
                // Strips the surrounding slashes, so /^1/ compiles as ^1.
                regexpPattern = Pattern.compile(pattern.substring(1, pattern.length() - 1));
            } catch (PatternSyntaxException e) {
                // just won't match
            }
            regexpPatternCompiled = true;
        }
    }

    private static boolean isRegexp(String pattern) {
        // charAt(0) runs before the length check, so an empty string would throw; both callers
        // reject empty patterns first. A length above 2 means // is not treated as a regex.
        return pattern.charAt(0) == '/' && pattern.length() > 2 && pattern.charAt(pattern.length() - 1) == '/';
    }

    /**
     * Cached regular expression for patterns starting and ending with '/';
     * stays null if the expression is invalid.
     */
    private Pattern regexpPattern = null;
    private boolean regexpPatternCompiled = false;

    /**
     * One-way pattern match: data entry against the pattern
     * The method assumes that "dirty data", such as "(555)555-1234" is pre-filtered outside.
     * @return true if pattern matches.
     */
    public boolean patternMatch(String data) {
        if (data == null)
            return false;
        String pattern = getPattern();
        // A null or empty pattern matches any non-null data.
        if (pattern == null || pattern.length() == 0)
            return true;

        if (isRegexp(pattern)) {
            // dynamic creation of a regular expression
            cacheRegexpsIfNeeded(pattern);
            // A null here means the expression failed to compile, so nothing matches.
            if (regexpPattern == null) {
                return false;
            }
            Matcher m = regexpPattern.matcher(data);
            // find() accepts a match anywhere in the data, so /555/ matches 15551234; a
            // whole-string match needs anchors.
            return m.find();
        } else {
            // This is "old" pattern matching
            return patternMatch(pattern, data);
        }
    }

    /**
     * One-way pattern match: data entry against the pattern
     */
    public static boolean patternMatch(String pattern, String data) {
        if (data == null)
            return false;

        if (pattern == null || pattern.length() == 0) {
            return true;
        }
        if (isRegexp(pattern)) {
            // This static path compiles on every call and, unlike the cached path, lets
            // PatternSyntaxException propagate.
            Pattern p = Pattern.compile(pattern.substring(1, pattern.length() - 1));
            Matcher m = p.matcher(data);
            return m.find();
        }
        int patternLen = pattern.length();
        int patternIdx = 0;
        int dataLen = data.length();
        int dataIdx = 0;
        // Walks both strings in step, one pattern character per data character.
        for (; dataIdx < dataLen && patternIdx < patternLen; dataIdx++, patternIdx++) {
            // Dashes in the data are skipped, so 555-1234 matches XXXXXXX.
            while (dataIdx < dataLen && data.charAt(dataIdx) == '-')
                dataIdx++;
            if (dataIdx >= dataLen)
                break;

            char dataChar = data.charAt(dataIdx);
            char c = pattern.charAt(patternIdx);
            switch (c) {
            case '.':
                // A '.' accepts whatever data remains, so 1. matches 1234.
                return true;

            case '-':
            case ' ':
                // The decrement cancels the loop's increment, so pattern dashes and spaces consume
                // no data: XXX-XXXX matches 5551234.
                dataIdx--;
                continue;

            case 'X':
                if (dataChar >= '0' && dataChar <= '9')
                    continue;
                return false;

            case 'Z':
                if (dataChar >= '1' && dataChar <= '9')
                    continue;
                return false;

            case 'N':
                if (dataChar >= '2' && dataChar <= '9')
                    continue;
                return false;

            case '[': {
                // Moves past '[' and finds the closing ']'. With no closing bracket, the match
                // fails.
                int epos = (++patternIdx < patternLen) ? pattern.indexOf(']', patternIdx) : -1;

                if (epos < 0)
                    return false;
                int i = patternIdx;
                for (; i < epos; i++) {
                    c = pattern.charAt(i);
                    // Inside brackets, a backslash makes the next character literal, and a-c tests
                    // the data character against an inclusive range.
                    if (c == '\\' && (i + 1) < epos)
                        c = pattern.charAt(++i);
                    else if ((i + 2) < epos && pattern.charAt(i + 1) == '-') {
                        if (dataChar >= pattern.charAt(i) && dataChar <= pattern.charAt(i + 2))
                            break;
                        i += 2;
                        continue;
                    }
                    if (dataChar == c)
                        break;
                }
                // Reaching the closing bracket without a break means no member matched.
                if (i >= epos)
                    return false;
                // Jumps to the ']', and the loop increment then steps past it.
                patternIdx = epos;
                continue;
            }
            case '*':
                // '*' accepts any single data character, so 1*3 matches 123.
                continue;

            case '\\':
                // The escaped character must match literally. A trailing backslash compares the
                // data against the backslash itself.
                if (++patternIdx < patternLen)
                    c = pattern.charAt(patternIdx);
                if (dataChar != c)
                    return false;
                continue;
            }
            if (c != dataChar)
                return false;
        }
        // Succeeds only if both strings are used up, so XXX fails on 12 and XX fails on 123.
        return (dataIdx >= dataLen && patternIdx >= patternLen);
    }

    /**
     * Executes a transformation of data according to the pattern
     * @param data to transform
     * @param number to be used in transformation
     * @return transformed data, or null if data can't be transformed using this pattern.
     */
    public static String transform(int offset, String data, String number) {
        // The offset is where template parsing starts, and an empty template yields an empty
        // string.
        if ((data == null) || (number == null))  // No input or output data
            return null;
        StringBuilder out = new StringBuilder(128);
        int len = data.length();
        while (offset < len) {
            // Text before each {IN placeholder is copied as is, and text after the last one is
            // copied by the branch below.
            int pos = data.indexOf("{IN", offset);
            if (pos == -1) {
                out.append(data.substring(offset));
                break;
            }
            if (pos > offset)
                out.append(data.substring(offset, pos));
            int epos = pos + 3;
            // A template that ends right after {IN cannot be completed, so the result is null.
            if (epos >= len)
                return null;
            char c = data.charAt(epos);
            // {IN} inserts the whole number.
            if (c == '}')
                out.append(number);
            else {
                if (c != ':')
                    return null;
                if (++epos >= len)
                    return null;
                c = data.charAt(epos);
                if (c < '0' || c > '9')
                    return null;
                // Parses the decimal start index that follows the colon.
                int v = c - '0';
                for (; ; ) {
                    if (++epos >= len)
                        return null;
                    c = data.charAt(epos);
                    if (c < '0' || c > '9')
                        break;
                    v *= 10;
                    v += (c - '0');
                }
                // The start index must fall inside the number: {IN:3} with 12 gives null.
                if (v < 0 || v >= number.length())
                    return null;
                // {IN:n} appends the suffix from index n, so {IN:1} with 15551234 gives 5551234.
                if (c == '}')
                    out.append(number.substring(v));
                else {
                    if (c != ':')
                        return null;
                    if (++epos >= len)
                        return null;
                    c = data.charAt(epos);
                    if (c < '0' || c > '9')
                        return null;
                    int v2 = c - '0';
                    for (; ; ) {
                        if (++epos >= len)
                            return null;
                        c = data.charAt(epos);
                        if (c < '0' || c > '9')
                            break;
                        v2 *= 10;
                        v2 += (c - '0');
                    }
                    // The end index is exclusive, must be positive, and is clamped to the number's
                    // length, so 9{IN:1:4} with 15551234 gives 9555.
                    if (v2 <= 0 || c != '}')
                        return null;
                    if (v2 > number.length())
                        v2 = number.length();
                    out.append(number.substring(v, v2));
                }
            }
            // Parsing resumes just past the closing brace.
            offset = epos + 1;
        }
        return out.toString();
    }

    /**
     * Transforms pattern string into a Java-style regular expression pattern
     * @param pattern
     */
    public static String asRegexp(String pattern) {
        // Maps X, Z and N to digit classes, '!' to .* and '.' to .+, and copies everything else
        // unchanged, including brackets and other regex metacharacters. For example, 1NXX. becomes
        // 1[2-9][0-9][0-9].+ and a null pattern throws.
        StringBuilder out = new StringBuilder(128);
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            switch (pattern.charAt(i)) {
                case 'X':
                    out.append("[0-9]");
                    break;
                case 'Z':
                    out.append("[1-9]");
                    break;
                case 'N':
                    out.append("[2-9]");
                    break;
                case '!':
                    out.append(".*");
                    break;
                case '.':
                    out.append(".+");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }
}
