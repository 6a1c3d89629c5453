/*
 * Holds one int constant, LOCALIZATION_ALLOWED, set to 0.
 */
package com.syratec.inf.acct.interfaces;

public class CountryCodeFlags {
    public static final int LOCALIZATION_ALLOWED = 0;
}
