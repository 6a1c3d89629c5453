/*
 * Checks how the transaction manager hands over a response. A response notified before the wait is
 * kept and returned, after which the transaction is gone and a later notify returns false. A wait
 * with no response returns null once its timeout passes, and a response sent from another thread
 * wakes a waiting thread.
 */
package com.syratec.tx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TxMgrTest {

	@Test
	void responseBeforeWaitIsKeptAndTransactionEnds() {
		TxMgr mgr = new TxMgr("test");
		Tx tx = mgr.getTxInstance("42");
		mgr.notifyResponse("42", "answer");
		assertEquals("answer", tx.waitResponse(10));
		assertFalse(mgr.notifyResponse("42", "late"));
	}

	@Test
	void waitEndsWithNullAfterTimeout() {
		TxMgr mgr = new TxMgr("test");
		Tx tx = mgr.getTxInstance("1");
		assertNull(tx.waitResponse(20));
	}

	@Test
	void responseFromAnotherThreadWakesTheWaiter() throws Exception {
		TxMgr mgr = new TxMgr("test");
		Tx tx = mgr.getTxInstance("7");
		Thread responder = new Thread(() -> {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			mgr.notifyResponseAll("done");
		});
		responder.start();
		assertEquals("done", tx.waitResponse(0));
		responder.join();
	}
}
