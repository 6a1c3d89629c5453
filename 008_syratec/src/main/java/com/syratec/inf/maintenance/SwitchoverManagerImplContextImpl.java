/*
 * Default factory used by SwitchoverManagerImpl's shorter constructor. It returns a new resources
 * manager, a PrimaryContextImpl bound to the given manager, and a PrimaryInitState wrapping that
 * context.
 */
package com.syratec.inf.maintenance;

/**
 * Default implementation
 */
public class SwitchoverManagerImplContextImpl implements SwitchoverManagerImplContext {

    @Override
    public SwitchoverResourcesManager createResoucesManager() {
        return new SwitchoverResourcesManager();
    }

    @Override
    public PrimarySwitchoverContext createPrimaryContext(SwitchoverManagerImpl switchoverManagerImpl) {
        return new PrimaryContextImpl(switchoverManagerImpl);
    }

    @Override
    public SwitchoverManagerState createPrimaryInitState(PrimarySwitchoverContext ctx) {
        return new PrimaryInitState(ctx);
    }
}
