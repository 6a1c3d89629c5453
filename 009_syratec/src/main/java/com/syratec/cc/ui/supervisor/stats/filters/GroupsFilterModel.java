package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.PersistentItemBase;
import com.syratec.ui.mvc.AbstractModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

/**
 * State of a groups filter (agent groups or skills): the groups the user may pick from, the mode
 * (the user's own groups, all groups, or the selected ones) and the selection. The mode and the
 * selection are kept in the user preferences under the model's name.
 */
public class GroupsFilterModel extends AbstractModel {

    /**
     * MY_GROUPS is the starting mode. It is also what doLoad falls back to when the stored mode is
     * missing or unreadable.
     */
    public enum Mode {
        MY_GROUPS, ALL_GROUPS, SELECTED_GROUPS
    }

    /**
     * A group that can be picked: its id and name.
     */
    public static class Item {

        private final Long id;
        private final String name;

        public Item(Long id, String name) {
            this.id = id;
            this.name = name;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final String KEY_MODE = "mode";
    private static final String KEY_SELECTED = "selected";
    private static final String IDS_DELIMITER = ",";

    private final String name;
    /**
     * Maps group id to name, kept in insertion order so getItems lists ids in the order they were
     * first added. Re-adding a known id replaces its name but keeps its place.
     */
    private final Map<Long, String> items = new LinkedHashMap<Long, String>();
    /**
     * May hold ids that are not in items. Neither setItemSelected nor doLoad checks them against
     * items, so a selection can be loaded before the groups arrive.
     */
    private final Set<Long> selectedItems = new LinkedHashSet<Long>();
    private Mode mode = Mode.MY_GROUPS;

    public GroupsFilterModel(String name) {
        this.name = name;
    }

    public synchronized Mode getMode() {
        return mode;
    }

    /**
     * Sets the mode and tells the listeners, also when the mode stays the same (the selection may
     * have changed under it).
     */
    public void setMode(Mode mode) {
        // Checked before the lock so mode is never null; doSave relies on that when it calls
        // name().
        if (mode == null) {
            throw new NullPointerException("mode is null");
        }
        synchronized (this) {
            this.mode = mode;
        }
        // Listeners are told outside the lock, so they never run while this thread holds the
        // model's monitor.
        changed();
    }

    /**
     * The ids of the groups that can be picked, in the order they were added.
     */
    public synchronized Collection<Long> getItems() {
        return Collections.unmodifiableList(new ArrayList<Long>(items.keySet()));
    }

    /**
     * The ids of the selected groups; a copy.
     */
    public synchronized Set<Long> getSelectedItems() {
        return new LinkedHashSet<Long>(selectedItems);
    }

    /**
     * Selects or unselects a group. The listeners are told by the next setMode or changed call.
     */
    public synchronized void setItemSelected(Long id, boolean selected) {
        if (selected) {
            selectedItems.add(id);
        } else {
            selectedItems.remove(id);
        }
    }

    public void addAllItems(Collection<Item> itemsToAdd) {
        boolean added = false;
        synchronized (this) {
            for (Item item : itemsToAdd) {
                // True only if at least one id was new. A batch that only renames known groups
                // sets no flag and tells no listener.
                added |= !items.containsKey(item.getId());
                items.put(item.getId(), item.getName());
            }
        }
        if (added) {
            changed();
        }
    }

    /**
     * Removes the groups (and drops them from the selection).
     */
    public void removeAllItems(Collection<Long> ids) {
        boolean removed = false;
        synchronized (this) {
            for (Long id : ids) {
                // The id leaves the selection even when it was not among the items; only removals
                // from items count for the notification.
                removed |= items.remove(id) != null;
                selectedItems.remove(id);
            }
        }
        if (removed) {
            changed();
        }
    }

    /**
     * Tells the listeners that the model has changed.
     */
    public void changed() {
        notifyListeners();
    }

    public IPersistentItem<GroupsFilterModel> getPersistentItem() {
        return new PersistentItem();
    }

    @Override
    public synchronized String toString() {
        return "GroupsFilterModel [name=" + name + ", mode=" + mode + ", selected=" + selectedItems + "]";
    }

    private class PersistentItem extends PersistentItemBase<GroupsFilterModel> {

        PersistentItem() {
            super(GroupsFilterModel.this, name);
        }

        @Override
        protected void doLoad(GroupsFilterModel model, Preferences prefs) {
            Mode loadedMode;
            // An unknown name throws IllegalArgumentException from valueOf; that is caught here
            // and MY_GROUPS is used.
            try {
                loadedMode = Mode.valueOf(prefs.get(KEY_MODE, Mode.MY_GROUPS.name()));
            } catch (IllegalArgumentException e) {
                loadedMode = Mode.MY_GROUPS;
            }
            synchronized (GroupsFilterModel.this) {
                selectedItems.clear();
                // The selection is stored as ids joined by commas. An empty value gives an empty
                // selection. Empty tokens are skipped by StringTokenizer and unparsable ones are
                // dropped, so " 4,,x,9" loads as {4, 9}.
                StringTokenizer st = new StringTokenizer(prefs.get(KEY_SELECTED, ""), IDS_DELIMITER);
                while (st.hasMoreTokens()) {
                    try {
                        selectedItems.add(Long.valueOf(st.nextToken().trim()));
                    } catch (NumberFormatException e) {
                        // a damaged entry is dropped
                    }
                }
            }
            // Called after the selection is filled, so listeners are told once and see the new
            // mode and selection together.
            setMode(loadedMode);
        }

        @Override
        protected void doSave(GroupsFilterModel model, Preferences prefs) {
            StringBuilder buf = new StringBuilder();
            Mode savedMode;
            // Mode and ids are read under one lock so the stored pair matches. The preferences are
            // written outside the lock. Example: selection {3, 7} in mode SELECTED_GROUPS is
            // stored as "3,7" and "SELECTED_GROUPS".
            synchronized (GroupsFilterModel.this) {
                savedMode = mode;
                for (Long id : selectedItems) {
                    if (buf.length() != 0) {
                        buf.append(IDS_DELIMITER);
                    }
                    buf.append(id);
                }
            }
            prefs.put(KEY_MODE, savedMode.name());
            prefs.put(KEY_SELECTED, buf.toString());
        }
    }
}
