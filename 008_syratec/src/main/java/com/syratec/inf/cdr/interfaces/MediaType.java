package com.syratec.inf.cdr.interfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Media of an interaction; id is the value stored in the cdr_media_type table of each account
 * (a tinyint). The IVR media are the ones an IVR script runs on (voice and visual IVR).
 */
public enum MediaType {

	/**
	 * Ids must stay unique: byId returns the first constant that matches.
	 */
	VOICE(0, "Voice", true),
	VISUAL(1, "Visual IVR", true),
	CHAT(2, "Chat", false),
	EMAIL(3, "Email", false),
	SOCIAL(4, "Social", false),
	CASE(5, "Case", false);

	private final int id;
	private final String displayName;
	private final boolean ivr;

	private MediaType(int id, String displayName, boolean ivr) {
		this.id = id;
		this.displayName = displayName;
		this.ivr = ivr;
	}

	public int getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** Unknown ids map to VOICE, the media of every call record older than the others. */
	public static MediaType byId(int id) {
		for (MediaType item : values()) {
			if (item.id == id)
				return item;
		}
		return VOICE;
	}

	/**
	 * A new list of all constants in declaration order; callers may change it.
	 */
	public static List<MediaType> getItemsForDB() {
		List<MediaType> result = new ArrayList<MediaType>();
		for (MediaType item : values()) {
			result.add(item);
		}
		return result;
	}

	/** A new map of id to name on each call, so callers may change it. */
	public static Map<Long, String> getMap() {
		// Keys are Long even though id is an int: VOICE maps 0L to "Voice".
		Map<Long, String> map = new HashMap<Long, String>();
		for (MediaType item : values()) {
			map.put(Long.valueOf(item.id), item.displayName);
		}
		return map;
	}

	/**
	 * Only constants flagged ivr: with those declared, {0="Voice", 1="Visual IVR"}.
	 */
	public static Map<Long, String> getIvrMap() {
		Map<Long, String> map = new HashMap<Long, String>();
		for (MediaType item : values()) {
			if (item.ivr)
				map.put(Long.valueOf(item.id), item.displayName);
		}
		return map;
	}

	/**
	 * Ids of the ivr constants joined by commas: "0,1" with those declared, empty if none is
	 * flagged.
	 */
	public static String ivrMediaTypeIdsToString() {
		StringBuilder buf = new StringBuilder();
		for (MediaType item : values()) {
			if (!item.ivr)
				continue;
			if (buf.length() > 0)
				buf.append(",");
			buf.append(item.id);
		}
		return buf.toString();
	}
}
