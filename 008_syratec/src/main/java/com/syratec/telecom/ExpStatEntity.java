/*
 * Immutable holder for a key object and an int value.
 */
package com.syratec.telecom;

class ExpStatEntity {

    public ExpStatEntity(Object key, int value) {
        this.key = key;
        this.value = value;
    }

    public final Object key;
    public final int value;
     
}
