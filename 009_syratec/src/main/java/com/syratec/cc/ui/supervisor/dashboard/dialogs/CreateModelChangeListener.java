/*
 * Callback that CreateModel fires after its file name or sheet selection changes.
 */
package com.syratec.cc.ui.supervisor.dashboard.dialogs;

public interface CreateModelChangeListener {
	void onCreateModelChanged();
}
