package com.syratec.cc.ivr;

/**
 * Variable references written into IVR text. A reference is the variable name between two
 * markers, {@code &&name&&}: the form request templates (RequestInfo) and text prompts use, and
 * the form of the placeholders that a query URL resolves at run time.
 */
public final class IvrVariableUtils {

    public static final String MARKER = "&&";

    private IvrVariableUtils() {
    }

    /**
     * The reference to the given name, e.g. "x" gives "&&x&&".
     */
    public static String escapeValue(String name) {
        // Example: "x" gives "&&x&&".
        return MARKER + name + MARKER;
    }

    /**
     * True when the text holds a reference, i.e. a non-empty name between two markers, so its
     * final value is only known at run time. Null or text without a closed reference gives false.
     */
    public static boolean isEscapedValue(String text) {
        if (text == null) {
            return false;
        }
        int start = text.indexOf(MARKER);
        while (start >= 0) {
            int end = text.indexOf(MARKER, start + MARKER.length());
            // An opening marker without a closing one ends the search: "a&&b" gives false.
            if (end < 0) {
                return false;
            }
            // An empty name ("&&&&") is no reference; the search goes on from its closing marker,
            // so "&&&&x&&" gives true.
            if (end > start + MARKER.length()) {
                return true;
            }
            start = end;
        }
        return false;
    }
}
