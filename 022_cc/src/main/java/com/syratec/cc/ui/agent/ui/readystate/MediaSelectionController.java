/*
 * Runs the media selection dialog. It creates the model and the dialog and registers two actions:
 * Ready saves the chosen categories through the callback, and Cancel closes the dialog. Ready is
 * enabled only while the model is savable, and every model change calls update to recheck this.
 * While the dialog is open, a task subscriber disposes it whenever a call task starts or ends.
 * That subscriber is removed from the task manager once the window is closed.
 */
package com.syratec.cc.ui.agent.ui.readystate;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.AgentTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.cc.ui.agent.model.TaskSubscriber;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.constants.client.UIConstants;
import com.syratec.i18n.Translator;
import com.syratec.ui.UIController;
import com.syratec.ui.mvc.ModelListener;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MediaSelectionController extends UIController {
	// constants ======================================================================================================

	private static final String CMD_READY	= "CommandReady";
	private static final String CMD_CANCEL	= "CommandCancel";

	// data members ===================================================================================================

	private final MediaSelectionModel model;
	private final MediaSelectionDialog dialog;

	// constructors ===================================================================================================

	public MediaSelectionController(MediaSelectionCallback callback) {
		// Actions are registered first so that update, at the end of the constructor, can look up
		// the Ready action; their bodies read model and dialog only when clicked, after both
		// fields are set.
		createActions();

		model = new MediaSelectionModel(callback);
		model.addListener(new ModelListener() {
			@Override
            public void changed() {
				MediaSelectionController.this.update();
			}
		});

		dialog = new MediaSelectionDialog(callback.getAgentCallback().getMainFrame(), this, model);

		TaskSubscriber taskSubscriber = new SimpleTaskSubscriber(new AgentTaskListenerAdapter() {
			@Override
            public void taskInitiated(AgentTask task) {
				taskToggled(task);
			}

			@Override
            public void taskFinished(AgentTask task) {
				taskToggled(task);
			}

			private void taskToggled(AgentTask task) {
				// Only call tasks close the dialog; other task types leave it open.
				if (task instanceof CallTask)				// taskToggled when the call is initiated or finished
					dialog.dispose();
			}
		});

		final TaskManager taskManager = callback.getAgentCallback().getTaskManager();
		taskManager.addTaskSubscriber(taskSubscriber);
		// Disposing the dialog, whether by an action or by a task event, fires windowClosed, so
		// the subscriber is detached when the window goes away and the task manager stops
		// notifying it.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
            public void windowClosed(WindowEvent e) {
				taskManager.removeTaskSubscriber(taskSubscriber);
			}
		});

		// Sets the initial state; for example, Ready starts disabled if the model begins with no
		// ready categories.
		update();
	}

	// Controller =====================================================================================================

	@Override
    public Window getWindow() {
		return dialog;
	}

	@Override
    protected void createActions() {
		new UIControllerAction(this, CMD_READY, Translator.getPureLabel(Strings.ACTION_READY),
				CCImageCache.getSingleton().getIcon("resources/images/green.png"), true) {
			@Override
            public void actionPerformed(ActionEvent e) {
				// The state is applied only on Ready; Cancel discards whatever boxes were ticked.
				model.save();
				dialog.dispose();
			}
		};

		new UIControllerAction(this, CMD_CANCEL, UIConstants.UI_CANCEL) {
			@Override
            public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		};
	}

	private void update() {
		getAction(CMD_READY).setEnabled(model.isSavable());
	}
}
