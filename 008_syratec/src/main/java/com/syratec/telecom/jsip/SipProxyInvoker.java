package com.syratec.telecom.jsip;

import com.syratec.binrpc.BinRpcClient;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ServiceCenterType;
import com.syratec.inf.interfaces.SipEntityRankLocalHome;
import com.syratec.inf.interfaces.SipEntityRankValue;
import com.syratec.inf.interfaces.SipEntityValue;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.FlagsUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.EJBException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Class for invoking BIN RPC commands on SIP proxies.
 */
public class SipProxyInvoker {

    /**
     * This is mutable and public. The static initializer may replace it from the
     * five9.proxy.binrpcPort system property.
     */
    public static int PROXY_BINRPC_PORT = 3333;

    public static final SipProxyInvoker INSTANCE = new SipProxyInvoker();

    private static final Logger LOG = Logger.getLogger(SipProxyInvoker.class);

    private final Supplier<Connection> connSupplier;
    private final Supplier<Transaction> txSupplier;
    private final Supplier<SipEntityRankLocalHome> entityRankHomeSupplier;
    private final Supplier<Long> providerIdSupplier;
    private static final String SQL_IN_STMT_FOR_SIP_PROXY_IDS;

    static {
        String value = System.getProperty("five9.proxy.binrpcPort");
        if (value != null) {
            try {
                PROXY_BINRPC_PORT = Integer.parseInt(value);
            } catch (NumberFormatException usingDefaultValue) {
            }
        }

        // The IN-clause is built once, from every role whose entity type is PROXY. Role changes
        // take effect only after the class is reloaded.
        SQL_IN_STMT_FOR_SIP_PROXY_IDS = SqlUtil.getInStatement(getSipProxyRolesDbIds());
    }

    /**
     * The default constructor binds the real DB, transaction and EJB lookups. The other
     * constructor takes suppliers, so each dependency can be replaced.
     */
    SipProxyInvoker() {
        this(
            () -> {
                try {
                    return DBCon.getAppConnection(false);
                } catch (NamingException | SQLException ex) {
                    // The checked connection failure is wrapped unchecked because Supplier cannot
                    // throw. The query method then turns it into an EJBException.
                    throw new RuntimeException(ex);
                }
            },
            () -> TransactionUtils.beginJoinableTransaction(),
            () -> LocalHomes.getSipEntityRankHome(false),
            () -> EJBUtils.getThisProviderId()
        );
    }

    SipProxyInvoker(
        Supplier<Connection> connSupplier,
        Supplier<Transaction> txSupplier,
        Supplier<SipEntityRankLocalHome> entityRankHomeSupplier,
        Supplier<Long> providerIdSupplier
    ) {
        this.connSupplier = connSupplier;
        this.txSupplier = txSupplier;
        this.entityRankHomeSupplier = entityRankHomeSupplier;
        this.providerIdSupplier = providerIdSupplier;
    }

    static Collection<Integer> getSipProxyRolesDbIds() {
        return Stream.of(SipEntityRole.values())
            .filter(r -> r.getEntityType() == SipEntityType.PROXY)
            .map(SipEntityRole::getDBRole)
            .collect(Collectors.toList());
    }

    /**
     * This returns the rank rows of proxies in POP datacenters whose flag bit 0 is clear. The
     * returned list is newly built and mutable.
     */
    Collection<SipEntityRankValue> getValuesForEnabledPOPEntities() {
        try {
            Collection<SipEntityRankValue> values = new ArrayList<>();

            final String q = "SELECT e.id,e.name,e.flags,r.id AS rid,r.type,r.rank"
                    + " FROM data_center d"
                    + " INNER JOIN provider p ON p.data_center_fk=d.id"
                    + " INNER JOIN sip_proxy_ranks r ON r.provider_fk=p.id AND r.type" + SQL_IN_STMT_FOR_SIP_PROXY_IDS
                    + "INNER JOIN sip_proxy e ON e.id=r.sip_proxy_fk AND (e.flags&" + FlagsUtil.set(0L, 0) + ")=0"
                    + " WHERE d.service_type=" + ServiceCenterType.POP.getDbValue();

            try (
                Connection conn = connSupplier.get();
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(q);
            ) {
                while (rs.next()) {
                    SipEntityValue entity = new SipEntityValue();
                    entity.setId(rs.getLong(1));
                    entity.setName(rs.getString(2));
                    entity.setFlags(rs.getLong(3));

                    SipEntityRankValue r = new SipEntityRankValue();
                    r.setId(rs.getLong(4));
                    r.setRole(SipEntityRole.fromDBRole(rs.getInt(5)));
                    r.setRank(rs.getInt(6));
                    r.setSipEntity(entity);

                    values.add(r);
                }
            }

            return values;
        } catch (Exception ex) {
            LOG.error("Exception when quering POP entities", ex);
            throw new EJBException("Exception when quering POP entities", ex);
        }
    }

