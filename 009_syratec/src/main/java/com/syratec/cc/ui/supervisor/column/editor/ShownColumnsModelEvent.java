/*
 * Notifies shown-columns model listeners of one of three change types and the affected group,
 * which is null for group-list changes and for the final event of a reset of all groups.
 */
package com.syratec.cc.ui.supervisor.column.editor;

import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;

import java.util.EventObject;

public class ShownColumnsModelEvent extends EventObject {

	private static final long serialVersionUID = 4228963682608392409L;

	public static final int SHOWN_COLUMNS_CHANGED = 0;

	public static final int CURRENT_GROUP_CHANGED = 1;

	public static final int GROUPS_CHANGED = 2;

	private int type;

	private GaugeGroup group;

	public ShownColumnsModelEvent(Object source, int type, GaugeGroup group) {
		super(source);
		this.type = type;
		this.group = group;
	}

	public int getType() {
		return type;
	}

	public GaugeGroup getGroup() {
		return group;
	}

}
