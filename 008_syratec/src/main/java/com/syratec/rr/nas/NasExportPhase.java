/*
 * Copies the files that a partition's file-NAS table lists for one domain out of its NAS into the
 * export folder, and records their metadata as JSON. It runs two passes in the same order. The
 * first covers prompt-like types from the prompts NAS into "prompts_nas" and
 * "promptNasValue.data". The second covers custom resources from the resources NAS into
 * "resources_nas" and "resourcesNasValue.data". NasImportPhase later reads back these same folder
 * and file names.
 */
package com.syratec.rr.nas;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.cc.interfaces.FileNasValue;
import com.syratec.datamodel.impl.FileNasTableImpl;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.rr.context.ExportContext;
import com.syratec.rr.util.ExecutablePhase;
import com.syratec.rr.util.RelocationFileUtils;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class NasExportPhase implements ExecutablePhase<Exception> {

    private final ExportContext context;
    
    private final ObjectMapper objectMapper;
    
    private final RelocationFileUtils relocationFileUtils;
    
    public NasExportPhase(
            ExportContext context,
            ObjectMapper objectMapper,
            RelocationFileUtils relocationFileUtils
    ) {
        this.context = context;
        this.objectMapper = objectMapper;
        this.relocationFileUtils = relocationFileUtils;
    }
    
    @Override
    public void execute() throws Exception {
        log.info("Checking PROMPT NAS...");
        int count = 0;
        // The array has one slot per ReplicableFileType constant and is reused for both queries.
        // Arrays.copyOf trims it to the filled slots, so the first query gets five ordinals.
        final int[] types = new int[ReplicableFileType.values().length];
        types[count++] = ReplicableFileType.UNKNOWN.ordinal();
        types[count++] = ReplicableFileType.GREETING.ordinal();
        types[count++] = ReplicableFileType.PROMPT.ordinal();
        types[count++] = ReplicableFileType.EMAIL_UPLOADED_FILE.ordinal();
        types[count++] = ReplicableFileType.CERTIFICATE.ordinal();
        FileNasTableImpl fileNasTableImpl = context.invokeStatic(
                FileNasTableImpl.class,
                () -> new FileNasTableImpl(context.getPartition().getId(), 
                        context.getPartition().getDBInfo())
        );
        final Collection<FileNasValue> filePromptNasValues = fileNasTableImpl
                .checkNas(Long.MIN_VALUE, Arrays.copyOf(types, count));
        // Files are copied before the JSON is written. A failed copy only adds a warning, so the
        // .data file lists every value the query returned, whether it was copied or not.
        exportFileNasValues(filePromptNasValues, context.getDomain().getPromptsNas(), context.getFolder() + File.separator + "prompts_nas");
        try (
            OutputStream outputStream = new FileOutputStream(context.getFolder() + File.separator + "promptNasValue.data");
            Writer fileNasDataOut = new OutputStreamWriter(outputStream, Charsets.UTF_8);
        ) {
            // An IOException from creating or writing the .data file is not caught here and ends
            // the phase.
            objectMapper.writeValue(fileNasDataOut, filePromptNasValues);
        }
        
        log.info("Checking RESOURCES NAS...");
        // Resetting count and overwriting slot 0 makes the second query cover CUSTOM_RESOURCE
        // alone. The stale ordinals left in slots 1 to 4 fall outside copyOf(types, 1).
        count = 0;
        types[count++] = ReplicableFileType.CUSTOM_RESOURCE.ordinal();
        final Collection<FileNasValue> fileResourceNasValues = fileNasTableImpl
                .checkNas(Long.MIN_VALUE, Arrays.copyOf(types, count));
        exportFileNasValues(fileResourceNasValues,
                context.getDomain().getResourcesNas() != null ? context.getDomain().getResourcesNas() : context.getDomain().getPromptsNas(),
                context.getFolder() + File.separator + "resources_nas");
        try (
            OutputStream outputStream = new FileOutputStream(context.getFolder() + File.separator + "resourcesNasValue.data");
            Writer fileNasDataOut = new OutputStreamWriter(outputStream, Charsets.UTF_8);
        ) {
            objectMapper.writeValue(fileNasDataOut, fileResourceNasValues);
        }
    }
    
    private void exportFileNasValues(
            Collection<FileNasValue> fileNasValues,
            NASLocal fromNas,
            String toFolder
    ) {
        // Each file is copied independently. An IOException is logged and recorded as a warning on
        // the current phase, and the loop continues. Other exceptions from the copy propagate out
        // of execute.
        for (FileNasValue nasValue : fileNasValues) {
            try {
                relocationFileUtils.copyFileFrom(
                        fromNas.getMountPoint(), 
                        nasValue.getFilename(), 
                        toFolder);
                log.debug(
                        "Successfully exported file {} to folder {}",
                        nasValue.getFilename(),
                        toFolder
                );
            } catch (IOException e) {
                log.warn("Cannot copy file {}", nasValue.getFilename(), e);
                context.getCurrentPhase().addWarn(
                        String.format("Error on copying file %s: %s", 
                        nasValue.getFilename(), e.getMessage()));
            }
        }
    }
    
}
