/*
 * Creates the archive purge table through ArchivePurgeTableImpl when archive_purge_class is
 * missing or when archive_purge_exception is present. In every other case it does nothing.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.cleanup.ArchivePurgeTableImpl;

public class ArchivePurgeTableUpdater extends MainDBUpdater {
    public ArchivePurgeTableUpdater() {
    }

    @Override
    public void run() throws Exception {
        if( !tableExists( mainStmt, "archive_purge_class" ) ||
            ( tableExists( mainStmt, "archive_purge_exception" ) ) ) {
            ArchivePurgeTableImpl.createTable( mainStmt );
        }
    }
}
