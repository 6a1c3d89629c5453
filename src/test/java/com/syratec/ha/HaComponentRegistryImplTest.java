/*
 * Tests HaComponentRegistryImpl lookups and service unit readiness. The second test wires a
 * deployer in which service unit su1 holds only component compA. Registering compA's handle alone
 * must leave su1 OUT_OF_SERVICE, and only the later componentRegistered call brings su1
 * IN_SERVICE.
 */
package com.syratec.ha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.saforum.ais.amf.ReadinessState;

class HaComponentRegistryImplTest {

    /** A component without a handle is reported as missing instead of throwing. */
    @Test
    void unknownComponentIsNull() {
        // Nothing is registered, so getComponent must give null for any name rather than throw.
        HaComponentRegistryImpl registry = new HaComponentRegistryImpl(mock(HaContext.class));

        assertNull(registry.getComponent("compA"));
    }

    /** A service unit whose component only has its handle registered is not yet in service. */
    @Test
    void serviceUnitIsInServiceOnlyOnceItsComponentRegistered() {
        HaContext context = mock(HaContext.class);
        HaDeployer deployer = mock(HaDeployer.class);
        when(context.getDeployer()).thenReturn(deployer);
        when(context.getSiManager()).thenReturn(mock(HaSiManager.class));
        // The two mappings point at each other, so the registry can go from compA to su1 and from
        // su1 back to its components.
        when(deployer.getComponentServiceUnits("compA")).thenReturn(Collections.singletonList("su1"));
        when(deployer.getServiceUnitHaComponents("su1")).thenReturn(Collections.singletonList("compA"));
        HaServiceHandle handle = mock(HaServiceHandle.class);
        when(handle.getComponentName()).thenReturn("compA");
        HaComponentRegistryImpl registry = new HaComponentRegistryImpl(context);

        registry.registerHandle(handle);
        // After registerHandle alone, the unit is not yet in service.
        assertEquals(ReadinessState.OUT_OF_SERVICE, registry.getServiceUnitReadinessState("su1"));

        registry.componentRegistered(handle);
        // The second step on the same handle completes the component, and its only unit becomes
        // ready.
        assertEquals(ReadinessState.IN_SERVICE, registry.getServiceUnitReadinessState("su1"));
    }
}
