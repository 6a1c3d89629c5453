/*
 * JMX-managed service that exposes domain relocation operations. It can export a domain to a
 * folder, import customer data, prepare a partition, restore recordings, run the SBC sync phase
 * and clean up leftover DB data, and it can report status. Each operation validates its arguments
 * and builds a context that holds the shared thread pool. It hands that context to an executor or
 * cleanup procedure that registers phases, then returns the string from start(). Status and
 * request lists come from StateHolder as pretty-printed JSON. Each MBean operation runs through
 * handleException, so failures reach the JMX caller as a message string.
 */
package com.syratec.rr;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.rr.cleanup.CleanupProcedure;
import com.syratec.rr.context.CleanUpContext;
import com.syratec.rr.context.ExportContext;
import com.syratec.rr.context.ImportContext;
import com.syratec.rr.context.PreparePartitionContext;
import com.syratec.rr.dataimport.DomainImportExecutor;
import com.syratec.rr.state.StateHolder;
import com.syratec.rr.util.HomesSupporter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.VccConfigUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

import org.jsoup.helper.Validate;

/**
 * Registered for every listed server role, and declared dependent on the Persistence service.
 */
@VccService(name = RelocationService.OBJECT_NAME,
        roles = {"core", "telephony", "media", "encoder", "sum", "billing",
                "provider", "data-cleanup", "reporting", "ftp", "web", "tts",
                "telephony-asterisk", "replicator", "report-scheduler",
                "tzcorrector", "messaging", "singleton",
                "web-service", "web-sat", "dashboard", "ftp-chief", "freedom-dashboard",
                "ws-provider", "content-provider", "geo-importer"},
        dependsOn = "Persistence")
@MBean(objectName = RelocationService.OBJECT_NAME, description = "Ability to move domains between non-paired datacenters")
@Slf4j
public class RelocationService {
    public static final String OBJECT_NAME = "five9:service=Relocation";
    public static final String EXPORT_FOLDER_IS_REQUIRED = "Export folder is required";
    // LocalDateTime values serialize as an object whose single "date" property holds the ISO
    // date-time string, instead of Gson's default field-by-field form. With HTML escaping
    // disabled, characters such as < and = appear literally in the output.
    public final Gson gson = new GsonBuilder()
            .registerTypeAdapter(LocalDateTime.class, (JsonSerializer<LocalDateTime>) (src, typeOfSrc, context) -> {
                JsonObject wrapper = new JsonObject();
                wrapper.addProperty("date", src.format(DateTimeFormatter.ISO_DATE_TIME));

                return wrapper;
            })
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .create();
    // Pool threads are named after the simple class name, RelocationService.
    private final ThreadFactory factory = F9ThreadFactoryFactory.newThreadFactory(getClass().getSimpleName());
    // All exports, imports and cleanups share this pool; com.syratec.rr.parallel-executions limits
    // how many run at once, 4 if unset.
    private final ExecutorService executor =
            Executors.newFixedThreadPool(VccConfigUtils.getIntValue("com.syratec.rr.parallel-executions", 4),
                    factory);

    @MBeanAttribute(description = "local version")
    public String getVersion() {
        // Hard-coded version string, reported as an MBean attribute.
        return "1.5";
    }

    @MBeanOperation(description = "Outputs the current status of relocation, if started")
    public String printRelocationStatus(@MBeanParameter(description = "id of request") String requestId) {
        // A null id makes Validate.notNull throw, and handleException returns that as a message.
        // An unknown id yields "{}" rather than an error.
        return handleException(() -> {
            Validate.notNull(requestId);

            return StateHolder.result(requestId).map(gson::toJson).orElse("{}");
        });
    }

    @MBeanOperation(description = "Outputs all request id with associated partitions")
    public String printRelocationRequests() {
        return handleException(() ->
                gson.toJson(StateHolder.requests())
        );
    }

    // Arguments are checked in order, and the first missing one returns a plain message without
    // starting anything. The domain and its partition are resolved before the context is built.
    // The returned string is whatever start() on the populated context returns.
    @MBeanOperation(description = "Export all the data for the given domain.", impactType = MBeanOperation.ImpactType.INFO)
    public String store(@MBeanParameter(description = "domainId") Long domainId,
                        @MBeanParameter(description = "folder, i.e. /archive/D123456") String folder,
                        @MBeanParameter(description = "create folder, if not exists") boolean createFolder,
                        @MBeanParameter(description = "password for encryption sensitive data") String password,
                        @MBeanParameter(description = "perform Customer DB dump") boolean dbDump,
                        @MBeanParameter(description = "dry run - no actual data will be exported, however all " +
                                "preparation and check will be executed") boolean dryRun) {
        return handleException(() -> {
            if (domainId == null) return "Domain id is required";
            if (folder == null) return EXPORT_FOLDER_IS_REQUIRED;
            if (password == null) return "Password is required";

            // A fresh HomesSupporter is created for each call to look up the domain by id.
            DomainLocal domain = new HomesSupporter().getDomain(domainId);
            if (domain == null) return "Domain with id " + domainId + " does not exists";
            PartitionLocal partition = domain.getPartition();
            if (partition == null) return "For domain  with id " + domainId + " partition could not be found";

            return new DomainExportExecutor(
                    ExportContext
                            .builder()
                            .domain(domain)
                            .partition(partition)
                            .folder(folder)
                            .dryRun(dryRun)
                            .password(password)
                            .isCreateFolder(createFolder)
                            .executor(executor)
                            .dbDump(dbDump)
                            .build()
            )
                    .exportDomain()
                    .start();
        });
    }

