package com.syratec.sm;

import java.util.concurrent.locks.Lock;

/**
 * Keeps the current state machine of a handler and feeds it events under a lock, so events are
 * handled one at a time. The handler may replace the machine from one of its own methods with
 * {@link #changeSM}; the new machine starts in its initial state (no entry methods are called),
 * and later events go to it.
 */
public class SMHolder {

	private final Lock lock;
	private final String name;
	/**
	 * Volatile so getState, getSM and toString see the latest machine without taking the lock.
	 */
	private volatile SM sm;

	/**
	 * @param smClass a class from {@link SMGenerator#generate}
	 * @param handler the object whose methods the machine calls
	 * @param lock the lock events are handled under; the handler may hold it around its own work
	 * @param name the name shown in messages
	 */
	public SMHolder(Class<SM> smClass, Object handler, Lock lock, String name) throws Exception {
		if (lock == null)
			throw new IllegalArgumentException("lock is null");
		this.lock = lock;
		this.name = name;
		this.sm = create(smClass, handler);
	}

	private static SM create(Class<? extends SM> smClass, Object handler) throws Exception {
		SM result = smClass.getConstructor().newInstance();
		result.attach(handler);
		return result;
	}

	/**
	 * Hands the event with its application data to the current machine.
	 *
	 * @return false when the current state does not take the event
	 */
	public boolean onEvent(String eventName, Object appData) throws Exception {
		lock.lock();
		try {
			return sm.onEvent(eventName, appData);
		} finally {
			lock.unlock();
		}
	}

	/** Replaces the current machine by a new one of the class. */
	public void changeSM(Class<SM> smClass, Object handler) throws Exception {
		// Created outside the lock, so a failing or slow constructor neither holds it nor replaces
		// the current machine.
		SM next = create(smClass, handler);
		// Called from a handler method during onEvent, this runs with the lock already held by the
		// same thread, so the lock must be reentrant.
		lock.lock();
		try {
			sm = next;
		} finally {
			lock.unlock();
		}
	}

	public String getName() {
		return name;
	}

	/** The state of the current machine. */
	public String getState() {
		return sm.getState();
	}

	public SM getSM() {
		return sm;
	}

	@Override
	public String toString() {
		return name + ":" + sm;
	}
}
