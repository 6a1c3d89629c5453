/*
 * Builds a fixed parent/child graph between object types that DependManagerImpl reads when
 * expanding PARENTS and CHILDREN flags. Each relation is stored twice, as a child under its parent
 * and as a parent under its child, in lists kept in ascending ObjectType order. The static
 * initializer fills the whole graph; getChildren and getParents only read it afterwards.
 */
package com.syratec.cc.di;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Relations {
	
	/**
	 * Keyed by parent; a type without children has no entry, so lookups give null, not an empty
	 * list.
	 */
	private final static HashMap<ObjectType, List<ObjectType>> children
		= new HashMap<ObjectType, List<ObjectType>>();	
	private final static HashMap<ObjectType, List<ObjectType>> parents
			= new HashMap<ObjectType, List<ObjectType>>();

	static {
		addRelation(ObjectType.AUTO_RULE, ObjectType.CAMPAIGN);
		addRelation(ObjectType.AUTO_RULE, ObjectType.DIAL_PROFILE);
		addRelation(ObjectType.AUTO_RULE, ObjectType.DIAL_LIST);
        addRelation(ObjectType.CALLBACK, ObjectType.CAMPAIGN);
		addRelation(ObjectType.CALLBACK, ObjectType.USER);
		addRelation(ObjectType.CALLBACK, ObjectType.USER_GROUP);
		addRelation(ObjectType.CAMPAIGN, ObjectType.CONNECTOR);
		addRelation(ObjectType.CAMPAIGN, ObjectType.DIAL_LIST);
		addRelation(ObjectType.CAMPAIGN, ObjectType.DIAL_PROFILE);
		addRelation(ObjectType.CAMPAIGN, ObjectType.DISPOSITION);
		addRelation(ObjectType.CAMPAIGN, ObjectType.DNIS);
		addRelation(ObjectType.CAMPAIGN, ObjectType.IVR);
		addRelation(ObjectType.CAMPAIGN, ObjectType.PROMPT);
		addRelation(ObjectType.CAMPAIGN, ObjectType.USER_GROUP);
		addRelation(ObjectType.CAMPAIGN, ObjectType.CRM_FIELD);
        addRelation(ObjectType.CAMPAIGN, ObjectType.REASON_CODE);
        addRelation(ObjectType.CAMPAIGN, ObjectType.CAV);
        // CAMPAIGN, like IVR below, is registered as its own child and parent, so it appears in
        // both of its own lists.
        addRelation(ObjectType.CAMPAIGN, ObjectType.CAMPAIGN);
		addRelation(ObjectType.CAMPAIGN, ObjectType.IVR_DOMAIN_SCHEDULE);
        addRelation(ObjectType.CONNECTOR, ObjectType.DISPOSITION);
		addRelation(ObjectType.CONNECTOR, ObjectType.CAV);
		addRelation(ObjectType.CONNECTOR, ObjectType.AUTH_PROFILE);
		addRelation(ObjectType.DIAL_PROFILE, ObjectType.CRM_FIELD);
        addRelation(ObjectType.DIAL_PROFILE, ObjectType.DISPOSITION);
		addRelation(ObjectType.DISPOSITION, ObjectType.CRM_FIELD);
		addRelation(ObjectType.DISPOSITION, ObjectType.EMAIL_UPLOADED_FILE);
		addRelation(ObjectType.DISPOSITION, ObjectType.USER);
		addRelation(ObjectType.DISPOSITION, ObjectType.PROMPT);
        addRelation(ObjectType.DISPOSITION, ObjectType.IVR);
		addRelation(ObjectType.IVR, ObjectType.CONNECTOR);
		addRelation(ObjectType.IVR, ObjectType.DISPOSITION);
		addRelation(ObjectType.IVR, ObjectType.IVR);
		addRelation(ObjectType.IVR, ObjectType.PROMPT);
		addRelation(ObjectType.IVR, ObjectType.USER);
		addRelation(ObjectType.IVR, ObjectType.USER_GROUP);
		addRelation(ObjectType.IVR, ObjectType.CRM_FIELD);
		addRelation(ObjectType.IVR, ObjectType.AUTH_PROFILE);
		addRelation(ObjectType.RECORDING, ObjectType.CAMPAIGN);
        addRelation(ObjectType.RECORDING, ObjectType.USER);
        addRelation(ObjectType.RECORDING, ObjectType.USER_GROUP);
        addRelation(ObjectType.SUM, ObjectType.CAMPAIGN);
        addRelation(ObjectType.SUM, ObjectType.CRM_FIELD);
        addRelation(ObjectType.SUM, ObjectType.DIAL_LIST);
        addRelation(ObjectType.SUM, ObjectType.DISPOSITION);
        addRelation(ObjectType.USER_PROFILE, ObjectType.USER);
        addRelation(ObjectType.USER_PROFILE, ObjectType.USER_GROUP);
		addRelation(ObjectType.USER_GROUP, ObjectType.PROMPT);
		addRelation(ObjectType.USER_GROUP, ObjectType.USER);
        addRelation(ObjectType.VOICE_MAIL, ObjectType.CAMPAIGN);
        addRelation(ObjectType.VOICE_MAIL, ObjectType.USER);
        addRelation(ObjectType.VOICE_MAIL, ObjectType.USER_GROUP);
        addRelation(ObjectType.AGENT_GROUP, ObjectType.USER);
		addRelation(ObjectType.CAV_GROUP, ObjectType.CAV);
		addRelation(ObjectType.DOMAIN_SETTINGS, ObjectType.CAMPAIGN);

		// A parent may have a higher order than its child: with IVR_DOMAIN_SCHEDULE (336) added,
		// IVR's parent list becomes OWNERSHIP 100, CAMPAIGN 120, DISPOSITION 180, IVR 210,
		// IVR_DOMAIN_SCHEDULE 336.
		addRelation(ObjectType.OWNERSHIP, ObjectType.IVR);
		addRelation(ObjectType.IVR_DOMAIN_SCHEDULE, ObjectType.IVR);
	}
	
	/**
	 * Creates each list on first use; registering the same pair twice stores it twice.
	 */
	private static void addRelation(ObjectType parent, ObjectType child) {
	    if (children.get(parent) == null)
	        children.put(parent, new ArrayList<ObjectType>());
	    addToSortedList(children.get(parent), child);

        if (parents.get(child) == null)
            parents.put(child, new ArrayList<ObjectType>());
        addToSortedList(parents.get(child), parent);
    }
	
	/**
	 * Returns the stored list itself in ascending order, or null when the type has no children.
	 */
	public static List<ObjectType> getChildren(ObjectType type) {
		return children.get(type);
	}
	
	public static List<ObjectType> getParents(ObjectType type) {
		return parents.get(type);
	}
    
    /**
     * Inserts before the first element whose order is not lower. Example: CAMPAIGN's children
     * CONNECTOR 130, DIAL_LIST 150, up to USER_GROUP 300 receive CRM_FIELD 140 at index 1, between
     * CONNECTOR and DIAL_LIST.
     */
    private static void addToSortedList(List<ObjectType> list, ObjectType type) {
        // finds an element where to insert new item
        int idx=0; 
        while ( idx<list.size() && 
                ( type.getOrder() > list.get(idx).getOrder() ) )
            idx++;
        list.add(idx, type);
    }        
}
