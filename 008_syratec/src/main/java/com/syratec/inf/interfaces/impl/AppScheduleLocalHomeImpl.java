/*
 * Creates, looks up and bulk-removes schedule records using the Hibernate session and named
 * queries inherited from EntityHomeObject. The lookups run named queries that return schedule ids,
 * and createLocalCollection turns each id into an AppScheduleLocal wrapper bound to this home's
 * partition. The value finders instead return AppScheduleValue objects through executeValuesQuery.
 * The single-result finders throw ObjectNotFoundException when no id comes back, and
 * getByPartitionType rewraps FinderException as the unchecked EJBException.
 */
package com.syratec.inf.interfaces.impl;

import com.syratec.datamodel.entities.customer.AppSchedule;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.AppScheduleLocal;
import com.syratec.inf.interfaces.AppScheduleLocalHome;
import com.syratec.inf.interfaces.AppScheduleValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.HibernateException;
import org.hibernate.Query;

public class AppScheduleLocalHomeImpl extends EntityHomeObject<AppSchedule, AppScheduleLocal, AppScheduleLocalImpl, Long>  implements AppScheduleLocalHome {

	/**
	 * Binds each wrapper to this home's own partition from getPartitionId(), whatever partition
	 * the entity itself carries.
	 */
	private AppScheduleLocal createLocalObject(Long primaryKey) {
		return EntityLocalObject.createLocalObject(AppScheduleLocalImpl.class, getPartitionId(), primaryKey);
	}

    @SuppressWarnings("unchecked")
    private Collection<AppScheduleLocal> createLocalCollection(Query query) throws FinderException {
		List<?> results = query.list();
		List<AppScheduleLocal> locals = new ArrayList<AppScheduleLocal>(results.size());
		for(Iterator<?> iter = results.iterator(); iter.hasNext(); ) {
			Long id = (Long) iter.next();
			locals.add(createLocalObject(id));
		}
		return Collections.unmodifiableCollection(locals);
	}

	public AppScheduleLocal create() throws CreateException {
		// Delegates to create(Long) with a fixed partition id.
		return create(60L);
	}

	public AppScheduleLocal create(Long partitionId) throws CreateException {
		AppSchedule entity = new AppSchedule();
		entity.setPartitionId(partitionId);
		
        getCurrentSession().persist(entity);

		return createLocalObject(entity.getId());
	}
	
	@SuppressWarnings("deprecation")
    public AppScheduleLocal create(Long partitionId, AppScheduleValue schedule) throws CreateException {
		AppSchedule entity = new AppSchedule();
		entity.setPartitionId(partitionId);
		// The value is applied before persist, and this setter takes the current session as well
		// as the value.
		entity.setAppScheduleValue(getCurrentSession(), schedule);
        getCurrentSession().persist(entity);
        // Writes the generated id back into the caller's value object, so the caller can refer to
        // the new row afterwards.
        schedule.setId( entity.getId() );
		return createLocalObject(entity.getId());
	}

    public AppScheduleLocal findDomainSharedScheduleByNameAndPartition(String scheduleName, Long partitionId, Long userId) throws FinderException {
    	// uniqueResult returns null when nothing matches, which becomes ObjectNotFoundException
    	// below; if more than one row matches, Hibernate throws NonUniqueResultException instead.
    	Long id = (Long) getNamedQuery("AppSchedule.FindDomainSharedScheduleByNameAndPartition")
    		.setParameter("partitionId", partitionId)
    		.setParameter("scheduleName", scheduleName)
    		.uniqueResult();
	    if (id == null) {
		    throw new ObjectNotFoundException("Unable to find shared schedule by partitionId " + partitionId + ", userId " + userId + ", scheduleName '" + scheduleName + "'");
    	}

    	return createLocalObject(id);
	}

	/**
	 * Each named parameter of the query has to be bound before list() runs; Hibernate fails at
	 * execution if one is left unbound.
	 */
	public Collection<AppScheduleLocal> findForPartitionAndType(Long partitionId, Long type) throws FinderException {
		return createLocalCollection(getNamedQuery("AppSchedule.FindForPartitionType").setParameter("partitionId", partitionId).setParameter("appScheduleTypeId", type));
	}	
	
    public Collection<AppScheduleLocal> findForStatus(Long type, Long status) throws FinderException {
		return createLocalCollection(getNamedQuery("AppSchedule.FindForStatus").setParameter("status", status).setParameter("appScheduleTypeId", type));
	}	
	
