/*
 * Restores the customer database from a SQL dump by feeding the file to the mysql command-line
 * client. execute first checks that restoration is turned on. It then asks the customer database
 * for its own host and port and builds the client command from those and the context's
 * credentials. The client reads <folder>/<dbName>.sql on stdin. Lines the client writes to stderr
 * become phase warnings, and a non-zero exit code becomes a phase error rather than an exception.
 */
package com.syratec.rr.dataimport;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.rr.CustomerDBCredentialsGetter;
import com.syratec.rr.context.ImportContext;
import com.syratec.rr.util.ExecutablePhase;
import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.function.Predicate;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CustomerDBPhase implements ExecutablePhase<Exception> {

    /**
     * Drops the client's stderr line about a password on the command line, should the client
     * still print it.
     */
    private static final Predicate<String> FILTER_PASSWORD_WARNING = ((Predicate<String>) string ->
            string.contains("Using a password on the command line interface can be insecure"))
            .negate();

    private final ImportContext context;

    public CustomerDBPhase(ImportContext context) {
        this.context = context;
    }

    @Override
    public void execute() throws Exception {
        // When restoration is turned off, the phase records a warning and changes nothing.
        if (!context.isDbDump()) {
            log.info("Customer DB dump restoration is turned off");
            context.getCurrentPhase().addWarn(
                    "Customer DB dump restoration is turned of. Assumed that Customer DB has been restored manually."
            );
            return;
        }

        PartitionLocal partitionLocal = context.getPartition();
        String dbHost = null;
        String dbPort = null;
        String dbName = partitionLocal.getDBInfo().getDbName();

        try (Connection conn = DBCon.getCustomerConnection(partitionLocal.getDBInfo())) {
            try (Statement st = conn.createStatement()) {
                // Host and port are read from the server itself, so the client reaches the same
                // server as the JDBC connection. If no row comes back, dbHost stays null and the
                // phase ends with no warning or error.
                try (ResultSet rs = st.executeQuery("SELECT @@hostname, @@port")) {
                    if (rs.next()) {
                        dbHost = rs.getString(1);
                        dbPort = rs.getString(2);
                    }
                }
            }
        }

        if (dbHost == null) {
            return;
        }

        // For example, folder /data/imp and dbName cust1 give /data/imp/cust1.sql where the
        // separator is /.
        String fileName = context.getFolder() + File.separator + dbName + ".sql";
        CustomerDBCredentialsGetter cred = context.getCred();
        ArrayList<String> commands = new ArrayList<>();
        commands.add("mysql");
        commands.add("--database=" + dbName);
        commands.add("--host=" + dbHost);
        commands.add("--port=" + dbPort);
        commands.add("--user=" + cred.getUserName());

        ProcessBuilder processBuilder = new ProcessBuilder(commands);
        String password = cred.getPassword();
        // The password goes into the MYSQL_PWD environment variable instead of the argument list.
        // With a null password, no variable is set.
        if (password != null) {
            processBuilder.environment().put("MYSQL_PWD", password);
        }
        processBuilder.redirectInput(new File(fileName));
        processBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        // A dry run returns after the command is built, so no process is started.
        if (context.isDryRun()) {
            return;
        }
        Process process = context.invokeStatic(Process.class, processBuilder::start);

        log.info("Restoring Customer DB Dump (may take a wile)");
        log.info("Executing export(may take a wile)");

        // Stderr is read to its end before the exit code is awaited.
        try (InputStream err = process.getErrorStream()) {
            // All of stderr is read and reported.
            byte[] buffer = ByteStreams.toByteArray(err);
            if (buffer.length > 0) {
                new BufferedReader(new StringReader(new String(buffer, Charsets.UTF_8))).lines()
                        .filter(FILTER_PASSWORD_WARNING)
                .forEach(errorMessage -> {
                    log.warn("mysqldump stderr " + errorMessage);
                    context.getCurrentPhase().addWarn(errorMessage);
                });
            }
        }

        // Draining stderr first keeps the child from blocking on a full pipe while this thread
        // waits for it to exit.
        int processResult = process.waitFor();

        if (processResult != 0) {
            context.getCurrentPhase().addError(String.format("mysql returned error result %d", processResult));
            log.error("Customer DB restoration failed: {}", processResult);
        } else {
            log.info("Customer DB restored");
        }
    }

}
