/*
 * Implements SubscriptionService by executing Retrofit calls synchronously against the
 * subscription endpoints of one fixed domain. Each operation fetches a client from the supplier,
 * builds the call with the stored domain id and hands it to execute, which returns the body on
 * success and otherwise throws ServiceOperationException. A client that cannot be created is
 * reported the same way, so callers deal with one checked exception type.
 */
package com.syratec.connectors.subs.impl;

import com.syratec.cc.cloudsvc.CloudServiceUnavailable;
import com.syratec.connectors.subs.ServiceOperationException;
import com.syratec.connectors.subs.SubscriptionDetails;
import com.syratec.connectors.subs.SubscriptionRequest;
import com.syratec.connectors.subs.SubscriptionService;
import com.syratec.helper.CheckedSupplier;

import java.io.IOException;

import lombok.Builder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class SubscriptionServiceImpl implements SubscriptionService {

    private static final Logger log = LoggerFactory.getLogger(SubscriptionServiceImpl.class);

    private final CheckedSupplier<SubscriptionServiceClient, CloudServiceUnavailable> clientSupplier;
    private final Long domainId;

    /**
     * Every path either returns the body or throws. A non-2xx response puts the request, code and
     * error body into the message; an IOException or RuntimeException, including one raised while
     * reading the error body, is wrapped together with the request; any other Throwable is logged
     * as well. For Void endpoints the returned body is null.
     */
    private <T> T execute(Call<T> call) throws ServiceOperationException {
        ServiceOperationException errorResult;
        try {
            Response<T> response = call.execute();
            if (response.isSuccessful()) {
                log.debug("Operation is successful");
                return response.body();
            } else {
                String errorMessage = String.format(
                        "Response unsuccessful. Request: %s, Response code: %d, errorBody: %s",
                        call.request().toString(),
                        response.code(),
                        response.errorBody().string());
                errorResult = new ServiceOperationException(errorMessage);
            }
        } catch (IOException | RuntimeException ex) {
            String message = "Failed to execute request " + call.request().toString();
            errorResult = new ServiceOperationException(message, ex);
        } catch (Throwable ex) {
            String message = "Got error on making a call";
            log.error(message, ex);
            errorResult = new ServiceOperationException(message, ex);
        }
        throw errorResult;
    }

    @Override
    public SubscriptionDetails create(SubscriptionRequest subscriptionRequest) throws ServiceOperationException {
        log.debug("Try to create subscription");
        return execute(getClient().create(subscriptionRequest, domainId));
    }

    @Override
    public SubscriptionDetails update(String subscriptionId, SubscriptionRequest subscriptionRequest) throws ServiceOperationException {
        log.debug("Try to update subscription {}", subscriptionId);
        return execute(getClient().update(subscriptionId, subscriptionRequest, domainId));
    }

    @Override
    public void delete(String subscriptionId) throws ServiceOperationException {
        log.debug("Try to delete subscription {}", subscriptionId);
        execute(getClient().delete(subscriptionId, domainId));
    }

    /**
     * Returns true whenever execute does not throw; a failure shows up only as the exception.
     */
    @Override
    public boolean start(String subscriptionId, SubscriptionRequest.Delivery subsDelivery) throws ServiceOperationException {
        log.debug("Try to start subscription {}", subscriptionId);
        execute(getClient().start(subscriptionId, SubscriptionStartAction.builder().delivery(subsDelivery).build(), domainId));
        return true;
    }

    @Override
    public boolean stop(String subscriptionId) throws ServiceOperationException {
        log.debug("Try to stop subscription {}", subscriptionId);
        execute(getClient().stop(subscriptionId , domainId));
        return true;
    }

    /**
     * The supplier is called afresh for every operation, and its CloudServiceUnavailable is
     * rethrown as ServiceOperationException.
     */
    private SubscriptionServiceClient getClient() throws ServiceOperationException {
        try {
            return clientSupplier.get();
        } catch (CloudServiceUnavailable e) {
            throw new ServiceOperationException("service client is not created", e);
        }
    }

    /**
     * Package-private, so instances are created through the Lombok builder or from within this
     * package.
     */
    @Builder
    SubscriptionServiceImpl(CheckedSupplier<SubscriptionServiceClient, CloudServiceUnavailable> clientSupplier, Long domainId) {
        this.clientSupplier = clientSupplier;
        this.domainId = domainId;
    }
}
