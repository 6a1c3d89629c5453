/*
 * An immutable pair of a station id and a station type: both fields are final and are set only in
 * the constructor, and the class is Serializable.
 */
package com.syratec.inf.cdr.interfaces;

import java.io.Serializable;

/**
 * The station (phone) an agent works at.
 */
public class AgentStationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String stationId;
	private final String stationType;

	public AgentStationInfo(String stationId, String stationType) {
		this.stationId = stationId;
		this.stationType = stationType;
	}

	public String getStationId() {
		return stationId;
	}

	public String getStationType() {
		return stationType;
	}
}
