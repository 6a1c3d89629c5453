/*
 * Base for field actions that dial a number. The constructor registers a station listener that
 * reruns update, so the action state follows station changes. createNumberComponent builds the
 * borderless call button, disabled at start, with enabled and disabled call icons taken from the
 * image cache.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentCallback;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

abstract class NumberActionController extends BaseFieldActionController {
	private final AgentCallback callback;

	protected NumberActionController(AgentCallback callback) {
		this.callback = callback;

		callback.addStationListener(new Runnable() {
			@Override
			public void run() {
				update();
			}
		});
	}

	protected AgentCallback getCallback() {
		return callback;
	}

	/**
	 * Starts disabled until update enables it.
	 */
	protected static JComponent createNumberComponent(Action action) {
		JButton result = new JButton(action);
		result.setBorder(null);
		result.setEnabled(false);
		result.setIcon(CCImageCache.getSingleton().getIcon("resources/images/call.png"));
		result.setDisabledIcon(CCImageCache.getSingleton().getIcon("resources/images/dis-call.png"));
		return result;
	}
}
