/*
 * Checks that the groups filter model keeps its mode and selection through saving to and loading
 * from a preferences node, and that removing a group also drops it from the selection. Loading
 * notifies listeners once, and bad stored values fall back instead of failing.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.cc.ui.IPersistentItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GroupsFilterModelTest {

    /**
     * A node under the user root, removed after each test so nothing stays in the user's
     * preferences.
     */
    private final Preferences root = Preferences.userRoot().node("groups_filter_model_test");

    @AfterEach
    void removeNode() throws Exception {
        root.removeNode();
    }

    @Test
    void modeAndSelectionAreKeptAndRemovedGroupsLeaveTheSelection() {
        GroupsFilterModel model = new GroupsFilterModel("skill_groups_filter");
        model.addAllItems(Arrays.asList(new GroupsFilterModel.Item(1L, "Sales"), new GroupsFilterModel.Item(2L, "Support"),
                new GroupsFilterModel.Item(3L, "Billing")));
        model.setItemSelected(1L, true);
        model.setItemSelected(3L, true);
        model.setMode(GroupsFilterModel.Mode.SELECTED_GROUPS);
        // Group 3 was selected, so removing it leaves only group 1 selected.
        model.removeAllItems(Collections.singleton(3L));
        assertEquals(Collections.singleton(1L), model.getSelectedItems());
        model.getPersistentItem().save(root);

        GroupsFilterModel loaded = new GroupsFilterModel("skill_groups_filter");
        AtomicInteger changes = new AtomicInteger();
        loaded.addListener(changes::incrementAndGet);
        IPersistentItem<GroupsFilterModel> item = loaded.getPersistentItem();
        item.load(root);
        assertEquals(GroupsFilterModel.Mode.SELECTED_GROUPS, loaded.getMode());
        assertEquals(Collections.singleton(1L), loaded.getSelectedItems());
        // One load fires one change event.
        assertEquals(1, changes.get());

        // An unknown mode name loads as MY_GROUPS.
        root.node("skill_groups_filter").put("mode", "NO_SUCH_MODE");
        // The entry x is not a number and is skipped. 4 and 5 are kept even though the loaded
        // model holds no groups with those ids.
        root.node("skill_groups_filter").put("selected", "4,x,5");
        item.load(root);
        assertEquals(GroupsFilterModel.Mode.MY_GROUPS, loaded.getMode());
        assertEquals(new java.util.LinkedHashSet<>(Arrays.asList(4L, 5L)), loaded.getSelectedItems());
    }
}
