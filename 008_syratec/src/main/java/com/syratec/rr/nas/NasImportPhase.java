/*
 * Restores a domain's NAS files from an export folder and records them in the partition's file-NAS
 * table. It reads "promptNasValue.data" and "resourcesNasValue.data" as JSON lists of
 * FileNasValue. For each listed file, restoreFile copies it from "prompts_nas" or "resources_nas"
 * onto the target NAS mount point, then updates the matching table rows or inserts one. Greeting
 * files are also written under a second path, with the per-domain directory added or removed. In
 * dry-run mode both JSON files are still read and parsed, but nothing is copied or recorded.
 */
package com.syratec.rr.nas;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.cc.interfaces.FileNasValue;
import com.syratec.datamodel.impl.FileNasTableImpl;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.inf.MediaFileUtils;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.rr.context.ImportContext;
import com.syratec.rr.util.ExecutablePhase;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Collection;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;

@Slf4j
public class NasImportPhase implements ExecutablePhase<Exception> {

    private final ImportContext context;
    
    private final ObjectMapper objectMapper;
    
    public NasImportPhase(ImportContext context, ObjectMapper objectMapper) {
        this.context = context;
        this.objectMapper = objectMapper;
    }
    
    @Override
    public void execute() throws Exception {
        log.info("Restore Files, Starting NAS import...");
        final DomainLocal domainLocal = context.getDomain();
        final PartitionLocal partitionLocal = domainLocal.getPartition();
        final FileNasTableImpl fileNasTableImpl = context.invokeStatic(
                FileNasTableImpl.class,
                () -> new FileNasTableImpl(partitionLocal.getId(), 
                        partitionLocal.getDBInfo())
        );
        Collection<FileNasValue> filesPromptNasValues = null;
        // A missing or unparsable .data file throws out of execute, even in dry run. Per-file
        // problems inside restoreFile only produce warnings.
        try (
            InputStream promptNasInput = new FileInputStream(context.getFolder() + File.separator + "promptNasValue.data");
            Reader promptNasDataInput = new InputStreamReader(promptNasInput, Charsets.UTF_8);
        ) {
            filesPromptNasValues = objectMapper.readValue(promptNasDataInput, 
                    new TypeReference<Collection<FileNasValue>>(){});
            if (!context.isDryRun()) {
                for (FileNasValue localFileCopy : filesPromptNasValues) {
                    String filename = localFileCopy.getFilename();
                    restoreFile(fileNasTableImpl, localFileCopy, 
                            context.getDomain().getPromptsNas(), "prompts_nas", filename);
                    // A greeting is restored under its recorded path and also under the mirrored
                    // path, so it can be found whether or not audio directories include the
                    // domain. For example, with GREETING_PATH "g" and domain id 7, "g/D7/a.wav" is
                    // also written as "g/a.wav", and "g/a.wav" is also written as "g/D7/a.wav".
                    if (localFileCopy.getType() == ReplicableFileType.GREETING.ordinal()) {
                        final String defaultGreetingDir = AudioConstants.GREETING_PATH + File.separator;
                        final String domainGreetingDir = AudioConstants.GREETING_PATH + File.separator 
                                + "D" + context.getDomain().getId() + File.separator;
                        // The domain prefix must be tested first, because it begins with the
                        // default prefix. Testing the default prefix first would turn "g/D7/a.wav"
                        // into "g/D7/D7/a.wav".
                        if (filename.startsWith(domainGreetingDir)) {
                            filename = defaultGreetingDir 
                                    + filename.substring(domainGreetingDir.length());
                        } else if (filename.startsWith(defaultGreetingDir)) {
                            filename = domainGreetingDir 
                                    + filename.substring(defaultGreetingDir.length());
                        }
                        // A greeting outside both prefixes keeps its name and is restored only
                        // once.
                        if (!filename.equals(localFileCopy.getFilename())) {
                            log.info("Applying workaround for com.syratec.audioDirsContainDomain="
                                    + MediaFileUtils.audioDirsContainDomain + ", "
                                    + "copy " + localFileCopy.getFilename() + " " + filename);
                            restoreFile(fileNasTableImpl, 
                                    localFileCopy, context.getDomain().getPromptsNas(),
                                    "prompts_nas", filename);
                        }
                    }
                } 
            }
        }
        // The same variable is reused for the resource list. Resources get no path rewriting and
        // go to the resources NAS, or to the prompts NAS when the domain has none.
        try (
            InputStream resourcesNasInput = new FileInputStream(context.getFolder() + File.separator + "resourcesNasValue.data");
            Reader resourcesNasDataInput = new InputStreamReader(resourcesNasInput, Charsets.UTF_8);
        ) {
            filesPromptNasValues = objectMapper.readValue(resourcesNasDataInput, 
                    new TypeReference<Collection<FileNasValue>>(){});
            if (!context.isDryRun()) {
                for (FileNasValue localFileCopy : filesPromptNasValues) {
                    restoreFile(fileNasTableImpl, localFileCopy, 
                            context.getDomain().getResourcesNas() != null ? context.getDomain().getResourcesNas() : context.getDomain().getPromptsNas(), 
                            "resources_nas", localFileCopy.getFilename());
                }
            }
        }
    }
    