    /**
     * This maps each proxy host name to the set of roles it holds. Only PROXY-type roles of
     * entities with flag bit 0 clear are kept. Names that are null or empty are skipped.
     */
    Map<String, Collection<SipEntityRole>> getProxies(boolean addPOPProxies) {
        Map<String, Collection<SipEntityRole>> proxies = new HashMap<>();
        SipEntityRankLocalHome rankHome;
        Collection<SipEntityRankValue> ranks;

        try (Transaction tx = txSupplier.get()) {
            rankHome = entityRankHomeSupplier.get();
            // addAll below adds to this collection, so it must be mutable when POP proxies are
            // requested.
            ranks = CollectionDecorator.genericsCast(rankHome.getValuesByProviderId(providerIdSupplier.get()));
            if (addPOPProxies) {
                ranks.addAll(getValuesForEnabledPOPEntities());
            }
            // The rows are read inside the transaction, and the filtering runs after commit on the
            // value objects alone.
            tx.commit();
        }

        for (SipEntityRankValue rank : ranks) {
            if (rank.getRole().getEntityType() == SipEntityType.PROXY
                && rank.getSipEntity() != null && FlagsUtil.isNotSet(rank.getSipEntity().getFlags(), 0))
            {
                String name = rank.getSipEntity().getName();
                if (name != null && name.length() > 0) {
                    // Text after the first ':' is dropped, so "host:5060" and "host" both become
                    // "host" and their roles are merged into one entry.
                    int pos = name.indexOf(':');
                    if (pos >= 0) {
                        name = name.substring(0, pos);
                    }

                    Collection<SipEntityRole> roles = proxies.get(name);
                    if (roles == null) {
                        // An EnumSet ignores duplicate roles when several rank rows give the same
                        // role.
                        roles = EnumSet.noneOf(SipEntityRole.class);
                        proxies.put(name, roles);
                    }
                    roles.add(rank.getRole());
                }
            }
        }

        return proxies;
    }

    BinRpcClient createBinRpcClient(String host, int port, int connTimeoutMs, int replyTimeoutMs) {
        return new BinRpcClient(
            host, port, connTimeoutMs, replyTimeoutMs
        );
    }

    /**
     * Invoke BIN RPC command on given host.
     *
     * @param functionName  the name of remote function.
     * @param params        the arguments to the remote function.
     * @param proxyHost     the host name where function should be executed.
     * @param connTimeoutMs connection timeout in milliseconds.
     * @param replyTimeoutMs socket read timeout in milliseconds.
     *
     * @return result as string.
     * @throws Exception in case of error.
     */
    public String invoke(String functionName, Object[] params, String proxyHost,
            int connTimeoutMs, int replyTimeoutMs) throws Exception {
        // Any ':' suffix is removed here as well. The call always goes to PROXY_BINRPC_PORT,
        // whatever port appears in the name.
        int pos = proxyHost.indexOf(':');
        if (pos >= 0) {
            proxyHost = proxyHost.substring(0, pos);
        }

        BinRpcClient client = createBinRpcClient(
            proxyHost, PROXY_BINRPC_PORT, connTimeoutMs, replyTimeoutMs
        );

        Collection<Object> result = client.execute(functionName, params);
        return BinRpcClient.resultToString(result);
    }

    /**
     * Dump ITSP data.
     *
     * @param proxyHost  the host name where function should be executed.
     * @param connTimeoutMs connection timeout in milliseconds.
     * @param replyTimeoutMs socket read timeout in milliseconds.
     *
     * @return result as string.
     * @throws Exception in case of error.
     */
    public String itspDump(String proxyHost, int connTimeoutMs, int replyTimeoutMs)
        throws Exception
    {
        return invoke("itsp.dump", null, proxyHost, connTimeoutMs, replyTimeoutMs);
    }

    public String itspReload(String proxyHost, String replPos, int connTimeoutMs, int replyTimeoutMs)
            throws Exception {
        // A null position sends the command with no arguments, not a null argument.
        return invoke("itsp.reload", (replPos != null) ? new Object[]{replPos} : null, proxyHost,
            connTimeoutMs, replyTimeoutMs);
    }

    /**
     * Activate or deactivate some host in some ITSP.
     *
     * @param host        the host to modify.
     * @param newStatus   new status: true if the host should be enabled.
     * @param proxyHost   the host name where function should be executed.
     * @param connTimeoutMs connection timeout in milliseconds.
     * @param replyTimeoutMs socket read timeout in milliseconds.
     * @return result as string.
     * @throws Exception in case of error.
     */
    public String itspMarkHost(String host, boolean newStatus, String proxyHost,
            int connTimeoutMs, int replyTimeoutMs) throws Exception {
        return invoke("itsp.mark_host", new Object[]{host, newStatus ? "1" : "0"}, proxyHost,
            connTimeoutMs, replyTimeoutMs);
    }

    /**
     * Activate or deactivate some URI in some ITSP.
     *
     * @param uri         the URI to modify.
     * @param newStatus   new status: true if the URI should be enabled.
     * @param proxyHost   the host name where function should be executed.
     * @param connTimeoutMs connection timeout in milliseconds.
     * @param replyTimeoutMs socket read timeout in milliseconds.
     * @return result as string.
     * @throws Exception in case of error.
     */
    public String itspMarkURI(String uri, boolean newStatus, String proxyHost,
            int connTimeoutMs, int replyTimeoutMs) throws Exception {
        return invoke("itsp.mark_uri", new Object[]{uri, newStatus ? "1" : "0"}, proxyHost,
            connTimeoutMs, replyTimeoutMs);
    }

