package com.syratec.cc.campaign.nlm.events;

/**
 * NLM should inform the channel manager when
 * the flag isOutOfNumbers is changed
 * 
 *
 */
public class OutOfNumbersEvent implements Event {
	
	/**
	 * Static because every instance reports the same type; the only per-event data is the flag.
	 */
	private static final EventType type = EventType.ON_OUT_OF_NUMBERS_STATUS_CHANGED;
	
	private final boolean isOutOfNumbers;
	
	@Override
	public EventType getType() {
		return type;
	}
	
	/**
	 * @return true if changed status is out of numbers
	 */
	public boolean isOutOfNumbers() {
		return isOutOfNumbers;
	}
	
	@Override
	public String toString() {
		return "OutOfNumbersEvent(" +
				"isOutOfNumbers=" + isOutOfNumbers +
				")";
	}
	
	/**
	 * The flag carries the new status after the change, not the previous one.
	 */
	public OutOfNumbersEvent(boolean isOutOfNumbers) {
		this.isOutOfNumbers = isOutOfNumbers;
	}

}
