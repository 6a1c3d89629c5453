/*
 * Caches, per carrier group, a map from network cause codes to dial events, and answers lookups by
 * group name, falling back to a fixed default table. start registers for DCCOM messages and then
 * calls init, which builds the whole cache from the entity homes. Created, Removed and Updated
 * carrier-group messages then patch it. Each change copies the current CauseHolder under the lock,
 * edits the copy and swaps the volatile reference, so dialEventFromNetCause reads without locking
 * and sees one whole snapshot.
 */
package com.syratec.telecom;

import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.CarrierGroupUpdatedMessage;
import com.syratec.inf.acct.interfaces.CarrierGroupLocalHome;
import com.syratec.inf.interfaces.PstnNetCauseLocal;
import com.syratec.inf.interfaces.PstnNetCauseLocalHome;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class PstnNetCauseCache implements DCComMessageListener{
	private PstnNetCauseLocalHome pstnLH = null;
	private CarrierGroupLocalHome grpLH = null;
	private DCComProvider dccomProvider = null;	
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * Replaced as a whole rather than edited in place once published; volatile makes each newly
	 * assigned snapshot visible to lock-free readers.
	 */
	private volatile CauseHolder causeHolder = null;
	static final org.jboss.logging.Logger log = org.jboss.logging.Logger.getLogger(PstnNetCauseCache.class);
	
	public  PstnNetCauseCache(PstnNetCauseLocalHome pstnLH, CarrierGroupLocalHome grpLH, DCComProvider dccomProvider){
		this.pstnLH = pstnLH;
		this.grpLH = grpLH;
		this.dccomProvider = dccomProvider;
	}
	
	/**
	 * Map original NetCause to DialEvent
	 * 
	 * @param netCause
	 */
	public static int getDefaultDialEventForNetCause(int netCause){
		// Fallback used when a group has no row for the cause. For example, cause 16 gives -10, 17
		// or 300 gives -4, and an unlisted cause such as 2 gives -5.
		switch (netCause) {
		case 1:
		case 3:
		case 21:
		case 22:
		case 27:
		case 255:
			return -6; 
		case 16:
			return -10;
		case 17:
		case 300:
			return -4;
		case 18:
		case 19:
			return -3;
		case 34:
		case 41:
		case 44:
			return -8;

		default:
			return -5;
		}
	}
	
	/**
	 * Two linked indexes: group id to group name, and group name to that group's cause map.
	 * Lookups therefore work by either key, and put and remove keep both maps in step.
	 */
	private static class CauseHolder{
		Map<String,Map<Integer,Integer>> nameMap = null;
		Map<Long, String> idMap = null;
		
		public Map<Integer,Integer> get(Long groupId) {
			// An unknown id yields a null name, which is then used as the key into nameMap.
			return nameMap.get(idMap.get(groupId));
		}
		
		public Map<Integer,Integer> get(String groupName) {
			return nameMap.get(groupName);
		}
		
		public String getName(Long groupId) {
			return idMap.get(groupId);
		}
		
		public Map<Integer,Integer> remove(Long groupId) {
			String groupName = idMap.remove(groupId);
			return nameMap.remove(groupName);
		}
		
		public void put(Long groupId, String groupName, Map<Integer,Integer> mapping) {
			idMap.put(groupId, groupName);
			nameMap.put(groupName, mapping);
		}
		
		public CauseHolder(){
			idMap = new HashMap<Long, String>();
			nameMap = new HashMap<String,Map<Integer,Integer>>();
		}
		
		/**
		 * Shallow copy: only the two index maps are new, and the per-group cause maps are shared
		 * with the source holder, so a published cause map must not be edited.
		 */
		public CauseHolder(CauseHolder copy) {
			idMap = new HashMap<Long, String>(copy.idMap);
			nameMap = new HashMap<String,Map<Integer,Integer>>(copy.nameMap);
		}
		
		public String toString(){
			return nameMap.toString();
		}
		
	}
	
	/**
	 * Groups every row by carrier group id. The first row seen for a group records its name and
	 * creates its map, and later rows add to that map. The holder is built locally and published
	 * in one assignment, so readers never see a partly loaded cache.
	 */
	public void init() throws Exception {
		CauseHolder causeHolder = new CauseHolder();
		Iterator<?> it = pstnLH.findAll().iterator();
		while (it.hasNext()) {
			PstnNetCauseLocal cause = (PstnNetCauseLocal) it.next();
			Long groupId = cause.getCarrierGroup().getId();
			Map<Integer, Integer> mapping = causeHolder.get(groupId);
			if (mapping == null) {
				String groupName = cause.getCarrierGroup().getName();
				mapping = new HashMap<Integer, Integer>();
				
				causeHolder.put(groupId, groupName,  mapping);
			}
			// If one group has two rows for the same net cause, the row iterated last wins.
			mapping.put(cause.getNetCause(), cause.getDialEvent());
		}
	
		log.debug("init: " + causeHolder);
		lock.lock();
		try{
			this.causeHolder = causeHolder;
		}finally{
			lock.unlock();
		}
	}
	
	private Map<Integer, Integer> findByCarrierGroupId(Long id) throws FinderException {
		Map<Integer, Integer> mapping = new HashMap<Integer, Integer>();
		Iterator<?> it = pstnLH.findByCarrierGroupId(id).iterator();
		while (it.hasNext()) {
			PstnNetCauseLocal cause = (PstnNetCauseLocal) it.next();
			mapping.put(cause.getNetCause(), cause.getDialEvent());
		}
		
		return mapping;
	}
	
	/**
	 * Uses the current snapshot without locking. The default table applies when the group is
	 * unknown or has no row for this cause. For example, with a group mapping {16→-2}, cause 16
	 * returns -2 and cause 18 returns -3 from the defaults.
	 */
	public int dialEventFromNetCause(String groupName, int netCause) {
		Integer dialEvent = null;
		Map<Integer, Integer> mapping = causeHolder.get(groupName);
		if (mapping != null)
			dialEvent = mapping.get(netCause);
		
		if (dialEvent == null) {
			dialEvent = getDefaultDialEventForNetCause(netCause);
			log.debug("Apply default netcause mapping " + groupName +" "+ netCause + "->" + dialEvent);
		} else {
			log.debug("Apply netcause mapping " + groupName +" "+ netCause + "->" + dialEvent);
		}
		
		return dialEvent;
	}
	
	/**
	 * Copies and swaps only when the id is cached, so a repeated Removed message for the same id
	 * does nothing.
	 */
	private void remove(Long groupId) {
		String groupName = null;
		Map<Integer, Integer> mapping = null;

		lock.lock();
		try {
			groupName = causeHolder.getName(groupId);
			if (groupName == null) // it is not in the map, nothing to do
				return;
			
			CauseHolder holder = new CauseHolder(causeHolder);
			mapping = holder.remove(groupId);
			causeHolder = holder;
		} finally {
			lock.unlock();
		}
		log.debug("removed " + groupName + "(" + groupId + ") " + mapping);
	}
	
	/**
	 * Loads the rows and the group name before taking the lock, so the entity lookups do not hold
	 * up other writers. A group with no rows is not cached, and lookups for it use the defaults.
	 */
	private void add(Long groupId) throws FinderException {
		Map<Integer, Integer> mapping = findByCarrierGroupId(groupId);
		if (mapping.isEmpty()) // nothing to do
			return;
		
		String groupName = grpLH.findByPrimaryKey(groupId).getName();
		lock.lock();
		try {
			CauseHolder holder = new CauseHolder(causeHolder);
			holder.put(groupId, groupName, mapping);
			causeHolder = holder;
		} finally {
			lock.unlock();
		}
		log.debug("created " + groupName + "(" + groupId + ") " + mapping);
	}
	
	/**
	 * When NetCauseMapping is among the changed attributes, the rows are reloaded. Otherwise the
	 * cached map is kept and only the name is refreshed, which carries a rename into the name
	 * index. An empty reload drops the group from the cache.
	 */
	private void update(Long groupId, Collection<CarrierGroupUpdatedMessage.CarrierGroupAttribute> attributes) throws FinderException {
		Map<Integer, Integer> mapping = null;
		String groupName = grpLH.findByPrimaryKey(groupId).getName();
		if (attributes.contains(CarrierGroupUpdatedMessage.CarrierGroupAttribute.NetCauseMapping)) {
			mapping = findByCarrierGroupId(groupId);
		}
		lock.lock();
		try {
			// The assignment inside the condition falls back to the cached map when no reload
			// happened.
			if (mapping == null && (mapping = causeHolder.get(groupId)) == null) // not in the map and not in the update, do nothing
				return;
			
			CauseHolder holder = new CauseHolder(causeHolder);
			holder.remove(groupId);
			if (!mapping.isEmpty()) { // non-empty result indicates that we need to put it back, otherwise - do not put
				holder.put(groupId, groupName, mapping);
			}
			causeHolder = holder;
		} finally {
			lock.unlock();
		}
		log.debug("updated " + groupName + "(" + groupId + ") " + mapping);
	}
	
	/**
	 * Any exception is logged and swallowed, so a failed change leaves the previous snapshot in
	 * place.
	 */
	@Override
	public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
		log.info("Received DCCOM message " + message);
		if (message instanceof CarrierGroupUpdatedMessage) {
			try {
				CarrierGroupUpdatedMessage msg = (CarrierGroupUpdatedMessage)message;
				switch (msg.getAction()) {
					case Created:
						add(msg.getCarrierGroupId());
						break;
					case Removed:
						remove(msg.getCarrierGroupId());
						break;
					case Updated:
						update(msg.getCarrierGroupId(), msg.getAttributes());
						break;
					default:
						// do nothing
				}
			} catch (Exception ex) {
				log.error("Exception on processing CarrierGroupUpdatedMessage", ex);
			}

		}
		
	}
	
	
	/**
	 * Registers for change messages, then performs the full load.
	 */
	public void start() throws Exception {
		dccomProvider.addListener(this);
		init();
	}
	
	public void stop() {
		if (dccomProvider != null)
			dccomProvider.removeListener(this);
	}
	
	public String toString(){
		return causeHolder.toString();
	}
	

}
