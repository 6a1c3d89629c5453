/*
 * Builds a mysqldump command for the partition's customer database, then either runs it and writes
 * its stdout to dbName.sql in the export folder, or, when dumping is off, stores the command as a
 * manual instruction with placeholder credentials. buildCommands collects the host and port, the
 * views to skip and whether binary-log coordinates exist; getMysqldumpVersion and
 * addVersionDependentArg adapt flags to the installed tool. execute reports a nonzero exit code as
 * a phase error and filtered stderr lines as phase warnings on the shared context.
 */
package com.syratec.rr.dataexport;

import com.syratec.db.Connections;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataSourceLocal;
import com.syratec.rr.CustomerDBCredentialsGetter;
import com.syratec.rr.DomainImportException;
import com.syratec.rr.context.ExportContext;
import com.syratec.rr.util.DbUtils;
import com.syratec.rr.util.ExecutablePhase;
import com.syratec.settings.DataSourceInfo;
import com.google.common.base.Charsets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;

@Slf4j
public class CustomerDatabaseDumpPhase implements ExecutablePhase<Exception> {
    private final ExportContext context;
    private final DbUtils dbUtils;

    /**
     * Drops the stderr line mysql tools print whenever a password is given on the command line.
     */
    private static final Predicate<String> FILTER_PASSWORD_WARNING = ((Predicate<String>)
            message -> message.contains("Using a password on the command line interface can be insecure")
    ).negate();

    public CustomerDatabaseDumpPhase(ExportContext context, DbUtils dbUtils) {
        this.context = context;
        this.dbUtils = dbUtils;
    }

    @Override
    public void execute() throws Exception {
        // The warning is recorded before buildCommands runs, so it is kept even if building the
        // command throws later.
        if (!context.isDbDump()) {
            log.info("Customer DB Dump is turned off");
            context.getCurrentPhase().addWarn("Customer DB Dump is turned off. See instructions.");
        }
        final String dbName = context.getPartition().getDBInfo().getDbName();

        // The command list is built in both modes because the manual instruction needs the same
        // arguments; this can throw, for example DomainImportException when no host is found.
        final List<String> commands = buildCommands();

        if (!context.isDbDump()) {
            StringBuilder builder = new StringBuilder("Customer database dump is turned off.")
                    .append(" Run the following command manually with proper user name and password to get Database dump:");
            commands.forEach(command -> builder.append(" ").append(command));
            // --result-file is added only to the instruction text; the automatic run captures
            // stdout itself and writes to the same folder/dbName.sql path.
            builder.append(" ").append("--result-file=").append(context.getFolder()).append(File.separator).append(dbName).append(".sql");
            context.addInstruction(builder.toString());
            return;
        }

        final Process process = context.invokeStatic(Process.class, () -> {
            ProcessBuilder processBuilder = new ProcessBuilder(commands);
            String password = context.getCred().getPassword();
            if (password != null) {
                // The password goes through the MYSQL_PWD environment variable instead of the
                // argument list; with a null password nothing is set there.
                processBuilder.environment().put("MYSQL_PWD", password);
            }
            return processBuilder.start();
        });

        log.info("Executing export(may take a wile)");

        int processResult = -1;

        try (final InputStream errorStream = process.getErrorStream()) {
            try (final InputStream inputStream = process.getInputStream()) {
                try (final FileOutputStream outputStream = context.invokeStatic(FileOutputStream.class, () -> new FileOutputStream(context.getFolder() + File.separator + dbName + ".sql"))) {
                    // Stdout is copied to the end before waitFor, so the child is not left blocked
                    // on a full output pipe while this thread waits for it.
                    IOUtils.copyLarge(inputStream, outputStream);
                    processResult = process.waitFor();

                    // Only stderr bytes still available after exit are examined, from a single
                    // read of at most 4096 bytes.
                    if (errorStream.available() > 0) {
                        byte[] b = new byte[4096];
                        int l;
                        if ((l = errorStream.read(b)) > 0) {
                            // The chunk is split into lines, the password warning is dropped, and
                            // each remaining line is logged and added as a phase warning.
                            new BufferedReader(
                                    new StringReader(new String(b, 0, l, Charsets.UTF_8)))
                                    .lines()
                                    .filter(FILTER_PASSWORD_WARNING)
                                    .forEach(errorMessage -> {
                                        log.warn("mysqldump stderr " + errorMessage);
                                        context.getCurrentPhase().addWarn(errorMessage);
                                    });
                        }
                    }
                }
            }
        }

        // A nonzero exit records an error but does not throw, so the phase returns normally and
        // the .sql file stays as written.
        if (processResult != 0) {
            context.getCurrentPhase().addError(String.format("mysql returned error result %d", processResult));
            log.error("Customer DB export failed: {}", processResult);
        } else {
            log.info("Customer DB export finished");
        }
    }

    /*
     * Adds the arguments that depend on the version reported by mysqldump --version
     */
    protected void addVersionDependentArg(ArrayList<String> commands, boolean masterData, String mysqldumpVersion) {
        // The first x.y.z in the text is used; for "Ver 10.13 Distrib 5.7.30" that is 5.7.30,
        // because 10.13 has no third part.
        Pattern p = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");
        Matcher m = p.matcher(mysqldumpVersion);
        // With no x.y.z, for example when the version query failed and returned "", no version
        // flags are added, including the master or source data flag.
        if (!m.find()) {
            return;
        }
        int major = Integer.valueOf(m.group(1));
        int minor = Integer.valueOf(m.group(2));
        int patch = Integer.valueOf(m.group(3));
        if (major >= 8) {
            commands.add("--column-statistics=0");
            commands.add("--no-tablespaces");
        }
        if (masterData) {
            // 8.0.25 gives --master-data=2, while 8.0.26, 8.1.0 and 9.x give --source-data=2, and
            // 5.7.30 falls back to --master-data=2; the value 2 writes the binary-log coordinates
            // as a comment in the dump.
            if (major >= 8 && (major != 8 || minor != 0 || patch >= 26)) {
                commands.add("--source-data=2");
            } else {
                commands.add("--master-data=2");
            }
        }
    }

