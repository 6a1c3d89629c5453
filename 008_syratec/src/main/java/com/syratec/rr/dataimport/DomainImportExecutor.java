/*
 * Builds the phase lists for domain import operations on a shared ImportContext. Each public
 * method registers a fixed, ordered set of phases through context.addPhase and returns the
 * resulting ExecutionContext. All of them except preparePartition begin with the same general
 * checks over the context's relocation DTO. The JSON mapper, table reader and partition home are
 * created once and shared by the phases that need them, and the protected constructor lets other
 * instances be supplied in their place.
 */
package com.syratec.rr.dataimport;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.PartitionLocalHome;
import com.syratec.rr.ExportImportExecutor;
import com.syratec.rr.GeneralImportChecksPhase;
import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.context.ImportContext;
import com.syratec.rr.domain.EmptyDomainPhase;
import com.syratec.rr.nas.NasImportPhase;
import com.syratec.rr.reader.CSVImporter;
import com.syratec.rr.reader.TableImporter;
import com.syratec.rr.state.Phase;
import com.syratec.rr.util.DbUtils;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DomainImportExecutor extends ExportImportExecutor<ImportContext> {

    private final ObjectMapper objectMapper;
    private final TableImporter reader;
    private final PartitionLocalHome partitionLocalHome;

    /**
     * Default wiring: a fresh ObjectMapper, a CSV-backed reader bound to the same context, and the
     * partition home obtained from LocalHomes.
     */
    public DomainImportExecutor(ImportContext context) {
        this(
                context,
                new ObjectMapper(),
                new CSVImporter(context),
                LocalHomes.getPartitionHome(true)
        );
    }

    protected DomainImportExecutor(ImportContext relocationContext,
                                   ObjectMapper objectMapper,
                                   TableImporter reader,
                                   PartitionLocalHome partitionLocalHome) {
        super(relocationContext);
        this.objectMapper = objectMapper;
        this.reader = reader;
        this.partitionLocalHome = partitionLocalHome;
    }

    /**
     * Builds a new checks phase on each call, so every operation gets its own instance, holding
     * the DTO as it is when the phase is built.
     */
    private Phase<Exception> generalChecks() {
        return Phase.regular("General checks",
                new GeneralImportChecksPhase(context.getDomainRelocationDTO()));
    }

    /**
     * Registers a single phase, with no general checks in front of it.
     */
    public ExecutionContext preparePartition() {
        return context.addPhase(Phase.regular("Prepare Partition",
                new EmptyDomainPhase(context, partitionLocalHome, new DbUtils())));
    }

    /**
     * Full import order: checks, customer database deployment, then the two data import phases and
     * the domain configuration phase, each built with Phase.transactional, followed by NAS import
     * and recording restore. The reader is shared by both data import phases.
     */
    public ExecutionContext loadCustomerData() {
        return context.addPhase(generalChecks(),
                Phase.regular("Customer DB deployment", new CustomerDBPhase(context)),
                Phase.transactional("Customer Data Import",
                        new CustomerDataImportPhase(reader, context)),
                Phase.transactional("Customer Data Sensitive Import",
                        new CustomerDataAlteringImportPhase(reader, context)),
                Phase.transactional("Domain Configuration Import",
                        new DomainConfigurationImportPhase(context)),
                Phase.regular("NAS Import", new NasImportPhase(context, objectMapper)),
                Phase.regular("Restore Recording",
                        new RecordingRestorePhase(context, objectMapper)));
    }

    /**
     * Registers only the checks and recording restore, with no data import phases.
     */
    public ExecutionContext restoreRecording() {
        return context.addPhase(generalChecks(),
                Phase.regular("Restore Recording",
                        new RecordingRestorePhase(context, objectMapper)));
    }

    public ExecutionContext sonusSBCSyncPhase() {
        return context.addPhase(generalChecks(),
                Phase.regular("Sonus SBC sync",
                        new SonusSBCSyncPhase(context, objectMapper)));
    }
}
