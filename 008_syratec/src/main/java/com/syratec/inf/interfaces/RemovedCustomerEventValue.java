/*
 * User event for a removed customer: event type 5, with the number kept as object2Id.
 */
package com.syratec.inf.interfaces;

public class RemovedCustomerEventValue extends UserEventValue {

    public RemovedCustomerEventValue(long userId, Long number) {

        super(userId);

        eventType = 5;
        this.object2Id = number;
    }
}
