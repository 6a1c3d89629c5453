/*
 * Audit event value for agent (user) state changes, plus static lookups from event type ids to
 * display names. The lookups are built lazily: createList fills the item list and the id/name pair
 * list together, and createMap derives the map from that pair list. getMap and getList return
 * copies, while getTypes returns the cached list itself. SCC event ids (chat, email, case) can be
 * filtered out to give the VCC-only views.
 */
package com.syratec.inf.interfaces;

import com.syratec.constants.client.MessageConstants;
import com.syratec.util.Pair;
import lombok.Getter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserEventValue extends EventValue {

    public static final int AGENT_LOGIN = 1;
    public static final int AGENT_LOGOUT = 2;
    @Deprecated
    public static final int AGENT_ONBREAK = 3;
    @Deprecated
    public static final int AGENT_OFFBREAK = 4;
    public static final int REMOVED_CUSTOMER = 5;
    public static final int AGENT_ACTIVE = 6;

    @Deprecated
    public static final int AGENT_VM_NOT_READY = 8;
    @Deprecated
    public static final int AGENT_VM_IN_PROGRESS = 9;
    @Deprecated
    public static final int AGENT_VM_AVAILABLE = 10;

    public static final int AGENT_READY = 11;
    public static final int AGENT_NOT_READY = 15;
    public static final int AGENT_ACTIVE_SKILLS_CHANGED = 18;

    public static final int AGENT_RINGING = 19;
    public static final int AGENT_ON_CALL = 20;
    public static final int AGENT_ACW = 21;
    public static final int AGENT_ON_PREVIEW = 22;
    public static final int AGENT_ON_VOICEMAIL = 23;
    public static final int AGENT_ON_HOLD = 25;
    public static final int AGENT_ON_PARK = 26;
    public static final int AGENT_DID_RINGING = 27;
    public static final int AGENT_ON_VIDEO = 28;

    public static final int AGENT_ON_CHAT = 40;
    public static final int AGENT_ON_EMAIL = 41;
    public static final int AGENT_ON_CASE = 44;


    /**
     * These are single bits (2 is bit 1, 4 is bit 2, 32768 is bit 15), so they can be combined
     * with bitwise OR in one long.
     */
    public static final long READY_FOR_CALLS_BIT = 2;
    public static final String READY_FOR_CALLS_STRING = "Calls";

    public static final long READY_FOR_VMS_BIT = 4;
    public static final String READY_FOR_VMS_STRING = "Voicemails";
    public static final long READY_FOR_ALL_BIT = 32768;

    /**
     * All three caches stay null until first use. After createList runs, auditEventTypes and
     * auditEventTypeList are always both set.
     */
    private static Map<Long, String> auditEventTypeMap = null;
    private static List<Pair<Long, String>> auditEventTypeList = null;
    private static List<AgentEventTypeItem> auditEventTypes = null;

    /**
     * Event type entry for audits; paid is true only for ready, ringing, on call, ACW, preview and
     * voicemail.
     */
    public static class AgentEventTypeItem {

        @Getter private long id;
        @Getter private String name;
        @Getter private boolean paid;

        public AgentEventTypeItem(long id, String name, boolean paid) {
            this.id = id;
            this.name = name;
            this.paid = paid;
        }
    }


    /**
     * Returns a fresh HashMap on each call, so callers may change it without touching the cache.
     */
    public static synchronized Map<Long, String> getMap() {
        if (auditEventTypeMap == null) {
            createMap();
        }
        return new HashMap<>(auditEventTypeMap);
    }

    /**
     * Same as {@link #getMap()}, but without the SCC events (chat, email, case).
     */
    public static synchronized Map<Long, String> getVccMap() {
        Map<Long, String> all = getMap();
        for (Integer id : sccValues()) {
            // The map keys are Long, so the Integer id must be widened; removing the Integer
            // itself would match nothing.
            all.remove(id.longValue());
        }
        return all;
    }

    public static List<Pair<Long, String>> getList() {
        if (auditEventTypeList == null) {
            createList();
        }
        return new ArrayList<>(auditEventTypeList); // make defencive copy
    }    

    /**
     * Returns the cached list itself, not a copy, so changes by a caller show up in later getTypes
     * results.
     */
    public static List<UserEventValue.AgentEventTypeItem> getTypes() {
        if (auditEventTypeList == null) {
            createList();
        }
        return auditEventTypes;        
    }    

    /**
     * The order of adds sets the order used by getList and auditEventTypesIdsToString. Ids such as
     * 6 (AGENT_ACTIVE) and 18 are never added, so they have no name here.
     */
    private static void createList() {
        auditEventTypes = new ArrayList<AgentEventTypeItem>();

        auditEventTypes.add(new AgentEventTypeItem(AGENT_LOGIN, MessageConstants.MSG_EVENT_LOGIN, false));
        auditEventTypes.add(new AgentEventTypeItem(AGENT_NOT_READY, MessageConstants.MSG_EVENT_NOT_READY, false));
        auditEventTypes.add(new AgentEventTypeItem(AGENT_READY, MessageConstants.MSG_EVENT_READY, true));
        auditEventTypes.add(new AgentEventTypeItem(AGENT_RINGING, MessageConstants.MSG_EVENT_RINGING, true));
        auditEventTypes.add(new AgentEventTypeItem(AGENT_ON_CALL, MessageConstants.MSG_EVENT_ON_CALL, true));

        auditEventTypes.add(new AgentEventTypeItem(AGENT_ACW, MessageConstants.MSG_EVENT_ACW, true));
        auditEventTypes.add(new AgentEventTypeItem(AGENT_ON_PREVIEW, MessageConstants.MSG_EVENT_ON_PREVIEW, true));
        auditEventTypes.add(new AgentEventTypeItem(AGENT_ON_VOICEMAIL, MessageConstants.MSG_EVENT_ON_VOICEMAIL, true));


        auditEventTypes.add(new AgentEventTypeItem(AGENT_LOGOUT, MessageConstants.MSG_EVENT_LONGOUT, false));



        auditEventTypes.add(new AgentEventTypeItem(AGENT_ON_HOLD, "On Hold", false));
        auditEventTypes.add(new AgentEventTypeItem(AGENT_ON_PARK, "On Park", false));
        auditEventTypes.add(new AgentEventTypeItem(AGENT_DID_RINGING, "DID Ringing", false));
        auditEventTypes.add(new AgentEventTypeItem(AGENT_ON_VIDEO, "On Video", false));

        auditEventTypes.add(new AgentEventTypeItem(AGENT_ON_CHAT, "On Chat", false));
        auditEventTypes.add(new AgentEventTypeItem(AGENT_ON_EMAIL, "On Email", false));
        auditEventTypes.add(new AgentEventTypeItem(AGENT_ON_CASE, "On Case", false));

        auditEventTypeList = new ArrayList<Pair<Long, String>>();
        for (AgentEventTypeItem item : auditEventTypes) {
            auditEventTypeList.add(new Pair<Long, String>(item.getId(), item.getName()));
        }
    }

    /**
     * Builds the list first if needed. A repeated id would keep the later name, but the list has
     * no repeats.
     */
    private static void createMap() {
        if (auditEventTypeList == null) {
            createList();
        }
        auditEventTypeMap = new HashMap<Long, String>();
        for (int i = 0; i < auditEventTypeList.size(); i++) {
            auditEventTypeMap.put(auditEventTypeList.get(i).first, auditEventTypeList.get(i).second);
        }
    }

    /**
     * Category 2 marks user events. The user id is stored as the object the event refers to.
     */
    public UserEventValue(long userId) {
        super();
        this.eventCategory = 2;
        this.objectId = userId;
    }

    /**
     * The int is widened to long to match the Long keys. For example, 20 gives MSG_EVENT_ON_CALL,
     * while 6 is not in the map and gives MSG_EVENT_UNKNOWN.
     */
    public static String eventToString(int eventValue) {
        if (auditEventTypeMap == null) {
            createMap();
        }
        return auditEventTypeMap.containsKey((long) eventValue) ? auditEventTypeMap.get((long) eventValue) : MessageConstants.MSG_EVENT_UNKNOWN;
    }

    /**
     * Joins ids in list order, giving "1, 15, 11, 19, 20, 21, 22, 23, 2, 25, 26, 27, 28" when
     * onlyVccEvents is true; false also appends ", 40, 41, 44".
     */
    public static String auditEventTypesIdsToString(boolean onlyVccEvents) {
        if (auditEventTypeList == null) {
            createList();
        }
        StringBuilder buf = new StringBuilder();
        // Adds a separator only before the second and later ids, so there is no leading or
        // trailing comma.
        boolean first = true;
        for (int i = 0; i < auditEventTypeList.size(); i++) {
            Long id = auditEventTypeList.get(i).first;
            // Compares by intValue because sccValues holds Integers, and a Long would never be
            // equal to one.
            if (!onlyVccEvents || !sccValues().contains(id.intValue())) {
                if (!first) {
                    buf.append(", ");
                }
                buf.append(id);
                first = false;
            }
        }
        return buf.toString();
    }

    /**
     * A different set from the one in createList: it includes ACTIVE and ACTIVE_SKILLS_CHANGED but
     * leaves out hold, park, DID ringing, video and the SCC ids.
     */
    private static final Integer[] values = new Integer[] {
        UserEventValue.AGENT_LOGIN,        
        UserEventValue.AGENT_LOGOUT,        
        UserEventValue.AGENT_ACTIVE,        
        UserEventValue.AGENT_READY,        
        UserEventValue.AGENT_NOT_READY,        
        UserEventValue.AGENT_ACTIVE_SKILLS_CHANGED,        
        UserEventValue.AGENT_RINGING, 
        UserEventValue.AGENT_ON_CALL, 
        UserEventValue.AGENT_ACW, 
        UserEventValue.AGENT_ON_PREVIEW, 
        UserEventValue.AGENT_ON_VOICEMAIL
    };
    
    private static final Integer[] sccValues = new Integer[] {
        UserEventValue.AGENT_ON_CHAT, 
        UserEventValue.AGENT_ON_EMAIL, 
        UserEventValue.AGENT_ON_CASE, 
    };
    
    /**
     * Returns a new mutable list on each call, so callers cannot alter the backing array.
     */
    public static List<Integer> sccValues() {
        return new ArrayList<Integer>(Arrays.<Integer>asList(sccValues));
    }
    
    /**
     * Same copying as sccValues(), done for the general event id array.
     */
    public static List<Integer> values() {
        return new ArrayList<Integer>(Arrays.<Integer>asList(values));
    }
}
