package com.syratec.datamodel.entities.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.cc.interfaces.CAVGroupFullValue;

import org.junit.jupiter.api.Test;

class CAVGroupTest {

    @Test
    void newSystemGroupTakesTheSuppliedName() {
        CAVGroup group = new CAVGroup();

        group.setCAVGroupValue(new CAVGroupFullValue(null, "Call Info", "system variables", 5L));

        assertEquals(5L, group.getSystemId());
        assertEquals("Call Info", group.getName());
    }
}
