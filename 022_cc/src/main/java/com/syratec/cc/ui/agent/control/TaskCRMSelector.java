/*
 * Applies a CRM record chosen in a selection window to an agent task, using the set option fixed
 * at construction. It reports whether the task's current record was modified. It never allows
 * selecting no record, and ties a window's lifetime to the task.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.AgentTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.AgentTaskListenerProxy;
import com.syratec.cc.ui.agent.ui.selectcrm.CRMSelector;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TaskCRMSelector implements CRMSelector
{
	private final AgentTask task;
	private final AgentTask.SetCRMRecordOption setCRMRecordOption;

	public TaskCRMSelector(AgentTask task, AgentTask.SetCRMRecordOption setCRMRecordOption)
	{
		this.task = task;
		this.setCRMRecordOption = setCRMRecordOption;
	}

	public boolean isCurrentRecordModified()
	{
		return task.getRecordManager().isRecordModified();
	}

	public void setSelected(CRMRecordValue record)
	{
		task.setCRMRecord(record, setCRMRecordOption);
	}

	public boolean canSelectNone()
	{
		return false;
	}

	/**
	 * The window is disposed when the task finishes. Disposing or closing it fires windowClosed,
	 * which unsubscribes the task listener so that it no longer refers to the window.
	 */
	public void manageWindow(final Window window)
	{
		AgentTaskListenerProxy proxy = AgentTaskListenerProxy.subscribe(task, new AgentTaskListenerAdapter()
		{
			public void taskFinished(AgentTask task)
			{
				window.dispose();
			}
		});

		window.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent event)
			{
				proxy.unsubscribe();
			}
		});
	}
}
