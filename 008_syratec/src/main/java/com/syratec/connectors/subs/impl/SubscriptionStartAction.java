/*
 * Request body for the subscription start endpoint, wrapping only the delivery settings; it is
 * built through Lombok's builder because the constructor is package-private.
 */
package com.syratec.connectors.subs.impl;

import com.syratec.connectors.subs.SubscriptionRequest;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class SubscriptionStartAction {
    private final SubscriptionRequest.Delivery delivery;

    SubscriptionStartAction(SubscriptionRequest.Delivery delivery) {
        this.delivery = delivery;
    }
}
