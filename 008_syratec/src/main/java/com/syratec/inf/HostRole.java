/*
 * Lists the server host roles, each bound to a numeric database key. It maps roles to and from
 * those keys and to lowercase hyphenated names. It also groups the keys of domain-related and
 * telephony roles into read-only sets. Keys 17 and 30 are not used by any role.
 */
package com.syratec.inf;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum HostRole
{
    CORE                    (1),
    TELEPHONY               (2),
    MEDIA                   (3),
    ENCODER                 (4),
    SUM                     (5),
    BILLING                 (6),
    PROVIDER                (7),
    REPORTING               (8),
    FTP                     (9),
    WEB                     (10),
    TTS                     (11),
    TELEPHONY_ASTERISK      (12),
    TESTING                 (13),
    REPLICATOR              (14),
    REPORT_SCHEDULER        (15),
    TZ_CORRECTOR            (16),
    MESSAGING               (18),
    SINGLETON               (19),
    WEB_SERVICE             (20),
    WEB_SAT                 (21),
    DASHBOARD               (22),
    FTP_CHIEF               (23),
    FREEDOM_DASHBOARD       (24),
    WS_PROVIDER             (25),
    CONTENT_PROVIDER        (26),
    GEO_IMPORTER            (27),
    EW_FRONT_END            (28),
    EW_BACK_END                 (29),
    VERINT_PROXY                 (31),
    DATA_CLEANUP                 (32),
    VCC_COORDINATOR                 (33);

    /**
     * Domain related roles
     */
    public static final Set<Long> DOMAIN_HOST_ROLES;

    static {
        // Holds {1, 2, 12}. Static blocks in an enum run after its constants are built, so getDbPK
        // is usable here.
        Set<Long> set = new HashSet<>(Arrays.asList(CORE.getDbPK(), TELEPHONY.getDbPK(), TELEPHONY_ASTERISK.getDbPK()));
        DOMAIN_HOST_ROLES = Collections.unmodifiableSet(set);
    }

    public static final Set<Long> TELEPHONY_HOST_ROLES;

    static {
        // Holds {2, 12}, a subset of DOMAIN_HOST_ROLES.
        Set<Long> set = new HashSet<> (Arrays.asList(TELEPHONY.getDbPK(), TELEPHONY_ASTERISK.getDbPK()));
        TELEPHONY_HOST_ROLES = Collections.unmodifiableSet(set);
    }

    private final long m_dbPK;

    private static final String RCSID = "$Id$";

    public long getDbPK()
    {
        return m_dbPK;
    }

    public String getDbName() {
        // Example: TELEPHONY_ASTERISK gives "telephony-asterisk".
        return name().toLowerCase().replace ('_', '-');
    }

    /**
     * Scans all constants in order; an unused key such as 17 reaches the exception.
     */
    public static HostRole findByDbPK(long dbPK) throws IllegalArgumentException
    {
        for (HostRole r : values())
        {
            if (r.getDbPK() == dbPK)
            {
                return r;
            }
        }
        throw new IllegalArgumentException("There is no host role with id " + dbPK);
    }

    private HostRole(long dbPK)
    {
        m_dbPK = dbPK;
    }
}
