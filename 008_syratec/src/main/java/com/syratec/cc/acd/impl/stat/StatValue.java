/*
 * Accumulates a count of samples and their integer sum, and the interval statistics classes use it
 * as a single bucket.
 */
package com.syratec.cc.acd.impl.stat;

public class StatValue {
    int count;
    int value;

    public StatValue() {
        this.count = 0;
        this.value = 0;
    }

    public StatValue(StatValue sv){
        this.count=sv.getCount();
        this.value=sv.getValue();
    }
    
    public StatValue(int count, int value) {
        set(count, value);
    }
    
    public void add(int value) {
        this.value += value;
        this.count++;
    }

    public void reset() {
        value = count = 0;
    }

    public void set(int count, int value){
        this.count = count;
        this.value = value;
    }

    public int getCount() {return count;}
    
    public int getValue() {return value;}
    
    /**
     * Integer division truncates, e.g. a sum of 7 over a count of 2 gives 3; with no samples the
     * result is 0.
     */
    public int getAvg() {return count > 0 ? value / count : 0;}
}
