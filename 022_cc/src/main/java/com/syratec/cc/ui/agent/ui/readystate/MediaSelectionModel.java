/*
 * Holds the set of categories the user has marked ready, seeded from the task manager's
 * ready-default categories, and reports whether that choice can be saved. Every change notifies
 * listeners; save passes a new ReadyState built from the set to the callback.
 */
package com.syratec.cc.ui.agent.ui.readystate;

import com.syratec.cc.ui.agent.model.MediaCategory;
import com.syratec.cc.ui.agent.model.ReadyState;
import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.ui.mvc.AbstractModel;

import java.util.EnumSet;
import java.util.Set;

class MediaSelectionModel extends AbstractModel {
	// data members ===================================================================================================

	private final MediaSelectionCallback callback;
	private final EnumSet<MediaCategory> readyCategories;

	// constructors ===================================================================================================

	MediaSelectionModel(MediaSelectionCallback callback) {	
		this.callback = callback;
		// Copied so ticking boxes never alters the task manager's default set.
		readyCategories = EnumSet.copyOf(getTaskManager().getReadyDefaultCategories());
	}
	
	// public =========================================================================================================

	public Set<MediaCategory> getCategories() {
		// Fetched from the task manager on each call rather than cached.
		return getTaskManager().getMediaCategories();
	}

	public boolean isCategoryReady(MediaCategory category) {
		return readyCategories.contains(category);
	}

	public void setCategoryReady(MediaCategory category, boolean ready) {
		if (ready)
			readyCategories.add(category);
		else
			readyCategories.remove(category);
		notifyListeners();
	}
	
	public boolean isSavable() {
		// An empty choice cannot be saved: unticking the last box makes this false and disables
		// Ready.
		return !readyCategories.isEmpty();
	}

	public void save() {
		callback.setReadyState(new ReadyState(readyCategories));
	}

	// private ========================================================================================================

	private TaskManager getTaskManager() {
		return callback.getAgentCallback().getTaskManager();
	}
}
