package com.syratec.telecom.ac;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;

public class ServerIdManagerImpl extends ArrayList<String> implements ServerIdManager {
	private static final long serialVersionUID = 1L;
	private final Logger log;
	private final Lock lock = new ReentrantLock();

	ServerIdManagerImpl(Logger log) {
		this.log = log;
	}

	public int getServerIdForHost(String hostName, int boardNumber) {
		// Only board numbers 0 and 1 are accepted; anything else, or a null or empty host, yields
		// -1.
		if(hostName == null || hostName.length() == 0 || boardNumber > 1 || boardNumber < 0) {
			log.error("Can not provide serverId for " + hostName + " boardId=" + boardNumber);
			return -1;
		}
		lock.lock();
		try {
			try {
				// Returns 0 when the host is the recorded master for the board, and 1 when another
				// host holds it. A slot held open by an earlier claim of a higher board is claimed
				// here like an unfilled one.
				if(this.get(boardNumber) == null) {
					this.set(boardNumber, hostName);
				}
				if(this.get(boardNumber).equals(hostName)) {
					return 0;
				}
				return 1;
			} catch (IndexOutOfBoundsException ioob) {
				// The first caller for an unfilled slot becomes its master. Lower slots not yet
				// claimed are held open with null, so board 1 may be claimed before board 0.
				while(this.size() < boardNumber) {
					this.add(null);
				}
				this.add(boardNumber, hostName);
				log.info("adding host " + hostName + " as master for board " + boardNumber);
				return 0;
			}
		}
		finally {
			lock.unlock();
		}
	}

	public void setHost(String hostName, int boardNumber) {
		if(hostName == null || hostName.length() == 0) {
			log.error("Can not provide serverId for NULL or empty hostname");
			return;
		}
		lock.lock();
		try 
		{
			// set only replaces an existing slot, one held open with null included; a board past
			// the list is logged and left unset.
			this.set(boardNumber, hostName);
			log.info("setting " + hostName + " as master for board " + boardNumber);
		} 
		catch (IndexOutOfBoundsException ioob) 
		{
			log.error("error setting " + hostName + " as master for board " + boardNumber);
		}
		finally
		{
			lock.unlock();
		}
	}
}
