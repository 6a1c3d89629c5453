package com.syratec.sat.notifications;

import com.google.gson.Gson;

/**
 * Turns the data of the configuration messages into JSON and back.
 */
class JsonSerializer {

	/**
	 * A Gson instance is thread-safe, so one serves every call.
	 */
	private final Gson gson = new Gson();

	String toJson(Object data) {
		return gson.toJson(data);
	}

	<T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
