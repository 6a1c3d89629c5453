/*
 * Checks that AcdStatusValueHolderMap flags an entry as changed only when setValue gives an id a
 * different snapshot object, not when it gives the same one again.
 */
package com.syratec.inf.dashboard.stats;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.SkillGroupSnapshotValue;

import org.junit.jupiter.api.Test;

class ValueHolderMapTest {

    @Test
    void settingTheValueAnIdAlreadyHoldsIsNoChange() {
        AcdStatusValueHolderMap map = new AcdStatusValueHolderMap();
        SkillGroupSnapshotValue snapshot = mock(SkillGroupSnapshotValue.class);
        when(snapshot.getSkillId()).thenReturn(5L);
        map.setValue(5L, snapshot);
        // Clearing the flags after the first set means the changed() reads below reflect only the
        // second and third calls.
        map.clearChangeFlags();

        map.setValue(5L, snapshot);
        assertFalse(map.getMap().get(5L).changed());

        // A fresh mock is a different object from the stored snapshot, so this set must flag the
        // entry.
        map.setValue(5L, mock(SkillGroupSnapshotValue.class));
        assertTrue(map.getMap().get(5L).changed());
    }
}
