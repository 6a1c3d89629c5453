package com.syratec.inf.maintenance;

/**
 * Creates the resources manager and the primary context and initial state for a switchover manager
 */
public interface SwitchoverManagerImplContext {
    SwitchoverResourcesManager createResoucesManager();

    PrimarySwitchoverContext createPrimaryContext(SwitchoverManagerImpl switchoverManagerImpl);

    SwitchoverManagerState createPrimaryInitState(PrimarySwitchoverContext ctx);
}
