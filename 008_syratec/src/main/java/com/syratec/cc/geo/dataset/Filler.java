/*
 * One-step fill action that FillDataOperation runs after every source entry is processed.
 */
package com.syratec.cc.geo.dataset;

public interface Filler {
    void fill() throws Exception;
}
