/*
 * Agent group entity that adds a description and the ids of its member agents to EntityValue. It
 * can be copied, and toJson adds both fields to what the base toJson produces.
 */
package com.syratec.inf.dashboard.data;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentGroupEntityValue extends EntityValue {
	public final String description;
	public ArrayList<Long> agents = new ArrayList<Long>();

	public AgentGroupEntityValue(AgentGroupEntityValue v) {
		super(v.id, v.name);
		this.description = v.description;
		// The member list is copied into a new list so the two instances do not share it.
		if (v.agents != null) {
			this.agents = new ArrayList<Long>();
			this.agents.addAll(v.agents);
		}
	}

	public AgentGroupEntityValue(long id, String name, String description) {
		super(id, name);
		this.description = description;
	}

	public ArrayList<Long> getAgents() {
		return agents;
	}

	public void setAgents(String agents) {
		this.agents = new ArrayList<Long>();
		if (agents == null)
			return;
		// Comma-separated ids. Tokens that Long.valueOf cannot parse, including ones with spaces,
		// are skipped, and null leaves an empty list.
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
		res.put("agents", agents);
		return res;
	}

}
