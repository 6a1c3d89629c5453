package com.syratec.ha;

public enum BGParticipation {
	/**
	 * Host does not participate in BG
	 */
	NONE,
	/**
	 * Host participates as primary in BG
	 */
	PRIMARY,
	/**
	 * Host participates as backup in BG
	 */
	BACKUP;
	
	/**
	 * Get reverse participation.
	 */
	public BGParticipation getReverse() {
		BGParticipation reverse = NONE;
		
		switch(this) {
		case BACKUP:
			reverse  = PRIMARY;
			break;
		case NONE:
			reverse  = NONE;
			break;
		case PRIMARY:
			reverse  = BACKUP;
			break;
		}
		
		return reverse;
	}
}
