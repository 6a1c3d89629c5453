package com.syratec.tx;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pairs requests with their responses. A caller registers a transaction under the request id
 * ({@link #getTxInstance}) before it sends the request, and then waits on it; whoever receives
 * the response hands it over with {@link #notifyResponse}.
 */
public class TxMgr {

	private final String name;
	private final Map<String, Tx> transactions = new ConcurrentHashMap<String, Tx>();

	public TxMgr(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** A new transaction registered under the id (in place of one registered before). */
	public Tx getTxInstance(String id) {
		Tx tx = new Tx(this, id);
		// Register before sending the request, or a fast response finds no transaction and is
		// lost.
		transactions.put(id, tx);
		return tx;
	}

	/**
	 * Gives the response to the transaction of the id.
	 *
	 * @return false when no transaction waits under that id
	 */
	public boolean notifyResponse(String id, Object response) {
		Tx tx = transactions.get(id);
		if (tx == null) {
			return false;
		}
		tx.respond(response);
		return true;
	}

	/** Gives the response to every transaction (e.g. null when the connection is lost). */
	public void notifyResponseAll(Object response) {
		// Iterates a snapshot; transactions added meanwhile get no response.
		for (Tx tx : new ArrayList<Tx>(transactions.values())) {
			tx.respond(response);
		}
	}

	void remove(Tx tx) {
		// Two-argument remove: an old transaction never removes a newer one registered under the
		// same id.
		transactions.remove(tx.getId(), tx);
	}

	@Override
	public String toString() {
		return name + " [" + transactions.size() + " waiting]";
	}
}
