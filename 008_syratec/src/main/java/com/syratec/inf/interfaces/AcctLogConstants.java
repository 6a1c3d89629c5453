/*
 * Integer codes for the two entry kinds: credit is 1, debit is 2.
 */
package com.syratec.inf.interfaces;

public final class AcctLogConstants {
    
    public static final int DEBIT = 2;

    public static final int CREDIT = 1;

}
