/*
 * Contract one host calls on the other: a liveness ping, forwarded invocations, receipt of
 * transferred service state as an object or as XML, migration cancel, and a registration check.
 */
package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.distributed.Invocation;

public interface DistributedServicesIternal {

    void ping();

    Object invoke(Invocation invocation) throws NoDistributedService;

    boolean useXMLSerialization(String serviceId);
    void transferService(String serviceId, Class<?> iface, Object data);
    void transferXMLService(String serviceId, Class<?> iface, String data);

    void cancelServicesMigration();
    boolean isRegistered(String serviceId);
}
