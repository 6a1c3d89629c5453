/*
 * Contract for items that can be switched on and off.
 */
package com.syratec.connectors.subs;

public interface SupervisedItem {
    void activate();
    void deactivate();
}
