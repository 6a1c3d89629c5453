/*
 * Collects descriptors of a node's resources in a set, then either hands them to a holder in one
 * batch or renders them as text grouped by type. Whether two adds of the same type and id collapse
 * depends on the descriptor's equality.
 */
package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.resources.ResourceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds information about resources allocated on the specific node at the time
 * of switchover.
 */
public class ResourcesInfo {

    private final Set<ResourceDesc> resources = new HashSet<ResourceDesc>();


    public void add(ResourceType type, Serializable id) {
       // Stores an empty description rather than null, so the text form prints nothing after the
       // id's colon.
       add(type, id, "");
    }

    public void add(ResourceType type, Serializable id, String desc) {
        resources.add(new ResourceDesc(type, id, desc));
    }
    
    public boolean isEmpty() {
        return resources.isEmpty();
    }

    /**
     * Nothing is cleared here, so a second flush sends the same descriptors again.
     */
    void flushTo(ResourcesHolder holder) {
        holder.addAll(resources);        
    }

    @Override
    public String toString() {
        if (isEmpty()) return "<NOTHING>";
        StringBuilder sb = new StringBuilder();
        // Grouping first prints each type once, e.g. "T:1:a;2:b;"; line order follows the HashMap.
        Map<ResourceType,List<ResourceDesc>> map =
            new HashMap<ResourceType, List<ResourceDesc>>();
        for (ResourceDesc desc : resources) {
            List<ResourceDesc> list = map.get(desc.type);
            if (list == null) {
                map.put( desc.type, list = new ArrayList<ResourceDesc>());
            }
            list.add(desc); 
        }
        for (ResourceType type : map.keySet()) {
            sb.append(type).append(':');
            for (ResourceDesc desc: map.get(type)) {
                sb.append(desc.id).append(':').append(desc.description).append(';');
            }
            sb.append("\n");
        }
        return sb.toString();
    }
}
