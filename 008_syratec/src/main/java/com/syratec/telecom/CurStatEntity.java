/*
 * Counts a current value and the highest value it has reached. resetMax returns the peak and
 * restarts it from the current value: cur 3 and max 7 return 7 and leave max at 3.
 */
package com.syratec.telecom;

class CurStatEntity {

    public int inc() {
        if ( ++cur > max ) {                    
            max = cur; 
        }
        return cur;
    }

    public int dec() {
        return --cur;
    }

    public int cur() {
        return cur;
    }

    public int max() {
        return max;
    }

    public int resetMax() {        
        int rt = max;
        max = cur;
        return rt;
    }

    public int resetCur() {        
        int rt = cur;
        cur = 0;
        return rt;
    }


    private int cur = 0;
    private int max = 0;
}