    /**
     * Returns the stdout of mysqldump --version, or "" when it cannot run; failures become phase
     * warnings instead of exceptions, and the exit code is only logged.
     */
    protected String getMysqldumpVersion() {
        String mysqldumpVersion = "";
        try {
            Process process
                    = context.invokeStatic(Process.class, () -> new ProcessBuilder("mysqldump", "--version").start());

            int processResult = -1;

            try (final InputStream errorStream = process.getErrorStream()) {
                try (final InputStream inputStream = process.getInputStream()) {

                    mysqldumpVersion = IOUtils.toString(inputStream, "UTF-8");
                    processResult = process.waitFor();

                    if (errorStream.available() > 0) {
                        log.warn("mysqldump --version stderr: " + IOUtils.toString(errorStream, "UTF-8"));
                    }
                }
            }
            log.debug("mysqldump version: " + mysqldumpVersion + ", processResult = " + processResult);

        } catch (Exception ex) {
            context.getCurrentPhase().addWarn("Unable to exec mysqldump --version: " + ex.getMessage());
            log.warn("Unable to exec mysqldump --version", ex);
        }
        return mysqldumpVersion;
    }

    /**
     * Host and port come first from the customer datasource query on the application connection,
     * then from the customer server's own variables; the same customer connection also lists views
     * and checks master status.
     */
    private List<String> buildCommands() throws SQLException, NamingException {
        String dbHost = null;
        String dbPort = null;
        DBInfo dbInfo = context.getPartition().getDBInfo();
        final String dbName = dbInfo.getDbName();

        final Set<String> views = new LinkedHashSet<>();
        boolean masterData = false;

        Long dataSourceId = null;
        // A failed lookup is only warned about, leaving dataSourceId null so the @@hostname
        // fallback below is used.
        try {
            DataSourceLocal dataSourceLocal
                    = LocalHomes.getDataSourceHome(false).findByName(dbInfo.getDsName());
            if (dataSourceLocal != null) {
                dataSourceId = dataSourceLocal.getId();
            }
        } catch (Exception ex) {
            context.getCurrentPhase().addWarn("Unable to find datasource by name = " + dbInfo.getDsName() + ": " + ex.getMessage());
            log.warn("Unable to find datasource by name = " + dbInfo.getDsName(), ex);
        }

        if (dataSourceId != null) {
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(dataSourceId);
            String sql = DataSourceInfo.getCustomerDatasourcesSQL(ids, false);
            try (Connection conn = Connections.getAppConnection(false);
                 Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery(sql)) {
                // Only the first returned row supplies host and port.
                if (rs.next()) {
                    dbHost = rs.getString("host");
                    dbPort = rs.getString("port");
                }
            }
        }

        try (final Connection conn = dbUtils.getCustomerConnection(dbInfo);
             Statement st = conn.createStatement()) {
            // Runs when the datasource query gave no row, a null host or an empty host.
            if (dbHost == null || dbHost.isEmpty()) {
                log.warn("Unable to find datasource via db_server, falling back to SELECT @@hostname, @@port");
                try (ResultSet rs = st.executeQuery("SELECT @@hostname, @@port")) {
                    if (rs.next()) {
                        dbHost = rs.getString(1);
                        dbPort = rs.getString(2);
                    }
                }
            }
            // The second column of SHOW FULL TABLES is the table type; views are collected so each
            // is skipped with --ignore-table, and the LinkedHashSet keeps their order and drops
            // duplicates.
            try (ResultSet rs = st.executeQuery("SHOW FULL TABLES")) {
                while (rs.next()) {
                    if ("VIEW".equals(rs.getString(2))) {
                        views.add(rs.getString(1));
                    }
                }
            }

            // Any row means binary logging is active on the server, so the dump can record its
            // coordinates.
            try (ResultSet masterStatus = st.executeQuery("SHOW MASTER STATUS")) {
                masterData = masterStatus.next();
            }
        }
        // Only a null host aborts here, after both lookups have had their chance.
        if (dbHost == null) {
            throw new DomainImportException("No DB host found");
        }
        CustomerDBCredentialsGetter cred = context.getCred();

        String mysqldumpVersion = getMysqldumpVersion();

        // Order matters to mysqldump: options first, then host, port and user, then the ignored
        // views, with the database name last as the positional argument.
        final ArrayList<String> commands = new ArrayList<>();
        commands.add("mysqldump");
        commands.add("--add-drop-table");
        commands.add("--routines");
        commands.add("--single-transaction");
        addVersionDependentArg(commands, masterData, mysqldumpVersion);
        commands.add("--host=" + dbHost);
        commands.add("--port=" + dbPort);
        // The real user name goes on the command line only when the dump is run, and the real
        // password is passed through the process environment; otherwise placeholders keep them
        // out of the stored instruction.
        if (context.isDbDump()) {
            commands.add("--user=" + cred.getUserName());
        } else {
            commands.add("--user={Database User Name}");
            commands.add("--password={Database User Password}");
        }

        // For database crm with view v_orders this adds --ignore-table=crm.v_orders.
        views.forEach(view -> commands.add("--ignore-table=" + dbName + "." + view));
        commands.add(dbName);
        return commands;
    }
}
