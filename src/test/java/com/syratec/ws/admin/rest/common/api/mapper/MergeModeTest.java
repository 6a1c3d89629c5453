/*
 * Checks how merge modes treat a missing source value: CREATE writes the default, PATCH writes
 * nothing for null even with a default, CREATE without a default writes nothing, and PATCH writes
 * a given value, so only "DENY" and "given" reach the list.
 */
package com.syratec.ws.admin.rest.common.api.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MergeModeTest {

    @Test
    void createAppliesDefaultsAndPatchKeepsStoredValue() {
        List<String> written = new ArrayList<>();
        MergeMode.CREATE.getFrom(() -> (String) null).withDefault(() -> "DENY").set(written::add);
        MergeMode.PATCH.getFrom(() -> (String) null).withDefault(() -> "DENY").set(written::add);
        MergeMode.CREATE.getFrom(() -> (String) null).set(written::add);
        MergeMode.PATCH.getFrom(() -> "given").withDefault(() -> "DENY").set(written::add);
        assertEquals(List.of("DENY", "given"), written);
    }
}
