/*
 * Import context whose domain host is looked up by the core host name given to the builder, rather
 * than taken from the resolved domain. File loading, state creation and partition lookup all come
 * unchanged from ImportContext. The builder gets its own class and method names so it stays apart
 * from the builder that ImportContext declares.
 */
package com.syratec.rr.context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.rr.util.HomesSupporter;

import java.util.concurrent.ExecutorService;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class PreparePartitionContext extends ImportContext {

    /**
     * Distinct names keep this builder from clashing with the parent's generated builder class and
     * static builder() method.
     */
    @Builder(builderClassName = "PreparePartitionContextBuilder", builderMethodName = "prepareContextBuilder")
    public PreparePartitionContext(String folder,
                                   boolean dryRun,
                                   boolean force,
                                   String coreHostName,
                                   String password,
                                   ExecutorService executor,
                                   int bucketSize,
                                   boolean dbDump) {
        super(folder, dryRun, force, coreHostName, password, executor, bucketSize, dbDump);
    }

    /**
     * Mirrors the parent's protected constructor so callers can inject their own HomesSupporter
     * and ObjectMapper.
     */
    protected PreparePartitionContext(String folder,
                                      boolean dryRun,
                                      boolean force,
                                      String coreHostName,
                                      String password,
                                      ExecutorService executor,
                                      int bucketSize,
                                      boolean dbDump,
                                      HomesSupporter homesSupporter,
                                      ObjectMapper objectMapper) {
        super(folder, dryRun, force, coreHostName, password, executor, bucketSize, dbDump, homesSupporter, objectMapper);
    }


    /**
     * Runs inside the ImportContext constructor after coreHostName has been assigned, so
     * getCoreHostName() already holds the builder's value.
     */
    @Override
    protected DomainHostLocal initDomainHost() {
        return getHomesSupporter().getDomainHost(getCoreHostName());
    }

}
