/*
 * Restores recording metadata for the context's domain from the JSON file recordingValue.data in
 * the import folder. execute parses that file into RecordingRelocationData and, unless the run is
 * a dry run, resets the partition's NAS link and replication queue tables and then links every
 * listed recording to the domain's recordings NAS. It then copies voicemail files onto that NAS,
 * creates the domain's recordings directory, and records a manual instruction to copy the
 * recording files, which this phase does not copy itself. The helpers share the one connection
 * opened in execute.
 */
package com.syratec.rr.dataimport;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.datamodel.impl.RecordingReplicationQueueImpl;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.rr.context.ImportContext;
import com.syratec.rr.recording.RecordingRelocationData;
import com.syratec.rr.recording.RecordingRelocationValue;
import com.syratec.rr.recording.VoiceMailRelocationValue;
import com.syratec.rr.util.ExecutablePhase;
import com.syratec.rr.util.RelocationFileUtils;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;

import javax.ejb.FinderException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RecordingRestorePhase implements ExecutablePhase<Exception> {
    private final ImportContext context;
    private final ObjectMapper objectMapper;

    public RecordingRestorePhase(ImportContext context, ObjectMapper objectMapper) {
        this.context = context;
        this.objectMapper = objectMapper;
    }

    @Override
    public void execute() throws Exception {
        log.info("restoreRecording");
        DomainLocal domainLocal = context.getDomain();
        PartitionLocal partitionLocal = domainLocal.getPartition();
        DBInfo dbInfo = partitionLocal.getDBInfo();
        Long localNasFk = domainLocal.getRecordingsNas().getId();
        Long partitionId = partitionLocal.getId();

        // The resources close in reverse order, so the connection closes first and the input
        // stream last.
        try (
                InputStream inputStream = context.invokeStatic(FileInputStream.class, () -> new FileInputStream(context.getFolder() + File.separator + "recordingValue.data"));
                Reader dataReader = new InputStreamReader(inputStream, Charsets.UTF_8);
                Connection conn = DBCon.getCustomerConnection(dbInfo);
        ) {
            // The anonymous TypeReference subclass gives Jackson the full target type for the JSON
            // in the data file.
            RecordingRelocationData data = objectMapper.readValue(dataReader, new TypeReference<RecordingRelocationData>() {});

            // A dry run stops here, after parsing but before any table change, voicemail copy or
            // directory creation.
            if (context.isDryRun()) {
                return;
            }

            // The NAS link table and the replication queue for the partition are emptied and
            // nas_fk/backup_nas_fk cleared once the data file has been parsed.
            clearTable(conn, RecordingTableImpl.getRecordingNasTableName(partitionId));
            clearTable(conn, RecordingReplicationQueueImpl.getTableName(partitionId));
            // This runs after the two tables are emptied and before any inserts, so the only NAS
            // links left are the ones added below.
            convertOldStyle(conn, partitionId);
            // Each recording gets exactly one new link row pointing at the local recordings NAS.
            for (RecordingRelocationValue rv : data.getRecordings()) {
                updateRecordingNas(conn, rv.getId(), partitionId, localNasFk);
            }

            importVoicemails(domainLocal.getRecordingsNas(), data.getVoicemails());

            // For domain id 42 this yields RECORDING_PATH, a separator, then D42.
            String relativePath = AudioConstants.RECORDING_PATH + File.separator + "D" + context.getDomain().getId();
            String absoluteTargetPath  = domainLocal.getRecordingsNas().getMountPoint() + File.separator + relativePath;
            // Files.createDirectories also creates missing parents and does not fail if the
            // directory already exists.
            context.invokeStatic(Path.class, () -> Files.createDirectories(Paths.get(absoluteTargetPath)));

            // The existence check is made again because any failure inside the invoked call is not
            // inspected here.
            if (!new File(absoluteTargetPath).exists()) {
                log.warn("Directory {} for recordings was not created! It has to be done manually", absoluteTargetPath);
                context.getCurrentPhase().addWarn(String.format("Directory %s for recordings was not created! Do it manually.", absoluteTargetPath));
            }
            log.info("copy files from " + data.getPaths() + " to " + domainLocal.getRecordingsNas().getMountPoint() + File.separator + relativePath);
            // The instruction goes into the import result so an operator can copy the files from
            // the source paths to the new directory.
            context.getState().result().getInstructions().add("copy files from " + data.getPaths() + " to " + absoluteTargetPath);
        } catch (RuntimeException e) {
            log.error("", e);
            context.getCurrentPhase().addWarn(e.getMessage());
        }
    }

    /**
     * Copies each voicemail file from the voicemails subfolder of the import folder to the NAS
     * mount point. An IOException on one file is logged and skipped, so the remaining files are
     * still copied.
     */
    private void importVoicemails(NASLocal recordingNas, Collection<VoiceMailRelocationValue> voicemails) throws Exception {
        log.info("Importing Voicemails...");
        RelocationFileUtils relocationFileUtils = context.invokeStatic(RelocationFileUtils.class, () -> new RelocationFileUtils(context.getHomesSupporter()));
        for (VoiceMailRelocationValue vm : voicemails) {
            try {
                relocationFileUtils.copyFileFrom(context.getFolder() + File.separator + "voicemails", vm.getFilename(), recordingNas.getMountPoint());
            } catch (IOException ex) {
                log.warn("Unable to import voicemail {}", vm.getFilename());
            }
        }
    }

    /**
     * Inserts one link row tying recording id to the NAS localNasFk and that NAS's data center.
     * The NAS is looked up again for every recording, and a FinderException from the lookup
     * propagates to execute.
     */
    private void updateRecordingNas(Connection conn, Long id, Long partitionId, Long localNasFk) throws FinderException {
        Long nasDatacenterFk = null;
        DataCenterLocal dataCenterLocal = LocalHomes.getNASHome(false).findByPrimaryKey(localNasFk).getDataCenter();
        if (dataCenterLocal != null) {
            nasDatacenterFk = (Long) dataCenterLocal.getPrimaryKey();
        }

        // queued_ts and transfered_ts both get this same millisecond timestamp, so the link is
        // stored as already transferred.
        long ts = System.currentTimeMillis();
        String sqlNas =

                "INSERT INTO " + RecordingTableImpl.getRecordingNasTableName(partitionId) + " ("
                        + "recording_fk, "
                        + "nas_fk, "
                        + "datacenter_fk, "
                        + "queued_ts, "
                        + "transfered_ts"
                        + ") VALUES ("
                        + "?, "
                        + "?, "
                        + "?, "
                        + "?, "
                        + "? "
                        + ")";
        try (PreparedStatement stmt = conn.prepareStatement(sqlNas)) {
            int fieldIndexNas = 0;
            fieldIndexNas++;
            stmt.setLong(fieldIndexNas, id);
            fieldIndexNas++;
            stmt.setLong(fieldIndexNas, localNasFk);
            // When the NAS has no data center, parameter 3 is bound as a BIGINT null so the insert
            // keeps all five placeholders bound.
            if (nasDatacenterFk == null) {
                fieldIndexNas++;
                stmt.setNull(fieldIndexNas, Types.BIGINT);
            } else {
                fieldIndexNas++;
                stmt.setLong(fieldIndexNas, nasDatacenterFk);
            }
            fieldIndexNas++;
            stmt.setLong(fieldIndexNas, ts);
            fieldIndexNas++;
            stmt.setLong(fieldIndexNas, ts);

            stmt.executeUpdate();
        } catch (SQLException ex) {
            log.error("Exception in executeUpdate(sqlNas=" + sqlNas
                            + ", recording_fk=" + id
                            + ", nas_fk=" + localNasFk
                            + ", datacenter_fk=" + nasDatacenterFk
                            + ", queued_ts=" + ts
                            + ", transfered_ts=" + ts
                            + ")",
                    ex);
        }
    }

    /**
     * Deletes every row of the named table; a failure is logged and not rethrown.
     */
    private void clearTable(Connection connection, String name) {
        StringBuilder sql = new StringBuilder()
                .append("DELETE ")
                .append("  FROM ").append(name);
        try (PreparedStatement st = connection.prepareStatement(sql.toString())) {
            st.executeUpdate();
        } catch (SQLException ex) {
            log.error("Error , unable to execute " + sql.toString(), ex);
        }
    }

    /**
     * Clears nas_fk and backup_nas_fk on every recording row of the partition. Without a WHERE
     * clause the update affects all rows, and errors are only logged.
     */
    private void convertOldStyle(Connection connection, Long partitionId) {
        StringBuilder sql = new StringBuilder()
                .append("UPDATE ").append(RecordingTableImpl.getTableName(partitionId)).append("  SET ")
                .append("nas_fk=null,")
                .append("backup_nas_fk=null");
        try (PreparedStatement st = connection.prepareStatement(sql.toString())) {
            st.executeUpdate();
        } catch (SQLException ex) {
            log.error("Error , unable to execute " + sql.toString(), ex);
        }
    }
}
