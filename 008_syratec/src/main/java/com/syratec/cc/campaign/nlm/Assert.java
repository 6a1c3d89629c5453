package com.syratec.cc.campaign.nlm;

/**
 * Integrity checks of the number list manager. A failed check throws the unchecked
 * {@link AssertionFailedNlmException}.
 */
public final class Assert {

    private static final String DEFAULT_MESSAGE = "Assertion failed";

    private Assert() {
    }

    public static void assertTrue(boolean condition) {
        assertTrue(condition, DEFAULT_MESSAGE);
    }

    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            fail(message);
        }
    }

    public static void assertFalse(boolean condition) {
        assertTrue(!condition, DEFAULT_MESSAGE);
    }

    public static void assertFalse(boolean condition, String message) {
        assertTrue(!condition, message);
    }

    /**
     * The details are appended to the message only when the check fails, so costly texts (such as
     * the state of an object) are not built on every call.
     */
    public static void assertTrue(boolean condition, String message, Object... details) {
        // A call with a message and no details goes to the two-argument overload, not here.
        if (!condition) {
            fail(join(message, details));
        }
    }

    public static void assertFalse(boolean condition, String message, Object... details) {
        if (condition) {
            fail(join(message, details));
        }
    }

    private static String join(String message, Object... details) {
        // A null message becomes the text "null" rather than an exception.
        StringBuilder result = new StringBuilder(String.valueOf(message));
        // A null details array yields the message alone. Details are appended without separators,
        // so any spacing must be in the message or the details.
        if (details != null) {
            for (Object detail : details) {
                result.append(detail);
            }
        }
        return result.toString();
    }

    public static void fail(String message) {
        throw new AssertionFailedNlmException(message);
    }

    public static void fail(String message, Throwable cause) {
        AssertionFailedNlmException e = new AssertionFailedNlmException(message);
        // The cause is attached before throwing, so the stack trace shows the original failure.
        e.initCause(cause);
        throw e;
    }
}
