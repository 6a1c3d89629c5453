/*
 * Defines the persistent routing-priority entity as a container-managed bean and supplies its
 * paged search. The container implements the abstract accessors for the scalar fields and the
 * carrier group, location, partition, host and dial plan relations, while `ejbCreate` takes the
 * primary key from `IdFactory`. A search makes two calls: `ejbHomeCountForSAT` runs the criteria's
 * count SQL for the total, then `ejbHomeLocateForSAT` runs its row SQL for one page of ids.
 * `idsToLocals` turns those ids into entity objects through an EJB-QL query sent via the home's
 * `executeQL`, which reaches the container-implemented `ejbSelectSATSearch`. Each JDBC method
 * opens its own application connection and closes it before returning.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.datamodel.RoutingPriorityFindCriteria;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.acct.interfaces.RoutingPriorityLocal;
import com.syratec.inf.acct.interfaces.RoutingPriorityValue;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

public abstract class RoutingPriorityBean
   implements  javax.ejb.EntityBean, RoutingPriorityLocal
{
////////////////////////////////////////////////////////////////////////////////
// RoutingPriority field accessors
////////////////////////////////////////////////////////////////////////////////

   // ---------------------------------------
   // id
   // ---------------------------------------
   public abstract java.lang.Long getId();
   public abstract void setId(java.lang.Long id);

   // ---------------------------------------
   // entityVersion
   // ---------------------------------------
   @AdvancedSearch.Ignore
   public abstract java.lang.String getEntityVersion();
   public abstract void setEntityVersion(java.lang.String entityVersion);

   // ---------------------------------------
   // name
   // ---------------------------------------
   public abstract java.lang.String getName();
   public abstract void setName(java.lang.String name);

   // ---------------------------------------
   // carrierGroup
   // ---------------------------------------
   public abstract com.syratec.inf.acct.interfaces.CarrierGroupLocal getCarrierGroup();
   public abstract void setCarrierGroup(com.syratec.inf.acct.interfaces.CarrierGroupLocal carrierGroup);

   // ---------------------------------------
   // location
   // ---------------------------------------
   public abstract com.syratec.inf.acct.interfaces.LocationLocal getLocation();
   public abstract void setLocation(com.syratec.inf.acct.interfaces.LocationLocal location);

   // ---------------------------------------
   // partition
   // ---------------------------------------
   public abstract com.syratec.inf.interfaces.PartitionLocal getPartition();
   public abstract void setPartition(com.syratec.inf.interfaces.PartitionLocal partition);

   // ---------------------------------------
   // host
   // ---------------------------------------
   public abstract com.syratec.inf.interfaces.HostLocal getHost();
   public abstract void setHost(com.syratec.inf.interfaces.HostLocal host);

   // ---------------------------------------
   // dialPlan
   // ---------------------------------------
   public abstract com.syratec.inf.acct.interfaces.DialPlanLocal getDialPlan();
   public abstract void setDialPlan(com.syratec.inf.acct.interfaces.DialPlanLocal dialPlan);

   // ---------------------------------------
   // priority
   // ---------------------------------------
   public abstract byte getPriority();
   public abstract void setPriority(byte priority);

   // ---------------------------------------
   // source
   // ---------------------------------------
   public abstract java.lang.String getSource();
   public abstract void setSource(java.lang.String source);

   // ---------------------------------------
   // destination
   // ---------------------------------------
   public abstract java.lang.String getDestination();
   public abstract void setDestination(java.lang.String destination);

   // ---------------------------------------
   // isFinal
   // ---------------------------------------
   public abstract boolean getIsFinal();
   public abstract void setIsFinal(boolean isFinal);

   // ---------------------------------------
   // routingPriorityValue
   // ---------------------------------------
   public abstract RoutingPriorityValue getRoutingPriorityValue();
   public abstract void setRoutingPriorityValue(RoutingPriorityValue routingPriorityValue);

////////////////////////////////////////////////////////////////////////////////
// RoutingPriority create methods
////////////////////////////////////////////////////////////////////////////////

   public Long ejbCreate()
      throws CreateException
   {
      // The factory is asked for the next id under the entity name, and the same value is returned
      // so the container uses it as the primary key.
      this.setId(IdFactory.getIdFor("RoutingPriority"));
      return getId();

   }

////////////////////////////////////////////////////////////////////////////////
// RoutingPriority home and select methods
////////////////////////////////////////////////////////////////////////////////

   public abstract Collection<?> ejbSelectSATSearch(String sqlWhere, Object[] param) throws FinderException;
   /**
    * Exposes the select method as a home method, so code outside the bean instance, such as
    * `idsToLocals`, can run an arbitrary query through the local home.
    */
   public Collection<?> ejbHomeExecuteQL(String sqlWhere, Object[] param)
      throws FinderException
   {
      return ejbSelectSATSearch(sqlWhere, param);
   }

   // Loads the entities for the given ids, keeping the order of the ids.
   private Collection<RoutingPriorityLocal> idsToLocals(Collection<Long> ids) throws FinderException {
      // Sized for one result per requested id, since the result gets exactly one entry per id.
      Collection<RoutingPriorityLocal> res = new ArrayList<RoutingPriorityLocal>(ids.size());
      Map<Long, RoutingPriorityLocal> map = new HashMap<Long, RoutingPriorityLocal>();
      // Returning early avoids sending an empty `IN ()` list to the query.
      if(ids.size()==0) return res;
      StringBuilder query = new StringBuilder();
      query.append("SELECT DISTINCT OBJECT(o) FROM RoutingPriority o WHERE o.id IN (");
      // Despite its name the flag only controls the comma between ids, written before every id
      // except the first.
      boolean needAnd = false;
      for(Long id : ids) {
         if(needAnd)
            query.append(",");
         else
            needAnd = true;
         // Ids are written as literals, so for ids 7, 3 and 9 the query ends in `IN (7,3,9)` and
         // no parameters are passed.
         query.append(id);
      }
      query.append(")");
      Collection<RoutingPriorityLocal> vals = (Collection<RoutingPriorityLocal>)
              LocalHomes.getRoutingPriorityHome(true).
              executeQL(query.toString(), new Object[0]);
      // The query does not fix the row order, so results are indexed by id and then read back in
      // the caller's order.
      for(RoutingPriorityLocal o : vals) {
         map.put(o.getId(), o);
      }
      // An id with no matching entity adds null at its position, and a repeated id adds the same
      // entity again.
      for(Long id : ids) {
         res.add(map.get(id));
      }
      return res;
   }
   
   public int ejbHomeCountForSAT(
           RoutingPriorityFindCriteria criteria) throws FinderException {
      int result = 0;
      // With `true` the criteria produce the counting query; only the first column of the first
      // row is read, and no row leaves the count at 0.
      String sql = criteria.generateSQL(true);
      Connection conn = null;
      Statement stmt = null;
      ResultSet rs = null;
      try {
         // Both a lookup failure and a database failure become a `FinderException` with the
         // original exception kept as its cause, so callers handle only finder errors.
         conn = DBCon.getAppConnection(true);
         stmt = conn.createStatement();
         rs = stmt.executeQuery(sql);
         if (rs.next()) {
            result = rs.getInt(1);
         }
      } catch (NamingException e) {
         FinderException ee = new FinderException(
                 "cannot find routing priority records");
         ee.initCause(e);
         throw ee;
      } catch (SQLException e) {
         FinderException ee = new FinderException(
                 "cannot find routing priority records");
         ee.initCause(e);
         throw ee;
      } finally {
         // Closes in reverse order of opening on every exit path, including the exception paths.
         SqlUtil.close(rs);
         SqlUtil.close(stmt);
         SqlUtil.close(conn);
      }

      return result;
   }
   
   public Collection<RoutingPriorityLocal> ejbHomeLocateForSAT(
           RoutingPriorityFindCriteria criteria, int start, int count) throws
           FinderException {
      Collection<Long> result = new ArrayList<Long>();
      // Uses the offset-and-count form of LIMIT, so start 40 and count 20 append " LIMIT 40, 20"
      // and return rows 41 to 60 of the criteria's order.
      String sql = criteria.generateSQL(false) + " LIMIT " + start + ", " + count;
      Connection conn = null;
      Statement stmt = null;
      ResultSet rs = null;
      try {
         conn = DBCon.getAppConnection(true);
         stmt = conn.createStatement();
         rs = stmt.executeQuery(sql);
         while (rs.next()) {
            // The row query must put the entity id in its first column; only that column is read.
            result.add(Long.valueOf(rs.getLong(1)));
         }
         // Called while the JDBC connection is still open; its own `FinderException` passes
         // through unchanged, and the finally block still closes the resources.
         return idsToLocals(result);
      } catch (NamingException e) {
         FinderException ee = new FinderException(
                 "cannot find routing priority records");
         ee.initCause(e);
         throw ee;
      } catch (SQLException e) {
         FinderException ee = new FinderException(
                 "cannot find routing priority records");
         ee.initCause(e);
         throw ee;
      } finally {
         SqlUtil.close(rs);
         SqlUtil.close(stmt);
         SqlUtil.close(conn);
      }
   }

   
}
