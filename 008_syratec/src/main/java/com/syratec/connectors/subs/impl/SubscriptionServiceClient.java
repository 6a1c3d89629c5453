/*
 * Declares the Retrofit endpoints for creating, updating, deleting, starting and stopping a
 * domain's event subscriptions. Each method only builds a Call; SubscriptionServiceImpl executes
 * it and turns failures into exceptions. The domain id fills the {domainId} placeholder of
 * BASE_PATH, and the subscription id fills the {id} segment.
 */
package com.syratec.connectors.subs.impl;

import com.syratec.connectors.subs.SubscriptionDetails;
import com.syratec.connectors.subs.SubscriptionRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SubscriptionServiceClient {

    String BASE_PATH = "v1/domains/{domainId}/events/subscriptions";

    @Headers({
            "Content-Type: application/json",
    })
    @POST(BASE_PATH)
    Call<SubscriptionDetails> create(
            @Body SubscriptionRequest subscriptionRequest, @Path("domainId") Long domainId);

    @Headers({
            "Content-Type: application/json",
    })
    @PUT(BASE_PATH + "/{id}")
    Call<SubscriptionDetails> update(
            @Path("id") String subscriptionId, @Body SubscriptionRequest subscriptionRequest, @Path("domainId") Long domainId);

    @Headers({
            "Content-Type: application/json",
    })
    @DELETE(BASE_PATH + "/{id}")
    Call<Void> delete(@Path("id") String subscriptionId, @Path("domainId") Long domainId);

    /**
     * The start and stop actions are addressed by appending :start or :stop to the subscription
     * path; only start sends a body, which carries the delivery settings.
     */
    @Headers({
            "Content-Type: application/json",
    })
    @PUT(BASE_PATH + "/{id}:start")
    Call<Void> start(@Path("id") String subscriptionId, @Body SubscriptionStartAction delivery, @Path("domainId") Long domainId);

    @Headers({
            "Content-Type: application/json",
    })
    @PUT(BASE_PATH + "/{id}:stop")
    Call<Void> stop(@Path("id") String subscriptionId, @Path("domainId") Long domainId);
}
