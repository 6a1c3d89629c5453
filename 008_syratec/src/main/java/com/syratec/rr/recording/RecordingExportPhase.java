/*
 * Exports a domain's recording metadata for relocation. Voicemails created within a configurable
 * recent window have their files copied into a voicemails subfolder of the export folder. The
 * recording rows fetched without a filter are reduced to an ID and a primary-NAS flag, and each
 * distinct local NAS among them yields a recording directory path. All three results are
 * serialized together as JSON into recordingValue.data. Copy and NAS lookup problems are logged
 * and added as warnings to the current phase rather than stopping the export.
 */
package com.syratec.rr.recording;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.cc.rec.RecordingType;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.rr.context.ExportContext;
import com.syratec.rr.util.ExecutablePhase;
import com.syratec.rr.util.RelocationFileUtils;
import com.syratec.util.VccConfigUtils;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.FinderException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RecordingExportPhase implements ExecutablePhase<Exception> {
    /**
     * Used when the config key is unset: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
     */
    private static final long DEFAULT_VOICEMAIL_EXPORT_PERIOD = 3 * 24 * 60 * 60 * 1000L; // 3 days
    /**
     * The %s receives an epoch-millisecond cutoff, and only rows of the five listed voicemail
     * recording types match.
     */
    private static final String VOICEMAIL_WHERE_FORMAT = "created >= %s " +
            "AND recording_type IN (" +
            RecordingType.PERSONAL_VOICEMAIL.getInteger() + ", " +
            RecordingType.SKILL_VOICEMAIL.getInteger() + ", " +
            RecordingType.QCB_VOICEMAIL.getInteger() + ", " +
            RecordingType.VOICEMAIL_BODY.getInteger() + ", " +
            RecordingType.VOICEMAIL_ATTACHMENT.getInteger() + ")";
    private final ExportContext context;
    private final ObjectMapper objectMapper;
    private final RelocationFileUtils relocationFileUtils;

    public RecordingExportPhase(ExportContext context, ObjectMapper objectMapper, RelocationFileUtils relocationFileUtils) {
        this.context = context;
        this.objectMapper = objectMapper;
        this.relocationFileUtils = relocationFileUtils;
    }

    @Override
    public void execute() throws Exception {
        log.info("Checking recordings...");
        DomainLocal domainLocal = context.getDomain();
        PartitionLocal partitionLocal = domainLocal.getPartition();
        DBInfo dbInfo = partitionLocal.getDBInfo();
        Set<Long> nases = new HashSet<>();

        RecordingTableImpl rt = new RecordingTableImpl(partitionLocal.getId(), dbInfo);
        // Recording files are expected under this domain-specific relative path, for example
        // RECORDING_PATH/D42 for domain 42. It is used both to flag misplaced recordings and to
        // build the per-NAS directory paths.
        String relativePath = AudioConstants.RECORDING_PATH + File.separator + "D" + context.getDomain().getId();
        // Cutoff timestamp: with the default period, a run at time T selects voicemails created at
        // or after T − 259,200,000 ms.
        long millisecondsBackInTime = System.currentTimeMillis() - VccConfigUtils.getLongValue("com.syratec.rr.voicemail.milliseconds-back-in-time", DEFAULT_VOICEMAIL_EXPORT_PERIOD);
        List<VoiceMailRelocationValue> voiceMails = rt.fetch(String.format(VOICEMAIL_WHERE_FORMAT, millisecondsBackInTime), 0).stream().
                map(recordingValue -> {
                    Long nasFk = recordingValue.getLocalNasFk();
                    try {
                        // Voicemails without a local NAS, or whose mount point cannot be resolved,
                        // become null and are dropped by the nonNull filter below.
                        if (nasFk < 0) {
                            log.warn("no local nas for recording " + recordingValue);
                            return null;
                        } else {
                            String nasMountPoint = relocationFileUtils.getNasMountPoint(recordingValue.getLocalNasFk());
                            if (nasMountPoint == null) {
                                log.warn("No NAS found for file {}", recordingValue.getFilename());
                                return null;
                            }
                            relocationFileUtils.copyFileFrom(relocationFileUtils.getNasMountPoint(recordingValue.getLocalNasFk()),
                                    recordingValue.getFilename(), context.getFolder() + File.separator + "voicemails");
                            log.debug("Successfully exported voicemail {}", recordingValue.getFilename());
                        }
                    } catch (IOException e) {
                        log.warn("Cannot copy file {}", recordingValue.getFilename(), e);
                        context.getCurrentPhase().addWarn(String.format("Error on copying voicemail %s: %s", recordingValue.getFilename(), e.getMessage()));
                    }
                    // Reached both after a successful copy and after an IOException, so an entry
                    // is kept even when its file was not copied.
                    return new VoiceMailRelocationValue(recordingValue.getId(), recordingValue.getFilename());
                }).filter(Objects::nonNull).collect(Collectors.toList());
        // Unlike the voicemail query, this fetch passes no where clause. The lambda also fills
        // nases as a side effect, so this collect must run before paths is built from that set.
        List<RecordingRelocationValue> rl = rt.fetch(null, 0).stream().
                map(rv -> {
                    log.debug("Found recording {}", rv.getFilename());
                    Long nasFk = rv.getLocalNasFk();
                    // A recording outside the expected relative path is only reported and is still
                    // exported.
                    if (!rv.getFilename().contains(relativePath)) {
                        log.warn("recording has incorrect relative path " + rv);
                        context.getCurrentPhase().addWarn(String.format("Recording has incorrect relative path %s", rv.getFilename()));
                    }
                    if (nasFk < 0) {
                        log.warn("no local nas for recording " + rv);
                        context.getCurrentPhase().addWarn(String.format("no local nas for recording %s", rv.getFilename()));
                    } else {
                        nases.add(rv.getLocalNasFk());
                    }
                    // Only the ID and whether a primary NAS is set are carried into the export.
                    return new RecordingRelocationValue(rv.getId(), rv.getPrimaryNasFk() != null);
                }).collect(Collectors.toList());
        // Each distinct local NAS ID is resolved to its mount point followed by the domain's
        // relative path. A NAS that cannot be found adds a phase warning.
        Set<String> paths = nases.stream().map(id -> {
            try {
                return LocalHomes.getNASHome(false).findByPrimaryKey(id).
                        getMountPoint() + File.separator + relativePath;
            } catch (FinderException e) {
                context.getCurrentPhase().addWarn(String.format("NAS with ID %s cannot be found", id));
                return null;
            }
        }).collect(Collectors.toSet());

        // Writes the combined data as UTF-8 JSON into the export folder. Try-with-resources closes
        // the writer and the stream even if serialization throws.
        try (final OutputStream outputStream = new FileOutputStream(context.getFolder() + File.separator + "recordingValue.data");
             final Writer fileNasDataOut = new OutputStreamWriter(outputStream, Charsets.UTF_8)) {
            objectMapper.writeValue(fileNasDataOut, new RecordingRelocationData(rl, paths, voiceMails));
        }

    }

}