    // Unlike store, no domain lookup happens here. The context is built only from the folder,
    // password and flags.
    @MBeanOperation(description = "Import all the data for the given domain.", impactType = MBeanOperation.ImpactType.ACTION)
    public String loadCustomerData(@MBeanParameter(description = "folder, i.e. /archive/D123456") String folder,
                                   @MBeanParameter(description = "password for decryption sensitive data") String password,
                                   @MBeanParameter(description = "dry run - no actual data will be inserted, however all " +
                                           "preparation and check will be executed") boolean dryRun,
                                   @MBeanParameter(description = "perform Customer DB restoration from dump file ") boolean dbDump,
                                   @MBeanParameter(description = "force import - in case if DB already contains part of importing data, it will be overwritten by import") boolean force) throws Exception {
        return handleException(() -> {
            if (folder == null) return EXPORT_FOLDER_IS_REQUIRED;
            if (password == null) return "Password is required";

            return new DomainImportExecutor(ImportContext.builder()
                    .folder(folder)
                    .password(password)
                    .dryRun(dryRun)
                    .force(force)
                    .executor(executor)
                    .dbDump(dbDump)
                    .build()).loadCustomerData()
                    .start();
        });
    }

    // Only folder is required; coreHostName is passed on unchecked and may be null. This method
    // uses PreparePartitionContext's own builder rather than ImportContext's.
    @MBeanOperation(description = "Import all the data for the given domain.", impactType = MBeanOperation.ImpactType.ACTION)
    public String preparePartition(@MBeanParameter(description = "folder, i.e. /archive/D123456") String folder,
                                   @MBeanParameter(description = "core host name to use to determine provider etc") String coreHostName,
                                   @MBeanParameter(description = "dry run - no actual data will be inserted, however all " +
                                           "preparation and check will be executed") boolean dryRun) {
        return handleException(() -> {
            if (folder == null) return EXPORT_FOLDER_IS_REQUIRED;

            return new DomainImportExecutor(PreparePartitionContext.prepareContextBuilder()
                    .folder(folder)
                    .coreHostName(coreHostName)
                    .dryRun(dryRun)
                    .executor(executor)
                    .build()).preparePartition()
                    .start();
        });
    }

    // No password or dbDump flag is set on this context, only the folder, dryRun and force.
    @MBeanOperation(description = "restoreRecordings", impactType = MBeanOperation.ImpactType.ACTION)
    public String restoreRecordings(@MBeanParameter(description = "folder, i.e. /archive/D123456") String folder,
                                    @MBeanParameter(description = "dry run - no actual data will be inserted, however all " +
                                            "preparation and check will be executed") boolean dryRun,
                                    @MBeanParameter(description = "force import - in case if DB already contains part of importing data, it will be ignored") boolean force) {

        return handleException(() -> {
            if (folder == null) return EXPORT_FOLDER_IS_REQUIRED;

            return new DomainImportExecutor(ImportContext.builder()
                    .folder(folder)
                    .dryRun(dryRun)
                    .force(force)
                    .executor(executor)
                    .build()).restoreRecording()
                    .start();
        });
    }

    // Always runs for real: dryRun and force are fixed to false, and the folder is the only input.
    @MBeanOperation(description = "sonusSBCSyncPhase", impactType = MBeanOperation.ImpactType.ACTION)
    public String sonusSBCSyncPhase(@MBeanParameter(description = "folder, i.e. /archive/D123456") String folder) {

        return handleException(() -> {
            if (folder == null) return EXPORT_FOLDER_IS_REQUIRED;

            return new DomainImportExecutor(ImportContext.builder()
                    .folder(folder)
                    .dryRun(false)
                    .force(false)
                    .executor(executor)
                    .build()).sonusSBCSyncPhase()
                    .start();
        });
    }

    // Uses the same domain and partition lookup as store, and refuses to run while the domain is
    // enabled. Cleanup is keyed by both domain id and partition id.
    @MBeanOperation(description = "Cleans up data left over after Account removal, " +
            "WARNING - be careful with input values, it may affect other accounts if incorrect",
            impactType = MBeanOperation.ImpactType.ACTION)
    public String cleanUpDB(@MBeanParameter(name = "Domain ID(required)",
            description = "Id of domain to clean up, it can be looked up in previous requests") Long domainId) {
        return handleException(() -> {
            if (domainId == null) return "Domain id is required";

            DomainLocal domain = new HomesSupporter().getDomain(domainId);
            if (domain == null) return "Domain with id " + domainId + " does not exists";
            PartitionLocal partition = domain.getPartition();
            if (partition == null) return "For domain  with id " + domainId + " partition could not be found";

            if (domain.isEnabled()) return "Domain is enabled. Plese disable it";

            return new CleanupProcedure(CleanUpContext.builder()
                    .domainId(domainId)
                    .partitionId(partition.getId())
                    .pl(partition)
                    .executor(executor)
                    .build())
                    .initiate()
                    .start();
        });
    }

    // shutdownNow interrupts running phases and discards queued ones. The pool is final and never
    // recreated, so later operations cannot be submitted to it.
    @PreDestroy
    public void destroy() {
        executor.shutdownNow();
    }

    // Catches any Exception, checked or runtime, logs it with its stack trace, and returns
    // "Exception occured: " followed by its message. A null message yields a string ending in
    // "null". Errors are not caught.
    String handleException(Callable<String> call) {
        try {
            return call.call();
        } catch (Exception e) {
            log.error("Exception: ", e);
            return "Exception occured: " + e.getMessage();
        }
    }
}
