/*
 * Engine-side view of a debug session: takes FSM snapshots and static data, reports its id,
 * closes, and notifies registered end listeners.
 */
package com.syratec.ivr.debug;

import com.syratec.ivr.common.IvrFSM;

public interface CoreDebugSession {
    void updateCoreData(IvrFSM execution);

    String readUpdate();

    void setStaticData(StaticSessionData staticSessionData);

    void close(boolean farEndDisconnected);

    String getId();

    void addDebugLifeCycleListener(DebugLifeCycleListener lifeCycleListener);
}
