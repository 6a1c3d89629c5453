package com.syratec.ha.ejb;

import com.syratec.ha.HaRuntimeException;
import com.syratec.ha.OperandType;
import com.syratec.ha.OperationType;
import com.syratec.ha.SwitchoverInfo;
import com.syratec.ha.interfaces.HAOperandFullValue;
import com.syratec.ha.interfaces.HAOperandLocal;
import com.syratec.ha.interfaces.HAOperationLocal;
import com.syratec.ha.interfaces.HAOperationLocalHome;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.ha.interfaces.HAOperationTypeLocal;
import com.syratec.ha.interfaces.HAOperationTypeLocalHome;
import com.syratec.ha.interfaces.HAOperationWriteValue;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.BackupGroupLocal;
import com.syratec.inf.interfaces.BackupGroupLocalHome;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PrimaryDBServerLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Getter;
import com.syratec.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.naming.NamingException;

/**
 * This bean represents HA operations for logging of data migration over
 * backup data centers.
 * <p>
 * Keys reservation for new operations in advance is in use (how counter works).
 * <p>
 * JBoss Identity is not used.
 *
 */
public abstract class HAOperationBean implements EntityBean {

    private static final Logger LOG = new Logger(HAOperationBean.class);

    // ---------------------------
    // ------ Homes
    // ---------------------------

    /**
     * @ejb.interface-method
     * @ejb.home-method
     *
     * Get HAOperationReadValue of latest operation that affects domain with
     * target domainId.
     *
     * @return HAOperationReadValue instance of latest found operation or null
     * @throws javax.ejb.FinderException thrown if no such target domainId registered.
     */
    public HAOperationReadValue ejbHomeGetLatestHAOperationByDomainId(final Long domainId)
            throws FinderException {
        // Throws FinderException from the finder when no operation is found for the domain.
        return ((HAOperationLocalHome)context.getEJBLocalHome())
                .findLatestHAOperationByDomainId(domainId).getHAOperationReadValue();
    }

    /**
     * @ejb.interface-method
     * @ejb.home-method
     *
     * Get latest operation for the primary DB server of this backup group.
     *
     * @param bg backup group with Primary DB Server data
     * @return last HA operation or null
     * @throws javax.ejb.FinderException
     *         On failure
     */
    public HAOperationLocal ejbHomeGetLatestHAOperationByBackupGroup(BackupGroupLocal bg)
            throws FinderException {
        // Backup groups flagged for BDC-disabled domains on the main DB are rejected before any
        // lookup.
        if (bg.getPrimaryKey().forHaDisabledDomainsOnMainDb) {
            throw new FinderException("No HA operations for BDC-disabled domains on Main DB : " + bg.getPrimaryKey());
        }
        // BDC-disabled domains aren't switched over and therefore don't have HA operations

        return ((HAOperationLocalHome)context.getEJBLocalHome())
                .findLatestHAOperationByPrimaryDbServerId((Long)bg.getPrimaryDBServer().getPrimaryKey());
    }

    /**
     * @ejb.interface-method
     * @ejb.home-method
     *
     * Get HAOperationReadValue by primary id.
     *
     * @param pk of target operation
     * @return HAOperationReadValue instance of found operation or null
     * @throws javax.ejb.FinderException thrown if no such target HA operation pk registered.
     */
    public HAOperationReadValue ejbHomeGetHAOperationReadValueById(final Long pk)
            throws FinderException {
        return ((HAOperationLocalHome)context.getEJBLocalHome())
                .findByPrimaryKey(pk).getHAOperationReadValue();
    }

