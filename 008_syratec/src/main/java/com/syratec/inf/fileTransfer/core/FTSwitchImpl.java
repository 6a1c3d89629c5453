/*
 * Holds an on/off transfer flag for a tree of switches and combines it with an optional schedule.
 * The effective state is the switch's own flag and, when a schedule is set, the schedule's state
 * as well. setTransferEnabled, setSchedule and schedule changes push the effective state to every
 * child and then notify listeners. While the switch's own flag is off, schedule changes only
 * notify listeners.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.core.interfaces.FTSwitch;
import com.syratec.inf.fileTransfer.core.interfaces.ScheduleListener;
import com.syratec.inf.fileTransfer.util.FTUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jboss.logging.Logger;

public class FTSwitchImpl implements FTSwitch, ScheduleListener {

	/**
	 * Copy-on-write sets let propagation iterate while children or listeners are added or removed;
	 * adding the same one twice has no effect.
	 */
	private Set<FTSwitch> children = new CopyOnWriteArraySet<FTSwitch>();
	private Set<ScheduleListener> listeners = new CopyOnWriteArraySet<ScheduleListener>();
	private FTSchedule schedule = null;
	private boolean transferIsEnabled = true;
	private String stateText = null;

	private static Logger log = Logger.getLogger(FTTaskBufferDB.class);


	public void addChild(FTSwitch child) {
		children.add(child);
		// A new child is synced at once with the current effective state.
		child.setTransferEnabled(isTransferEnabled(), stateText);
	}

	public String getStateText() {
		return stateText;
	}

	public boolean isTransferEnabled() {
		if (schedule == null)
			return transferIsEnabled;
		else 
			return transferIsEnabled && schedule.isTransferEnabled(); 
	}

	public void removeChild(FTSwitch child) {
		children.remove(child);
	}

	private void notifyListeners() {
		for (ScheduleListener listener : listeners) {
			try {	//	a listener may fail inside its onChange()
				listener.onChange();
			} catch (Throwable ignore) {
				log.warn("exception while notify listener", ignore);//	ignore it
			}
		}
	}

	private void propagateState(boolean isEnabled, String text) {
		for (FTSwitch child : children) {
			// Children receive the effective state as their own flag, so a disabled parent or
			// schedule disables each child of this class whatever the child's own schedule says.
			child.setTransferEnabled(isEnabled, text);
		}
		notifyListeners();
	}

	@Override
	public void setTransferEnabled(final boolean isEnabled, final String text) {
		transferIsEnabled = isEnabled;
		stateText = text;
		log.debug("setTransferEnabled("+isEnabled+","+text+")");
		log.debug("schedule="+schedule);
		propagateState(isTransferEnabled(), text);
	}

	public void setSchedule(FTSchedule schedule) {
		// Returning early on the same schedule avoids registering this switch twice as its
		// listener.
		if (schedule == this.schedule)
			return;
		// Detaching from the old schedule first stops its changes from reaching this switch.
		if (this.schedule != null)
			this.schedule.removeListener(this);
		this.schedule = schedule;
		if (schedule != null)
			schedule.addListener(this);
		if (transferIsEnabled) {
			propagateState(isTransferEnabled(), "new schedule");
		} else {
			notifyListeners();
		}
	}

	public FTSchedule getSchedule() {
		return schedule;
	}

	@Override
	public void onChange() {
		// Children already hold false while the own flag is off, so only the listeners are told.
		if (transferIsEnabled) {
			propagateState(isTransferEnabled(), "change by schedule on "+FTUtil.getDayTimeWithMS(System.currentTimeMillis()));
		}else {
			notifyListeners();
		}
	}


	@Override
	public String toString() {
		return getClass().getName() + "[isTransferEnabled=" + isTransferEnabled() + ", description = '" + stateText + "']";
	}

	@Override
	public void addScheduleListener(ScheduleListener listener) {
		listeners.add(listener);
		listener.onChange();	//	initialize with current state
	}

	@Override
	public void removeScheduleListener(ScheduleListener listener) {
		listeners.remove(listener);
	}
}
