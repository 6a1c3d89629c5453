/*
 * Holds the source of a ready-state enforcement as one of two source kinds; each constructor fills
 * one field and leaves the other null.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.StateUpdateSource;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class ReadyStateEnforcement {
	
	private final StateUpdateSource sourceVcc;
	private final StateUpdateSourceNonVcc sourceNonVcc;
	
	ReadyStateEnforcement (StateUpdateSource source) {
		this.sourceVcc = source;
		this.sourceNonVcc = null;
	}

	ReadyStateEnforcement (StateUpdateSourceNonVcc source) {
		this.sourceVcc = null;
		this.sourceNonVcc = source;
	}
}
