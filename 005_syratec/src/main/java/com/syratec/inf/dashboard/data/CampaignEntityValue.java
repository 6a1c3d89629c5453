/*
 * Campaign entity that carries a type string and a list of skill ids. The ids are parsed from a
 * comma-separated string or set as a list, and only the type is added to the JSON form.
 */
package com.syratec.inf.dashboard.data;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignEntityValue extends EntityValue {
	public final String type;
	private ArrayList<Long> skills = new ArrayList<Long>();

	public CampaignEntityValue(long id, String name, String type) {
		super(id, name);
		this.type = type;
	}

	public CampaignEntityValue(CampaignEntityValue v) {
		super(v.id, v.name);
		this.type = v.type;
		if (v.skills != null) {
			this.skills = new ArrayList<Long>();
			this.skills.addAll(v.skills);
		}

	}

	public String getCampaignType() {
		return type;
	}

	public void setSkills(String skills) {
		this.skills = new ArrayList<Long>();
		if (skills == null)
			return;
		// Tokens that fail to parse are skipped, and a null string leaves an empty list rather
		// than null.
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

	/**
	 * Returns the stored list itself, which is null if setSkills was given a null list.
	 */
	public ArrayList<Long> getSkills() {
		return skills;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject res = super.toJson();
		res.put("type", type);
		return res;
	}
}
