/*
 * A campaign interaction over an underlying resource of type T.
 */
package com.syratec.cc.campaign.common;

public interface Interaction<T> {
    T getUnderlyingResource();

    void end();

    boolean isFarEndConnected();
}
