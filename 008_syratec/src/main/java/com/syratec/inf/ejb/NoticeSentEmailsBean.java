/*
 * Entity bean recording that a notice was emailed to an address for a domain, with create and
 * update times, a campaign name and a status. The status is stored as an int code and exposed as
 * NoticeSentEmailsStatus through getStatus and setStatus. ejbHomeGetAlreadySentEmails lets a
 * caller reduce a batch of addresses to those already recorded for a notice. Creation assigns an
 * id and the scalar fields in ejbCreate, then the notice and domain relationships in
 * ejbPostCreate.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.NoticeSentEmailsStatus;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NoticeLocal;
import com.syratec.util.FieldAppender;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public abstract class NoticeSentEmailsBean implements EntityBean {

    private static final Logger LOG = Logger.getLogger(NoticeSentEmailsBean.class);

    public NoticeSentEmailsBean() {
        super();
    }

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract String getEmail();

    public abstract void setEmail(String email);

    public abstract NoticeLocal getNotice();

    public abstract void setNotice(NoticeLocal notice);

    public abstract DomainLocal getDomain();

    public abstract void setDomain(DomainLocal domain);

    public abstract long getCreateTime();

    public abstract void setCreateTime(long time);

    public abstract long getUpdateTime();

    public abstract void setUpdateTime(long time);

    public abstract String getCampaignName();

    public abstract void setCampaignName(String name);

    public abstract int getInternalStatus();

    public abstract void setInternalStatus(int status);

    /**
     * The stored int code is mapped back through NoticeSentEmailsStatus.fromCode; setStatus stores
     * status.getCode(), so it needs a non-null status.
     */
    public NoticeSentEmailsStatus getStatus() {
        return NoticeSentEmailsStatus.fromCode(getInternalStatus());
    }

    public void setStatus(NoticeSentEmailsStatus status) {
        setInternalStatus(status.getCode());
    }

    /**
     * Returns the subset of emails already recorded for noticeId, as stored in the table. An empty
     * collection returns an empty set without touching the database, and a null one throws
     * NullPointerException at size().
     */
    public Set<String> ejbHomeGetAlreadySentEmails(long noticeId, Collection<String> emails) {
        Set<String> out = new HashSet<String>();

        if (emails.size() > 0) {
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;

            try {
                conn = DBCon.getAppConnection(false);

                StringBuilder sql = null;

                // Writes one placeholder per element, e.g. three emails give email IN (?,?,?). The
                // prefix is written only on the first pass, so the loop needs at least one
                // element, which the size check above guarantees.
                for (int i = 0; i < emails.size(); i++) {
                    if (sql == null) {
                        sql = new StringBuilder(256);
                        sql.append("SELECT email FROM notice_sent_emails WHERE notice_fk=").append(noticeId).append(" AND email IN (");
                    } else {
                        sql.append(',');
                    }

                    sql.append('?');
                }
                sql.append(')');

                stmt = conn.prepareStatement(sql.toString());

                // JDBC parameters are 1-based and bound in iteration order, matching the
                // placeholders one to one. Duplicate addresses produce duplicate placeholders, and
                // the result set collapses them.
                int i = 1;

                for (String email : emails) {
                    stmt.setString(i, email);
                    i++;
                }

                rs = stmt.executeQuery();

                while (rs.next()) {
                    out.add(rs.getString(1));
                }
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

        return out;
    }

    public Long ejbCreate(String email,
            NoticeLocal noticeLocal,
            DomainLocal domainLocal,
            long createTime,
            long updateTime,
            String campaignName,
            NoticeSentEmailsStatus status) throws CreateException {
        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("email", email);
            fa.append("noticeLocal", noticeLocal);
            fa.append("domainLocal", domainLocal);
            fa.append("createTime", createTime);
            fa.append("updateTime", updateTime);
            fa.append("campaignName", campaignName);
            fa.append("status", status);

            LOG.debug("ejbCreate(): " + fa);
        }

        // The notice and domain relationships are set in ejbPostCreate, since CMR fields cannot be
        // set during ejbCreate.
        setId(IdFactory.getIdFor("NoticeSentEmails"));

        setEmail(email);
        setCreateTime(createTime);
        setUpdateTime(updateTime);
        setCampaignName(campaignName);
        setStatus(status);

        return getId();
    }

    public void ejbPostCreate(String email,
            NoticeLocal noticeLocal,
            DomainLocal domainLocal,
            long createTime,
            long updateTime,
            String campaignName,
            NoticeSentEmailsStatus status) throws CreateException {
        setNotice(noticeLocal);
        setDomain(domainLocal);
    }
}
