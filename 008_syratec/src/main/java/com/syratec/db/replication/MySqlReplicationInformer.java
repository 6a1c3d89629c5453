/*
 * Reports MySQL replica progress for one data source in two ways: waiting until the replica
 * reaches a given binlog file and position, and measuring how many seconds it lags behind. The
 * wait runs master_pos_wait, using the four-argument form when SHOW SLAVE STATUS has a
 * Channel_Name column, and on a long timeout it dumps several status outputs to the debug log. The
 * delay check first reads wsrep_incoming_addresses. When that is present, it connects to every
 * listed node with class-wide credentials, loaded once from system properties or MainDB.xml, and
 * returns the largest lag. Otherwise it reads the local slave status through the given statement.
 */
package com.syratec.db.replication;

import com.syratec.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jboss.logging.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The findColumn and getNullableLong calls in this class are helpers inherited from the base
 * class; the connection or statement each override receives is used but never closed here.
 */
public class MySqlReplicationInformer extends AbstractReplicatoinInformer {

    /**
     * Name of JNDI datasource
     */
    private final String dataSourceName;

    /**
     * logger
     */
    private final Logger log;

    /**
     * Name of XML file with User and Password
     */
    private static final String mainDBXmlFile = "MainDB.xml";
    // user and password for mysql connections
    private static String mainDBuser;
    /**
     * The user, the password and the flag below are static, so every instance shares one set of
     * cluster credentials; they are read and written only inside the class lock in
     * getReplicationDelay.
     */
    private static String mainDBpassword;
    // flag indicate that mainDBuser and mainDBpassword are set
    private static boolean isMainDBXmlParsed = false;

    /*
     * Listen function for parsing specific config file with mysql User and
     * Paswword
     */
    public static class SAXUserPasswordHandler extends DefaultHandler {

        /**
         * Holds the element that is currently open; endElement clears it, so whitespace between
         * elements is not stored as a value.
         */
        private String qNameCurrent = null;
        /**
         * These fields are public and are read directly after parsing; each stays null if its
         * element never appears.
         */
        public String userName = null;
        public String password = null;

        @Override
        public void startElement(String namespaceURI, String localName,
                String qName, Attributes atts)
                throws SAXException {

            this.qNameCurrent = qName;
        }

        @Override
        public void endElement(String uri, String name, String qName) {
            this.qNameCurrent = null;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Elements are matched by qualified name alone, at any depth. Each characters call
            // assigns rather than appends, so the last text delivered for an element is the value
            // kept, after trimming.
            if ("user-name".equals(this.qNameCurrent)) {
                this.userName = String.valueOf(ch, start, length).trim();
            } else if ("password".equals(this.qNameCurrent)) {
                this.password = String.valueOf(ch, start, length).trim();
            }
        }
    };

    public MySqlReplicationInformer(DataSource dataSource, String dataSourceName, Logger log) {
        super(dataSource);
        this.dataSourceName = dataSourceName;
        this.log = log;
    }

