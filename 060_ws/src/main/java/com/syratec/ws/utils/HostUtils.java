package com.syratec.ws.utils;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.ws.constants.WsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * Where this web service runs, and its record in the {@code ws_host} table of the application
 * database: one row per host, service type and application version, holding the service URL, so that
 * the provider look-up can send users of a domain to it.
 * <p>
 * The service URL is {@code <scheme>://<host>:<port><context root>}; the system properties
 * {@value #HOST_PROPERTY}, {@value #PORT_PROPERTY} and {@value #SCHEME_PROPERTY} set its parts
 * (default: this machine's host name, 8080, http). The {@code host} row the record hangs on is the
 * one whose name is {@value #DB_HOST_PROPERTY} (default: the service host).
 */
public final class HostUtils {

    public static final String HOST_PROPERTY = "vcc.ws.service.host";
    public static final String PORT_PROPERTY = "vcc.ws.service.port";
    public static final String SCHEME_PROPERTY = "vcc.ws.service.scheme";
    public static final String DB_HOST_PROPERTY = "vcc.ws.db.host";

    private static final String SQL_HOST_ID = "SELECT id FROM host WHERE name = ?";
    private static final String SQL_WS_HOST_UPSERT = "INSERT INTO ws_host (host_fk, service_type, version, path, modified)"
            + " VALUES (?, ?, ?, ?, NOW()) ON DUPLICATE KEY UPDATE path = VALUES(path), modified = NOW()";
    private static final String SQL_WS_HOST_ID = "SELECT id FROM ws_host WHERE host_fk = ? AND service_type = ? AND version = ?";
    private static final String SQL_WS_HOST_DELETE = "DELETE FROM ws_host WHERE host_fk = ? AND service_type = ? AND version = ?";

    private HostUtils() {
    }

    /** The URL under which the service of the given context root is reached on this host. */
    public static String createServiceURL(String contextRoot) throws UnknownHostException {
        String scheme = System.getProperty(SCHEME_PROPERTY, "http");
        // A non-numeric property value falls back to 8080 as well.
        int port = Integer.getInteger(PORT_PROPERTY, 8080);
        String root = contextRoot == null ? "" : contextRoot;
        if (!root.isEmpty() && !root.startsWith("/")) {
            root = "/" + root;
        }
        return scheme + "://" + getHostName() + ":" + port + root;
    }

    /**
     * Records (or refreshes) this host's registration of the service in the given application
     * version and returns the id of its {@code ws_host} row.
     */
    public static Long updateDbVersion(WsService service, String appVersion, String serviceUrl)
            throws NamingException, SQLException, UnknownHostException {
        try (Connection conn = DBCon.getAppConnection(true)) {
            long hostId = getHostId(conn);
            // With ON DUPLICATE KEY, a row matching a unique key of ws_host only gets a new path
            // and time, and no second row is added.
            try (PreparedStatement stmt = conn.prepareStatement(SQL_WS_HOST_UPSERT)) {
                stmt.setLong(1, hostId);
                stmt.setInt(2, service.getType());
                stmt.setString(3, appVersion);
                stmt.setString(4, serviceUrl);
                stmt.executeUpdate();
            }
            // The id is read back by host, type and version, since the upsert does not return it
            // when it only updated. It is null when no row matches.
            try (PreparedStatement stmt = conn.prepareStatement(SQL_WS_HOST_ID)) {
                stmt.setLong(1, hostId);
                stmt.setInt(2, service.getType());
                stmt.setString(3, appVersion);
                try (ResultSet rs = stmt.executeQuery()) {
                    return rs.next() ? rs.getLong(1) : null;
                }
            }
        }
    }

    /** Removes this host's registration of the service in the given application version. */
    public static void cleanupDbVersion(WsService service, String appVersion)
            throws NamingException, SQLException, UnknownHostException {
        try (Connection conn = DBCon.getAppConnection(true)) {
            long hostId = getHostId(conn);
            // Deleting a registration that is not there is no error.
            try (PreparedStatement stmt = conn.prepareStatement(SQL_WS_HOST_DELETE)) {
                stmt.setLong(1, hostId);
                stmt.setInt(2, service.getType());
                stmt.setString(3, appVersion);
                stmt.executeUpdate();
            }
        }
    }

    private static String getHostName() throws UnknownHostException {
        String host = System.getProperty(HOST_PROPERTY);
        // An empty property counts as unset. The fallback is the canonical name, which can need a
        // DNS look-up.
        return host != null && !host.isEmpty() ? host : InetAddress.getLocalHost().getCanonicalHostName();
    }

    private static long getHostId(Connection conn) throws SQLException, UnknownHostException {
        // getHostName runs even when vcc.ws.db.host is set, so a failing local name look-up still
        // throws UnknownHostException.
        String hostName = System.getProperty(DB_HOST_PROPERTY, getHostName());
        try (PreparedStatement stmt = conn.prepareStatement(SQL_HOST_ID)) {
            stmt.setString(1, hostName);
            try (ResultSet rs = stmt.executeQuery()) {
                // A host missing from the table is an error; no host row is ever added here.
                if (!rs.next()) {
                    throw new SQLException("No host record named '" + hostName + "'");
                }
                return rs.getLong(1);
            }
        }
    }
}