	public Collection<AppScheduleLocal> findForTime(Long type, Long nextRunTime) throws FinderException {
		// Sets nextRunTime on the FindForTime query.
		return createLocalCollection(getNamedQuery("AppSchedule.FindForTime").setParameter("nextRunTime", nextRunTime).setParameter("appScheduleTypeId", type));
	}

	public Collection<AppScheduleLocal> findForTimeAndStatus(Long type, Long nextRunTime, Long status) throws FinderException {
		return createLocalCollection(getNamedQuery("AppSchedule.FindForTimeAndStatus").setParameter("nextRunTime", nextRunTime).setParameter("status", status).setParameter("appScheduleTypeId", type));
	}
	
	public Collection<AppScheduleLocal> findForType(Long type) throws FinderException {
        return createLocalCollection(getNamedQuery("AppSchedule.FindForType").setParameter("appScheduleTypeId", type));
	}

	public Collection<AppScheduleLocal> findRunning(Long type) throws FinderException {
        return createLocalCollection(getNamedQuery("AppSchedule.FindRunning").setParameter("appScheduleTypeId", type));
	}

	public Collection<AppScheduleLocal> findProcessed(Long type) throws FinderException {
        return createLocalCollection(getNamedQuery("AppSchedule.FindProcessed").setParameter("appScheduleTypeId", type));
	}

    public AppScheduleLocal findUserScheduleByPartitionAndName(String scheduleName, Long partitionId, Long userId) throws FinderException {
        // Same pattern as the shared-schedule finder, but the query also filters on userId.
        Long id = (Long) getNamedQuery("AppSchedule.FindUserScheduleByPartitionAndName")
                .setParameter("partitionId", partitionId)
                .setParameter("scheduleName", scheduleName)
                .setParameter("userId", userId)
                .uniqueResult();

        if (id == null) {
            throw new ObjectNotFoundException(
                    "Unable to find shared schedule by partitionId " + partitionId + ", userId " + userId + ", scheduleName '" + scheduleName + "'");
        }

        return createLocalObject(id);
    }

	/**
	 * Unchecked variant of findForPartitionAndType for callers that do not declare
	 * FinderException.
	 */
	public Collection<AppScheduleLocal> getByPartitionType(Long partitionId, Long type) {
		try {
			return this.findForPartitionAndType(partitionId, type);
		} catch (FinderException e) {
			throw new EJBException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
    public Collection<AppScheduleValue> getSchedulesByPartitionAndType(Long partitionId, Long type)
			throws FinderException {
		// Returns value objects built by the base class's executeValuesQuery instead of wrapper
		// handles.
		return 
			executeValuesQuery(getNamedQuery("AppSchedule.FindValueForPartitionType").setParameter("partitionId", partitionId).setParameter("appScheduleTypeId", type), AppScheduleValue.class);
	}

    @SuppressWarnings("unchecked")
    public Collection<AppScheduleValue> getSchedulesByPartitionUserAndType(Long partitionId, Long userId, Long type) throws FinderException {
        return 
            executeValuesQuery(
                    getNamedQuery("AppSchedule.FindForPartitionUserType")
                                .setParameter("partitionId", partitionId)
                                .setParameter("userId", userId)
                                .setParameter("appScheduleTypeId", type),
                    AppScheduleValue.class);
    }

    /**
     * Runs a bulk HQL statement and rethrows any HibernateException as EJBException with the
     * statement text. Bulk statements go straight to the database and do not change entities
     * already loaded in the current session.
     */
    private void executeQuery(String query) {
        try {
            getCurrentSession().createQuery(query).executeUpdate();
        } catch(HibernateException e) {
            throw new EJBException("Cannot execute query " + query, e);
        }
    }

    /**
     * Clears the user on this user's schedules of type id 1 and deletes this user's schedules of
     * type id 2. The two statements touch different type ids, so their order does not change the
     * outcome.
     */
    public void removeSchedulesByPartitionAndUser(Long partitionId, Long userId) {
		executeQuery("UPDATE AppSchedule s SET s.user = null WHERE s.appScheduleTypeId=1 AND s.user.id=" + userId);
		executeQuery("DELETE FROM AppSchedule s WHERE s.appScheduleTypeId=2 AND s.user.id=" + userId);
	}

}