    /**
     * Reload ITSP data on all proxies.
     *
     * @param connTimeoutMs connection timeout in milliseconds.
     * @param replyTimeoutMs socket read timeout in milliseconds.
     * @return map where key is proxy name and value is string with result or
     * an exception that was occurred during invoking.
     */
    public Map<String, Object> itspReload(String replPos, boolean addPOPProxies, int connTimeoutMs,
            int replyTimeoutMs) {
        Map<String, Collection<SipEntityRole>> proxies = getProxies(addPOPProxies);
        Map<String, Object> map = new HashMap<>();

        // Only hosts holding the PROXY_ITSP role are called. The others are absent from the result
        // map, not reported as skipped.
        for (Map.Entry<String, Collection<SipEntityRole>> entry : proxies.entrySet()) {
            String host = entry.getKey();
            Collection<SipEntityRole> roles = entry.getValue();
            if (roles.contains(SipEntityRole.PROXY_ITSP)) {
                // A failure is stored as the value for its host, and the loop continues with the
                // other proxies.
                try {
                    String res = itspReload(host, replPos, connTimeoutMs, replyTimeoutMs);
                    map.put(host, res);
                } catch (Exception ex) {
                    map.put(host, ex);
                }
            }
        }

        return map;
    }

    /**
     * Reload SIP entities on some proxy.
     *
     * @param proxyHost   the host name where function should be executed.
     * @param replPos     replication position
     * @param connTimeoutMs connection timeout in milliseconds.
     * @param replyTimeoutMs socket read timeout in milliseconds.
     *
     * @return result as string.
     * @throws Exception in any error case.
     */
    public String sipEntitiesReload(String proxyHost, String replPos, int connTimeoutMs, int replyTimeoutMs)
            throws Exception {
        return invoke("sip_entity.reload", (replPos != null) ? new Object[]{replPos} : null, proxyHost,
                connTimeoutMs, replyTimeoutMs);
    }

    /**
     * Reload dispatchers on some proxy.
     *
     * @param proxyHost   the host name where function should be executed.
     * @param replPos     replication position
     * @param connTimeoutMs connection timeout in milliseconds.
     * @param replyTimeoutMs socket read timeout in milliseconds.
     *
     * @return result as string.
     * @throws Exception in any error case.
     */
    public String dispatcherReload(String proxyHost, String replPos, int connTimeoutMs, int replyTimeoutMs)
        throws Exception
    {
        return invoke("disp_loader.reload", (replPos != null) ? new Object[]{replPos} : null, proxyHost,
            connTimeoutMs, replyTimeoutMs);
    }

    /**
     * Reload SIP entities data on all proxies.
     *
     * @param connTimeoutMs connection timeout in milliseconds.
     * @param replyTimeoutMs socket read timeout in milliseconds.
     * @return map where key is proxy name and value is string with result or
     * an exception that was occurred during invoking.
     */
    public Map<String, Object> sipEntitiesReload(String replPos, boolean addPOPProxies,
            int connTimeoutMs, int replyTimeoutMs) {
        Map<String, Collection<SipEntityRole>> proxies = getProxies(addPOPProxies);
        Map<String, Object> map = new HashMap<>();

        // Every proxy host is called, whatever its role.
        for (Map.Entry<String, Collection<SipEntityRole>> entry : proxies.entrySet()) {
            String host = entry.getKey();
            Object res;
            try {
                res = sipEntitiesReload(host, replPos, connTimeoutMs, replyTimeoutMs);
                map.put(host, res);
            } catch (Exception ex) {
                res = ex;
            }
            // The final put stores either the reply or the exception. The earlier put in the try
            // is overwritten with the same value.
            map.put(host, res);
        }

        return map;
    }

    /**
     * Reload SIP dispatchers data on all DISPATCHER proxies.
     *
     * @param connTimeoutMs connection timeout in milliseconds.
     * @param replyTimeoutMs socket read timeout in milliseconds.
     * @return map where key is proxy name and value is string with result or
     * an exception that was occurred during invoking.
     */
    public Map<String, Object> sipDispatchersReload(String replPos, boolean addPOPProxies, int connTimeoutMs,
        int replyTimeoutMs)
    {
        Map<String, Collection<SipEntityRole>> proxies = getProxies(addPOPProxies);
        Map<String, Object> map = new HashMap<>();

        for (Map.Entry<String, Collection<SipEntityRole>> entry : proxies.entrySet()) {
            // Only hosts with the PROXY_DISPATCHER role get this reload.
            if (entry.getValue().contains(SipEntityRole.PROXY_DISPATCHER)) {
                String host = entry.getKey();
                Object res;
                try {
                    res = dispatcherReload(host, replPos, connTimeoutMs, replyTimeoutMs);
                    map.put(host, res);
                } catch (Exception ex) {
                    res = ex;
                }
                map.put(host, res);
            }
        }
        return map;
    }
}
