/*
 * Checks that namesToIdsImpl still maps every requested name when two rows in the data source
 * share a name.
 */
package com.syratec.cc.interfaces.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.inf.interfaces.NamedIdObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class VccNativeQueryRepositoryHelperTest {

    @Test
    void namesSharedByTwoEntitiesDoNotHideOtherRequestedNames() {
        SerializableDataSource<NamedIdObject<Long>> dataSource = session -> List.of(
                NamedIdObject.Factory.create(1L, "Sales"), NamedIdObject.Factory.create(2L, "Sales"),
                NamedIdObject.Factory.create(3L, "Support"));

        Map<String, Long> namesToIds = VccNativeQueryRepositoryHelper.namesToIdsImpl(List.of("Sales", "Support"),
                dataSource, null);

        // With Sales at ids 1 and 2, the first id, 1, is the one kept, and Support still maps to
        // 3.
        assertEquals(Map.of("Sales", 1L, "Support", 3L), namesToIds);
    }
}
