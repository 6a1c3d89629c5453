/*
 * Abstracts the current time in milliseconds; DefaultTimeFactory supplies a system-clock
 * implementation.
 */
package com.syratec.cc.campaign.interfaces;

public interface CurrentTimeProvider {

   long currentTimeMillis();

}
