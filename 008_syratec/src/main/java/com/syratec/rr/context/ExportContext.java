/*
 * Builds the context for an export run. It stores the domain and partition, creates the export
 * request state from the folder and flags, and fixes the page size.
 */
package com.syratec.rr.context;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.rr.state.StateHolder;
import com.syratec.rr.util.HomesSupporter;

import java.util.concurrent.ExecutorService;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ExportContext extends ExecutionContext {
  private final boolean isCreateFolder;
  private final int pageSize;

  @Builder
  public ExportContext(
      String folder,
      boolean dryRun,
      boolean force,
      String password,
      DomainLocal domain,
      PartitionLocal partition,
      boolean dbDump,
      boolean isCreateFolder,
      ExecutorService executor,
      int pageSize) {
    super(folder, dryRun, force, password, executor, dbDump, new HomesSupporter());
    this.isCreateFolder = isCreateFolder;
    setDomain(domain);
    setPartition(partition);
    // domain must be non-null, as its id goes into the request state.
    setState(StateHolder.exportRequest(domain.getId(), isCreateFolder, folder, dryRun, force, dbDump));
    // A builder that never sets pageSize passes 0, which becomes 100; 50 stays 50, and -5 also
    // becomes 100.
    this.pageSize = pageSize <= 0 ? 100 : pageSize;
  }
}
