/*
 * Export phase that checks the destination folder and database reachability. execute() records
 * only a warning, not a failure, when the domain is still enabled. It then checks the export
 * folder, creating it if allowed, and opens both the application connection and the domain's
 * Customer DB connection. Any problem is thrown as a RuntimeException to whatever runs the phase.
 */
package com.syratec.rr;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.rr.context.ExportContext;
import com.syratec.rr.util.ExecutablePhase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GeneralExportChecksPhase implements ExecutablePhase<Exception> {
    private final ExportContext context;

    public GeneralExportChecksPhase(ExportContext context) {
        this.context = context;
    }

    @Override
    public void execute() throws Exception {
        if (context.getDomain().isEnabled())
            context.getCurrentPhase().addWarn("Domain is enabled.");

        checkFolder(context.getFolder(), context.isCreateFolder());
        checkDB(context.getDomain().getId());
    }


    /**
     * An existing folder must be both readable and writable. A missing folder is created, with any
     * parent directories, only when createFolder is true; otherwise it is rejected. Example:
     * exists=true, readable=true, writable=false throws with "readable[true] and writable[false]".
     */
    private void checkFolder(String folder, boolean createFolder) throws IOException {
        Path path = Paths.get(folder);
        boolean exists = Files.exists(path);
        boolean writable = Files.isWritable(path);
        boolean readable = Files.isReadable(path);

        if (exists && (!readable || !writable)) {
            String message = String.format("Export folder should be readable[%b] and writable[%b]", readable, writable);
            throw new RuntimeException(message);
        }

        if (!exists && createFolder) {
            Files.createDirectories(path);
            log.info("Export folder created: {}", folder);
        } else if (!exists) {
            String message = "Export folder not found: " + folder;
            throw new RuntimeException(message);
        }
    }

    /**
     * Both connections and a Statement on each are opened in try-with-resources, so all four are
     * closed in reverse order. Any exception, including the one thrown here for a failed probe, is
     * rewrapped in a RuntimeException.
     */
    private void checkDB(long domainId) {
        try (Connection appConn = DBCon.getAppConnection(false);
             Connection cusConn = DBCon.getCustomerConnection(DBInfo.getByDomainId(domainId));
             Statement appSt = appConn.createStatement();
             Statement cusSt = cusConn.createStatement()) {

            boolean appConnOK = appSt.execute("SELECT 1");
            boolean cusConnOK = cusSt.execute("SELECT 1");

            if (!appConnOK || !cusConnOK) {
                throw new RuntimeException(String.format("Can not establish connection to Customer[%b] or Application[%b] DBs", cusConnOK, appConnOK));
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
