/*
 * Keeps a set of AWT components visible only while voicemail processing is possible, meaning the
 * voicemail media permission is enabled or the task manager's voicemail state is not idle.
 * Permission changes and voicemail task start and finish events each recompute that flag. A change
 * toggles every registered component and then runs the Runnable listeners. Components added later
 * take the current value at once.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.MediaCategory;
import com.syratec.cc.ui.agent.model.TaskAdapter;
import com.syratec.cc.ui.agent.model.VoicemailTask;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

public class ProcessVMController
{
	private static final Logger LOG = new Logger(ProcessVMController.class);

	private final AgentCallback callback;
	private final Collection<Component> processVMComponents = new ArrayList<Component>();
	/**
	 * Runnables registered here run only when the flag actually changes, not on every recompute.
	 * None can be added before the constructor finishes, so the first computation there reaches no
	 * listener.
	 */
	private final ListenersProxy<Runnable> listeners = ListenersProxy.create(Runnable.class, LOG.getImpl());
	/**
	 * Starts false and is computed from the current permissions and task state in the constructor.
	 */
	private boolean canProcessVM;

	public ProcessVMController(AgentCallback callback)
	{
		LOG.entering("<init>");

		this.callback = callback;
		this.callback.getPermissions().addListener(new AgentPermissionsListenerImpl());
		this.callback.getTaskManager().addListener(new TaskListenerImpl());
		updateView();
	}

	public void addListener(Runnable listener)
	{
		listeners.addListener(listener);
	}

	public void addComponent(Component component)
	{
		processVMComponents.add(component);
		component.setVisible(canProcessVM);
	}

	private void updateView()
	{
		AgentPermissions permissions = callback.getPermissions();
		boolean isVoicemailEnabled = permissions.isMediaEnabled(MediaCategory.VOICEMAIL);
		// The not-idle clause keeps components visible while a voicemail is still being handled.
		// If the permission is revoked mid-task, the flag stays true until taskFinished triggers a
		// recompute with an idle state.
		updateView(isVoicemailEnabled || !callback.getTaskManager().voicemailState().idle());
	}

	private void updateView(boolean canProcessVM)
	{
		if (this.canProcessVM != canProcessVM) {
			for (Component comp : processVMComponents) {
				comp.setVisible(canProcessVM);
			}
			this.canProcessVM = canProcessVM;
			listeners.proxy().run();
		}
	}

	private class AgentPermissionsListenerImpl implements AgentPermissionsListener
	{
		public void permissionsChanged(AgentPermissions permissions)
		{
			updateView();
		}
	}

	private class TaskListenerImpl extends TaskAdapter
	{
		@Override
		public void taskStarted(AgentTask task)
		{
			if (task instanceof VoicemailTask) {
				updateView();
			}
		}

		@Override
		public void taskFinished(AgentTask task)
		{
			if (task instanceof VoicemailTask) {
				updateView();
			}
		}
	}
}
