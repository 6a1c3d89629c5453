/*
 * Reads, upserts and deletes domain_nas rows, which pair a domain with a NAS and an optional
 * retention. Each public method opens its own connection through DBCon, closes it with
 * try-with-resources, and delegates to an Internal variant that works on a connection the caller
 * supplies. retentionByNas combines these rows with DomainNasAddlUtil rows into the largest
 * retention per NAS. A missing retention counts as unlimited, and such NAS entries are left out of
 * the result.
 */
package com.syratec.inf.utils;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainNasAddlValue;
import com.syratec.inf.interfaces.DomainNasValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.FinderException;
import javax.naming.NamingException;

public class DomainNasUtil {
    // Can't initialize this class
    private DomainNasUtil() {
    }

    public static Collection<DomainNasValue> findByDomainId(long domainId) throws NamingException, SQLException {
        try (Connection conn = DBCon.getAppConnection(false)) {
            return findByDomainIdInternal(domainId, conn);
        }
    }

    protected static Collection<DomainNasValue> findByDomainIdInternal(long domainId, Connection conn) throws SQLException {
        ArrayList<DomainNasValue> result = new ArrayList<>();
        try (PreparedStatement st =
                conn.prepareStatement("SELECT domain_fk, nas_fk, retention FROM domain_nas" + " WHERE domain_fk=?");) {
            st.setLong(1, domainId);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    DomainNasValue v = new DomainNasValue();
                    v.setDomainId(rs.getLong("domain_fk"));
                    v.setNasId(rs.getLong("nas_fk"));
                    v.setRetention(rs.getInt("retention"));
                    // getInt returns 0 for SQL NULL, so wasNull is needed to keep an absent
                    // retention as null rather than zero.
                    if (rs.wasNull()) {
                        v.setRetention(null);
                    }
                    result.add(v);
                }
            }
        }
        return result;
    }

    public static int replace(DomainNasValue v) throws NamingException, SQLException {
        try (Connection conn = DBCon.getAppConnection(true)) {
            return replaceInternal(conn, v);
        }
    }

    protected static int replaceInternal(Connection conn, DomainNasValue v) throws SQLException {
        // MySQL upsert: a new domain/NAS pair is inserted, and an existing one only has its
        // retention overwritten. In MySQL the affected count is 1 for an insert, 2 for an update
        // and 0 when nothing changed.
        try (PreparedStatement st = conn.prepareStatement("insert into domain_nas (domain_fk, nas_fk, retention) values (?, ?, ?) "
                + " on duplicate key update retention=values(retention)");) {
            st.setLong(1, v.getDomainId());
            st.setLong(2, v.getNasId());
            // Passing a null Integer to setInt would throw on unboxing, so the SQL NULL has to be
            // set explicitly.
            if (v.getRetention() == null) {
                st.setNull(3, Types.INTEGER);
            } else {
                st.setInt(3, v.getRetention());
            }
            return st.executeUpdate();
        }
    }

    public static int delete(DomainNasValue v) throws NamingException, SQLException {
        try (Connection conn = DBCon.getAppConnection(true)) {
            return deleteInternal(conn, v);
        }
    }

    protected static int deleteInternal(Connection conn, DomainNasValue v) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement("delete from domain_nas where domain_fk=? and nas_fk=?");) {
            st.setLong(1, v.getDomainId());
            st.setLong(2, v.getNasId());
            // Returns the number of deleted rows, which is 0 if the pair does not exist.
            return st.executeUpdate();
        }
    }

    /**
     * Returns the first non-null argument, or null when every argument is null or none are given;
     * ifnull(null, 5) gives 5.
     */
    protected static Integer ifnull(Integer... values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * A null retention is mapped to Integer.MAX_VALUE so it always wins the max. For example, NAS
     * 7 with 30, null and 10 ends at MAX_VALUE and is dropped, while NAS 8 with 30 and 10 keeps
     * 30.
     */
    protected static Map<Long, Integer> retentionByNasInternal(Collection<DomainNasAddlValue> addlValues,
            Collection<DomainNasValue> values) {
        HashMap<Long, Integer> retentionByNas = new HashMap<Long, Integer>();
        for (DomainNasAddlValue v : addlValues) {
            // Additional rows that lack a NAS or a domain are ignored.
            if (v.getNasId() != null && v.getDomainId() != null) {
                Integer i = retentionByNas.get(v.getNasId());
                if (i == null) {
                    retentionByNas.put(v.getNasId(), ifnull(v.getRetention(), Integer.MAX_VALUE));
                } else {
                    retentionByNas.put(v.getNasId(), Integer.max(i, ifnull(v.getRetention(), Integer.MAX_VALUE)));
                }
            }
        }
        for (DomainNasValue dv : values) {
            Integer i = retentionByNas.get(dv.getNasId());
            if (i == null) {
                retentionByNas.put(dv.getNasId(), ifnull(dv.getRetention(), Integer.MAX_VALUE));
            } else {
                retentionByNas.put(dv.getNasId(), Integer.max(i, ifnull(dv.getRetention(), Integer.MAX_VALUE)));
            }
        }
        // Removes unlimited entries, so a missing key means either no retention limit or no rows;
        // a stored retention of exactly MAX_VALUE is removed as well.
        Iterator<Map.Entry<Long, Integer>> it = retentionByNas.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().equals(Integer.MAX_VALUE)) {
                it.remove();
            }
        }
        return retentionByNas;
    }

    public static Map<Long, Integer> retentionByNas(long domainId) throws FinderException, NamingException, SQLException {
        // Each lookup runs on its own connection, so the two reads are not done in one
        // transaction.
        return retentionByNasInternal(DomainNasAddlUtil.findByDomainId(domainId), findByDomainId(domainId));
    }
}