    /**
     * @ejb.interface-method
     * @ejb.home-method
     *
     * Get HAOperationReadValue of operations that were registered after the specified value.
     *
     * @param reqTime value of last checked operation
     * @return HAOperationReadValue instances of found operation or null
     * @throws javax.ejb.FinderException
     */
    public Collection<HAOperationReadValue> ejbHomeGetHAOperationsAfter(final Long reqTime)
            throws FinderException {
        // Each found entity is converted to a read value object in finder order; an empty match
        // gives an empty list.
        final HAOperationLocalHome home = (HAOperationLocalHome)context.getEJBLocalHome();
        final Collection<HAOperationLocal> ops =
                CollectionDecorator.genericsCast(home.findHAOperationsAfter(reqTime));
        final Collection<HAOperationReadValue> result = new LinkedList<>();
        for (final HAOperationLocal op : ops) {
            result.add(op.getHAOperationReadValue());
        }
        return result;
    }

    /**
     * @ejb.create-method
     * @ejb.interface-method
     * @ejb.home-method
     *
     * Creates new HA Operation
     *
     * @param newOp for writing data
     * @return HAOperationReadValue instance of written value.
     * @throws javax.ejb.CreateException
     */
    public HAOperationReadValue ejbHomeNewHAOperationByWriteValue(final HAOperationWriteValue newOp)
            throws CreateException {
        return ((HAOperationLocalHome)context.getEJBLocalHome())
                .create(newOp).getHAOperationReadValue();
    }
    
    /**
     * @ejb.interface-method
     * @ejb.home-method
     *
     * Get switchover information for domains.
     *
     * @param domainsIds identifiers of target domain
     * @return map {domain id, switchover info}
     */
    public Map<Long, SwitchoverInfo> ejbHomeGetSwitchoverInfo(Collection<Long> domainsIds) {
        // Null or empty input returns an immutable empty map without touching the database.
        if(null == domainsIds || domainsIds.isEmpty()) return Collections.emptyMap();
        
        // For each requested domain, picks the operation with the greatest timestamp and joins its
        // SWITCHOVER_TIMEOUT operand, whose type key is the enum ordinal, so enum order must match
        // the operand type table. Operations sharing that greatest timestamp all match, and the
        // last row read wins in the map.
        final String query = " SELECT "
                + "  od.domain_fk domain_id, "
                + "  o.timestamp_ms start_time, "
                + "  opd.value timeout, "
                + "  ot.name operation_type "
                + "FROM "
                + "  ha_operations o INNER JOIN "
                + "  ha_operation_domains od ON o.id = od.operation_fk LEFT JOIN "
                + "  ha_operation_types ot ON o.ha_operation_type_fk = ot.ordinal LEFT JOIN "
                + "  ha_operands opd ON o.id = opd.operation_fk AND opd.ha_operand_type_fk = "
                +      OperandType.SWITCHOVER_TIMEOUT.ordinal() + " INNER JOIN "
                + "  ( "
                + "    SELECT "
                + "      ss_od.domain_fk domain_id, "
                + "      MAX(ss_o.timestamp_ms) max_operation_timestamp_ms "
                + "    FROM "
                + "      ha_operations ss_o "
                + "    JOIN "
                + "      ha_operation_domains ss_od ON ss_o.id = ss_od.operation_fk "
                + "    GROUP BY "
                + "      ss_od.domain_fk "
                + "   ) ss ON ss.domain_id = od.domain_fk AND o.timestamp_ms = ss.max_operation_timestamp_ms "
                + "WHERE od.domain_fk " + SqlUtil.getInStatement(domainsIds);

        LOG.trace("ejbHomeGetSwitchoverInfo: " + query);

        Connection con = null;
        try {
            con = DBCon.getAppConnection(true);
            // The statement and result set are not closed explicitly; only the connection is
            // closed in finally.
            ResultSet rs = con.createStatement().executeQuery(query);
            Map<Long, SwitchoverInfo> result = new HashMap<>();
            while(rs.next()) {
                long domainId = rs.getLong("domain_id");
                long startTime = rs.getLong("start_time");
                Long timeout;
                try {
                    // Long.decode also accepts hex and octal forms such as "0x1F"; a missing
                    // operand gives a null timeout.
                    timeout = rs.getString("timeout") == null ? null : Long.decode(rs.getString("timeout"));
                } catch (NumberFormatException e) {
                    // A bad timeout does not drop the row; it is reported with a null timeout.
                    log.warn("invalid value of switchover timeout: " + rs.getString("timeout") + "; domain id = " + domainId);
                    timeout = null;
                }
                OperationType operationType;
                try {
                    // A null type name or one not in OperationType both land in the catch below
                    // and give a null operation type.
                    operationType = OperationType.valueOf(rs.getString("operation_type"));
                } catch (Exception e) {
                    log.warn("unexpected operation type: " + rs.getString("operation_type") + "; exception: " + e);
                    log.debug("", e);
                    operationType = null;
                }
                // Key is the domain id, so a domain appears at most once in the result.
                result.put(domainId, new SwitchoverInfo(domainId,startTime, timeout, operationType));
            }
            return result;
        } catch (NamingException e) {
            throw new EJBException(e);
        } catch (SQLException e) {
            throw new EJBException(e);
        } finally {
            if(null != con) {
                try {
                    // Close failures are ignored so they cannot replace the result or an earlier
                    // exception.
                    con.close();
                } catch (SQLException e) {}
            }
        }
    }

