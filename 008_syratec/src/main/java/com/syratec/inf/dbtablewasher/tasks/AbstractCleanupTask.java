package com.syratec.inf.dbtablewasher.tasks;

import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.dbtablewasher.CleanupTask;
import com.syratec.inf.dbtablewasher.CleanupTaskType;
import com.syratec.inf.dbtablewasher.DBTableWasherManager;
import com.syratec.inf.dbtablewasher.ResourceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for cleanup jobs. <br>
 * A few methods which are called base on execution algorithm is defined here
 * 
 */
public abstract class AbstractCleanupTask implements CleanupTask {

    /**
     * registered reference to manager.
     */
    DBTableWasherManager owner;

    private final CleanupTaskType type;

    /**
     * Volatile so that isCompleted() sees the flag written by whichever thread ran the last
     * execute().
     */
    protected volatile boolean isAllSubTasksCompleted;

    /**
     * List of resources to clean, find in
     * {@link AbstractCleanupTask#findResources()}.
     */
    protected List<ResourceState> resources = new ArrayList<ResourceState>();

    /**
     * Current active resource to clean.
     */
    protected ResourceState processedResource = null;

    /**
     * listener to callback when tables were modified.
     */

    private volatile CleanupListener listener;

    AbstractCleanupTask(DBTableWasherManager owner, CleanupTaskType type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public CleanupTaskType getType() {
        return type;
    }

    @Override
    public boolean isCompleted() {
        return isAllSubTasksCompleted;
    }

    @Override
    public String toString() {
        return "Task type: " + type + " for domain [" + owner.getDomainId() + "] " + " Active resource: "
                + processedResource;
    }

    @Override
    public void initialize() throws Exception {
        this.processedResource = null;
        this.resources.clear();
        isAllSubTasksCompleted = false;
        // A failed lookup leaves the task with an empty list and the exception goes to the caller,
        // so a later execute() finishes the task at once.
        try {
            resources = getResources();
        } catch (Exception e) {
            this.resources.clear();
            throw e;
        }

    }

    @Override
    public void execute() {
        // This only logs: execution continues, and with the list cleared by allTasksCompleted() it
        // calls allTasksCompleted() again.
        if (isAllSubTasksCompleted) {
            owner.gerLogger().info("Cleanup already completed. " + this);
        }

        // A non-null processedResource is a resource that cleanup() returned false for, or the
        // next one chosen by goToNextTask(), and it is retried here.
        ResourceState currentResource = processedResource;
        synchronized (resources) {
            if (processedResource == null) {
                if (resources.size() <= 0) {
                    allTasksCompleted();
                    return;
                } else {
                    // With nothing in progress, work always starts from the head of the list.
                    currentResource = resources.get(0);
                    owner.gerLogger().info("Start cleanup. " + this);
                }
            }
        }

        try {
            boolean isProcessed = cleanup(currentResource);
            if (isProcessed) {
                goToNextTask(currentResource);
            }
        } catch (Exception e) {
            owner.gerLogger().warn(
                    "Exception when process cleanup " + this + "\nTask for resource " + currentResource, e);
            owner.gerLogger().warn("Go to the next task");
            goToNextTask(currentResource);
        }
      
    }

    /**
     * clean up single resource. 
     * @param resourceState resource for cleanup.
     * @return true of cleanup was completed, false if need to process current resource again.
     * @throws Exception 
     */
    protected abstract boolean cleanup(ResourceState resourceState) throws Exception;

    /**
     * @return collection of resources that should be cleaned.
     * @throws Exception
     */
    protected abstract List<ResourceState> findResources() throws Exception;

    private List<ResourceState> getResources() throws Exception {
        List<ResourceState> resources = findResources();
        logResourcesList(resources);
        return resources;
    }

    /**
     * helper to log resources to be processed in task.
     * @param resources list of resource to clean.
     */
    protected void logResourcesList(List<ResourceState> resources) {
        if (owner.gerLogger().isTraceEnabled()) {
            owner.gerLogger().trace("Initialized with :");
            StringBuilder resourceIds = new StringBuilder(1024);
            for (ResourceState resource : resources) {
                if (resourceIds.length() > 0) {
                    resourceIds.append(",");
                }
                resourceIds.append(resource.getId());
            }
            owner.gerLogger().trace(resourceIds.toString());
        }
    }

    /**
     * Go to next subTask for collection. If a subTask is last, look for new
     * subtasks. If new subTasks were created process them, otherwise current
     * Task is completed.
     * 
     * @param currentResource - last processed subTask.
     */
    protected void goToNextTask(ResourceState currentResource) {
        try {
            // A notify failure is only logged, so it never stops the move to the next resource.
            if (currentResource.isChanged()) {
                onCompleteTask(ResourceType.DIAL_LIST, currentResource.getId());
            }
        } catch (Exception e) {
            owner.gerLogger().error("Error when notify resource id " + currentResource, e);
        }

        processedResource = null;
        synchronized (resources) {
            // Lookup goes through ResourceState.equals, which compares ids only.
            int idx = resources.indexOf(currentResource);
            if (idx < 0) {
                owner.gerLogger().error("Alien " + getType().getName() + currentResource);
                return;
            }
            try {

                // Running past the end of the list is the signal that the last resource was done,
                // and it triggers a fresh search.
                processedResource = resources.get(idx + 1);
            } catch (IndexOutOfBoundsException iob) {
                // probably work with last one
                if (findNewResources()) {
                    try {
                        // New resources are appended after the existing ones, so idx + 1 is the
                        // first of them.
                        processedResource = resources.get(idx + 1);
                    } catch (IndexOutOfBoundsException iobn) {
                        owner.gerLogger().error("Error when process new resource.", iobn);
                        allTasksCompleted();
                    }
                } else {
                    allTasksCompleted();
                }
            }
        }

    }

    /**
     * Only resources whose id is not already in the list are added, so finished ones are never
     * queued twice; a lookup failure counts as "nothing new".
     */
    protected boolean findNewResources() {
        boolean doesNewResourcesExists = false;
        List<ResourceState> newResources = null;
        try {
            newResources = getResources();
        } catch (Exception e) {
            owner.gerLogger().error("Can not update ids for resources " + this);
        }
        if (newResources == null) {
            return doesNewResourcesExists;
        }
        for (ResourceState resourceState : newResources) {
            if (!resources.contains(resourceState)) {
                doesNewResourcesExists = true;
                resources.add(resourceState);
            }
        }

        return doesNewResourcesExists;
    }

    /**
     * handler to notify that current use case is completed. 
     */
    protected void allTasksCompleted() {
        processedResource = null;
        isAllSubTasksCompleted = true;
        resources.clear();
        owner.gerLogger().info("Cleanup completed (" + this + ").");
    }

    /**
     * notify that single resource is solved and notify outside about this.
     * @param resourceType type of changed resource.
     * @param resourceId id of changed resource.
     */
    protected void onCompleteTask(ResourceType resourceType, Long resourceId) {
        // A listener must be set before any resource reports a change, or this call throws
        // NullPointerException.
        listener.syncObject(owner.getDomainId(), resourceType, resourceId);
    }

    @Override
    public void setListener(CleanupListener listener) {
        this.listener = listener;
    }

    /**
     * State holder for different resources.
     * 
     */
    protected static class ResourceState {

        private final long id;

        private boolean changed = false;

        private boolean prepared = false;

        private boolean completed = false;

        public ResourceState(long id) {
            this.id = id;
        }

        public long getId() {
            return this.id;
        }

        /**
         * @return true if resource should be reported about some changes.
         */
        public boolean isChanged() {
            return changed;
        }

        /**
         * Signal that after clean up resource was changed. To it should be reported.
         */
        public void changed() {
            this.changed = true;
        }

        /**
         * @return true if this resource is processed.
         */
        public boolean isCompleted() {
            return completed;
        }

        /**
         * Mark single resource as completed.
         */
        public void completed() {
            this.completed = true;
        }

        /**
         * Resource is preprocessed. Second and next actions for cleanup should be done.
         * @return true if this resource was preprocessed.
         */
        public boolean isPrepared() {
            return prepared;
        }

        /**
         * mark that single resource was preprocessed.
         */
        public void prepared() {
            this.prepared = true;
        }

        @Override
        public int hashCode() {
            // Folds the high 32 bits into the low 32, as Long.hashCode does.
            return (int) (id ^ (id >>> 32));
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof ResourceState) {
                return ((ResourceState) obj).getId() == this.id;
            }
            return false;
        }

        @Override
        public String toString() {
            return "ResourceState(id=" + id + ", changed=" + changed + ", prepared=" + prepared + ", completed="
                    + completed + ")";
        }

    }

}
