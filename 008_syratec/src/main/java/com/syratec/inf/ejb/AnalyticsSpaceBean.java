/*
 * CMP entity bean for analytics space records; its persistent fields are abstract accessors left
 * to the EJB container. SAT searches run raw SQL built by AnalyticsFindCriteria on an application
 * connection. The count query returns a single number, while the paged query collects ids that
 * idsToLocals turns back into local entity references through an EJB-QL IN query, keeping the SQL
 * row order. ejbCreate assigns a new id from IdFactory and marks the space as default only when
 * that id is 1.
 */
package com.syratec.inf.ejb;

import com.syratec.datamodel.AnalyticsFindCriteria;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.AnalyticsSpaceLocal;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

public abstract class AnalyticsSpaceBean implements EntityBean {

    /**
     * The log.
     */
    private static final Logger LOG = new Logger(AnalyticsSpaceBean.class);

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract String getName();
    public abstract void setName(String name);

    @AdvancedSearch.Name("Analytics Portal URL 1")
    public abstract String getAnalyticsUrl1();
    public abstract void setAnalyticsUrl1(String analyticsUrl1);

    @AdvancedSearch.Name("Analytics Portal URL 2")
    public abstract String getAnalyticsUrl2();
    public abstract void setAnalyticsUrl2(String analyticsUrl2);

    @AdvancedSearch.Name("Analytics Space ID 1")
    public abstract String getSpaceId1();
    public abstract void setSpaceId1(String spaceId1);

    @AdvancedSearch.Name("Analytics Space ID 2")
    public abstract String getSpaceId2();
    public abstract void setSpaceId2(String spaceId2);

    @AdvancedSearch.Name("Analytics SSO Password 1")
    public abstract String getSSOPassword1();
    public abstract void setSSOPassword1(String password1);

    @AdvancedSearch.Name("Analytics SSO Password 2")
    public abstract String getSSOPassword2();
    public abstract void setSSOPassword2(String password2);

    public abstract boolean getIsDefault();
    public abstract void setIsDefault(boolean isDefault);

    public abstract int getActiveSpace();
    public abstract void setActiveSpace(int activeSpace);

    public abstract Collection ejbSelectGeneric(final String query, final Object[] args) throws FinderException;
    /**
     * Home method that runs any EJB-QL query with its arguments through the container-backed
     * ejbSelectGeneric; idsToLocals reaches it through the home interface.
     */
    public Collection ejbHomeExecuteQL(final String query, final Object[] args) throws FinderException {
        return ejbSelectGeneric(query,args);
    }

    /**
     * Returns one entry per input id, in input order. An id with no matching row yields null, and
     * a repeated id yields the same local twice. For example, ids [5, 2] build "... WHERE o.id IN
     * (5,2)", and the result lists the entity for 5 before the one for 2, whatever order the query
     * returns them in.
     */
    private Collection<AnalyticsSpaceLocal> idsToLocals(Collection<Long> ids) throws FinderException {
        ArrayList<AnalyticsSpaceLocal> res = new ArrayList<AnalyticsSpaceLocal>(ids.size());
        Map<Long,AnalyticsSpaceLocal> map = new HashMap<Long, AnalyticsSpaceLocal>();
        // Returns at once for an empty id list, so no query with an empty IN list is built.
        if (ids.size() == 0) {
            return res;
        } else {
            StringBuilder query = new StringBuilder();
            query.append("SELECT DISTINCT OBJECT(o) FROM AnalyticsSpace o WHERE o.id IN (");
            boolean needAnd = false;
            for (Long id: ids) {
                // needAnd puts a comma before every id except the first.
                if (needAnd) {
                    query.append(",");
                } else {
                    needAnd = true;
                }
                query.append(id);
            }
            query.append(")");
            for (AnalyticsSpaceLocal local : (Collection<AnalyticsSpaceLocal>) LocalHomes.getAnalyticsSpaceHome(false).executeQL(query.toString(), new Object[0])) {
                map.put(local.getId(), local);
            }
        }
        for (Long id: ids) {
            res.add(map.get(id));
        }
        return res;
    }

    /**
     * Runs the count form of the criteria SQL and reads the first column of the first row; if
     * there is no row the count stays 0.
     */
    public int ejbHomeCountForSAT(AnalyticsFindCriteria criteria) throws FinderException {
        int result = 0;
        String sql = criteria.generateSQL(true);

        Connection conn = null;
        Statement  stmt = null;
        ResultSet rs = null;
        try {
            conn = DBCon.getAppConnection(true);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                result = rs.getInt(1);
            }
        } catch (NamingException e) {
            FinderException ee = new FinderException("cannot find analytics space records");
            ee.initCause(e);
            throw ee;
        } catch (SQLException e) {
            FinderException ee = new FinderException("cannot find analytics space records");
            ee.initCause(e);
            throw ee;
        } finally {
            // Closes the result set, statement and connection in that order, whether the query
            // succeeded or threw.
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        return result;
    }

    public Collection<AnalyticsSpaceLocal> ejbHomeSearchForSAT(AnalyticsFindCriteria criteria, int start, int count) throws FinderException {
        ArrayList<Long> result = new ArrayList<Long>();
        // LIMIT offset, count: start 20 with count 10 selects the 21st through 30th rows of the
        // criteria's result.
        String sql = criteria.generateSQL(false) + " LIMIT " + start + ", " + count;

        Connection conn = null;
        Statement  stmt = null;
        ResultSet rs = null;
        try {
            conn = DBCon.getAppConnection(true);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                // The first column of each row is taken as an entity id.
                result.add(rs.getLong(1));
            }
            // idsToLocals runs before the finally block, so this connection stays open while the
            // locals are loaded and is closed afterwards.
            return idsToLocals(result);
        } catch (NamingException e) {
            FinderException ee = new FinderException("cannot find analytics space records");
            ee.initCause(e);
            throw ee;
        } catch (SQLException e) {
            FinderException ee = new FinderException("cannot find analytics space records");
            ee.initCause(e);
            throw ee;
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    public abstract Collection<?> ejbSelectSATSearch(String clause, Object[] params) throws FinderException;


    public Long ejbCreate(final String name) throws CreateException {
        LOG.entering("ejbCreate", new Object[] { name });
        // The id comes from IdFactory under the key "AnalyticsSpace", and a new space starts with
        // active space 1.
        Long id = IdFactory.getIdFor("AnalyticsSpace");
        setId(id);
        setName(name);
        setActiveSpace(1);
        // Only the space that receives id 1 is marked default; every other space is created with
        // isDefault false.
        setIsDefault(id == 1L);
        return getId();
    }

    public void ejbPostCreate(String name) throws CreateException {
        // Only logs the call; nothing is set up after creation.
        LOG.entering("ejbPostCreate", new Object[] { name });
    }


    public void ejbHomeOnDelete(final Long spaceId) {
    }

    public void ejbRemove() throws RemoveException {
        // Only logs the call; AnalyticsSpaceCMP.ejbRemove delegates here.
        LOG.entering("ejbRemove", new Object[] {});
      }


}
