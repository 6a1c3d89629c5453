package com.syratec.inf.interfaces;

/**
 * Lock priorities.
 */
public final class LockPriorityTable {
    private static final String RCSID = "$Id$";

    // Depend manager, lowest priority.
    public static final int DEPEND_MANAGER_LOWEST_PRIORITY = 100;

    // Depend manager, highest priority.
    public static final int DEPEND_MANAGER_HIGHEST_PRIORITY = 350;

    // Collector of changed resources.
    public static final int CHANGED_RESOURCE_COLLECTOR_LOCK_PRIORITY = 1000;

    // Campaign Dispatcher
    public static final int CAMPAIGN_DISPATCHER_LOCK_PRIORITY = 1010;

    // Campaign Manager
    public static final int CAMPAIGN_MANAGER_LOCK_PRIORITY = 1020;

    // Campaign database operations that perform long database updates
    public static final int CAMPAIGN_NLM_DB_LONG_OPERATIONS_LOCK_PRIORITY = 1025;

    // Campaign database operations.
    public static final int CAMPAIGN_NLM_DB_LOCK_PRIORITY = 1030;

    // Campaign NLM
    public static final int CAMPAIGN_NLM_LOCK_PRIORITY = 1040;

    /**
     * Same value as CHANGED_RESOURCE_COLLECTOR_LOCK_PRIORITY, so values in this table are not
     * unique. The HA priorities below start at 1000010, above every non-HA entry. Only
     * HIGHEST_LOCK_PRIORITY is higher than them.
     */
    public static final int CONNECTOR_EXECUTOR_PRIORITY = 1000;

    /**
     * Same value as CAMPAIGN_DISPATCHER_LOCK_PRIORITY.
     */
    public static final int HTTP_CONNECTION_POOL_PRIORITY = 1010;

    // Base for high availability components.
    private static final int HA_BASE_LOCK_PRIORITY = 1000000;

    // HA database watcher
    public static final int HA_DATABASE_WATCHER_PRIORITY = HA_BASE_LOCK_PRIORITY + 10;

    // Backup group processor
    public static final int BACKUP_GROUP_PROCESSOR_PRIORITY = HA_BASE_LOCK_PRIORITY + 20;

    // Manager switchover manager
    public static final int MGR_SWITCHOVER_MANAGER_PRIORITY = HA_BASE_LOCK_PRIORITY + 23;

    // Manager SI processor
    public static final int MGR_SI_PROCESSOR_PRIORITY = HA_BASE_LOCK_PRIORITY + 25;

    // SI processor
    public static final int SI_PROCESSOR_PRIORITY = HA_BASE_LOCK_PRIORITY + 30;

    // CSI processor
    public static final int CSI_PROCESSOR_PRIORITY = HA_BASE_LOCK_PRIORITY + 40;

    // Highest priority.
    public static final int HIGHEST_LOCK_PRIORITY = Integer.MAX_VALUE;

    // ----------------------------------
    // Private Constructor
    // ----------------------------------

    private LockPriorityTable() {
    }
}
