package com.syratec.inf.dashboard.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the configuration entities shown on the dashboard: an id and a name. Subclasses add
 * their own fields to the JSON produced here.
 */
public class EntityValue implements Serializable {

	private static final long serialVersionUID = 1L;

	public final long id;
	public final String name;

	public EntityValue(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The id is written as a string, like EntityProps does for entity ids.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject res = new JSONObject();
		res.put("id", String.valueOf(id));
		// With org.json a null name removes the key, so the JSON then has no "name" at all.
		res.put("name", name);
		return res;
	}

	@Override
	public String toString() {
		// Uses the runtime class, so a subclass Foo prints as "Foo [id=3, name=x]".
		return getClass().getSimpleName() + " [id=" + id + ", name=" + name + "]";
	}
}
