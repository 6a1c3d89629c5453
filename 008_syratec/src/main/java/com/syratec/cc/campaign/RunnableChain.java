package com.syratec.cc.campaign;

/**
 * A runnable action that can be linked to the next action in a chain.
 */
interface RunnableChain extends Runnable {

	/**
	 * Sets the action that follows this one in the chain.
	 */
	void setNext(RunnableChain next);
}
