/*
 * Entity bean for a notice: a named text with a publish and an unpublish time, an author, a
 * provider, and target roles, domains and domain hosts. acceptNoticeByUser writes one acceptance
 * record only when the notice targets the user's domain, or that domain's primary or backup host,
 * and no record exists yet. Home methods report the domains a notice reaches and the single newest
 * active, unaccepted notice for a user. Both build native SQL that picks a domain's active host
 * from its newest ha_operations row. The context kept by setEntityContext supplies the local
 * object and local home these methods use.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainInfoValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NoticeLocal;
import com.syratec.inf.interfaces.NoticeLocalHome;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.RoleLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FieldAppender;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public abstract class NoticeBean implements EntityBean {

    private static final String RCSID = "$Id: //releases/8.1.2/mainframe/zion/source/java/com/syratec/inf/ejb/NoticeBean.java#1 $";

    private static final Logger LOG = Logger.getLogger(NoticeBean.class);

    /**
     * Set by the container before business or home methods run and cleared by unsetEntityContext;
     * acceptNoticeByUser and ejbHomeGetActiveNoticeForUser both dereference it.
     */
    private EntityContext context;

    public NoticeBean() {
    }

    public abstract Long getId();

    public abstract void setId(Long id);

    @AdvancedSearch.Name("Subject")
    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getText();

    public abstract void setText(String text);

    /**
     * Publish and unpublish times are compared with System.currentTimeMillis(), so they hold epoch
     * milliseconds; the active-notice query treats a notice as live only strictly between them.
     */
    @AdvancedSearch.Name("Publish Date")
    public abstract long getPublishTime();

    public abstract void setPublishTime(long myPublishTime);

    @AdvancedSearch.Name("Expiration Date")
    public abstract long getUnpublishTime();

    public abstract void setUnpublishTime(long myUnpublishTime);

    public abstract UserMainLocal getAuthor();

    public abstract void setAuthor(UserMainLocal newAuthor);

    public abstract ProviderLocal getProvider();

    public abstract void setProvider(ProviderLocal newProvider);

    public abstract Collection<RoleLocal> getRoles();

    public abstract void setRoles(Collection<RoleLocal> myRoles);

    public abstract Collection<DomainHostLocal> getDomainHosts();

    public abstract void setDomainHosts(Collection<DomainHostLocal> domainHosts);

    public abstract Collection<DomainHostLocal> getDomains();

    public abstract void setDomains(Collection<DomainLocal> domains);

    /**
     * True when any acceptance row exists for the user and notice pair; a FinderException is
     * wrapped in EJBException.
     */
    private boolean isNoticeAccepted(Long userId, Long noticeId) {
        try {
            return !LocalHomes.getNoticeAcceptHome(true).findByUserIdNoticeId(userId, noticeId).isEmpty();
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Records this notice as accepted by the user at most once. A missing user raises
     * EJBException. An untargeted notice only logs a warning and an already accepted one only a
     * debug line; neither case writes anything.
     */
    public void acceptNoticeByUser(Long userId) {
        UserMainLocal userMain;
        try {
            userMain = LocalHomes.getUserMainHome(true).findByPrimaryKey(userId);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
        DomainLocal domain = userMain.getDomain();
        NoticeLocal notice = (NoticeLocal) context.getEJBLocalObject();
        // get targeted domains and hosts
        boolean isNoticeTargetedForUser = getDomains().contains(domain);
        // The host fallback checks both the primary and the backup host of the user's domain,
        // whichever is active, so a notice listing only the backup host still counts for that
        // domain. A user without a domain leaves both hosts null and matches no host.
        if (!isNoticeTargetedForUser) {
            Collection<DomainHostLocal> domainHosts = getDomainHosts();
            DomainHostLocal pdcCoreHost = domain == null ? null : domain.getDomainHost();
            DomainHostLocal bdcCoreHost = domain == null ? null : domain.getBackupDCDomainHost();
            isNoticeTargetedForUser = (pdcCoreHost != null && domainHosts.contains(pdcCoreHost))
                    || (bdcCoreHost != null && domainHosts.contains(bdcCoreHost));
        }
        if (isNoticeTargetedForUser) {
            if (isNoticeAccepted(userId, getId())) {
                LOG.debug("User [" + userMain + "] tries to accept notice [" + notice + "], but this notice is "
                        + "already accepted by user.");
            } else {
                try {
                    // The acceptance is stamped with the current time in milliseconds; a
                    // CreateException becomes EJBException.
                    LocalHomes.getNoticeAcceptHome(true).create(notice, userMain,
                            System.currentTimeMillis());
                    LOG.trace("Notice [" + notice + "] accepted by user [" + userMain + "].");
                } catch (CreateException e) {
                    throw new EJBException(e);
                }
            }
        } else {
            LOG.warn("User [" + userMain + "] tries to accept notice [" + notice + "], but this notice isn't targeted "
                    + "to the user!");
        }
    }

    /**
     * Returns one (partition id, domain id) pair per domain this notice reaches directly or
     * through a host, skipping flagged domains and tenants. Naming and SQL failures become
     * EJBException, and the result set, statement and connection are closed on every path.
     */
    public Collection<DomainInfoValue> getAffectedDomains() {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Long noticeId = getId();
        try {
            Collection<DomainInfoValue> domains = new ArrayList<DomainInfoValue>(300);

            conn = DBCon.getAppConnection(false);

            // The first branch joins notice_domains directly. The second joins notice_hosts and
            // keeps a domain only when the listed host is its active one: the primary when no
            // backup exists, when the domain's newest ha_operations row has a type name containing
            // TO_PRIMARY or a null timestamp, or when no such row exists (coalesce to 1);
            // otherwise the backup. Domains with any bit of 131073 set in flags, and tenants with
            // bit 1 set, are dropped. GROUP BY u.id then leaves one row per domain, so a domain
            // reached both ways appears once.
            String query = "SELECT pid,id FROM ("
                    //  targeted directly to domain
                    + "(SELECT p.id AS pid,d.id FROM notice n"
                    + " INNER JOIN notice_domains nd ON nd.notice_fk=n.id"
                    + " INNER JOIN domain d ON (d.id=nd.domain_fk AND (d.flags&131073)=0)"
                    + " INNER JOIN partition_domains pd ON pd.domain_fk=d.id"
                    + " INNER JOIN tenant p ON (p.id=pd.partition_fk AND (p.flags&1)=0)"
                    + " WHERE n.id=" + noticeId + ")"
                    + " UNION "
                    //  targeted to host
                    + "(SELECT p.id AS pid,d.id FROM notice n \n"
                    + " INNER JOIN notice_hosts nh ON nh.notice_fk=n.id \n"
                    + " INNER JOIN domain_host dh ON dh.id=nh.domain_host_fk \n"
                    + " INNER JOIN domain d ON dh.id= \n"
                    + "         case \n"
                    + "                 when d.bkp_domain_host_fk is null \n"
                    + "                     then d.domain_host_fk \n"
                    + "                 when coalesce(( \n"
                    + "                          select case when ot.name like '%TO_PRIMARY%' then 1 \n"
                    + "                                      when o.timestamp_ms is null then 1 \n"
                    + "                                      else -1 \n"
                    + "                                 end \n"
                    + "                          from ha_operations as o \n"
                    + "                               inner join ha_operation_domains as od \n"
                    + "                                   on od.operation_fk = o.id \n"
                    + "                               inner join ha_operation_types as ot \n"
                    + "                                   on ot.ordinal = o.ha_operation_type_fk \n"
                    + "                          where od.domain_fk = d.id \n"
                    + "                          order by o.timestamp_ms desc \n"
                    + "                          limit 1 \n"
                    + "                      ), 1) = 1 \n"
                    + "                    then d.domain_host_fk \n"
                    + "                 else d.bkp_domain_host_fk \n"
                    + "             end \n"
                    + "     AND (d.flags&131073)=0 \n"
                    + " INNER JOIN partition_domains pd ON pd.domain_fk=d.id \n"
                    + " INNER JOIN tenant p ON (p.id=pd.partition_fk AND (p.flags&1)=0) WHERE n.id="
                    + noticeId + "))"
                    + " AS u GROUP BY u.id";
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();

            while (rs.next()) {
                domains.add(new DomainInfoValue(rs.getLong(1), rs.getLong(2)));
            }

            return domains;
        } catch (NamingException e) {
            throw new EJBException(e);
        } catch (SQLException e) {
            throw new EJBException(e);
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Builds the SQL for the newest notice the user may see at timeStamp and has not yet accepted.
     * Role filtering depends on userProfileRolesIds; direct targeting uses domainId, and host
     * targeting uses the domain's active host.
     */
    private static final String getActiveNoticeForUserQuery(Long timeStamp, Long userId, Long domainId, Collection<Long> userProfileRolesIds) {
        String selectRolesQuery;
        // Null means no profile roles were supplied, so the user's roles come from user_roles.
        if (userProfileRolesIds == null) {
            selectRolesQuery = "select ur.role_fk from user_roles ur where ur.user_fk=" + userId;
        } else if (userProfileRolesIds.isEmpty()) {
            // An empty list becomes the literal 0 so the IN clause stays valid; it then matches
            // only role_fk 0.
            selectRolesQuery = "0";
        } else {
            // Ids are comma-joined, e.g. [3, 7] gives role_fk in (3,7).
            StringBuilder sb = new StringBuilder(256);
            String delim = "";
            for (Long id : userProfileRolesIds) {
                sb.append(delim).append(id);
                delim = ",";
            }
            selectRolesQuery = sb.toString();
        }
        // Scalar subquery giving the domain's active host id by the same rule as
        // getAffectedDomains: primary without a backup, primary when the newest ha_operations row
        // is TO_PRIMARY, has a null timestamp or is absent, otherwise backup. An unknown domainId
        // yields no row, so no host-targeted notice matches.
        String selectActiveDomainHostQuey = 
                  "select \n"
                + "  case \n"
                + "    when d.bkp_domain_host_fk is null \n"
                + "      then d.domain_host_fk \n"
                + "    when coalesce(( \n"
                + "      select case"
                + "        when ot.name like '%TO_PRIMARY%' then 1 \n"
                + "        when o.timestamp_ms is null then 1 \n"
                + "        else -1 \n"
                + "      end \n"
                + "      from ha_operations as o \n"
                + "        inner join ha_operation_domains as od on od.operation_fk = o.id \n"
                + "        inner join ha_operation_types as ot on ot.ordinal = o.ha_operation_type_fk \n"
                + "      where od.domain_fk = " + domainId + "\n"
                + "      order by o.timestamp_ms desc \n"
                + "      limit 1 \n"
                + "    ), 1) = 1 \n"
                + "      then d.domain_host_fk \n"
                + "    else      d.bkp_domain_host_fk \n"
                + "  end \n"
                + "from domain d where d.id = " + domainId;
        // Placeholders: %1$d is the time, %2$d the user, %3$s the role list or subquery, %4$d the
        // domain and %5$s the host subquery. Each branch keeps its newest notice whose window
        // strictly contains the time, targets one of the roles, and is not yet accepted by the
        // user. The outer select keeps the newer of the two, breaking publish-time ties by the
        // higher id. For example, a domain notice published at 100 and a host notice published at
        // 200 yield the host notice.
        return (String.format("select id from ( \n"
                // targeted to domain
                + "( select n.id, n.publish_time \n"
                + " from notice n \n"
                + " inner join notice_domains nd on nd.notice_fk = n.id \n"
                + " inner join notice_roles nr on nr.notice_fk = n.id \n"
                + " where \n"
                + "     n.publish_time < %1$d and %1$d < n.unpublish_time \n"
                + "     and nd.domain_fk = %4$d \n"
                + "     and nr.role_fk in (%3$s) \n"
                + "     and not exists(select id from notice_accept where notice_fk = n.id and user_fk = %2$d) "
                + "order by n.publish_time desc, n.id desc limit 1 \n"
                // targeted to host
                + ") UNION ( \n"
                + " select n.id, n.publish_time \n"
                + " from notice n \n"
                + " inner join notice_hosts nh on nh.notice_fk = n.id \n"
                + " inner join notice_roles nr on nr.notice_fk = n.id \n"
                + " where \n"
                + "     n.publish_time < %1$d and %1$d < n.unpublish_time \n"
                + "     and nh.domain_host_fk = (%5$s) \n"
                + "     and nr.role_fk in (%3$s) \n"
                + "     and not exists(select id from notice_accept where notice_fk = n.id and user_fk = %2$d) "
                + "order by n.publish_time desc, n.id desc limit 1 \n"
                + " ) \n"
                + ") as notice_sq order by publish_time desc, id desc limit 1", timeStamp, userId, selectRolesQuery, domainId, selectActiveDomainHostQuey));
    }

    /**
     * Returns the user's current notice, or null when the user has no partition, no domain, or no
     * notice qualifies. A missing user, a naming failure or an SQL error becomes EJBException.
     */
    public NoticeLocal ejbHomeGetActiveNoticeForUser(long userId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // user
            UserMainLocal userMainLocal = LocalHomes.getUserMainHome(false).findByPrimaryKey(userId);
            PartitionLocal partLocal = userMainLocal.getPartition();
            if (partLocal == null) {
                return null;
            }
            // domain and from ejb session get all user's role ids
            DomainLocal domainLocal = userMainLocal.getDomain();
            if (domainLocal == null) {
                return null;
            }
            Long domainId = (Long) domainLocal.getPrimaryKey();

            // Null here makes the query read user_roles; an empty list restricts it to role 0.
            Collection<Long> userProfileRolesIds
                    = CustomerLocalHomes.getUserHome((Long) partLocal.getPrimaryKey()).getUserProfileRoleIds(userId, domainId);


            conn = DBCon.getAppConnection(false);
            // timestamp
            long now = System.currentTimeMillis();
            // execute sql
            String sql = getActiveNoticeForUserQuery(now, userId, domainId, userProfileRolesIds);
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            // if no records returned
            if (!rs.next()) {
                // No row means no unaccepted notice is live for the user's roles, domain or active
                // host.
                return null;
            }
            // return notice
            return ((NoticeLocalHome) context.getEJBLocalHome()).findByPrimaryKey(rs.getLong(1));
        } catch (NamingException e) {
            throw new EJBException(e);
        } catch (FinderException ex) {
            throw new EJBException(ex);
        } catch (SQLException e) {
            throw new EJBException(e);
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Implemented by the container; callers pass the instant against which notices are judged
     * active.
     */
    public abstract Collection<NoticeLocal> ejbSelectActiveNotices(Long providerId, long time) throws FinderException;

    /**
     * Captures the current time once and delegates; FinderException becomes EJBException.
     */
    public Collection<NoticeLocal> ejbHomeGetActiveNotices(Long providerId) {
        long now = System.currentTimeMillis();
        try {
            return ejbSelectActiveNotices(providerId, now);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Assigns a new id from IdFactory under the key Notice and sets only the scalar fields. Author
     * and provider are merely logged here because EJB 2.x CMP allows relationship fields to be set
     * only in ejbPostCreate. The debug dump is built only when debug logging is on.
     */
    public Long ejbCreate(String name, long publishTime, long unpublishTime, String text, UserMainLocal author, ProviderLocal provider) throws CreateException {
        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            fa.append("publishTime", publishTime);
            fa.append("unpubplishTime", unpublishTime);
            fa.append("text", text);
            fa.append("author", author);
            fa.append("provider", provider);
            LOG.debug("ejbCreate(): " + fa);
        }
        setId(IdFactory.getIdFor("Notice"));

        setName(name);

        setPublishTime(publishTime);

        setUnpublishTime(unpublishTime);

        setText(text);

        return getId();
    }

    public void ejbPostCreate(String name, long publishTime, long unpublishTime, String text,
            UserMainLocal author, ProviderLocal provider) throws CreateException {
        setAuthor(author);
        setProvider(provider);
    }

    /**
     * @param query SAT Search Query
     */
    public abstract Collection<?> ejbSelectSATSearch(String query, Object[] params)
            throws FinderException;

    /**
     * Runs a SAT search query.
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] params) throws FinderException {
        // Passes the query and parameters unchanged to the container select; FinderException
        // reaches the caller.
        return ejbSelectSATSearch(query, params);
    }

    public void setEntityContext(EntityContext context) {
        this.context = context;
    }

    public void unsetEntityContext() {
        this.context = null;
    }
}
