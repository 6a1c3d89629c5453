/*
 * Shows the incoming-task dialog for call, preview and live-callback tasks as the task manager
 * reports them. The constructor registers one subscriber per task kind, and each listener calls
 * showIncomingTaskDialog. That method opens nothing when the permissions-based display option is
 * DO_NOT_DISPLAY or the task is no longer alive. For call tasks, the occurs option decides the
 * trigger: ringing or answering events, or initiating and initiated events. The shared
 * callTaskShown and proxy fields stop the same call task from getting a second dialog. Both fields
 * are cleared when that task finishes.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.IncomingTaskDialog;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.AgentTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.AgentTaskListenerProxy;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTask;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTaskListenerAdapter;
import com.syratec.cc.ui.agent.ui.callpreviewopts.CallPreviewDisplayOption;
import com.syratec.cc.ui.agent.ui.callpreviewopts.CallPreviewOccursOption;
import com.syratec.cc.ui.agent.ui.callpreviewopts.CallPreviewOptionsModel;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.util.Logger;

class IncomingTaskDialogController {
	private final static Logger LOG = new Logger(IncomingTaskDialogController.class);

	private final AgentCallback callback;

	/**
	 * Finish-listener subscription on the call task whose dialog is open. There is at most one at
	 * a time: subscribe replaces it and unsubscribe releases it and nulls the field.
	 */
	private AgentTaskListenerProxy proxy;
	/**
	 * Call task whose dialog was last opened, compared by reference. Repeated events for that same
	 * task object open nothing, and taskFinished resets the field to null.
	 */
	private CallTask callTaskShown;

	public IncomingTaskDialogController(AgentCallback callback) {
		this.callback = callback;

		callback.getTaskManager().addTaskSubscriber(new SimpleTaskSubscriber<CallTask>(new CallTaskListenerImpl()));
		callback.getTaskManager().addTaskSubscriber(new SimpleTaskSubscriber<PreviewTask>(new PreviewTaskListenerImpl()));
		callback.getTaskManager().addTaskSubscriber(
				new SimpleTaskSubscriber<LiveCallbackTask>(new LiveCallbackTaskListenerImpl()));
	}

	/**
	 * Returns true only when a dialog was actually opened. Call tasks rely on this to decide
	 * whether to start tracking the task. The display option is read anew on every call.
	 */
	private boolean showIncomingTaskDialog(AgentTask task, String title) {
		LOG.entering("showIncomingTaskDialog", task, title);

		CallPreviewDisplayOption displayOption = getCallPreviewOptionsModel().getDisplayOptions();

		LOG.debug("displayOption = " + displayOption);

		if(displayOption == CallPreviewDisplayOption.DO_NOT_DISPLAY) {
			return false;
		}

		if(!task.isAlive()) {
			LOG.debug("Task is not alive anymore");
			return false;
		}

		new IncomingTaskDialog(task, callback, title).setVisible(true);
		return true;
	}

	/**
	 * A new model is built from the current permissions on each call, so a permission change takes
	 * effect at the next task event.
	 */
	private CallPreviewOptionsModel getCallPreviewOptionsModel() {
		return new CallPreviewOptionsModel(callback.getPermissions());
	}

	/**
	 * The old proxy is released before the new one is stored, so a listener never stays attached
	 * to a task that is no longer tracked.
	 */
	private void subscribe(AgentTask task) {
		unsubscribe();
		proxy = AgentTaskListenerProxy.subscribe(task, new AgentTaskListenerImpl());
	}

	private void unsubscribe() {
		if(proxy == null) {
			return;
		}

		proxy.unsubscribe();
		proxy = null;
	}

	private class PreviewTaskListenerImpl extends PreviewTaskListenerAdapter {
		public void previewInitiated(PreviewTask task) {
			LOG.entering("previewInitiated", task);

			showIncomingTaskDialog(task, UIConstants.TITLE_INCOMING_CALL);
		}
	}

	private class CallTaskListenerImpl extends CallTaskListenerAdapter {
		public void callAnswering(CallTask task) {
			LOG.entering("callAnswering", task);
			onPhoneRinging(task);
		}

		public void incomingCallRingingStarted(CallTask task) {
			LOG.entering("incomingCallRingingStarted", task);
			onPhoneRinging(task);
		}

		/**
		 * For any occurs option other than PHONE_RINGING, the dialog opens as soon as the call is
		 * initiating or initiated. Both events can fire for one call, and the reference check in
		 * showIncomingCallDialog keeps this to a single dialog.
		 */
		public void callInitiating(CallTask task) {
			LOG.entering("callInitiating", task);
			if(getCallPreviewOptionsModel().getOccursOptions() != CallPreviewOccursOption.PHONE_RINGING) {
				showIncomingCallDialog(task);
			}
		}

		public void callInitiated(CallTask task, boolean autoAnswer) {
			LOG.entering("callInitiated", task, autoAnswer);
			if(getCallPreviewOptionsModel().getOccursOptions() != CallPreviewOccursOption.PHONE_RINGING) {
				showIncomingCallDialog(task);
			}
		}

		/**
		 * Counterpart of the initiating path: a dialog is shown on ringing or answering only when
		 * the occurs option is PHONE_RINGING.
		 */
		private void onPhoneRinging(CallTask task) {
			CallPreviewOccursOption occursOption = getCallPreviewOptionsModel().getOccursOptions();

			LOG.debug("occursOption = " + occursOption);

			if(occursOption == CallPreviewOccursOption.PHONE_RINGING) {
				showIncomingCallDialog(task);
			}
		}

		private void showIncomingCallDialog(CallTask task) {
			LOG.entering("showIncomingCallDialog", task);

			// preview sessions and call type 7 get no incoming dialog
			if(task.getTaskInfo().getPreviewSessionId() != null || task.getTaskInfo().getCallType() == 7) {
				return;
			}

			LOG.debug("callTaskShown = " + callTaskShown + ", callTask = " + task);

			if(callTaskShown == task) {
				return;
			}

			if(!showIncomingTaskDialog(task, UIConstants.TITLE_INCOMING_CALL)) {
				return;
			}

			// Tracking starts only after a dialog was really shown. If display is off,
			// callTaskShown stays unchanged, so a later event for the task is evaluated again.
			subscribe(task);
			callTaskShown = task;
		}
	}

	private class LiveCallbackTaskListenerImpl extends LiveCallbackTaskListenerAdapter {
		public void liveCallbackInitiating(LiveCallbackTask task, boolean autoAnswer) {
			LOG.entering("liveCallbackInitiating", task, autoAnswer);

			showIncomingTaskDialog(task, UIConstants.TITLE_QUEUE_CALLBACK_REQUEST);
		}
	}

	private class AgentTaskListenerImpl extends AgentTaskListenerAdapter {
		/**
		 * Ending the tracked task detaches its listener and forgets it, so a later task can open a
		 * dialog even if it is the same object.
		 */
		public void taskFinished(AgentTask task) {
			LOG.entering("taskFinished", task);
			unsubscribe();
			callTaskShown = null;
		}
	}
}
