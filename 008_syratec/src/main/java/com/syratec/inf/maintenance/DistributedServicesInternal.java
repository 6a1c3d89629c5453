/*
 * Control contract the switchover logic uses to connect, block, migrate and finish the transfer of
 * distributed services, with block success returned as a boolean.
 */
package com.syratec.inf.maintenance;

public interface DistributedServicesInternal {

    public void completeTransfer();

    public void unblockInvocations();

    public boolean blockInvocations();
    public boolean blockInvocations(final long timeout);

    void connect(String version, String remoteId);
    void disconnect();

    public void migrateServices();
    
}
