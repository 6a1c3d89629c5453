/*
 * Supplies the replication position each update message is built with, read through the
 * application data source, or null once test mode is set.
 */
package com.syratec.sat.notifications;

import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication2.ReplicationPosition;
import com.syratec.db.replication2.ReplicationUtils;
import com.syratec.dccom.ReplicationPositionProvider;
import com.syratec.inf.interfaces.DBCon;

import javax.naming.NamingException;

public class ReplicationPositionProviderImpl implements ReplicationPositionProvider {
    /**
     * Static and never reset here, so setJunitMode affects every instance for the rest of the
     * JVM's life.
     */
    private static boolean JUNIT_MODE = false;

    public static void setJunitMode() {
        JUNIT_MODE = true;
    }

    @Override
    public ReplicationPosition get() throws ReplicationException, NamingException {
        return JUNIT_MODE ? null : ReplicationUtils.getProvider().getReplicationPosition(DBCon.getAppDS(true));
    }
}
