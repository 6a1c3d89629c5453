/*
 * Checks that a skill storage searched by a regular-expression name pattern passes over an object
 * whose name is null instead of failing on it.
 */
package com.syratec.cc.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjectStorageImplTest {

    @Test
    void patternSearchSkipsObjectsWithoutName() {
        ObjectStorageImpl<NamedIdObject<Long>> storage = new ObjectStorageImpl<>(ObjectType.SKILL);
        List<NamedIdObject<Long>> values = Arrays.asList(NamedIdObject.Factory.create(1L, "Sales"),
                NamedIdObject.Factory.create(2L, null), NamedIdObject.Factory.create(3L, "Support"));
        storage.init(values);

        // "Sal.*" matches "Sales" only; "Support" fails the pattern and the unnamed object is
        // skipped.
        assertEquals(List.of("Sales"), storage.findByNamePattern("Sal.*").stream().map(NamedIdObject::getName).toList());
    }
}
