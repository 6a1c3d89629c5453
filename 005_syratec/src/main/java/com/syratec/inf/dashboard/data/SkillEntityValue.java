/*
 * Skill entity with a description and a list of agent ids, which are parsed from a comma-separated
 * string or set directly. Only the description is added to the JSON form.
 */
package com.syratec.inf.dashboard.data;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillEntityValue extends EntityValue {
	public final String description;
	public ArrayList<Long> agents = new ArrayList<Long>();

	public SkillEntityValue(long id, String name, String description) {
		super(id, name);
		this.description = description;
	}

	/**
	 * Only the description is copied. The new instance starts with an empty agents list, not the
	 * source's agents.
	 */
	public SkillEntityValue(SkillEntityValue v) {
		super(v.id, v.name);
		this.description = v.description;
	}

	public ArrayList<Long> getAgents() {
		return agents;
	}

	public void setAgents(String agents) {
		this.agents = new ArrayList<Long>();
		if (agents == null)
			return;
		// Tokens that fail to parse, including ones with spaces, are skipped, and null leaves an
		// empty list rather than null.
		StringTokenizer st = new StringTokenizer(agents, ",");
		while (st.hasMoreElements()) {
			try {
				this.agents.add(Long.valueOf(st.nextToken()));
			} catch (NumberFormatException e) {
			}
		}
	}

	public void setAgents(ArrayList<Long> agents) {
		this.agents = agents;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject res = super.toJson();
		res.put("description", description);
		return res;
	}
}
