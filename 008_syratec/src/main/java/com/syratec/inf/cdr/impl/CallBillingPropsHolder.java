/*
 * Mutable holder for a call's billed duration, rounded billed duration, minute rate and amount.
 * All four start at zero, and it computes nothing from them.
 */
package com.syratec.inf.cdr.impl;

public class CallBillingPropsHolder
{
    private long billedDuration      = 0;
    private long roundedBilledDuration   = 0;
    private double minuteRate  = 0;

    public long getBilledDuration () { return billedDuration; }
    public void setBilledDuration (long billedDuration) { this.billedDuration = billedDuration; }
    public long getRoundedBilledDuration() {return roundedBilledDuration;}
    public void setRoundedBilledDuration(long roundedBilledDuration) {this.roundedBilledDuration = roundedBilledDuration;}
    public double getMinuteRate() {return minuteRate;}
    public void setMinuteRate(double minuteRate) {this.minuteRate = minuteRate;}
    public double getAmount() {return amount;}
    public void setAmount(double amount) {this.amount = amount;}

    /**
     * Although it is declared after the accessors, this field is set to 0 before any accessor can
     * run.
     */
    private double amount = 0;

}