    @Override
    protected Long waitForReplication(Connection conn, String file, long pos, int timeout)
            throws SQLException {
        log.debugf("Waiting for mysql replication using datasource %s and position %s:%d for %d seconds",
                dataSourceName, file, pos, timeout);
        // The two query shapes differ only by the fourth argument, which the channel-aware form
        // takes.
        String sql = "select master_pos_wait( ?, ?, ?)";
        String sql80 = "select master_pos_wait( ?, ?, ?, ?)";
        Long waitResult = null;

        boolean is80 = false;

        // detect whether slave status reports replication channels
        try (Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("SHOW SLAVE STATUS")) {
                // A positive index from findColumn counts as "column present". No row is read, so
                // the form is chosen from the result's columns even when the replica returns no
                // rows.
                if (findColumn(rs, "Channel_Name") > 0) {
                    is80 = true;
                }
        }

        if (is80) {
            try (PreparedStatement ps = conn.prepareStatement(sql80)) {
                ps.setString(1, file);
                ps.setLong(2, pos);
                ps.setInt(3, timeout);
                ps.setString(4, "");
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // getNullableLong keeps SQL NULL as null; the other branch does the same
                        // by hand with wasNull.
                        waitResult = getNullableLong(rs, 1);
                    }
                }
            }
        } else {

            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, file);
                ps.setLong(2, pos);
                ps.setInt(3, timeout);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        waitResult = rs.getLong(1);
                        if (rs.wasNull()) {
                            waitResult = null;
                        }
                    }
                }
            }
        }

        // A NULL result is logged and returned with no diagnostics.
        if (waitResult == null) {
            log.debugf("waitForReplication(%s, %s:%d, %d) master_pos_wait returned NULL",
                    dataSourceName, file, pos, timeout);
            return waitResult;
        }
        // A result of -1 is the timeout case. It is returned to the caller after the optional
        // diagnostics below.
        if (waitResult.longValue() == -1) {
            log.debugf("waitForReplication(%s, %s:%d, %d) master_pos_wait returned -1",
                    dataSourceName, file, pos, timeout);
            // Diagnostics run only for long waits: a timeout of 150 seconds triggers them, while
            // 149 does not.
            if (timeout >= diagnosticThreshold) {
                // DE16276 symptom detection:
                // timeout in master_pos_wait while Seconds_Behind_Master
                // is shown to be 0 in slave status
                boolean isDE16276symptom = false;
                // Each statement in diagnosticSQL runs in order, and every column of every row is
                // logged at debug. An SQLException from any of them propagates out of the method
                // in place of the -1 result.
                for (int i = 0; i < diagnosticSQL.length; i++) {
                    String s = diagnosticSQL[i];
                    // The match ignores case, so the lowercase first entry of diagnosticSQL is
                    // recognised as the slave status query.
                    boolean isShowSlaveStatus = "show slave status".equalsIgnoreCase(s);
                    try (PreparedStatement ps = conn.prepareStatement(s)) {
                        try (ResultSet rs = ps.executeQuery()) {
                            final ResultSetMetaData rsmd = rs.getMetaData();
                            while (rs.next()) {
                                for (int j = 1; j <= rsmd.getColumnCount(); j++) {
                                    // The flag is set only by a slave status row whose
                                    // Seconds_Behind_Master text is exactly "0"; a NULL value does
                                    // not set it.
                                    if (isShowSlaveStatus
                                            && "Seconds_Behind_Master".equals(rsmd.getColumnLabel(j))
                                            && "0".equals(rs.getString(j))) {
                                        isDE16276symptom = true;
                                    }
                                    log.debugf("waitForReplication(%s, %s:%d, %d) %s [ %s ] %s",
                                            dataSourceName, file, pos, timeout, s,
                                            rsmd.getColumnLabel(j), rs.getString(j));
                                }
                            }
                        }
                    }
                }
                if (isDE16276symptom) {
                    log.warnf("waitForReplication(%s, %s:%d, %d) timeout in master_pos_wait "
                            + " while Seconds_Behind_Master = 0, looks like DE16276 symptom, "
                            + " please check diagnostic in DEBUG logs",
                            dataSourceName, file, pos, timeout);
                }
            }
            return waitResult;
        }
        // Results of zero or more are returned as is. Any other negative value is logged as
        // unexpected but still returned.
        if (waitResult >= 0) {
            return waitResult;
        }
        log.debugf("waitForReplication(%s, %s:%d, %d) master_pos_wait returned unexpected value %d",
                dataSourceName, file, pos, timeout, waitResult);
        return waitResult;
    }

    /**
     * This threshold is in seconds, because it is compared with the timeout passed to
     * master_pos_wait.
     */
    protected static final int diagnosticThreshold = 150;
    protected static final String[] diagnosticSQL = {
        "show slave status",
        "show master status",
        "show engine innodb status",};

    @Override
    protected Long getReplicationDelay(final Statement stmt) throws SQLException {
        String clusterNodes = null;
        // wsrep_ cluster nodes
        try (ResultSet rs = stmt.executeQuery("show global status like 'wsrep_incoming_addresses'")) {
            if (rs.next()) {
                // Column 2 is the value column of the status row; if no row comes back,
                // clusterNodes stays null and only the local check below runs.
                clusterNodes = rs.getString(2);
            }
        }

        if (clusterNodes != null) {
            //cluster nodes not null, use it for check replication delay instead main node
            log.debugf("getReplicationDelay(%s) clusterNodes=%s", stmt, clusterNodes);

            String user;
            String password;
            // The class lock makes the credential load happen once for all instances, and it keeps
            // the three static fields consistent for concurrent callers.
            synchronized (MySqlReplicationInformer.class) {
                if (!isMainDBXmlParsed) {
                    mainDBuser = System.getProperty("vcc.ds.MainDB.username");
                    mainDBpassword = System.getProperty("vcc.ds.MainDB.password");
                    // System properties take precedence. The XML is read only when the username
                    // property is missing, so a username property without a password property
                    // leaves the password null.
                    if (mainDBuser == null) {
                        //try parsing.
                        // parse config file FILENAME with User and Password
                        String filename = "";
                        try {
                            // The config directory is turned into a file: URL with forward slashes
                            // and the MainDB.xml name appended, as XMLReader.parse expects a
                            // system id.
                            filename = FileUtils.getVccConfigDir().toString().replace(File.separatorChar, '/');
                            filename = "file:" + filename + "/" + MySqlReplicationInformer.mainDBXmlFile;
                            log.debugf("getReplicationDelay(%s) going to load MainDB properties from %s", stmt, filename);

                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            spf.setNamespaceAware(false);
                            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                            SAXParser saxParser = spf.newSAXParser();

                            XMLReader xmlReader = saxParser.getXMLReader();
                            SAXUserPasswordHandler h = new SAXUserPasswordHandler();
                            xmlReader.setContentHandler(h);

                            xmlReader.parse(filename);
                            mainDBuser = h.userName;
                            mainDBpassword = h.password;
                        } catch (SAXException | ParserConfigurationException | IOException e) {
                            // A parse or read failure is only logged; mainDBuser then stays null
                            // and the cluster check is skipped below.
                            this.log.warn("Error while parsing MainDB.xml : ", e);
                        }
                    }
                    // The flag is set even after a failure, so later calls reuse the same result
                    // and never retry the load.
                    isMainDBXmlParsed = true;
                }
                // The credentials are copied to locals under the lock, and the node loop then runs
                // without holding it.
                user = mainDBuser;
                password = mainDBpassword;
            }
            // With no user, control falls through to the local slave status check after this
            // block.
            if (user == null) {
                log.warn("getReplicationDelay(" + stmt + ") Can't obtain user/password to check replication delay on all cluster nodes.");
            } else {
                Long replicationDelay = null;
                // Each comma-separated entry is host[:port]. For example, "db1:3307,db2" gives db1
                // on port 3307 and db2 on the default port 3306.
                for (String c : clusterNodes.split(",")) {
                    String[] cc = c.split(":");
                    String host = cc[0];
                    int port = 3306;
                    if (cc.length > 1) {
                        // A non-numeric port throws NumberFormatException out of the method,
                        // because only SQLException is caught in this loop.
                        port = Integer.valueOf(cc[1]);
                    }
                    try {
                        // Each node gets a fresh connection with no database name, which is closed
                        // after its single query.
                        try (Connection conn = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port, user, password)) {
                            try (Statement st = conn.createStatement();
                                    ResultSet rs = st.executeQuery("show slave status")) {
                                if (rs.next()) {
                                    Long delay = rs.getLong("Seconds_Behind_Master");
                                    if (rs.wasNull()) {
                                        log.debugf("getReplicationDelay(%s) %s:%d Seconds_Behind_Master: null",
                                                stmt, host, port);
                                    } else {
                                        log.debugf("getReplicationDelay(%s) %s:%d Seconds_Behind_Master: %s",
                                                stmt, host, port, delay);
                                        // This keeps the maximum across nodes. Node results of 3,
                                        // NULL and 7 give 7, because the NULL node is skipped.
                                        if (replicationDelay != null) {
                                            if (delay > replicationDelay) {
                                                replicationDelay = delay;
                                            }
                                        } else {
                                            replicationDelay = delay;
                                        }
                                    }
                                } else {
                                    // A node with no slave status row adds nothing to the maximum.
                                    log.debugf("getReplicationDelay(%s) %s:%d : replication is not running",
                                            stmt, host, port);
                                }
                            } catch (SQLException e) {
                                // This inner catch covers statement and query errors, and the
                                // outer catch covers connect and close errors. Both log the error
                                // and move on to the next node.
                                log.warn("Error while checking replication delay for " + host + ":" + port, e);
                            }
                        }
                    } catch (SQLException e) {
                        log.warn("Error while checking replication delay for " + host + ":" + port, e);
                    }
                }
                log.debugf("getReplicationDelay(%s) replicationDelay = %s", stmt, replicationDelay);
                // The result is null when no node reported a value. This path returns before the
                // local check runs.
                return replicationDelay;
            }
        }

        // Standard code without WSREP support
        this.log.debug("Trying to obtain mysql replication delay for datasource " + this.dataSourceName);

        Long delay = null;



        try (ResultSet rs = stmt.executeQuery("SHOW SLAVE STATUS")) {
            if (findColumn(rs, "Channel_Name") > 0) {
                while (rs.next()) {
                    final String channelName = rs.getString("Channel_Name");
                    // On servers with channels, only rows with a null or empty Channel_Name supply
                    // the delay. If several such rows exist, the last one wins; if none exist, the
                    // result stays null.
                    if (channelName == null || channelName.isEmpty()) {
                        delay = getNullableLong(rs, "Seconds_Behind_Master");
                    }
                }
            } else if (rs.next()) {
                // Without the channel column, only the first row is read.
                delay = getNullableLong(rs, "Seconds_Behind_Master");
            }
        }
        // The result is null when there is no slave status row or when Seconds_Behind_Master is
        // NULL.
        return delay;

    }

    @Override
    public String toString() {
        return "MySqlReplicationInformer dataSourceName = " + dataSourceName;
    }
}
