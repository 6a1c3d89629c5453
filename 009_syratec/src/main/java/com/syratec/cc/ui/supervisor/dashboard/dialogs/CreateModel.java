/*
 * Holds the file name and selected sheets for the create dialog, and notifies registered listeners
 * after each change. Registration is synchronized, and notification calls a snapshot outside the
 * lock. The file name and sheet list themselves are not guarded.
 */
package com.syratec.cc.ui.supervisor.dashboard.dialogs;

import com.syratec.cc.ui.supervisor.dashboard.Sheet;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CreateModel {

	private String fileName;

	private final Collection<Sheet> sheetsSelected;
	private final List<CreateModelChangeListener> listeners;

	public CreateModel() {
		// Initial capacity is the number of gauge groups.
		sheetsSelected = new ArrayList <Sheet>(GaugeGroup.VALUES.size());
		listeners = new ArrayList<CreateModelChangeListener>();
	}

	public synchronized void addChangeListener(CreateModelChangeListener l) {
		// A listener registered twice is kept once, so it gets one call per change.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public synchronized void removeChangeListener(CreateModelChangeListener l) {
		listeners.remove(l);
	}

	private void notifyListeners() {
		List<CreateModelChangeListener> listenersCopy;

		synchronized (this) {
			// Copied under the lock and called outside it, so a listener can add or remove
			// listeners during a callback without disturbing this loop.
			listenersCopy = new ArrayList<CreateModelChangeListener>(listeners);
		}

		for (CreateModelChangeListener createModelChangeListener : listenersCopy) {
			createModelChangeListener.onCreateModelChanged();
		}
	}

	public void addSelectedSheet(Sheet sheet) {
		// The list keeps duplicates; remove drops only the first matching entry.
		sheetsSelected.add(sheet);
		notifyListeners();
	}

	public void removeSelectedSheet(Sheet sheet) {
		sheetsSelected.remove(sheet);
		notifyListeners();
	}

	public Collection<Sheet> getSelectedSheets() {
		// Read-only view: callers see later changes but must go through add and remove to make
		// them.
		return sheetsSelected == null ? null : Collections.unmodifiableCollection(sheetsSelected);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		// Listeners are notified even when the name is unchanged.
		this.fileName = fileName;

		notifyListeners();
	}
}
