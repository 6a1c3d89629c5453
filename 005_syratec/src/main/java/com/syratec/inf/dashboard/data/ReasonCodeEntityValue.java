/*
 * Reason code entity that adds a public, mutable shortcut string to the EntityValue id and name,
 * copies it in the copy constructor and includes it in the JSON form.
 */
package com.syratec.inf.dashboard.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ReasonCodeEntityValue extends EntityValue {
	public String shortcut;

	public ReasonCodeEntityValue(long id, String name, String shortcut) {
		super(id, name);
		this.shortcut = shortcut;
	}

	public ReasonCodeEntityValue(ReasonCodeEntityValue v) {
		super(v.id, v.name);
		this.shortcut = v.shortcut;
	}

	public String getShortcut() {
		return shortcut;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject res = super.toJson();
		res.put("shortcut", shortcut);
		return res;
	}
}
