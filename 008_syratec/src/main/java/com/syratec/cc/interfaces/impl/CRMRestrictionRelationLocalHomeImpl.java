/*
 * Manages the links between a CRM field, named by partition and field id, and its restriction
 * values. A new link is persisted together with a fresh restriction built from a value object.
 * Reads run named queries scoped by partition, either grouping every field's values or listing one
 * field's values. updateFieldRestrictions reconciles a field's stored set with a submitted
 * collection in three steps: delete, then update, then create. It then returns the set re-read
 * through the per-field query.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CRMFieldId;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.CRMRestrictionRelationLocal;
import com.syratec.cc.interfaces.CRMRestrictionRelationLocalHome;
import com.syratec.datamodel.entities.customer.CRMFieldRestriction;
import com.syratec.datamodel.entities.customer.CRMRestrictionRelation;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

import org.hibernate.Session;
import org.jboss.logging.Logger;

public class CRMRestrictionRelationLocalHomeImpl
    extends EntityHomeObject<CRMRestrictionRelation, CRMRestrictionRelationLocal, CRMRestrictionRelationLocalImpl, Long>
    implements CRMRestrictionRelationLocalHome {

    private static final Logger log = Logger.getLogger(CRMRestrictionRelationLocalHomeImpl.class);

	private CRMRestrictionRelationLocal createLocalObject (Long id) {
		return EntityLocalObject.createLocalObject (CRMRestrictionRelationLocalImpl.class, getPartitionId (), id);
	}

    /**
     * Builds the relation and its restriction in memory and calls persist on the relation alone;
     * the returned local object relies on persist having set the relation's id.
     */
    public CRMRestrictionRelationLocal create(CRMFieldId crmFieldId, CRMFieldRestrictionValue value) throws CreateException {
    	
    	CRMRestrictionRelation entity= new CRMRestrictionRelation();
    	entity.setCRMFieldId(crmFieldId);
        
        CRMFieldRestriction relation = new CRMFieldRestriction();
        // No session is passed while the restriction is still new; updates elsewhere pass the
        // current session.
        relation.setCRMFieldRestrictionValue(null, value);
        entity.setFieldRestriction(relation);
    	
    	Session session= getCurrentSession();
    	session.persist(entity);
    	
    	return createLocalObject(entity.getId());
    }

    @SuppressWarnings("unchecked")
    public Map<Long, Collection<CRMFieldRestrictionValue>>  getFieldRestrictions() {

        // Reads every relation in this home's partition and groups their values by field id, e.g.
        // relations for fields 3, 3 and 8 give {3: [a, b], 8: [c]}; no rows give an empty map.
        List<CRMRestrictionRelation> restrictionRelations = getNamedQuery("CRMRestrictionRelation.selectFieldRestrictionsByPartitionId")
                .setParameter("partitionId", getPartitionId())
                .list();
        Map<Long, Collection<CRMFieldRestrictionValue>> allFieldsRestrictions = new HashMap<Long, Collection<CRMFieldRestrictionValue>>();
        for (CRMRestrictionRelation restrictionRelation : restrictionRelations) {
            // The first sight of a field id creates its list, so later relations of the same field
            // append to it in query order.
            if (!allFieldsRestrictions.containsKey(restrictionRelation.getFieldId())) {
                allFieldsRestrictions.put(restrictionRelation.getFieldId(), new ArrayList<CRMFieldRestrictionValue>());
            }
            allFieldsRestrictions.get(restrictionRelation.getFieldId()).add(restrictionRelation.getFieldRestriction().getCRMFieldRestrictionValue());
        }
        return allFieldsRestrictions;
    }

    
    @SuppressWarnings("unchecked")
	public Collection<CRMFieldRestrictionValue> getFieldRestrictions(CRMFieldId crmFieldId) {

        // Unlike the grouped read, the partition comes from the field id argument, and the rows
        // are restriction entities rather than relations.
        List results = getNamedQuery("CRMRestrictionRelation.selectFieldRestrictionsByPartitionIdType").
        		setParameter ("partitionId", crmFieldId.getPartitionId()).
        		setParameter ("fieldId", crmFieldId.getFieldId()).
        		list ();
        Collection<CRMFieldRestrictionValue> values= new ArrayList<CRMFieldRestrictionValue>(results.size ());
        for (Object name : results) {
        	CRMFieldRestriction e= (CRMFieldRestriction)name;
        	CRMFieldRestrictionValue v= e.getCRMFieldRestrictionValue();
        	values.add (v);
        }
        return values;
    }

    
    /**
     * Worked example: stored restrictions 5 and 7, submitted values with ids 7 and null; the
     * relation of restriction 5 is deleted, restriction 7 is overwritten, and a new relation is
     * created for the null-id value.
     */
    @SuppressWarnings("unchecked")
    public Collection<CRMFieldRestrictionValue> updateFieldRestrictions(CRMFieldId crmFieldId,
                                                                        Collection<CRMFieldRestrictionValue> restrictions) {
        if (log.isDebugEnabled())
            log.debug ("updateCRMFieldRestrictions(): " + crmFieldId + "; " + restrictions);
        
        Session session= getCurrentSession ();
        
    	Collection<CRMRestrictionRelation> toRemove= new ArrayList<CRMRestrictionRelation>();
    	List results= getNamedQuery("CRMRestrictionRelation.selectRestrictionRelationsByPartitionIdType").
        		setParameter ("partitionId", crmFieldId.getPartitionId()).
        		setParameter ("fieldId", crmFieldId.getFieldId()).
        		list ();
    	// existing relations whose restriction is not in the new collection get removed
    	outer:
    	for (Object row : results) {
    		CRMRestrictionRelation r= (CRMRestrictionRelation)row;
    		// A value matches when its id equals the relation's restriction id; a null-id value
    		// never matches, so it cannot keep an existing relation alive.
    		for (CRMFieldRestrictionValue v: restrictions) {
    			if (r.getFieldRestriction().getId().equals(v.getId())) 
    				continue outer;
    		}
    		toRemove.add(r);
    	}
    	
    	if (log.isTraceEnabled ()) {
    	    Collection<Long> ids = new ArrayList<Long>(toRemove.size());
    	    for (CRMRestrictionRelation r: toRemove)
    	        ids.add(r.getFieldRestriction().getId());
    		log.trace ("going to remove CRM field restrictions: " + ids);
    	}
    	
    	for (CRMRestrictionRelation r: toRemove) {
    		session.delete(r);
    	}
    	
    	// Values with an id are updates: each must name an existing restriction, looked up by
    	// primary key in the session.
    	for (CRMFieldRestrictionValue v: restrictions) {
    		if (v.getId()!= null) {
    	    	if (log.isTraceEnabled ()) {
    	    		log.trace ("going to update CRM field restriction: " + v);
    	    	}
    			
    			CRMFieldRestriction restriction= (CRMFieldRestriction)session.get(CRMFieldRestriction.class, v.getId());
    			if (restriction== null) {
    				// Thrown after the deletions above were already issued to the session, and
    				// before any new value is created.
    				throw new EJBException("Can't update CRM field restriction - there is no restriction with id = " + v.getId());
    			}
    			restriction.setCRMFieldRestrictionValue(session, v);
    		}
    	}

    	// A second pass handles the null-id values, so every update is applied before any new
    	// relation is created.
    	for (CRMFieldRestrictionValue v: restrictions) {
    		if (v.getId()== null) {
    	    	if (log.isTraceEnabled ()) {
    	    		log.trace ("going to create CRM field restriction: " + v);
    	    	}
    			
    			CRMRestrictionRelation entity= new CRMRestrictionRelation();
    			entity.setCRMFieldId(crmFieldId);
                CRMFieldRestriction relation = new CRMFieldRestriction();
                relation.setCRMFieldRestrictionValue(null, v);
    			entity.setFieldRestriction(relation);
    	    	session.persist(entity);
    		}
    	}
    	// The result is re-read from the per-field query rather than built from the submitted
    	// collection.
    	return getFieldRestrictions(crmFieldId);
    }

    @SuppressWarnings("unchecked")
	public void removeFieldRestrictions(CRMFieldId crmFieldId) {
    	List results= getNamedQuery("CRMRestrictionRelation.selectRestrictionRelationsByPartitionIdType").
        		setParameter ("partitionId", crmFieldId.getPartitionId()).
        		setParameter ("fieldId", crmFieldId.getFieldId()).
        		list ();

    	Session session= getCurrentSession ();
    	for (Object name : results) {
    		CRMRestrictionRelation e= (CRMRestrictionRelation)name;
    		session.delete(e);
    	}
    }
}
