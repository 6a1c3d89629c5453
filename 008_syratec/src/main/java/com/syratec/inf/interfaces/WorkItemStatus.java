/*
 * Lists the work item statuses, each with a fixed database id and display name, and builds an
 * id-to-name map once when the class loads.
 */
package com.syratec.inf.interfaces;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * enum class for work item statuses
 */
public enum WorkItemStatus {
	COMPLETED(1, "Completed"),
	NOT_REVIEWED(2, "Not Reviewed"),
	NOT_REVIEWED_SPAM(3, "Not Reviewed SPAM"),
	ASSIGNED(4, "Assigned"),
	IN_PROGRESS(5, "In Progress");
	
   private final int dbId;
   private final String displayName;
   
   public int getId(){
      return this.dbId;
   }
   
   public String getDisplayName() {
		return displayName;
	}
   
   WorkItemStatus(int dbId, String displayName) {
      this.dbId = dbId;
      this.displayName = displayName;
   }
   
   /**
    * The static block reads ALL, so ALL must be declared before it. Enum constructors cannot use
    * these static fields, so the map is filled in a separate block.
    */
   public static final Set<WorkItemStatus> ALL = EnumSet.allOf(WorkItemStatus.class);
   private static final HashMap<Long, String> idNameMap = new HashMap<Long, String>();
   static {
       for (WorkItemStatus t : ALL){
    	   idNameMap.put((long) t.getId(), t.getDisplayName());
       }
   }
   
   /**
    * Returns a copy, so callers may change it freely. The keys are Long, so getMap().get(4L) gives
    * "Assigned", but get(4) gives null.
    */
   public static Map<Long,String> getMap(){
	   return new HashMap<Long, String>(idNameMap);
   }
}