    // ---------------------------
    // ------ Cached CMR fields
    // ---------------------------

    public abstract HAOperationReadValue getHAOperationReadValue();

    /**
     * Sets full data of this operation to DB.
     *
     * @param writeValue value object with new data.
     */
    public abstract void setHAOperationWriteValue(HAOperationWriteValue writeValue);

    // ------------------
    // ------  CMP fields
    // ------------------
    /**
     * @return Identifier of this operation in this DB.
     */
    public abstract Long getId();

    /**
     * @param id identifier of this HA operation
     */
    public abstract void setId(final Long id);

    /**
     * @return normalized value of current time when the operation was tracked.
     */
    public abstract long getTimestampValue();

    /**
     * @param timestamp normalized value of current time
     */
    public abstract void setTimestampValue(final long timestamp);


    // ---------------------------
    // ------  CMR fields catered
    // ---------------------------

    /**
     * @return data center where operation was created
     */
    public abstract DataCenterLocal getSourceDataCenter();
    public abstract void setSourceDataCenter(DataCenterLocal value);

    /**
     * @return preservable operation type. If operation is created in other DC then VCC DB
     * we must store it to be able to migrate it between VCCs.
     */
    public OperationType getType() {
        return getHAOperationType().getOperationType();
    }

    /**
     * @param type preservable operation type. If operation is created in other DC then VCC DB
     * we must store it to be able to migrate it between VCCs.
     */
    public void setType(final OperationType type) {
        // UNKNOWN_HA_OPERATION_TYPE is rejected here before any database lookup.
        if (OperationType.UNKNOWN_HA_OPERATION_TYPE.equals(type)) {
            throw new HaRuntimeException(OperationType.UNKNOWN_HA_OPERATION_TYPE
                    + " should be never set by VCC code.");
        }
        setHAOperationType(convertOperationTypeToEntity(type));
    }

    public abstract HAOperationTypeLocal getHAOperationType();
    public abstract void setHAOperationType(HAOperationTypeLocal value);


    // -----------
    // CMR fields
    // -----------

    /** Operands of the operation. */
    public abstract Collection<HAOperandLocal> getHAOperands();
    public abstract void setHAOperands(Collection<HAOperandLocal> value);

    /** Domains that must be switched over by the operation */
    public abstract Collection<DomainLocal> getSwitchedDomains();
    public abstract void setSwitchedDomains(Collection<DomainLocal> value);

    public abstract Collection<HostLocal> getHosts();

    public abstract void setHosts(Collection<HostLocal> hosts);

    public abstract Collection<ProviderLocal> getProviders();

    public abstract void setProviders(Collection<ProviderLocal> providers);

