/*
 * Opens the customer lookup dialog and runs the CRM lookup it submits. The static show passes a
 * new handler to the window singleton manager under the caller's window id. doCreate then builds
 * the dialog with a callback whose values come from the agent callback at the time they are asked
 * for. Submitting hides the dialog, reports the criteria through lookupStarted, and starts the CRM
 * request. A LookupCustomerListener then shows a progress monitor for the request and reports the
 * outcome to the Callback. An empty result shows a warning and re-shows the dialog; a non-empty
 * result or a failure disposes of it.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.LookupCustomerDialog;
import com.syratec.cc.ui.ViewedCRMField;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.CRMQueryingMonitor;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.LongRequestListener;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.ui.BaseWindowHandler;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.ui.WindowSingletonManager;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.Collection;
import java.util.Map;

public class LookupCustomerHandler extends BaseWindowHandler<LookupCustomerDialog> {
	private static final Logger LOG = new Logger(LookupCustomerHandler.class);

	private final Callback callback;

	/**
	 * Creating the handler here is cheap. The dialog itself is built only through doCreate when
	 * the singleton manager needs a window for this id.
	 */
	public static void show(Callback callback) {
		LOG.entering("show", callback);
		WindowSingletonManager.getInstance().show(callback.getWindowId(), new LookupCustomerHandler(callback));
	}

	private LookupCustomerHandler(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected LookupCustomerDialog doCreate() {
		return new LookupCustomerDialog(new LookupCustomerDialog.Callback() {
			@Override
			public Collection<ViewedCRMField> getCRMFields() {
				return LookupCustomerHandler.this.callback.getAgentCallback().getCRMManager().getViewedCRMFields();
			}

			// No field storage is supplied, so the dialog gets null here.
			@Override
			public ObjectStorage<CRMFieldInfoLight> getCRMFieldsStorage() {
				return null;
			}

			@Override
			public Frame getParent() {
				return LookupCustomerHandler.this.callback.getAgentCallback().getMainFrame();
			}

			// The dialog is hidden rather than disposed, so it can be shown again with the same
			// criteria when nothing is found. lookupStarted is told before the request is sent.
			@Override
			public void lookup(LookupCustomerDialog dlg) {
				dlg.setVisible(false);

				Collection<Map<String, String>> criteria = dlg.createCriteriaHash();

				callback.lookupStarted(criteria);

				LookupCustomerHandler.this.callback.getAgentCallback().getCRMManager()
						.lookupCustomers(criteria, new LookupCustomerListener(dlg));
			}

			@Override
			public boolean shouldShowDncOptions() {
				return false;
			}
		}, callback.getAgentCallback().getTypeSettings());
	}

	/**
	 * Passes every created dialog to the caller so it can manage the window.
	 */
	@Override
	protected void doSetup(LookupCustomerDialog window) {
		callback.manageWindow(window);
	}

	/**
	 * Handles one lookup request. The querying monitor on the main frame opens on started and
	 * closes on ended, independent of whether the result is a success or a failure.
	 */
	private class LookupCustomerListener implements LongRequestListener<CRMLookupResult> {
		private final CRMQueryingMonitor qm = new CRMQueryingMonitor(callback.getAgentCallback().getMainFrame());
		private final LookupCustomerDialog dialog;

		public LookupCustomerListener(LookupCustomerDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void started() {
			LOG.entering("started");
			qm.start();
		}

		@Override
		public void ended() {
			LOG.entering("ended");
			qm.close();
		}

		@Override
		public void done(CRMLookupResult result) {
			LOG.entering("done", result);

			// A null record list counts as empty. With records, the dialog is closed before
			// lookupDone. With none, lookupDone still runs first, and then the warning appears and
			// the hidden dialog returns so the criteria can be changed.
			if(result.getRecords() != null && !result.getRecords().isEmpty()) {
				dialog.dispose();
				callback.lookupDone(result);
			} else {
				callback.lookupDone(result);
				Five9OptionPane.showWarningDialog(getParentComponent(), MessageConstants.MSG_CANT_FIND_CUSTOMERS);
				dialog.setVisible(true);
			}
		}

		@Override
		public void failed(ErrorCause cause, Throwable details) {
			LOG.entering("failed", cause, details);
			// The error is shown over the main frame, and the dialog is disposed of before
			// lookupFailed is called, so it cannot be reused.
			UIUtils.displayError(getParentComponent(), MessageConstants.MSG_LOOKUP_CUSTOMERS, details, false);
			dialog.dispose();
			callback.lookupFailed(cause, details);
		}

		private Component getParentComponent() {
			return callback.getAgentCallback().getMainFrame();
		}
	}

	public interface Callback {
		Object getWindowId();

		void manageWindow(Window window);

		AgentCallback getAgentCallback();

		void lookupStarted(Collection<Map<String, String>> criteria);

		void lookupDone(CRMLookupResult result);

		void lookupFailed(ErrorCause cause, Throwable details);
	}
}
