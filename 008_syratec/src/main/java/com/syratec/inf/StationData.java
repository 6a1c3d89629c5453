/*
 * Loads per-station settings from the database as one immutable snapshot: station and group flags,
 * the effective codec profile and the softphone type. Each value comes from the first non-null
 * level along station, station group, tenant and provider, resolved in SQL with COALESCE.
 * getDefaultCodecProfile does the same for a tenant alone, using only the tenant and provider
 * levels. Both methods open their own connection and close the result set, statement and
 * connection in that order.
 */
package com.syratec.inf;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.telecom.CodecProfile;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * The Class StationData.
 */
public class StationData implements Serializable {

    /** The flags. */
    public final long flags;

    /** The group flags. */
    public final long groupFlags;

    /** The codec profile. */
    public final CodecProfile codecProfile;

    /** The softphone type. */
    public final int softphone_type;

    /**
     * Instantiates a new station data.
     *
     * @param flags the flags
     * @param groupFlags the group flags
     * @param codecProfile the codec profile
     * @param softphone_type the softphone type
     */
    public StationData(long flags, long groupFlags, CodecProfile codecProfile, int softphone_type) {
        // Stores the values as given; codecProfile may be null, and softphone_type may be -1 when
        // get finds no value.
        super();
        this.flags = flags;
        this.groupFlags = groupFlags;
        this.codecProfile = codecProfile;
        this.softphone_type = softphone_type;
    }

    /**
     * Loads the station data.
     *
     * @param partitionId the partition id
     * @param stationId the station id
     * @return the station data, or null if the station is not found
     * @throws NamingException the naming exception
     * @throws SQLException the SQL exception
     */
    public static StationData get(long partitionId, String stationId) throws NamingException, SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = DBCon.getAppConnection(false);
            // The inner joins require the group, tenant, a domain, host and provider to exist, or
            // else no row comes back and get returns null. A tenant with several domains can yield
            // several rows, and only the first is read.
            stmt = conn.prepareStatement("SELECT s.flags,sg.flags as sgflags," +
                    // codecProfile:
                    "COALESCE(scp.codecs,sgcp.codecs,ptcp.codecs,pcp.codecs) as codecs," +
                    "COALESCE(scp.ptime,sgcp.ptime,ptcp.ptime,pcp.ptime) as ptime," +
                    "COALESCE(scp.flags,sgcp.flags,ptcp.flags,pcp.flags) as scpflags," +
                    "COALESCE(scp.rfc2833_ptype,sgcp.rfc2833_ptype,ptcp.rfc2833_ptype,pcp.rfc2833_ptype) as rfc2833_ptype," +
                    "COALESCE(scp.crypto_suites,sgcp.crypto_suites,ptcp.crypto_suites,pcp.crypto_suites) as crypto_suites," +
                    // softphone_type:
                    "COALESCE(s.softphone_type,sg.softphone_type,p.softphone_type,pr.softphone_type) as softphone_type " +
                    "FROM station s " +
                    "JOIN station_group sg ON s.station_group_fk=sg.id " +
                    "JOIN tenant p ON sg.partition_fk=p.id " +
                    "JOIN partition_domains pd ON pd.partition_fk = p.id " +
                    "JOIN domain d ON d.id = pd.domain_fk " +
                    "JOIN domain_host dh ON dh.id = d.domain_host_fk " +
                    "JOIN host h ON h.id = dh.host_fk " +
                    // softphone_type:
                    "JOIN provider pr on h.provider_fk = pr.id " +
                    // codecProfile:
                    "LEFT JOIN codec_profile scp ON s.codec_profile_fk=scp.id " +
                    "LEFT JOIN codec_profile sgcp ON sg.codec_profile_fk=sgcp.id " +
                    "LEFT JOIN codec_profile ptcp ON p.codec_profile_fk=ptcp.id " +
                    "LEFT JOIN codec_profile pcp ON pr.codec_profile_fk=pcp.id " +
                    "WHERE s.id=? AND sg.partition_fk=?");
            stmt.setString(1, stationId);
            // The partition check matches the station only within groups of the given tenant.
            stmt.setLong(2, partitionId);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            long flags = rs.getLong(1);
            long groupFlags = rs.getLong(2);
            // codec profile
            String codecs = rs.getString(3);
            // wasNull must be read right after each getter; isNull records whether any of the
            // first four profile columns was null.
            boolean isNull = rs.wasNull();
            int ptime = rs.getInt(4);
            isNull |= rs.wasNull();
            long profileFlags = rs.getLong(5);
            isNull |= rs.wasNull();
            int rfc2833_ptype = rs.getInt(6);
            isNull |= rs.wasNull();
            // crypto_suites is not part of the null check, so a profile is still built when it is
            // null.
            String cryptoSuites = rs.getString(7);
            // Example: if no level has a ptime, isNull is true and codecProfile is null even
            // though codecs were found.
            CodecProfile codecProfile = isNull ? null
                    : new CodecProfile(codecs, ptime, profileFlags, rfc2833_ptype, cryptoSuites);
            // softphone_type
            int softphone_type = rs.getInt(8);
            // A softphone_type that is null at all four levels becomes -1, since getInt would
            // otherwise return 0.
            if (rs.wasNull()) {
                softphone_type = -1;
            }
            return new StationData(flags, groupFlags, codecProfile, softphone_type);
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Gets the default codec profile.
     *
     * @param partId the part id
     * @return the default codec profile
     */
    public static CodecProfile getDefaultCodecProfile(long partId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays null when no row matches, when any column but crypto_suites is null, or when any
        // exception is thrown, because the catch below swallows it.
        CodecProfile codecProfile = null;
        try {
            conn = DBCon.getAppConnection(false);
            // Only the tenant and provider levels are coalesced here, in that order.
            stmt = conn.prepareStatement("SELECT " +
                    "COALESCE(ptcp.codecs,pcp.codecs) as codecs," +
                    "COALESCE(ptcp.ptime,pcp.ptime) as ptime," +
                    "COALESCE(ptcp.flags,pcp.flags) as flags," +
                    "COALESCE(ptcp.rfc2833_ptype,pcp.rfc2833_ptype) as rfc2833_ptype," +
                    "COALESCE(ptcp.crypto_suites,pcp.crypto_suites) as crypto_suites " +
                    "FROM tenant p " +
                    "JOIN partition_domains pd ON pd.partition_fk = p.id " +
                    "JOIN domain d ON d.id = pd.domain_fk " +
                    "JOIN domain_host dh ON dh.id = d.domain_host_fk " +
                    "JOIN host h ON h.id = dh.host_fk " +
                    "JOIN provider pr on h.provider_fk = pr.id " +
                    "LEFT JOIN codec_profile ptcp ON p.codec_profile_fk=ptcp.id " +
                    "LEFT JOIN codec_profile pcp ON pr.codec_profile_fk=pcp.id " +
                    "WHERE p.id=?");
            stmt.setLong(1, partId);
            rs = stmt.executeQuery();
            // Reads only the first row, as get does.
            if (rs.next()) {
                String codecs = rs.getString(1);
                boolean isNull = rs.wasNull();
                int ptime = rs.getInt(2);
                isNull |= rs.wasNull();
                long flags = rs.getLong(3);
                isNull |= rs.wasNull();
                int rfc2833_ptype = rs.getInt(4);
                isNull |= rs.wasNull();
                String cryptoSuites = rs.getString(5);
                codecProfile = isNull ? null : new CodecProfile(codecs, ptime, flags, rfc2833_ptype, cryptoSuites);
            }
        } catch (Exception e) {
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        return codecProfile;
    }
}
