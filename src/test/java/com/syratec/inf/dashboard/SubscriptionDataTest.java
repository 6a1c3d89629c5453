/*
 * Tests that an ACD status subscription reports a skill removed from the configuration as a
 * change, even though no snapshot changed. A mocked controller serves a live one-skill map that
 * the test later empties. A real entity data map holds the snapshot for skill 5, and its change
 * flags are cleared between calls so that only the removal is left.
 */
package com.syratec.inf.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.dashboard.data.SkillEntityValue;
import com.syratec.inf.dashboard.metadata.EntityDataType;
import com.syratec.inf.dashboard.metadata.EntityType;
import com.syratec.inf.dashboard.stats.EntityDataMap;
import com.syratec.inf.dashboard.stats.ValueHolderMap;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SubscriptionDataTest {

    /**
     * Suppresses the warning for the unchecked cast of the map entry to a typed value holder.
     */
    @SuppressWarnings("unchecked")
    @Test
    void deletedEntityIsSentAsChange() throws Exception {
        SkillEntityValue skill = new SkillEntityValue(5L, "Sales", "sales skill");
        Map<Long, SkillEntityValue> skills = new HashMap<>();
        skills.put(5L, skill);
        CustomerController controller = mock(CustomerController.class);
        // The controller hands out the live skills map, so clearing it later removes skill 5 from
        // what the subscription sees.
        doReturn(skills).when(controller).getFilteredMap(any(EntityType.class), any(Filter.class));
        when(controller.getSkillEntity(anyLong())).thenAnswer(inv -> skills.get(inv.getArgument(0)));
        UserConnection connection = mock(UserConnection.class);
        when(connection.getCustomerController()).thenReturn(controller);
        Filter filter = mock(Filter.class);
        when(filter.verifySkill(anyLong())).thenReturn(true);

        SubscriptionData subscription = new SubscriptionData(connection);
        subscription.setType(EntityDataType.ACD_STATUS);
        // The subscription selects only the skillName column.
        subscription.setParams(new JSONObject("{\"select\":[\"skillName\"]}"));

        EntityDataMap data = new EntityDataMap();
        SkillGroupSnapshotValue snapshot = mock(SkillGroupSnapshotValue.class);
        when(snapshot.getSkillId()).thenReturn(5L);
        ((ValueHolderMap<SkillGroupSnapshotValue>) data.get(EntityDataType.ACD_STATUS))
                .setValue(5L, snapshot);

        // The first call sees the new snapshot and returns an update. After clearChangeFlags the
        // same data yields null, meaning there is nothing to send.
        assertNotNull(subscription.onDataChanged(data, false, filter));
        data.clearChangeFlags();
        assertNull(subscription.onDataChanged(data, false, filter));

        // the skill is removed from the configuration and its holder is marked deleted, nothing
        // else changes
        skills.clear();
        // An empty set of existing ids marks the holder of skill 5 as deleted.
        data.get(EntityDataType.ACD_STATUS).updateExistingEntityList(new HashSet<Long>());

        JSONObject update = subscription.onDataChanged(data, false, filter);
        assertNotNull(update);
        // The update is still sent, with an empty rows array, because the removed skill has no row
        // left.
        assertEquals(0, update.getJSONArray("rows").length(), update.toString());
    }
}