    /**
     * The source is always the exported copy under the recorded filename, while the target uses
     * the filename argument. This lets the mirrored greeting path reuse the same exported file.
     * Failures are logged and added as warnings on the current phase, and are never rethrown.
     */
    private void restoreFile(
            FileNasTableImpl fileNasTableImpl,
            FileNasValue localFileCopy,
            NASLocal targetNas,
            String fromFolder,
            String filename
    ) {
        final File importedFile = new File(context.getFolder() + File.separator + fromFolder + File.separator + localFileCopy.getFilename());
        final File targetNasFile = new File(targetNas.getMountPoint() + File.separator + filename);
        // When the parent directories cannot be created, the method returns before any copy, so no
        // table row is updated or inserted for that file.
        if (!targetNasFile.getParentFile().exists()) {
            try {
                Files.createDirectories(targetNasFile.getParentFile().toPath());
            } catch (IOException e) {
                log.error("Unable to create directories for File Nas Value {}. "
                        + "Target file {}: ", 
                        localFileCopy.getFilename(), targetNasFile.getAbsolutePath(), e);
                context.getCurrentPhase().addWarn(
                        String.format(
                                "Unable to create directories for File Nas Value %s. "
                                        + "Target file %s: %s",
                                localFileCopy.getFilename(),
                                targetNasFile.getAbsolutePath(),
                                e
                        )
                );
                return;
            }
        }
        // Opening the output stream creates or truncates the target file before copying.
        // Exceptions from the copy or from the table calls are handled by the catch below.
        try (
            FileInputStream localFileInput = new FileInputStream(importedFile);
            FileOutputStream nasFileOutput = new FileOutputStream(targetNasFile);
        ) {
            // 1. Copy file from export folder to nas folder
            final long startedTs = System.currentTimeMillis();
            // copyLarge returns the number of bytes copied, and that count is stored as the
            // record's size.
            long size = IOUtils.copyLarge(localFileInput, nasFileOutput);
            final long finishedTs = System.currentTimeMillis();
            // Existing records are looked up by the new filename together with the id of the
            // NAS the file was written to, and keep pointing to that NAS.
            boolean existingUpdated = false;
            // 2. Update existing fileNasTable records with imported information
            for (FileNasValue value : fileNasTableImpl.findByFilenameAndNas(filename, 
                    targetNas.getId())) {
                value.setSize(size);
                // Queued and transferred timestamps are the copy's start and end times, and their
                // difference is the elapsed time. For example, a start of 1000 and an end of 1250
                // give 250 ms.
                value.setQueuedTs(startedTs);
                value.setTransferElapsedMs(finishedTs - startedTs);
                value.setTransferedTs(finishedTs);
                // The type comes from the exported record, so an existing row takes on the
                // exported type.
                value.setType(localFileCopy.getType());
                fileNasTableImpl.update(value);
                existingUpdated = true;
            }
            // 3. If no records found - create new
            if (!existingUpdated) {
                // The new row uses the filename argument, which may be the mirrored greeting path,
                // and the target NAS id, so a later restore under the same name updates this row
                // instead of inserting another.
                FileNasValue value = new FileNasValue();
                value.setSize(size);
                value.setFilename(filename);
                value.setNasId(targetNas.getId());
                value.setQueuedTs(startedTs);
                value.setTransferElapsedMs(finishedTs - startedTs);
                value.setTransferedTs(finishedTs);
                value.setType(localFileCopy.getType());
                fileNasTableImpl.insert(value);
            }
        } catch (Exception e) {
            // Any failure in copying or in the table update is reported here as a warning, and the
            // caller continues with the next file.
            log.error("Error updating existing File Nas Value {} to target "
                    + "file {}", localFileCopy.getFilename(), 
                    targetNasFile.getAbsolutePath(), e);
            context.getCurrentPhase().addWarn(
                    String.format(
                            "Error updating existing File Nas Value %s to target file %s: %s",
                            localFileCopy.getFilename(),
                            targetNasFile.getAbsolutePath(),
                            e
                    )
            );
        }
    }
    
}
