/*
 * Per-domain cache that runs FileUpdatesRegistry.replicateFileNas on background tasks and keeps
 * the last pending count returned for each NAS id. Callers poll replicateFileNas, which returns
 * the cached count, or null before the first run finishes, and each task reports its new count to
 * the caller's callback.
 */
package com.syratec.ha.migration;

import com.syratec.filerepl.FileUpdatesRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jboss.logging.Logger;

public class FileUpdatesRegistryCache {
    private static final Logger LOG = Logger.getLogger( FileUpdatesRegistryCache.class );

    private final long domainId;
    private final FileUpdatesRegistry fupReg;
    private final TaskFactory taskFactory;
    /** Holds replication pending counts. */
    private Map<Long,Long> counts = new HashMap<>();
    /**
     * The last task started for each NAS id stays in the map after it finishes, so isAlive can be
     * checked on it.
     */
    private Map<Long, TaskFactory.Task> tasks = new HashMap<>();

    public FileUpdatesRegistryCache( long domainId, FileUpdatesRegistry fupReg, TaskFactory taskFactory ) {
        this.domainId = domainId;
        this.fupReg = fupReg;
        this.taskFactory = taskFactory;
    }

    /** Starts an async replicateFileNas task when needed and returns the last known count for the nas. */
    public synchronized Long replicateFileNas( Long nasId, BiConsumer<Long,Long> checkCallback, boolean force ) {
        if ( force ) {
            // Forcing clears both entries, so a new task starts even while an older one may still
            // be running.
            tasks.remove( nasId );
            counts.remove( nasId );
        }
        Long c = counts.get( nasId );
        TaskFactory.Task task = tasks.get( nasId );
        // A cached 0 stops further runs. For example, a cached 3 with a finished task starts
        // another run, while a cached 0 returns 0 at once.
        if ( (c == null || c != 0L) && (task == null || !task.isAlive()) ) {
            task = taskFactory.newTask( () -> {
                LOG.info( "replicateFileNas("+nasId+") for domainId="+ domainId );
                Long count = null;
                try {
                    count = fupReg.replicateFileNas(nasId);
                    // Writes the count under the same lock as replicateFileNas, but the callback
                    // runs outside that lock.
                    synchronized( FileUpdatesRegistryCache.this ) {
                        counts.put( nasId, count );
                    }
                    checkCallback.accept( nasId, count );
                } finally {
                    LOG.info( "replicateFileNas("+nasId+") for domainId=" + domainId+" count="+count );
                }
            } );
            task.start();
            tasks.put( nasId, task );
        }
        return counts.get( nasId );
    }
}
