package com.syratec.telecom.jsip;

/**
 * The role a SIP entity has for a provider (column type of sip_proxy_ranks): the proxy of the
 * agents' stations (1), of the ITSP carriers (2), of the SIP registrations (3), the dispatcher
 * proxy (4), and the SBC that registers stations (5).
 */
public enum SipEntityRole {
    /**
     * The numbers are the stored DB values; renumbering breaks reading existing rows.
     */
    PROXY_STATION(1, SipEntityType.PROXY),
    PROXY_ITSP(2, SipEntityType.PROXY),
    PROXY_REGISTRATION(3, SipEntityType.PROXY),
    PROXY_DISPATCHER(4, SipEntityType.PROXY),
    SBC_REGISTRAR(5, SipEntityType.SBC);

    private final int dbRole;
    private final SipEntityType entityType;

    SipEntityRole(int dbRole, SipEntityType entityType) {
        this.dbRole = dbRole;
        this.entityType = entityType;
    }

    /** The value stored in the DB. */
    public int getDBRole() {
        return dbRole;
    }

    public SipEntityType getEntityType() {
        return entityType;
    }

    /**
     * The role stored as dbRole.
     *
     * @throws IllegalArgumentException for a value no role has
     */
    public static SipEntityRole fromDBRole(int dbRole) {
        // An unknown value throws rather than returning null, so a bad row fails where it is read.
        for (SipEntityRole r : values()) {
            if (r.dbRole == dbRole) {
                return r;
            }
        }
        throw new IllegalArgumentException("Unknown SIP entity role " + dbRole);
    }
}
