/*
 * Receives one callback per changed user attribute, each naming the user and its domain.
 */
package com.syratec.inf;

public interface UserUpdatedMessenger {

  void nameUpdated(long userId, long domainId);

  void passwordUpdated(long userId, long domainId);

  void emailUpdated(long userId, long domainId);

  void phoenixMigrationStateUpdated(long userId, long domainId);
}
