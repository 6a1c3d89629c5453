/*
 * Carries the partition, domain and database info that the cleanup phases need, for a run that is
 * never a dry run, never forced and never dumps data.
 */
package com.syratec.rr.context;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.rr.state.StateHolder;
import com.syratec.rr.util.HomesSupporter;

import java.util.concurrent.ExecutorService;

import lombok.Builder;
import lombok.Data;

@Data
public class CleanUpContext extends ExecutionContext {
  private Long partitionId;
  private final Long domainId;
  private DBInfo dbInfo;

  @Builder
  public CleanUpContext(
      Long partitionId, Long domainId, PartitionLocal pl, ExecutorService executor) {
    super(null, false, false, null, executor, false, new HomesSupporter());
    this.partitionId = partitionId;
    this.domainId = domainId;
    setState(StateHolder.cleanUpRequest(domainId));
    setPartition(pl);
    // DBInfo is copied now so later phases can still reach it after the partition is removed; pl
    // must be non-null.
    setDbInfo(pl.getDBInfo());
  }
}
