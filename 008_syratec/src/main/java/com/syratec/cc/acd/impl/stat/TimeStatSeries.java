/*
 * Keeps a ring of StatValue buckets, one per interval of intervalLengthSec seconds, indexed by
 * absolute interval number modulo length. add first zeroes the buckets of intervals skipped since
 * the previous add and then adds the value to the current bucket; getAll copies the buckets out
 * oldest first.
 */
package com.syratec.cc.acd.impl.stat;

import com.syratec.time.SystemTime;

    public class TimeStatSeries {
        
        StatValue[] values = null;
        int last;
        int length;
        int intervalLengthSec;
        
        public TimeStatSeries (int length, int intervalLengthSec) {
            values = new StatValue[length];
            for (int i = 0; i < length; i++)
                values[i] = new StatValue();
            this.length = length;
            this.intervalLengthSec = intervalLengthSec;
            last = getCurInterval();
        }

        public int getCurInterval () {
            return (int)(SystemTime.asMillis()/ (1000 * intervalLengthSec));
        }
        
        public void add(int val) {
            int curInterval = getCurInterval();
            if (curInterval>last) {
                for (long i = last+1; i <= curInterval; i++) {
                    values[ (int)(i%length) ].reset();
                }
                last = curInterval;
            }
            values[last % length].add(val);
        }
        
        public StatValue[] getAll (){
            StatValue[] res = new StatValue[length];

            // Starts one slot after the newest, so the newest bucket lands at the end; it does not
            // advance to the current interval, so buckets reflect the state as of the last add.
            for (int i = last + 1, j = 0; i <= last+length; ++i, ++j) {
                StatValue sv = values[i%length];
                res[j] = new StatValue(sv.getCount(), sv.getValue());
            }
                
            return res;
        }
        
        public int size() {return length;}
    }
