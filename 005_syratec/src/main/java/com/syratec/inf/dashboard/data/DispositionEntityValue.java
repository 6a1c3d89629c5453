/*
 * Immutable disposition entity that adds a description, a flags value and a system result to the
 * EntityValue id and name, and writes all three to its JSON form.
 */
package com.syratec.inf.dashboard.data;

import org.json.JSONException;
import org.json.JSONObject;

public class DispositionEntityValue extends EntityValue {

	public final long flags;
	public final String description;
	public final long systemResult;

	public DispositionEntityValue(DispositionEntityValue v) {
		super(v.id, v.name);
		this.flags = v.flags;
		this.description = v.description;
		this.systemResult = v.systemResult;
	}

	public long getDispositionFlags() {
		return flags;
	}

	public String getDescription() {
		return description;
	}

	public long getSystemResult() {
		return systemResult;
	}

	/**
	 * Returns the same field as getDispositionFlags.
	 */
	public long getFlags() {
		return flags;
	}

	public DispositionEntityValue(long id, String name, String description,
			long flags, long systemResult) {
		super(id, name);
		this.flags = flags;
		this.description = description;
		this.systemResult = systemResult;

	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject res = super.toJson();
		res.put("description", description);
		res.put("flags", flags);
		res.put("systemResult", systemResult);

		return res;
	}
}
