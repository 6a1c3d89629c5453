/*
 * Builds the context for a domain import run: the constructor reads the domain_relocation.data
 * JSON from the given folder, then uses it to resolve the domain, its host, the initial import
 * state and the partition. These steps run in a fixed order inside the constructor, and each uses
 * fields set by the earlier ones. The host lookup goes through the overridable initDomainHost
 * hook, which a subclass can replace. Read or parse failures surface from construction as
 * DomainImportException.
 */
package com.syratec.rr.context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.rr.DomainImportException;
import com.syratec.rr.domain.DomainRelocationDTO;
import com.syratec.rr.state.StateHolder;
import com.syratec.rr.util.HomesSupporter;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.ExecutorService;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Lombok generates getters for all fields here; toString leaves out the mapper and host, and
 * equals/hashCode include the superclass state.
 */
@Slf4j
@Getter
@ToString(callSuper = true, exclude = {"objectMapper", "domainHost"})
@EqualsAndHashCode(callSuper = true)
public class ImportContext extends ExecutionContext {
    private final ObjectMapper objectMapper;
    private final DomainHostLocal domainHost;
    private final String coreHostName;
    @Setter(AccessLevel.PROTECTED)
    private DomainRelocationDTO domainRelocationDTO;
    private final int bucketSize;

    @Builder
    public ImportContext(String folder,
                         boolean dryRun,
                         boolean force,
                         String coreHostName,
                         String password,
                         ExecutorService executor,
                         int bucketSize,
                         boolean dbDump) {
        // Supplies a fresh HomesSupporter and ObjectMapper; the protected constructor lets callers
        // pass their own instead.
        this(folder, dryRun, force, coreHostName, password, executor, bucketSize, dbDump, new HomesSupporter(), new ObjectMapper());
    }

    protected ImportContext(String folder,
                            boolean dryRun,
                            boolean force,
                            String coreHostName,
                            String password,
                            ExecutorService executor,
                            int bucketSize,
                            boolean dbDump,
                            HomesSupporter homesSupporter,
                            ObjectMapper objectMapper) {
        super(folder, dryRun, force, password, executor, dbDump, homesSupporter);
        // Non-positive sizes fall back to 100, e.g. 0 or -5 gives 100 while 250 stays 250.
        this.bucketSize = bucketSize <= 0 ? 100 : bucketSize;
        // Must be assigned before loadDomainProperties, which reads through this mapper.
        this.objectMapper = objectMapper;
        this.domainRelocationDTO = loadDomainProperties(folder);
        // Assigned before initDomainHost runs, because the PreparePartitionContext override reads
        // it.
        this.coreHostName = coreHostName;
        this.setDomain(homesSupporter.getDomain(domainRelocationDTO.getDomainId()));
        // Overridable call made during construction; it relies on the domain, and in the subclass
        // coreHostName, already being set.
        this.domainHost = initDomainHost();
        // The initial state records the domain id, the resolved host's name and the three run
        // flags.
        this.setState(StateHolder.importRequest(domainRelocationDTO.getDomainId(), domainHost.getHostName(), dryRun, force, dbDump));
        this.setPartition(homesSupporter.getPartition(this.domainRelocationDTO.getPartitionId()));
    }

    protected DomainHostLocal initDomainHost() {
        return getDomain().getDomainHost();
    }

    // Reads the file as UTF-8 JSON, and try-with-resources closes both streams. A null result or
    // any IOException becomes DomainImportException; Jackson's parse errors are IOExceptions too.
    private DomainRelocationDTO loadDomainProperties(String folder) {
        try (InputStream is = new FileInputStream(folder + File.separator + "domain_relocation.data");
             Reader domainDataFileReader = new InputStreamReader(is, Charsets.UTF_8)) {
            DomainRelocationDTO domainRelocationDTO = this.objectMapper.readValue(domainDataFileReader, DomainRelocationDTO.class);
            if (domainRelocationDTO == null) {
                throw new DomainImportException("Failed to load domain relocation data from specified folder");
            }
            log.info("Successfully loaded domain properties: /t{}", domainRelocationDTO);
            return domainRelocationDTO;
        } catch (IOException e) {
            throw new DomainImportException("Failed to load domain relocation data from specified folder", e);
        }
    }

}
