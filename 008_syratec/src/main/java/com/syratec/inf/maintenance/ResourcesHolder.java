package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.resources.ResourceType;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Maintain a set of resources and report statistics on their usage.
 */
public interface ResourcesHolder {

    /**
     * @param resourceDesc - describes resource
     * @return true if was removed 
     */
    boolean remove(ResourceDesc resourceDesc);
    
    /**
     * Receives the whole descriptor set from ResourcesInfo.flushTo.
     */
    void addAll(Set<ResourceDesc> resources);

    boolean removeAll(ResourceDesc resourceDesc);

    /**
     * Counts one descriptor; the overload below counts every resource of a type.
     */
    int count(ResourceDesc resourceDesc);

    int count(ResourceType type);

    /**
     * Describe all resources of the given type
     */
    Set<String> describtionsByType(ResourceType type);

    boolean isEmpty();

    int size();

    /**
     * @return never null but possibly empty
     */
    Map<ResourceType, Set<Serializable>> getAll();

    void clear();

    void onResourceReleased(ResourceDesc resourceDesc);
}
