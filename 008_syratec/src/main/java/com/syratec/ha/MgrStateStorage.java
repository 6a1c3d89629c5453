/*
 * Persistence contract for MgrStateEvent records: start and stop the store, save events, purge
 * events older than a timestamp, and query the latest or historical events per domain.
 */
package com.syratec.ha;

import java.util.Collection;

public interface MgrStateStorage {

  void start() throws Exception;

  void stop();

  void storeStateEvent(MgrStateEvent stateEvent) throws Exception;

  int deleteEventsBefore(long ts, Long limit) throws Exception;

  Collection<MgrStateEvent> getLastOperationEvents(Collection<Long> domains) throws Exception;

  Collection<MgrStateEvent> getEventsHistory(long fromTs, int offset, int limit, Collection<Long> domains) throws Exception;
}
