/*
 * Decides once, after the skill manager reports its skills initialized, which skills become active
 * for the agent. With no skills, the active set is empty. With permission to manage skills, it
 * either shows a selection dialog or, when the user preference turns the dialog off, reuses the
 * last active skills. Without that permission, every assigned skill becomes active.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.SelectSkillDialog;
import com.syratec.cc.ui.agent.model.Skill;
import com.syratec.cc.ui.agent.model.SkillListenerAdapter;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SkillController
{
	public static final String SHOW_SELECT_DIALOG = "show.select.dialog";
	public static final boolean DEFAULT_SHOW_SELECT_DIALOG = true;

	private static final Logger LOG = new Logger(SkillController.class);

	private final AgentCallback agentCallback;
	private final SelectSkillDialog.SkillSelectedListener skillListener;
	private boolean canManage;

	SkillController(AgentCallback callback, SelectSkillDialog.SkillSelectedListener skillListener)
	{
		this.agentCallback = callback;
		this.skillListener = skillListener;
		agentCallback.getSkillManager().addListener(new SkillListenerAdapter()
		{
			public void skillsInitialized()
			{
				process();
				// Removing the listener after the first run makes process happen a single time
				// even if initialization is reported again.
				agentCallback.getSkillManager().removeListener(this);
			}
		});
	}

	private void process()
	{
		LOG.entering("process");

		// Stored in the field because activeSkillsSelected passes it on to setActiveSkills,
		// including calls made later from the dialog's listener.
		canManage = agentCallback.getPermissions().canManageSkillAvailability();

		Boolean showDialog = agentCallback.getUserPreferences().getBoolean(SHOW_SELECT_DIALOG, DEFAULT_SHOW_SELECT_DIALOG);

		if (agentCallback.getSkillManager().getSkills().isEmpty()) {
			LOG.trace("Agent doesn't have skills assigned");

			skillListener.skillsSelected(null);//disable skillSelectionDialog
			activeSkillsSelected(new ArrayList<Long>()); //disable next skill selection even if agent has permission to manage agent's skill

			return;
		}

		if (canManage && showDialog) {
			// The dialog gets two listeners: SkillSelectedListenerImpl applies the chosen ids as
			// active skills, and the caller's skillListener is passed along as well.
			SelectSkillDialog selectSkillDialog = new SelectSkillDialog(
					agentCallback.getMainFrame(),
					agentCallback.getSkillManager().getSkills(),
					agentCallback.getSkillManager().getLastActiveSkills(),
					new SkillSelectedListenerImpl(),
					skillListener);
			selectSkillDialog.setAlwaysOnTop(true);
			selectSkillDialog.setVisible(true);
		} else {
			skillListener.skillsSelected(null);//disable skillSelectionDialog

			if (canManage) {
				//if selection dialog is disabled, set the last selected skill(s)
				activeSkillsSelected(agentCallback.getSkillManager().getLastActiveSkills());
			} else {
				//if agent doesn't have permission to manage agent's skill, put all skills as active
				Set<Long> ids = new HashSet<Long>();
				for (Skill skill : agentCallback.getSkillManager().getSkills()) {
					ids.add(skill.getId());
				}

				activeSkillsSelected(ids);
			}

		}
	}

	private void activeSkillsSelected(Collection<Long> skillsId)
	{
		LOG.entering("skillsSelected", new Object[]{skillsId});
		agentCallback.getSkillManager().setActiveSkills(skillsId, canManage);

	}

	private class SkillSelectedListenerImpl implements SelectSkillDialog.SkillSelectedListener
	{
		public void skillsSelected(Collection<Long> selectedSkills)
		{
			activeSkillsSelected(selectedSkills);
		}
	}
}
