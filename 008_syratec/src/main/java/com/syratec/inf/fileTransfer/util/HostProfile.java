/*
 * Read-only view of a remote host's transfer state: flags for which of active and passive mode
 * failed or work, counts of transfers and connections, and when and why the last error happened.
 */
package com.syratec.inf.fileTransfer.util;

import java.util.EnumSet;

interface HostProfile
{
    public static enum HostProfileFlags { HAS_ERROR_IN_ACTIVE_MODE, HAS_ERROR_IN_PASSIVE_MODE,
        CAN_WORK_IN_ACTIVE_MODE, CAN_WORK_IN_PASSIVE_MODE};

    public abstract EnumSet<HostProfileFlags> getProfileFlags();
    public abstract int getTransferCount();
    public abstract int getMaxConnections();
    public abstract long getLastErrorMoment();
    public abstract String getLastErrorText();
    public abstract String getLastErrorProtocolText();
}
