/*
 * Keeps the most recent length int values in a ring, overwriting the oldest; last is the next slot
 * to write, so getAll returns them oldest first, e.g. length 3 after adding 1, 2, 3, 4 gives [2,
 * 3, 4].
 */
package com.syratec.cc.acd.impl.stat;

public class StatSeries {
    int[] values = null;
    int last;
    int length;

    public StatSeries(int length) {
        values = new int[length];
        for (int i = 0; i < values.length; i++)
            values[i] = 0;
        last = 0;
        this.length = length;
    }
    
    public void add(int val) {
        values[last] = val;
        last = (last + 1) % values.length;
    }
    
    public int[] getAll() {
        int res[] = new int[values.length];
        int i, j;
        for (i=last, j = 0; i < last + values.length; i++, j++)
            res[j] = values[i%values.length];
        return res;
    }
    
    public int size() {return length;}
}
