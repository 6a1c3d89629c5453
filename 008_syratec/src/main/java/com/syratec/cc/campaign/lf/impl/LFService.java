/*
 * Service contract for asynchronous requests. requestAsync starts a request from a config and
 * returns a String, which the other calls take as requestId to fetch the result, read the state,
 * cancel or close it; cancelRequests selects requests by an attribute.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.cc.campaign.lf.RequestOperationException;
import com.syratec.cc.campaign.lf.RequestState;

public interface LFService<T, CFG> {
    String requestAsync(CFG config, Object attributes) throws RequestOperationException;

    /** @throws com.syratec.cc.campaign.lf.RequestOperationException if request failed */
    T getResult(String requestId) throws RequestOperationException;

    RequestState getRequestState(String requestId);

    void cancelRequest(String requestId);

    void closeRequest(String requestId);

    void onShutdown();

    void cancelRequests(Object attribute);
}
