package com.syratec.ws.provider;

/**
 * Queries of the provider look-up, as format strings: the callers fill them with
 * {@link String#format} after escaping each text value with {@link WsProviderUtils#sqlEncode}.
 * <p>
 * The provider queries return one row per registered web-service host of the domain's provider
 * that runs the requested service type ({@code %d}) for the requested software ({@code %s}), with
 * the columns {@code ws_path}, {@code provider_name}, {@code ws_type} (2 for the host of the domain
 * itself, a dedicated server; 1 for another host of the same provider, a shared one),
 * {@code domain_id}, {@code tenant_flags} and {@code software_version}.
 */
public final class FESqlUtils {

    /**
     * Joins every web-service host of the provider that owns the domain's host, so a domain may
     * get several rows. ws_type is 2 only for the domain's own host.
     */
    private static final String SQL_URL_SELECT =
            "SELECT wh.path AS ws_path, pr.name AS provider_name,"
                    + " CASE WHEN wh.host_fk = dh.host_fk THEN 2 ELSE 1 END AS ws_type,"
                    + " d.id AS domain_id, p.flags AS tenant_flags, pr.software_version AS software_version"
                    + " FROM domain d"
                    + " JOIN partition_domains pd ON pd.domain_fk = d.id"
                    + " JOIN tenant p ON pd.partition_fk = p.id"
                    + " JOIN domain_host dh ON dh.id = d.domain_host_fk"
                    + " JOIN host h ON h.id = dh.host_fk"
                    + " JOIN provider pr ON pr.id = h.provider_fk"
                    + " JOIN host wsh ON wsh.provider_fk = pr.id"
                    + " JOIN ws_host wh ON wh.host_fk = wsh.id";

    /**
     * "%%" becomes a literal % after formatting, so the version column only has to contain the
     * software name: "x" gives LIKE '%x%'.
     */
    private static final String SQL_URL_SERVICE = " AND wh.service_type = %d AND wh.version LIKE '%%%s%%'";

    /** Arguments: domain name, service type, software name. */
    public static final String SQL_URL_BY_DOMAIN = SQL_URL_SELECT + " WHERE d.name = '%s'" + SQL_URL_SERVICE;

    /** Arguments: domain id, service type, software name. */
    public static final String SQL_URL_BY_DOMAIN_ID = SQL_URL_SELECT + " WHERE d.id = %d" + SQL_URL_SERVICE;

    /** Arguments: user name, service type, software name. */
    public static final String SQL_URL_BY_USER = SQL_URL_SELECT
            + " JOIN user_cust u ON u.domain_fk = d.id WHERE u.name = '%s'" + SQL_URL_SERVICE;

    /** Argument: user id; the column read is {@code user_name}. */
    public static final String SQL_USER_NAME_BY_ID = "SELECT u.name AS user_name FROM user_cust u WHERE u.id = '%s'";

    private FESqlUtils() {
    }
}