    public abstract Collection<DataCenterLocal> getDataCenters();

    public abstract void setDataCenters(Collection<DataCenterLocal> dataCenters);

    /**
     * A live view over the primary DB servers: each server maps to its backup group through the
     * home, and each group maps back through its primary DB server. A server without a group
     * raises EJBException when read.
     */
    public Collection<BackupGroupLocal> getBackupGroups() {
        return CollectionDecorator.create(
                getPrimaryDBServers(),
                new Getter<PrimaryDBServerLocal, BackupGroupLocal>() {
                    @Override
                    public BackupGroupLocal get(PrimaryDBServerLocal dbs) throws RuntimeException {
                        try {
                            return backupGroupHome.findByPrimaryDBServer(dbs);
                        } catch (FinderException e) {
                            throw new EJBException("Failed to find backup group by primary db server "
                                    + dbs.getPrimaryKey(), e);
                        }
                    }
                },
                new Getter<BackupGroupLocal, PrimaryDBServerLocal>() {
                    @Override
                    public PrimaryDBServerLocal get(BackupGroupLocal bg) throws RuntimeException {
                        return bg.getPrimaryDBServer();
                    }
                }
                );
    }

    /**
     * Only the groups' primary DB servers are stored; the set removes duplicates, so two groups
     * sharing one server store it once.
     */
    public void setBackupGroups(Collection<BackupGroupLocal> backupGroups) {
        HashSet<PrimaryDBServerLocal> dbServers = new HashSet<>();
        for(BackupGroupLocal bg : backupGroups) dbServers.add(bg.getPrimaryDBServer());
        setPrimaryDBServers(dbServers);
    }

    public abstract Collection<PrimaryDBServerLocal> getPrimaryDBServers();

    public abstract void setPrimaryDBServers(Collection<PrimaryDBServerLocal> value);

    /** Operations, that were caused by this operation, in other VCCs */
    public abstract Collection<HAOperationLocal> getCausedOperations();
    public abstract void setCausedOperations(Collection<HAOperationLocal> value);

    /** Operation that caused the operation locally */
    public abstract HAOperationLocal getCause();
    public abstract void setCause(HAOperationLocal value);

    // ------------------
    // ------  CMP fields
    // ------------------
    public abstract Long getCauseOperationId();
    public abstract void setCauseOperationId(Long causeOperationId);

    // ------------------
    // ----- ejbFinder
    // ------------------

    /**
     * The ql-finder. 
     *
     * @param ql SQL-like query
     * @param objs parameters
     */
    public Collection<?> ejbHomeExecuteQL(final String ql, final Object objs[]) throws FinderException {
        // Runs a caller-supplied query string through the container's select method.
        return ejbSelectSATSearch(ql, objs);
    }

    /**
     * The native SAT query.
     *
     * @param query satquery
     * @param objs params
     */
    public abstract Collection<?> ejbSelectSATSearch(final String query, final Object objs[])
            throws FinderException;

    // ------------------
    // ------  ejbCreate
    // ------------------

    /**
     * @ejb.create-method
     * @param HAOperationEntityValue Target operation to write operation value object.
     * @return target operation identifier.
     */
    public Long ejbCreate(final HAOperationWriteValue HAOperationEntityValue) throws CreateException {
        // The key is reserved from IdFactory under "HAOperation" before the row exists.
        setId(IdFactory.getIdFor("HAOperation"));
        return getId();
    }

