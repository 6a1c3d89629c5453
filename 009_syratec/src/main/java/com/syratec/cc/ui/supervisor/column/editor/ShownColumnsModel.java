/*
 * Keeps, for each gauge group, a list of hidden gauges, an ordered list of shown gauges and an
 * optional copy of the default shown list, plus the ordered list of groups and a selected group.
 * addGroup must run before any per-group call, because it creates both lists and the other methods
 * look them up without creating them. Showing, hiding, reordering and resetting move gauges within
 * or between the two lists and then notify listeners through fireContentsChanged. addColumn fills
 * the lists without firing an event.
 */
package com.syratec.cc.ui.supervisor.column.editor;

import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class ShownColumnsModel implements IShownColumnsModel {

	/**
	 * Hidden gauges per group, the ones that can still be shown.
	 */
	private Map<GaugeGroup, List<Gauge>> columns = new HashMap<GaugeGroup, List<Gauge>>();

	/**
	 * Shown gauges per group in display order; moveShownColumnUp and moveShownColumnDown change
	 * this order.
	 */
	private Map<GaugeGroup, List<Gauge>> shownColumns = new HashMap<GaugeGroup, List<Gauge>>();

	private Map<GaugeGroup, List<Gauge>> defaultShownColumns = new HashMap<GaugeGroup, List<Gauge>>();

	/**
	 * Order used by getGroupAt and by the loops in containsColumn, setDefault and isDefault.
	 */
	private List<GaugeGroup> groups = new ArrayList<GaugeGroup>();

	private GaugeGroup currentGroup = null;

	private EventListenerList listenersList = new EventListenerList();

	public ShownColumnsModel() {
	}

	@Override
	public void addListener(final IShownColumnsModelListener listener) {
		listenersList.add(IShownColumnsModelListener.class, listener);
	}

	@Override
	public void removeListener(final IShownColumnsModelListener listener) {
		listenersList.remove(IShownColumnsModelListener.class, listener);
	}

	@Override
	public Gauge getColumnAt(final GaugeGroup group, final int index) {
		List<Gauge> g = columns.get(group);

		if (g != null) {
			// An unknown group yields null, but an out-of-range index throws from List.get.
			return g.get(index);
		} else {
			return null;
		}
	}

	@Override
	public int getColumnsCount(final GaugeGroup group) {
		List<Gauge> g = columns.get(group);
		if (g != null) {
			return g.size();
		} else {
			return 0;
		}
	}

	@Override
	public Gauge getShownColumnAt(final GaugeGroup group, final int index) {
		List<Gauge> g = shownColumns.get(group);
		if (g != null) {
			return g.get(index);
		} else {
			return null;
		}
	}

	@Override
	public int getShownColumnsCount(final GaugeGroup group) {
		List<Gauge> g = shownColumns.get(group);
		if (g != null) {
			return shownColumns.get(group).size();
		} else {
			return 0;
		}
	}

	public void makeColumnVisible(final GaugeGroup group, final Gauge gauge) {
		if (columns.get(group) == null) {
			throw new IllegalArgumentException("There is no group " + group
					+ " in model.");
		}
		// The gauge is removed from the hidden list and appended at the end of the shown list.
		columns.get(group).remove(gauge);
		shownColumns.get(group).add(gauge);
		fireContentsChanged(this, ShownColumnsModelEvent.SHOWN_COLUMNS_CHANGED,
				group);
	}

	public void makeColumnInvisible(GaugeGroup group, Gauge gauge) {
		if (shownColumns.get(group) == null) {
			throw new IllegalArgumentException("There is no group " + group
					+ " in model.");
		}
		shownColumns.get(group).remove(gauge);
		columns.get(group).add(gauge);
		fireContentsChanged(this, ShownColumnsModelEvent.SHOWN_COLUMNS_CHANGED,
				group);
	}

	public void moveShownColumnUp(GaugeGroup group, Gauge gauge) {
		List<Gauge> list = shownColumns.get(group);
		if (list == null) {
			throw new IllegalArgumentException("There is no group " + group
					+ " in model.");
		}
		// Matches by identity. A result of -1 fails the index > 0 test, so an absent gauge changes
		// nothing and fires nothing. Example: moving C in [A,B,C] finds index 2 and swaps it with
		// B, giving [A,C,B].
		int index = findGaugeInList(list, gauge);
		if (index > 0) {
			Gauge before = list.get(index - 1);
			Gauge after = list.get(index);
			list.set(index - 1, after);
			list.set(index, before);
			fireContentsChanged(this,
					ShownColumnsModelEvent.SHOWN_COLUMNS_CHANGED, group);
		}
	}

	public void moveShownColumnDown(GaugeGroup group, Gauge gauge) {
		List<Gauge> list = shownColumns.get(group);
		if (list == null) {
			throw new IllegalArgumentException("There is no group " + group
					+ " in model.");
		}
		int index = findGaugeInList(list, gauge);
		// Example: moving A in [A,B,C] finds index 0, which is below 2, giving [B,A,C]. The last
		// gauge or an absent one changes nothing.
		if ((index >= 0) && (index < list.size() - 1)) {
			Gauge before = list.get(index);
			Gauge after = list.get(index + 1);
			list.set(index, after);
			list.set(index + 1, before);
			fireContentsChanged(this,
					ShownColumnsModelEvent.SHOWN_COLUMNS_CHANGED, group);
		}
	}

	public boolean containsColumn(Gauge gauge) {
		// Checks the hidden list and then the shown list of every group, using equals rather than
		// identity.
		for (GaugeGroup group : groups) {
			if (columns.get(group).contains(gauge)) {
				return true;
			} else if (shownColumns.get(group).contains(gauge)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsGroup(GaugeGroup group) {
		return this.groups.contains(group);
	}

	// Index by identity, not equals()
	private static int findGaugeInList(List<Gauge> list, Gauge gauge) {
		int i = 0;
		for (Gauge g : list) {
			if (g == gauge) {
				return i;
			}
			i++;
		}
		return -1;
	}

	@Override
	public GaugeGroup getGroupAt(int index) {
		return groups.get(index);
	}

	@Override
	public int getGroupsCount() {
		return groups.size();
	}

	@Override
	public GaugeGroup getSelectedGroup() {
		return currentGroup;
	}

	public void setSelectedGroup(final GaugeGroup group) {
		// The event fires even when the group is unchanged or null, and the group is not checked
		// against the registered groups.
		this.currentGroup = group;
		fireContentsChanged(this,
				ShownColumnsModelEvent.CURRENT_GROUP_CHANGED, group);
	}

	@Override
	public void setDefaultShownColumns(GaugeGroup group, List<Gauge> defaults) {
		if (group == null) {
			throw new NullPointerException();
		}
		// Stores a copy, so later changes to the caller's list do not alter the defaults.
		ArrayList<Gauge> def = new ArrayList<Gauge>();
		def.addAll(defaults);
		this.defaultShownColumns.put(group, def);
		fireContentsChanged(this, ShownColumnsModelEvent.SHOWN_COLUMNS_CHANGED,
				group);
	}

	@Override
	public void setDefault(GaugeGroup group) {
		if (!groups.contains(group) || defaultShownColumns.get(group) == null) {
			return;
		}
		// Example: with hidden [C], shown [A,B] and defaults [B,C], hidden becomes [C,A,B], shown
		// becomes [B,C], and removing those leaves hidden as [A].
		List<Gauge> columnsList = columns.get(group);
		List<Gauge> shownColumnsList = shownColumns.get(group);
		columnsList.addAll(shownColumnsList);
		shownColumnsList.clear();
		shownColumnsList.addAll(defaultShownColumns.get(group));
		for (Gauge gauge : shownColumnsList) {
			columnsList.remove(gauge);
		}
		fireContentsChanged(this, ShownColumnsModelEvent.SHOWN_COLUMNS_CHANGED,
				group);
	}

	@Override
	public void setDefault() {
		// Each group fires its own event, then one more event with a null group marks the whole
		// reset.
		for (GaugeGroup group : groups) {
			setDefault(group);
		}
		fireContentsChanged(this, ShownColumnsModelEvent.SHOWN_COLUMNS_CHANGED,
				null);
	}

	@Override
	public boolean isDefault(GaugeGroup group) {
		List<Gauge> shownColumnsList = shownColumns.get(group);
		if (shownColumnsList != null) {
			// List.equals compares elements and order, so reordering alone makes a group
			// non-default. A registered group with no defaults compares against null and counts as
			// non-default.
			return shownColumnsList.equals(defaultShownColumns.get(group));
		} else {
			// A group with no shown list counts as default.
			return true;
		}
	}

	@Override
	public boolean isDefault() {
		for (GaugeGroup group : groups) {
			if (!isDefault(group)) {
				return false;
			}
		}
		return true;
	}

	private void fireContentsChanged(Object source, int type, GaugeGroup group) {
		Object[] listeners = listenersList.getListenerList();
		ShownColumnsModelEvent evt = null;
		// EventListenerList stores class and listener pairs, so the loop steps by two. Walking
		// from the end notifies the most recently added listener first. The event is built only
		// once a listener is found.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == IShownColumnsModelListener.class) {
				if (evt == null) {
					evt = new ShownColumnsModelEvent(source, type, group);
				}
				((IShownColumnsModelListener) listeners[i + 1])
						.onShownColumnsModelChanged(evt);
			}
		}
	}

	private static Gauge getGauge(String id) {
		return GaugesManager.getInstance().getGauge(id);
	}

	public void addGroup(final GaugeGroup group) {
		// Creates both lists for the group, which every per-group method needs before it can run.
		columns.put(group, new ArrayList<Gauge>());
		shownColumns.put(group, new ArrayList<Gauge>());
		groups.add(group);
		fireContentsChanged(this, ShownColumnsModelEvent.GROUPS_CHANGED, null);
	}

	public void addColumn(final GaugeGroup group, final String id,
			final boolean shown) {
		if (shown) {
			// The id is resolved through GaugesManager before the gauge is appended to the chosen
			// list.
			shownColumns.get(group).add(getGauge(id));
		} else {
			columns.get(group).add(getGauge(id));
		}
	}

}
