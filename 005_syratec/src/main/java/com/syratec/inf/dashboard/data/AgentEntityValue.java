/*
 * Holds one agent's profile fields and the ids of the agent groups and skills it belongs to, and
 * resolves those ids to names or entities through the dashboard context returned by
 * EntityDataField. The ids come in either as a comma-separated string, parsed leniently, or as a
 * list that is stored by reference. An agent with no ids still gets a non-empty result: the shared
 * list holding a single 0, a single "[None]" name or a placeholder entity. The resolving getters
 * return null when no context is available.
 */
package com.syratec.inf.dashboard.data;

import com.syratec.inf.dashboard.metadata.EntityDataField;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class AgentEntityValue extends EntityValue {
	private String fullName;
	private String extension;
	private String email;
	private String firstName;
	private String lastName;
	private ArrayList<Long> agentGroups = new ArrayList<Long>();
	private ArrayList<Long> skills = new ArrayList<Long>();
	private boolean[] flags;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public ArrayList<Long> getAgentGroups() {
		// When the list is null or empty, the shared ZERO_ID_COLLECTION is returned, so callers
		// always get at least one id, 0. Every instance hands out that same list, so callers must
		// not modify it.
		if (agentGroups == null || agentGroups.size() == 0)
			return ZERO_ID_COLLECTION;

		return agentGroups;
	}

	public ArrayList<String> getAgentGroupNames() {
		DashboardContext context = EntityDataField.getDashboardContext();
		if (context == null)
			return null;

		ArrayList<String> res = new ArrayList<String>();
		if (agentGroups != null && agentGroups.size() > 0) {
			// Each id maps to exactly one entry, so the result keeps the length and order of the
			// id list. An id the context does not know, say 42, becomes "UnknownAgentGroup42".
			for (Long id : agentGroups) {
				AgentGroupEntityValue value = context.agentGroupById(id);
				if (value != null)
					res.add(value.getName());
				else
					res.add("UnknownAgentGroup" + id);
			}
		} else {
			res.add("[None]");
		}
		return res;
	}

	public ArrayList<AgentGroupEntityValue> getAgentGroupEntities() {
		DashboardContext context = EntityDataField.getDashboardContext();
		if (context == null)
			return null;
		ArrayList<AgentGroupEntityValue> res = new ArrayList<AgentGroupEntityValue>();
		if (agentGroups != null && agentGroups.size() > 0) {
			for (Long id : agentGroups) {
				// Unlike getAgentGroupNames, ids the context cannot resolve are dropped here, so
				// the result is empty when every id is unknown. Only an agent with no ids at all
				// gets the placeholder group with id 0.
				AgentGroupEntityValue value = context.agentGroupById(id);
				if (value != null)
					res.add(value);
			}
		} else {
			res.add(new AgentGroupEntityValue(0L, "[None]", "No agent group assigned"));
		}
		return res;
	}

	public void setAgentGroups(String agroups) {
		this.agentGroups = new ArrayList<Long>();
		if (agroups == null)
			return;
		// Tokens are split on commas only and parsed with Long.valueOf, which does not trim. So
		// "3,x, 7" yields just [3], because "x" and " 7" throw NumberFormatException and are
		// skipped. A null string leaves an empty list rather than null.
		StringTokenizer st = new StringTokenizer(agroups, ",");
		while (st.hasMoreElements()) {
			try {
				this.agentGroups.add(Long.valueOf(st.nextToken()));
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through here. A null
	 * list is accepted, and the getters treat it as empty.
	 */
	public void setAgentGroups(ArrayList<Long> agroups) {
		this.agentGroups = agroups;
	}

	public void setSkills(String skills) {
		this.skills = new ArrayList<Long>();
		if (skills == null)
			return;
		// Same lenient parsing as setAgentGroups(String): tokens that do not parse are skipped,
		// and null gives an empty list.
		StringTokenizer st = new StringTokenizer(skills, ",");
		while (st.hasMoreElements()) {
			try {
				this.skills.add(Long.valueOf(st.nextToken()));
			} catch (NumberFormatException e) {
			}
		}
	}

	public void setSkills(ArrayList<Long> skills) {
		this.skills = skills;
	}

	public ArrayList<SkillEntityValue> getSkillEntities() {
		DashboardContext context = EntityDataField.getDashboardContext();
		if (context == null)
			return null;

		ArrayList<SkillEntityValue> res = new ArrayList<SkillEntityValue>();
		if (skills != null && skills.size() > 0) {
			for (Long id : skills) {
				// Unknown skill ids are dropped, so this can return an empty list; only an agent
				// with no skill ids gets the placeholder with id 0.
				SkillEntityValue value = context.skillById(id);
				if (value != null)
					res.add(value);
			}
		} else {
			res.add(new SkillEntityValue(0L, "[None]", "No skill assigned"));
		}
		return res;
	}

	/**
	 * Single-element list holding id 0, returned by getAgentGroups and getSkills in place of an
	 * empty list and shared by all instances.
	 */
	static final ArrayList<Long> ZERO_ID_COLLECTION = new ArrayList<Long>();
	static {
		ZERO_ID_COLLECTION.add(Long.valueOf(0L));
	}

	public ArrayList<Long> getSkills() {
		if (skills == null || skills.size() == 0)
			return ZERO_ID_COLLECTION;
		return skills;
	}

	public ArrayList<String> getSkillNames() {
		DashboardContext context = EntityDataField.getDashboardContext();
		if (context == null)
			return null;

		ArrayList<String> res = new ArrayList<String>();
		if (skills != null && skills.size() > 0) {
			for (Long id : skills) {
				// An id missing from the context becomes "UnknownSkill" plus the id, so the names
				// stay aligned one-to-one with the ids.
				SkillEntityValue value = context.skillById(id);
				if (value != null)
					res.add(value.getName());
				else
					res.add("UnknownSkill" + id);
			}
		} else {
			res.add("[None]");
		}
		return res;
	}

	public boolean[] getFlags() {
		return flags;
	}

	public void setFlags(boolean[] flags) {
		this.flags = flags;
	}

	public AgentEntityValue(long id, String name) {
		super(id, name);
	}

	public AgentEntityValue(AgentEntityValue v) {
		super(v.id, v.name);
		this.fullName = v.fullName;
		this.extension = v.extension;
		this.email = v.email;
		this.firstName = v.firstName;
		this.lastName = v.lastName;
		// Both id lists are copied into new lists, so changes to the copy do not reach the source.
		// A null source list leaves the copy's initial empty list. The flags array, by contrast,
		// is the same array object as the source's.
		if (v.agentGroups != null) {
			this.agentGroups = new ArrayList<Long>();
			this.agentGroups.addAll(v.agentGroups);
		}
		if (v.skills != null) {
			this.skills = new ArrayList<Long>();
			this.skills.addAll(v.skills);
		}
		this.flags = v.flags;
	}
}
