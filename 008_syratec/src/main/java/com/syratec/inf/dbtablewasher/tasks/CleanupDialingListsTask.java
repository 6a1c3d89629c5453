/*
 * Brings each dialing list of the owner's domain through one or more cleanup passes, one resource
 * per list. The base class calls cleanup repeatedly on the same resource until it returns true,
 * then moves to the next list. The first pass runs the table cleanup, and a later pass stores the
 * recomputed list size. The changed flag set here makes the base class notify the listener once
 * the list is done.
 */
package com.syratec.inf.dbtablewasher.tasks;

import com.syratec.cc.PDListTableImpl;
import com.syratec.cc.interfaces.PDListLocal;
import com.syratec.cc.interfaces.PDListUtil;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.inf.dbtablewasher.CleanupTaskType;
import com.syratec.inf.dbtablewasher.DBTableWasherManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * cleanup for dialing lists.
 * 
 */
public class CleanupDialingListsTask extends AbstractCleanupTask {

    public CleanupDialingListsTask(DBTableWasherManager owner) {
        super(owner, CleanupTaskType.DIALING_LIST);
    }

    @Override
    protected boolean cleanup(ResourceState resourceState) throws Exception {
        Long listId = resourceState.getId();
        if (owner.gerLogger().isDebugEnabled()) {
            owner.gerLogger().debug("Begin cleanup for list[" + listId + "]");
        }

        PDListTableImpl dialingList = new PDListTableImpl(listId, owner.getDBInfo());

        // A prepared list only needs its stored size refreshed from the table; the cleanup itself
        // already ran.
        if (resourceState.isPrepared()) {
            if (owner.gerLogger().isDebugEnabled()) {
                owner.gerLogger().debug("Cleanup for list[" + listId + "] completed");
            }
            int size = dialingList.getSize(owner.getPartitionId());
            PDListLocal pdList = PDListUtil.getLocalHome(owner.getPartitionId()).findByPrimaryKey(listId);
            pdList.setSize(size);

            if (owner.gerLogger().isDebugEnabled()) {
                owner.gerLogger().debug("New size for list[" + listId + "] is" + size);
            }
            resourceState.completed();
        } else {
            // A positive result means rows were touched, so a second pass is needed to update the
            // size. Example: 5 gives changed and prepared, so this returns false, and the next
            // call stores the size and returns true.
            int result = dialingList.cleanup(owner.getPartitionId());
            if (result >= 0) {
                // Zero with no earlier change finishes in one pass with nothing to report. Zero
                // after an earlier negative result still needs the size pass.
                if (result == 0) {
                    if (resourceState.isChanged()) {
                        resourceState.prepared();
                    } else {
                        resourceState.completed();
                    }
                } else {
                    resourceState.changed();
                    resourceState.prepared();
                }
            } else {
                // A negative result leaves the list unprepared, so the next execute runs the table
                // cleanup again.
                resourceState.changed();
            }
        }
        return resourceState.isCompleted();
    }

    @Override
    protected List<ResourceState> findResources() throws Exception {
        try {
            List<ResourceState> resources = new ArrayList<ResourceState>();
            Collection<PDListValue> lists = PDListUtil
                    .getLocalHome(owner.getPartitionId()).findValuesByDomainId(owner.getDomainId());
            for (PDListValue list : lists) {
                resources.add(new ResourceState(list.getId().longValue()));
            }
            return resources;
        } catch (Exception e) {
            owner.gerLogger().error("Can not get ids for dialing lists " + this , e);
            // Rethrown so initialize clears the list and fails; findNewResources catches it
            // instead and reports no new lists.
            throw e;
        }
    }

}
