package com.syratec.telecom.ac;

import org.jboss.logging.Logger;

/** This class represents a generic board task */
public abstract class BoardTask implements Runnable {
	protected final ACBoard board;
	protected final Logger log;
	/**
	 * Neither volatile nor synchronized, so a reader on another thread needs some other
	 * happens-before edge to see it.
	 */
	protected boolean started = false;

	/**
	 * Constructor
	 * 
	 * @param board -
	 *            board object that task is working on
	 * @param log -
	 *            logger used by the task
	 */
	public BoardTask(ACBoard board, Logger log) {
		this.board = board;
		this.log = log;
	}

	/**
	 * Retrieves the board
	 * 
	 * @return ACBoard that task is working on
	 */
	public ACBoard getBoard() {
		return board;
	}

	public boolean getResult() {
		return started;
	}
}
