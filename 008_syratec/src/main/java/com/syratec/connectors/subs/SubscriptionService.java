/*
 * Contract for the subscription lifecycle: create and update return details, and start takes the
 * delivery settings to use; any failure is reported as ServiceOperationException.
 */
package com.syratec.connectors.subs;

public interface SubscriptionService {

  SubscriptionDetails create(SubscriptionRequest request) throws ServiceOperationException;
  SubscriptionDetails update(String id, SubscriptionRequest request) throws ServiceOperationException;

  void delete(String id) throws ServiceOperationException;

  boolean start(String id, SubscriptionRequest.Delivery delivery) throws ServiceOperationException;
  boolean stop(String id) throws ServiceOperationException;

}
