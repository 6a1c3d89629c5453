/*
 * Predicate telling whether a phone number counts as time-zone free.
 */
package com.syratec.cc.conf.dr;

@FunctionalInterface
public interface TzFreeNumberChecker {
    boolean isFree(String number);
}