    /**
     * @param HAOperationEntityValue to write.
     */
    public void ejbPostCreate(final HAOperationWriteValue HAOperationEntityValue) throws CreateException {
        // Relationship fields may only be set after creation, so the write value and extra
        // operands are applied here.
        setHAOperationWriteValue(HAOperationEntityValue);
        try {
            final HAOperandFullValue opnd = new HAOperandFullValue();
            opnd.setType(OperandType.SRC_DOMAIN_HOST_ID);
            // The two extra operands take orders after the caller's operands: with 3 operands
            // (orders 0 to 2 assumed) they get 3 and 4.
            opnd.setOrder(new Long(HAOperationEntityValue.getOperands().length));
            opnd.setValue(EJBUtils.getThisHost(true).getPrimaryKey().toString());
            getHAOperands().add(LocalHomes.getHAOperandHome(true).create(opnd));
        } catch (final EJBException e) {
            log.error("Failed to create SRC_DOMAIN_HOST_ID operand for " + HAOperationEntityValue, e);
        } catch (final NamingException e) {
        } catch (final FinderException e) {
            log.warn("Configuration issue: this domain host not found in DB");
            if(log.isDebugEnabled()) log.debug("details:", e);
        } catch (final CreateException e) {
            log.error("Failed to create SRC_DOMAIN_HOST_ID operand for "
                    + HAOperationEntityValue, e);
        }
        try {
            final HAOperandFullValue opnd = new HAOperandFullValue();
            opnd.setType(OperandType.SRC_HOST_NAME);
            opnd.setOrder(new Long(HAOperationEntityValue.getOperands().length + 1));
            // InetAddress.toString gives "hostname/address", not just the host name.
            opnd.setValue(InetAddress.getLocalHost().toString());
            getHAOperands().add(LocalHomes.getHAOperandHome(true).create(opnd));
        } catch (final UnknownHostException e) {
            log.warn("Configuration issue: failed to get this host address.");
            if(log.isDebugEnabled()) log.debug("details:", e);
        } catch (final CreateException e) {
            log.error("Failed to create SRC_HOST_NAME operand for " + HAOperationEntityValue, e);
        }
        try {
            // Any failure to resolve the data center is logged and the operation is kept without a
            // source data center.
            setSourceDataCenter(EJBUtils.getThisDataCenter(true));
        } catch (Throwable e) {
            log.error("Failed to get this datatacenter");
        }
        // The timestamp is taken on this node's clock at creation; the switchover query uses the
        // greatest of these per domain.
        setTimestampValue(System.currentTimeMillis());
    }

    // ------------------------------
    // ------ Entity Context methods
    // ------------------------------
    private EntityContext context;
    protected HAOperationTypeLocalHome haOperationTypeHome;
    protected BackupGroupLocalHome backupGroupHome;

    public void setEntityContext(final EntityContext context) {
        this.context = context;
        // Homes are looked up once per instance here; setHomes lets other code inject different
        // homes.
        setHomes(
                LocalHomes.getHAOperationTypeHome(false),
                LocalHomes.getBackupGroupHome());
    }

    public void unsetEntityContext() {
        this.context = null;
        // Homes are cleared with the context so a pooled instance keeps no references.
        this.haOperationTypeHome = null;
        this.backupGroupHome = null;
    }

    /**
     * Sets other beans' homes.
     * 
     * @param htHome HAOperationTypeLocalHome home.
     * @param bgHome BackupGroupLocalHome home.
     */
    protected void setHomes(final HAOperationTypeLocalHome htHome, final BackupGroupLocalHome bgHome) {
        this.haOperationTypeHome = htHome;
        this.backupGroupHome = bgHome;
    }

    // ----------------------
    // ------ private methods
    // ----------------------

    /**
     * Converts OperationType into HAOperationType for entity record creating.
     * 
     * @param type to convert.
     * @return corresponding HAOperationTypeLocal object.
     */
    private HAOperationTypeLocal convertOperationTypeToEntity(final OperationType type) {
        try {
            // Throws EJBException when the enum name has no matching row in the operation type
            // table.
            return haOperationTypeHome.findByName(type.name());
        } catch (final FinderException e) {
            throw new EJBException("Operation type " + type.name() + " is not mapped in DB.", e);
        }
    }

    // ------ Logger
    //
    private static final org.jboss.logging.Logger log = org.jboss.logging.Logger.getLogger(HAStatusBean.class);
}
