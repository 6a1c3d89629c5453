/*
 * Renumbers the dialing priorities and list order numbers of every campaign's list states in the
 * current domain. The run reads all pd_list_state rows of the domain sorted by campaign and groups
 * each campaign into a TreeSet ordered by priority, then order number. changePriorities rewrites
 * each group in memory, and processCampaignLists queues the states whose values changed. One
 * prepared UPDATE per queued state then writes the changes back. Any failure, including a failed
 * update, is logged and not rethrown.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeSet;

public class DialingListPrioritiesUpdater extends LocalDomainUpdater {

    /**
     * A run of equal priorities longer than this starts spilling into the next priority.
     */
    private static final int MAX_NUMBER_OF_LISTS_WITH_SAME_PRIORITY = 10;
    /**
     * Priorities above this become 0, and incrementing past it wraps to 0.
     */
    private static final int MAX_PRIORITY = 10;

    /**
     * Mutable in-memory copy of one pd_list_state row. The setters record whether any value
     * differs from what was loaded.
     */
    private static class StateInfo{
        public final long id;
        private int listOrderNumber;
        private int dialingPriority;
        /**
         * This flag stays true even if a later set restores the loaded value, so such a row is
         * still written.
         */
        private boolean changed = false;

        public StateInfo(long id, int listOrderNumber, int listDialingPriority) {
            this.id = id;
            this.listOrderNumber = listOrderNumber;
            this.dialingPriority = listDialingPriority;
        }

        public int getDialingPriority() {
            return dialingPriority;
        }

        public void setDialingPriority(int newDialingPriority) {
            if(dialingPriority != newDialingPriority)
                changed = true;
            this.dialingPriority = newDialingPriority;
        }

        public int getListOrderNumber() {
            return listOrderNumber;
        }

        public void setListOrderNumber(int newListOrderNumber) {
            if(listOrderNumber != newListOrderNumber)
                changed = true;
            this.listOrderNumber = newListOrderNumber;
        }

        public boolean isChanged() {
            return changed;
        }
    }

    /**
     * Orders by dialing priority ascending, then by list order number. States equal in both
     * compare as 0, so a TreeSet keeps only the first of them, and the others are neither changed
     * nor written.
     */
    private static class StateInfoComparator implements Comparator<StateInfo> {
        @Override
        public int compare(StateInfo o1, StateInfo o2) {
            int res = o1.getDialingPriority() - o2.getDialingPriority();
            if(res == 0)
                res = o1.getListOrderNumber() - o2.getListOrderNumber();
            return res;
        }
    }

    /**
     * Accumulates the states of all campaigns during one run. The update loop then writes them.
     */
    private final LinkedList<StateInfo> changedStateInfo = new LinkedList<>();
    private final DialingListPrioritiesUpdater.StateInfoComparator oneComparator = new StateInfoComparator();
    private final DialingListPrioritiesUpdater.StateInfoComparator anotherComparator = new StateInfoComparator();

    public DialingListPrioritiesUpdater() {
        super(false, true);
    }

    /**
     * Recalculates dialing priorities of the lists of one campaign.
     *
     * A dialing priority above MAX_PRIORITY becomes 0. When more than MAX_NUMBER_OF_LISTS_WITH_SAME_PRIORITY lists
     * share a priority, the following lists move to the next priority, wrapping to 0 after MAX_PRIORITY. Afterwards
     * the list order numbers are renumbered from 1 in the new order.
     *
     * @param campaignLists   set of list states born to one campaign
     */
    private void changePriorities(TreeSet<StateInfo> campaignLists) {

        // baseDialingPriority is the loaded priority of the current run. currentDialingPriority is
        // the value being assigned; -1 means none is assigned yet, and once it is 0 every
        // remaining list gets 0. count is the number of lists in the current run.
        int baseDialingPriority = 0;
        int currentDialingPriority = -1;
        int count = 0;
        int countWithZeroPriority = 0;
        boolean mergePriorities = false;

        for (StateInfo stateInfo : campaignLists) {

            // Priority-0 lists sort first and stay 0. They are only counted, so lists moved to 0
            // later are numbered after them.
            if (stateInfo.getDialingPriority() == 0) {
                countWithZeroPriority++;
                continue;
            }

            // Once 0 has been assigned, every remaining list also gets 0.
            if (currentDialingPriority == 0){
                currentDialingPriority = 0;
            }
            else if (stateInfo.getDialingPriority() == baseDialingPriority || mergePriorities) {
                if (count % MAX_NUMBER_OF_LISTS_WITH_SAME_PRIORITY == 0) {
                    mergePriorities = true;
                    if (currentDialingPriority == MAX_PRIORITY) {
                        currentDialingPriority = 0;
                    } else {
                        currentDialingPriority += 1;
                    }

                }

                count++;
            }
            else {
                // A new loaded priority starts a new run. A value above MAX_PRIORITY, for example
                // 12, becomes 0.
                baseDialingPriority = stateInfo.getDialingPriority();
                currentDialingPriority = baseDialingPriority;

                if (currentDialingPriority > MAX_PRIORITY){
                    currentDialingPriority = 0;
                }
                count = 1;
            }

            stateInfo.setDialingPriority(currentDialingPriority);

            // Each list that ends at 0 gets an order number one past the zero lists counted so
            // far. That number places it among the zero lists in the re-sort below.
            if (stateInfo.getDialingPriority() == 0){
                countWithZeroPriority++;
                stateInfo.setListOrderNumber(countWithZeroPriority);
            }
        }

        // The values in campaignLists were changed after they were sorted, so that set's order is
        // no longer valid; copying into a new list and sorting it orders by the new values.
        LinkedList<StateInfo> newCampaignLists = new LinkedList<>(campaignLists);
        newCampaignLists.sort(anotherComparator);

        int listOrderNumber = 1;
        // Order numbers become 1..n across the whole campaign, zero-priority lists included.
        for (StateInfo stateInfo : newCampaignLists) {
            stateInfo.setListOrderNumber(listOrderNumber);
            listOrderNumber++;
        }
    }

    private void processCampaignLists(TreeSet<StateInfo> campaignLists) {

        // The first row of a run calls this with an empty set, because prevCampaignId starts at 0;
        // the size check skips it.
        if(campaignLists.size() > 0) {
            changePriorities(campaignLists);
            for (final StateInfo stateInfo : campaignLists) {
                if (stateInfo.isChanged())
                    changedStateInfo.add(stateInfo);
            }
        }
    }

    @Override
    public void run() throws Exception {
        try {
            long prevCampaignId = 0;
            // This set is reused for each campaign and cleared after the campaign is processed.
            final TreeSet<StateInfo> currentCampaign = new TreeSet<>(oneComparator);

            final StringBuilder query = new StringBuilder();
            query.append("SELECT ls.id, ls.priority, ls.pd_campaign_fk, ls.dialing_priority ");
            query.append("FROM pd_list_state ls INNER JOIN pd_list l ON ls.pd_list_fk=l.id and ");
            query.append("l.domain_fk=");
            query.append(domain.domainId);
            query.append(" ORDER BY ls.pd_campaign_fk");

            ResultSet rs = null;
            try {
                rs = customerStmt.executeQuery(query.toString());
                while (rs.next()) {
                    final long listStateId = rs.getLong(1);
                    // The priority column holds the list order number. The UPDATE below writes the
                    // order number back to the same column.
                    final int listOrderNumber = rs.getInt(2);
                    final long campaignId = rs.getLong(3);
                    final int listDialingPriority = rs.getInt(4);

                    // Rows arrive sorted by campaign, so a new id means the previous campaign is
                    // complete.
                    if (prevCampaignId != campaignId) {
                        prevCampaignId = campaignId;

                        processCampaignLists(currentCampaign);
                        currentCampaign.clear();
                    }

                    final StateInfo stateInfo = new StateInfo(listStateId, listOrderNumber, listDialingPriority);
                    currentCampaign.add(stateInfo);
                }

                // The last campaign has no following id to trigger it, so it is processed here.
                processCampaignLists(currentCampaign);
            } finally {
                SqlUtil.close(rs);
            }

            PreparedStatement stmt = null;
            try {
                // Runs only after every campaign has been computed. Only states flagged as changed
                // are written.
                stmt = customerConn.prepareStatement("UPDATE pd_list_state SET dialing_priority=? , priority=? WHERE id=?");
                for (StateInfo stateInfo : changedStateInfo) {
                    stmt.setInt(1, stateInfo.getDialingPriority());
                    stmt.setInt(2, stateInfo.getListOrderNumber());
                    stmt.setLong(3, stateInfo.id);
                    stmt.executeUpdate();
                }
            } finally {
                SqlUtil.close(stmt);
            }

        } catch (Throwable e) {
            // Errors are only logged, so the caller sees run return normally.
            log.error("Unexpected error occurs: ", e);
        }
    }

}
