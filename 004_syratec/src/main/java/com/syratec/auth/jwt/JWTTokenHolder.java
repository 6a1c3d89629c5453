/*
 * Holds the current thread's bearer token, stripped of its scheme prefix, so later code on the
 * same thread can read it without being passed the request; callers must `remove()` it when a
 * thread is reused.
 */
package com.syratec.auth.jwt;

public class JWTTokenHolder {
    public static final String BEARER = "Bearer ";
    private static final ThreadLocal<String> TOKEN = new ThreadLocal<>();

    private JWTTokenHolder() {
    }

    public static String get() {
        return TOKEN.get();
    }

    public static boolean isPresent() {
        return TOKEN.get() != null;
    }

    public static void set(String token) {
        TOKEN.set(readToken(token));
    }

    public static void remove() {
        TOKEN.remove();
    }

    private static String readToken(String header) {
        // Drops the first seven characters ("Bearer "), so "Bearer abc.def" yields "abc.def"; it
        // expects that prefix to be present and throws `StringIndexOutOfBoundsException` for a
        // shorter string.
        return header.substring(BEARER.length());
    }
}
