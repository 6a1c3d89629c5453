/*
 * Creates, finds, updates and deletes disposition rows for a partition through Hibernate named
 * queries, and gives callers local objects that hold only a partition and a primary key. Each
 * finder that returns one disposition first resolves an ID, or the entity itself, and then wraps
 * it with createLocalObject. A single-result lookup that comes back null becomes an
 * ObjectNotFoundException. Collection finders turn each loaded entity into a value object. One
 * lookup skips the named queries and runs native SQL on the session's JDBC connection, and two
 * others return a pair of IDs straight from the query.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionLocal;
import com.syratec.cc.interfaces.PDDispositionLocalHome;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.datamodel.entities.customer.PDDisposition;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.SqlUtil;
import com.syratec.util.Pair;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class PDDispositionLocalHomeImpl
        extends EntityHomeObject<PDDisposition, PDDispositionLocal, PDDispositionLocalImpl, Long>
        implements PDDispositionLocalHome {
    
    /**
     * Every create and finder that returns a PDDispositionLocal ends here, so the object it
     * returns always carries this home's getPartitionId(), not the partitionId argument the caller
     * passed.
     */
    private PDDispositionLocal createLocalObject(final Long primaryKey) {
        return EntityLocalObject.createLocalObject(PDDispositionLocalImpl.class,
                getPartitionId(), primaryKey);
    }

    @Override
    public PDDispositionLocal create(final PDDispositionFullValue value) {
        // The entity takes its fields from value with a null session while it is still unattached,
        // and it gets no explicit partition here. The ID read after persist is the one that
        // persist assigned.
        PDDisposition pdDisposition = new PDDisposition();
        pdDisposition.setPDDispositionFullValue(null, value);
        getCurrentSession().persist(pdDisposition);
        return createLocalObject(pdDisposition.getId());
    }

    @Override
    public PDDispositionLocal create(Long partitionId, final PDDispositionFullValue value) {
        PDDisposition pdDisposition = new PDDisposition();
        // The partition is set before the value's fields are copied onto the new entity.
        pdDisposition.setPartitionId(partitionId);
        pdDisposition.setPDDispositionFullValue(null, value);
        getCurrentSession().persist(pdDisposition);
        return createLocalObject(pdDisposition.getId());
    }

    @Override
    public PDDispositionLocal createCustomDispostion(Long partitionId, final PDDispositionFullValue value) {
        PDDisposition pdDisposition = new PDDisposition();
        pdDisposition.setPartitionId(partitionId);
        pdDisposition.setPDDispositionFullValue(null, value);
        getCurrentSession().persist(pdDisposition);
        pdDisposition.setSystemResult(pdDisposition.getId());
        return createLocalObject(pdDisposition.getId());
    }

    public PDDispositionLocal findByName(Long partitionId, String name) throws FinderException {
        // The named query selects only the ID. uniqueResult gives null when no row matches, and it
        // throws if more than one row matches.
        Long id = (Long) getNamedQuery("PDDisposition.findIdByPartitionIdName")
                .setParameter("partitionId", partitionId).setParameter("name", name)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find PDDisposition by partitionId " +
                    partitionId + " and name '" + name + "'");
        }
        return createLocalObject(id);        
    }

    public PDDispositionLocal findById(Long partitionId, Long dispositionId) throws FinderException {
        // Differs from findByIdOnly only in the named query it runs. The arguments, the error text
        // and the wrapping are the same.
        Long id = (Long) getNamedQuery("PDDisposition.findIdByIdPartitionId")
                .setParameter("partitionId", partitionId).setParameter("id", dispositionId)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find PDDisposition by partitionId " +
                    partitionId + " and ID " + dispositionId);
        }
        return createLocalObject(id);        
    }

    public PDDispositionLocal findByIdOnly(Long partitionId, Long dispositionId) throws FinderException {
        Long id = (Long) getNamedQuery("PDDisposition.findIdByIdPartitionIdOnly")
                .setParameter("partitionId", partitionId).setParameter("id", dispositionId)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find PDDisposition by partitionId " +
                    partitionId + " and ID " + dispositionId);
        }
        return createLocalObject(id);        
    }
    
    /**
     * Fills the caller's map in place. IDs from the default query map to false and IDs from the
     * custom query map to true. An entry that is already present is never overwritten. With an
     * empty map, default IDs {5} and custom IDs {5, 7}, the result is {5=false, 7=true}.
     */
    public void dispositionIdTypeMap(Long partitionId, HashMap<Long, Boolean> dispositionIdTypeMap) {
        // Default Dispositions
        List<?> results = getNamedQuery("PDDisposition.findIdByPartitionIdN")
                .setParameter("partitionId", partitionId)
                .list();
        Iterator<?> it = results.iterator();
        while(it.hasNext()) {
            Long id = (Long) it.next();
            Boolean res = dispositionIdTypeMap.get(id);
            // The put happens only when the ID is absent, so an earlier value, including one the
            // caller supplied, wins.
            if (res == null) {
                dispositionIdTypeMap.put(id, false);
            }
        }
        
        // Custom Dispositions
        results = getNamedQuery("PDDisposition.findIdByPartitionIdC")
                .setParameter("partitionId", partitionId)
                .list();
        Iterator<?> it1 = results.iterator();
        while(it1.hasNext()) {
            Long id = (Long) it1.next();
            Boolean res = dispositionIdTypeMap.get(id);
            if (res == null) {
                dispositionIdTypeMap.put(id, true);
            }
        }
    }

    /**
     * The partitionId here is a primitive long, so it can never be null, unlike the other finders.
     */
    public PDDispositionLocal findCustomSystemResultByName(long partitionId, String name) throws FinderException {
        Long id = (Long) getNamedQuery("PDDisposition.findCustomSystemResultByName")
                .setParameter("partitionId", partitionId).setParameter("name", name)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find custom system result (PDDisposition) by partitionId " +
                    partitionId + " and name '" + name + "'");
        }
        return createLocalObject(id);        
    }

    public Collection<PDDispositionValue> findValuesByPartitionId(Long partitionId) {
        List<?> results = getNamedQuery("PDDisposition.findByPartitionId")
                .setParameter("partitionId", partitionId)
                .list();
        // The list is presized to the row count. No rows gives an empty collection, never null.
        Collection<PDDispositionValue> values = new ArrayList<>(results.size());
        Iterator<?> it = results.iterator();
        while(it.hasNext()) {
            PDDisposition e = (PDDisposition)it.next();
            values.add(e.getPDDispositionValue());
        }
        return values;
    }

    /**
     * Same loop as findValuesByPartitionId, but it uses its own named query and builds full
     * values.
     */
    public Collection<PDDispositionFullValue> findFullValuesByPartitionId(Long partitionId) {
        List<?> results = getNamedQuery("PDDisposition.findFullByPartitionId")
                .setParameter("partitionId", partitionId)
                .list();
        Collection<PDDispositionFullValue> values = new ArrayList<>(results.size());
        Iterator<?> it = results.iterator();
        while(it.hasNext()) {
            PDDisposition e = (PDDisposition)it.next();
            values.add(e.getPDDispositionFullValue());
        }
        return values;
    }

    /**
     * Same conversion as findFullValuesByPartitionId, but the rows come from the
     * findByPartitionIdMy named query.
     */
    public Collection<PDDispositionFullValue> findByPartitionIdDefaultAndCustomDespositions(Long partitionId) {
        List<?> results = getNamedQuery("PDDisposition.findByPartitionIdMy")
                .setParameter("partitionId", partitionId)
                .list();
        Collection<PDDispositionFullValue> values = new ArrayList<>(results.size());
        Iterator<?> it = results.iterator();
        while(it.hasNext()) {
            PDDisposition e = (PDDisposition)it.next();
            values.add(e.getPDDispositionFullValue());
        }
        return values;
    }
    
    public Collection<PDDispositionFullValue> findSystemCallResultsValuesByPartitionId(Long partitionId) {
        List<?> results = getNamedQuery("PDDisposition.findSystemCallResultsValuesByPartitionId")
                .setParameter("partitionId", partitionId)
                .list();
        Collection<PDDispositionFullValue> values = new ArrayList<>(results.size());
        Iterator<?> it = results.iterator();
        while(it.hasNext()) {
            PDDisposition e = (PDDisposition)it.next();
            values.add(e.getPDDispositionFullValue());
        }
        return values;
    }
    
    public void update(Long partitionId, PDDispositionFullValue value) throws FinderException {
        // Loads the managed entity for value's ID inside the partition and copies value onto it
        // with the current session. Nothing is persisted explicitly, because the entity is already
        // attached. An ID from another partition gives null and is rejected.
        PDDisposition entity = (PDDisposition) getNamedQuery("PDDisposition.findByIdPartitionIdOnly")
                .setParameter("id", value.getId())
                .setParameter("partitionId", partitionId)
                .uniqueResult();
        if (null == entity) {
            throw new ObjectNotFoundException("Unable to find PDDisposition by partitionId " +
                    partitionId + " and ID " + value.getId());
        }
        entity.setPDDispositionFullValue(getCurrentSession(), value);
    }
    
    public void removeByPartitionId(Long partitionId) {
        // Loads every row of the partition and deletes each one through the session, not with a
        // bulk statement, so the entity mappings take part in each delete. An empty partition
        // deletes nothing.
        List<?> results = getNamedQuery("PDDisposition.findByPartitionId")
                .setParameter("partitionId", partitionId)
                .list();
        Session session = getCurrentSession();
        Iterator<?> it = results.iterator();
        while(it.hasNext()) {
            PDDisposition e = (PDDisposition) it.next();
            session.delete(e);
        }
    }
    
    public void syncNamesOfCampaignCustomDispositions(long partitionId, long systemResult, String name) {
        // This is a bulk executeUpdate. It writes straight to the database, so entities already
        // loaded in this session keep their old names until they are reloaded.
        getNamedQuery("PDDisposition.syncNamesOfCampaignCustomDispoByPartitionIdSystemResult")
                .setParameter("partitionId", partitionId).setParameter("systemResult", systemResult)
                .setParameter("name", name).executeUpdate();
    }
    
    @Override
    public Map<Long, String> findNamesBySystemResults(long partitionId, Set<Long> systemResults) {
        // Each row is an Object[] whose first column becomes the key and whose second column
        // becomes the name. If a key repeats, the later row replaces the earlier one. An empty
        // result gives an empty map.
        List<?> results = getNamedQuery("PDDisposition.findNamesBySystemResults")
                .setParameter("partitionId", partitionId).setParameterList("systemResults", systemResults)
                .list();
        Map<Long, String> names = new HashMap<>();
        Iterator<?> it = results.iterator();
        Object[] result;
        while(it.hasNext()) {
            result = (Object[]) it.next();
            names.put((Long) result[0], (String) result[1]);
        }
        return names;
    }    
        
    public Pair<Long, Long> findCampaignIdDispositionSystemResultByUserId(long userId) {
        // native query; the lambda passes its result or failure out through these lists
        List<Pair<Long, Long>> singleResult = new ArrayList<>();
        List<EJBException> singleException = new ArrayList<>();
        // doWork runs the lambda right away on the session's connection. The lists are therefore
        // filled before the checks below.
        getCurrentSession().doWork((Connection connection) -> {
            try {
                // The column order in the SELECT is the order of the pair: campaign foreign key
                // first, then system result. LIMIT 1 keeps the result to a single row even when
                // the user has several dispositions.
                Pair<Long, Long> pair = SqlUtil.executeQueryReturningSingleLongPair(connection, "SELECT d.pd_campaign_fk, d.system_result "
                        + "FROM pd_disposition_user du "
                            + "INNER JOIN pd_disposition d ON du.disposition_fk = d.id "
                                + "AND du.user_fk = ? "
                        + "LIMIT 1", userId);
                singleResult.add(pair);
            } catch (SQLException e) {
                String message = "Unable to fetch \"pd_campaign_fk\", \"system_result\" from " +
                        "\"pd_disposition_user\", \"pd_disposition\" where user_fk = " +
                        userId;
                getLogger().error(message, e);
                // Only the exception is recorded here. It is thrown after doWork returns, so the
                // caller sees an EJBException that carries the same message that was logged.
                singleException.add(new EJBException(message, e));
                // to avoid IndexOutOfBoundsException in '.get(0)' bellow
                singleResult.add(null);
            }
        });
        if (!singleException.isEmpty()) {
            throw singleException.get(0);
        }
        return singleResult.get(0);
    }

    public Pair<Long, Long> findCampaignIdDispositionSystemResultByPromptForLeaveVoiceMessageId(long promptId) {
        // setMaxResults(1) stops uniqueResult from failing when several rows match. It returns
        // null when no row matches. The row is cast to a Pair as the named query yields it.
        return (Pair<Long, Long>) getNamedQuery("PDDisposition.findCampaignIdDispositionSystemResultByPromptForLeaveVoiceMessageId")
                .setParameter("promptId", promptId).setMaxResults(1).uniqueResult();
    }

    public Pair<Long, Long> findCampaignIdDispositionSystemResultByScriptForLeaveVoiceMessageId(long scriptId) {
        // Same as the prompt variant above, but keyed by a script ID and run through its own named
        // query.
        return (Pair<Long, Long>) getNamedQuery("PDDisposition.findCampaignIdDispositionSystemResultByScriptForLeaveVoiceMessageId")
                .setParameter("scriptId", scriptId).setMaxResults(1).uniqueResult();
    }
}
