/*
 * Creates the media selection window on demand: each create call builds a fresh controller, and
 * with it a new model and dialog, from the stored callback, then returns the dialog.
 */
package com.syratec.cc.ui.agent.ui.readystate;

import com.syratec.ui.AbstractWindowHandler;

import java.awt.Window;

class MediaSelectionHandler extends AbstractWindowHandler {
	// data members ===================================================================================================

	private final MediaSelectionCallback callback;

	// constructors ===================================================================================================

	public MediaSelectionHandler(MediaSelectionCallback callback) {
		this.callback = callback;
	}

	// WindowHandler ==================================================================================================

	@Override
    public Window create() {
		return new MediaSelectionController(callback).getWindow();
	}
}
