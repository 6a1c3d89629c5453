/*
 * Keeps track of PSTN registration ids, their groups and boards, and hands out channel wrappers
 * for them. Ids are drawn from a grouped id storage that setIdAllocator must supply before any
 * call that removes, reserves, releases or allocates ids, and start must set the remote controller
 * before outbound wrappers or remote releases work. Ids enter through launchChannel, which records
 * group and board and registers them with the channel service. reservePstnChannel and
 * getAttachedWrapper turn ids into inbound wrappers, while outbound wrappers obtain and return
 * reserved ids through PstnAllocator callbacks into allocateHWChannel and releaseHWChannel. The
 * maps are shared by all these paths and mostly guarded by one lock; a GR_STOP board event
 * restricts a board until a START event lifts it.
 */
package com.syratec.telecom.registration.core;

import com.syratec.inf.maintenance.pool.GroupedIdStorageExt;
import com.syratec.inf.maintenance.pool.ObjectAllocResult;
import com.syratec.inf.maintenance.pool.RemoveResult;
import com.syratec.telecom.Channel;
import com.syratec.telecom.CoreBoardEventListener;
import com.syratec.telecom.DelayableWrapperFactory;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.PstnChannelAllocationResult;
import com.syratec.telecom.interfaces.ChannelsService;
import com.syratec.telecom.registration.RemotingUtils;
import com.syratec.telecom.registration.core.clientwrappers.ChannelClientWrapper;
import com.syratec.telecom.registration.core.clientwrappers.PstnChannelClientWrapper;
import com.syratec.telecom.registration.interfaces.channels.PstnChannelsController;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorePstnController extends CoreChannelsController implements DelayableWrapperFactory<PstnChannel, String> {
	private static final Logger log_s = LoggerFactory.getLogger(CorePstnController.class);
	@Override
	protected Logger getLogger(){
		return log_s;
	}
	
	/**
	 * Grouped id pool; null until setIdAllocator runs, so methods that call it fail before then.
	 */
	private GroupedIdStorageExt<String> alloc = null;
	/**
	 * Shared flag read on each removal; when true, removeChannel and board stops leave the id
	 * storage and wrappers untouched.
	 */
	private AtomicBoolean isMaintenanceCS = null;
	private PstnChannelsController remoteCtrl;
	private NetworkListener listener;

	/**
	 * Waits at most LOCK_TIMEOUT_SEC seconds; callers check the returned flag and run their
	 * section without the lock if it was not acquired, so the maps must stay concurrent.
	 */
	private final Lock lock = new ReentrantLock();
	private final int LOCK_TIMEOUT_SEC = 5;
	
	/**
	 * Group name per registration id; an entry here is what makes an id count as registered for
	 * release, removal and attaching.
	 */
	private final Map<Long, String> groups = new ConcurrentHashMap<Long, String>();
	/**
	 * Board number per id, read by findBoardId, which gives -1 for unknown ids.
	 */
	private final Map<Long, Integer> boards = new ConcurrentHashMap<Long, Integer>();
	/**
	 * Inbound wrappers built by reservePstnChannel, each claimed at most once by
	 * getAttachedWrapper.
	 */
	private final ConcurrentHashMap<Long, PstnChannelClientWrapper> reservedWraps = new ConcurrentHashMap<Long, PstnChannelClientWrapper>();
	private final ConcurrentHashMap<Long, PstnChannelClientWrapper> wraps = new ConcurrentHashMap<Long, PstnChannelClientWrapper>();
	/**
	 * Boards stopped by GR_STOP; launches there are refused, and releases there also shut the
	 * channel down remotely.
	 */
	private final Set<Integer> restrictedBoards = new CopyOnWriteArraySet<Integer>();

	public CorePstnController(ChannelsService channelsService, ChannelsStorage registry, ListenersController lstCtrl) {
		super(channelsService, registry, lstCtrl);
		// Registers this controller as the service's PSTN wrapper factory, so the service can call
		// createWrapper.
		channelsService.setPstnChannelsFactory(this);
	}
	
	private void unlock(){
		lock.unlock();
	}
	
	/**
	 * Returns false on timeout or interrupt; on interrupt the thread's interrupt flag is restored
	 * so callers further up can still see it.
	 */
	private boolean tryLock(){
		try {
			return lock.tryLock(LOCK_TIMEOUT_SEC, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.info("Interrupted", e);
			Thread.currentThread().interrupt();
		}
		return false;
	}
	
	protected boolean setRemoteCtrl(PstnChannelsController remote){
        this.remoteCtrl = remote;
		return true;
	}
	

    /**
     * Connects to the remote PSTN channels controller at the given locator.
     */

    public void start(String locator) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("About to start remote PSTN client CS->TS with locator " + locator);
        }

        // Until this runs remoteCtrl is null, so outbound wrappers cannot be created and remote
        // release and shutdown calls are skipped.
        setRemoteCtrl(RemotingUtils.createProxyClient(locator, PstnChannelsController.class, log));
        log.info("started. remoteCtrl=" + remoteCtrl);
    }

	// Routes a wrapper's allocation requests back to this controller.
	class PstnAllocator implements VirtualChannelAllocator{
		/**
		 * Set right after the wrapper is built, because the wrapper takes this allocator in its
		 * constructor; allocation calls before setChannel have no wrapper to work with.
		 */
		private PstnChannelClientWrapper channel;
		
		public void setChannel(PstnChannelClientWrapper channel){
			this.channel = channel;
		}

		@Override
		public Pair<Long, String> allocateChannel(String group) {
			return allocateHWChannel(channel, group);
		}

		@Override
		public boolean releaseChannel(Long id, String group) {
			return releaseHWChannel(channel, id, group);
		}
		
	}
	
	/**
	 * Records the id's board and group, then registers the id with the channel service; a null
	 * group becomes "default", and launching the same id again overwrites its group and board. The
	 * restriction check comes first, so nothing is recorded for a stopped board.
	 */
	public void launchChannel(long id, String group, int boardId) {
		if (group == null)
			group = "default";	//  TODO: move to constants
		boolean locked = tryLock();
		try {
			if (restrictedBoards.contains(boardId)){
				log.warn("launchChannel: channel is on restricted board "+id);
				return;
			}
			boards.put(id, boardId);
			String oldGroup = groups.put(id, group);
			if (oldGroup != null)
				log.info("reregister from "+oldGroup);
			getChannelService().registerPstnChannel(id, group, boardId);
		} finally {
			if (locked)
				unlock();
		}
	}
	
	/**
	 * Returns the id to its group's free pool; false only when no group is recorded for the id.
	 */
	public boolean releasePstnChannel(long id){
		String group = groups.get(id);
		if (group == null)
			return false;
		alloc.release(group, id);
		return true;
	}
	
	/**
	 * Registers the wrapper in the base registry, in wraps and as network listener; an earlier
	 * wrapper for the same id is replaced and only logged.
	 */
	private void addWrapper(Long id, PstnChannelClientWrapper wrapper){
		super.addChannel(id, wrapper);
		PstnChannelClientWrapper oldWrap = wraps.put(id, wrapper);
		if (oldWrap != null)
			log.error("already has a wrapper for id "+id+" : "+oldWrap);
		getListenersCtrl().setNetworkListener(id, wrapper);
	}
	
	private void removeWrapper(Long id){
		super.removeChannel(id);
		wraps.remove(id);
		getListenersCtrl().removeNetworkListener(id);
	}
	
	@Override
	public boolean removeChannel(Long id) {
		if (log.isDebugEnabled())
			log.debug("(-) Id=" + id);

		boards.remove(id);

		boolean locked = tryLock();
		try{
			String group = groups.remove(id);
			if (group == null)
			{
				log.info("no channel with id "+id+" found.");
				return false;
			}

			if (!isMaintenanceCS.get())
			{
				if (alloc.remove(group, id) == RemoveResult.OK) {
					removeWrapper(id);	
				} 
			}
		} finally {
			if (locked)
				unlock();
		}

		return true;
	}

	/**
	 * This method has to put on pending (and eventually remove)
	 */
	@Override
	public boolean stopChannelAllocation(Long id, int boardId) {
		log.info("stopPstnChannelAllocation: RegId=" + id);

		// Unregistering needs the group, so it is read before removeChannel deletes it.
		String group = groups.get(id);
		if (group != null) {
			getChannelService().unregisterPstnChannel(group, boardId, id);
		}

		return removeChannel(id);
	}
	
	/**
	 * Allocates a free id from the group and prebuilds an inbound wrapper for it, parked in
	 * reservedWraps; returns null when the group has no free id. For example,
	 * reservePstnChannel(null) draws from "default".
	 */
	public Long reservePstnChannel(String group) {
		log.info("reserving channel for group "+group);
		if (group == null)
			group = "default";	//  TODO: move to constants
		boolean locked = tryLock();
		try {
			Long id = alloc.allocate(group).getValue();
			if (id != null) {
				PstnChannelClientWrapper wrap = createInboundWrapper(id, group);
				reservedWraps.put(id, wrap);
				log.info("reserving channel "+wrap+" for id "+id);
			}
			log.info("allocated id "+id);
			return id;
		} finally {
			if (locked) 
				unlock();
		}
	}
	
	@Override
	public void dropAll() {
		boolean locked = tryLock();
		try{
			groups.clear();
			wraps.clear();
		} finally {
			if (locked)
				unlock();
		}
	}

	/**
	 * Copies wraps under the lock and formats the copy afterwards, so the lock is not held while
	 * the report is built.
	 */
	public void getInfo(StringBuilder sb) {
		boolean locked = tryLock();
		Map<Long, ? extends ChannelClientWrapper> rt;
		try {
			rt = new HashMap<Long, ChannelClientWrapper>(wraps);
		} finally {
			if (locked)
				unlock();
		}
		getRegInfo(sb, rt);
	}

    public Channel allocateChannel(Long id) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Object getRemote() {
        return remoteCtrl;
    }
    
    public PstnChannelClientWrapper findWrapper(Long id){
    	boolean locked = tryLock();
        try {
        	return wraps.get(id);
        } finally {
        	if (locked)
				unlock();
        }
    }

    /**
     * A reserved wrapper is claimed first, and removing it from reservedWraps makes the claim
     * single-use; otherwise the channel service is asked for an inbound channel, and only a
     * non-null one is attached. Ids with no group yield NOT_REGISTERED.
     */
    public PstnChannelAllocationResult getAttachedWrapper(Long id) {
		String group = groups.get(id);
		if (group == null) {
			log.info("Can't create wrapper - no group for id " + id);
			return PstnChannelAllocationResult.NOT_REGISTERED;
		}

		PstnChannelClientWrapper wrap = reservedWraps.remove(id);
		if (wrap != null) {
			log.info("process reserved channel: " + wrap);
			addWrapper(id, wrap);

			return new PstnChannelAllocationResult(wrap, group);
		} else {
			boolean locked = tryLock();
			try {
				PstnChannelAllocationResult alRes = getChannelService().getInboundPstnChannel(group, id);
				if (alRes.channel() == null)
					return alRes;
	
				addWrapper(id, (PstnChannelClientWrapper) alRes.channel());
				return alRes;
			} finally {
				if (locked)
					unlock();
			}
		}
	}

	// TODO: fix it - implement this
	public Collection<String> getLaunchedNames(String group) {
		return new ArrayList<String>();
	}

	/**
	 * Detaches the wrapper and asks the remote side to free the id's resources, also shutting the
	 * channel down when its board is restricted. The id then goes back to the storage: inbound ids
	 * to the free pool, outbound ones to the reserved pool. Remote null-pointer and
	 * illegal-argument errors are logged and release continues; the result is always true.
	 */
	boolean releaseHWChannel(PstnChannelClientWrapper channel, Long id, String group) {
		if (log.isDebugEnabled())
			log.debug("(->) regId="+id+" wrapper="+channel);
		boolean shutdown = false;
		
		int boardId = findBoardId(id);
		shutdown = restrictedBoards.contains(boardId);
		super.removeChannel(id);
		wraps.remove(id);
		
		if (remoteCtrl != null) {
			try {
				remoteCtrl.releaseResources(id);
				if (shutdown)
					remoteCtrl.shutdown(id);
			} catch (NullPointerException npe) {
				log.warn("not registered", npe);
			} catch (IllegalArgumentException iae) {
				log.warn("not exists", iae);
			}
		}

		if (channel.isInbound())
			alloc.release(group, id);
		else
			alloc.releaseReserved(group, id);
		return true;
	}
	
	/**
	 * Takes an id from the group's reserved pool, registers the wrapper and its listener under it
	 * and gives the wrapper that id's board. With no reserved id it returns a pair of nulls and
	 * registers nothing; an inbound channel only triggers a warning and still proceeds.
	 */
	Pair<Long, String> allocateHWChannel(PstnChannelClientWrapper channel, String group) {
		ObjectAllocResult<Long> rt = alloc.allocateReserved(group);
        Long regId = rt.getValue();
		log.info("(<-): " + regId);
		if (channel.isInbound())
			log.warn("trying to dial on inbound channel "+channel);
		if (regId != null)
		{
			addChannel(regId, channel);
			getListenersCtrl().setNetworkListener(regId, channel);
			channel.setBoardId(findBoardId(regId));
			return Pair.make(regId, group);
		}
		return Pair.make((Long) null, (String) null);
	}

	int getLaunchedSize() {
		// TODO: remove it
		return -1;
	}

	/**
	 * Counts attached wrappers only, not reserved ones.
	 */
	int getAttachedSize() {
		return wraps.size();
	}

	/**
	 * Unassigns the wrapper before handing it back to the channel service; the argument must be a
	 * PstnChannel or the cast fails.
	 */
	public void releaseWrapper(ChannelClientWrapper channel) {
		channel.unassign();
		getChannelService().releasePstnChannel((PstnChannel) channel);
	}

	@Override
	public Long findChannelByName(String channelName) {
		return null;
	}

	public boolean checkChannelRemoved(String channelName) {
		return true;
	}

	public String getInternals() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n\n\nIds - deprecated");
		return sb.toString();
	}

	@Override
	public PstnChannel createWrapper(Long id, String group) {
		return createInboundWrapper(id, group);
	}

	@Override
	public PstnChannel createWrapper(String group) {
		return createOutboundWrapper(group);
	}

	@Override
	public void setIdAllocator(GroupedIdStorageExt<String> alloc,  AtomicBoolean isMaintenanceCS) {
		this.alloc = alloc;
		this.isMaintenanceCS = isMaintenanceCS;
	}

	private int findBoardId(long id) {
		Integer boardId= boards.get(id);
		if (boardId == null)
			return -1;
		return (int) boardId;
	}
	
	@Override
	public PstnChannelClientWrapper createInboundWrapper(Long id, String group) {
		if (id == null || group == null)
			throw new IllegalArgumentException();
		
		final PstnAllocator alloc = new PstnAllocator();
		final PstnChannelClientWrapper result = new PstnChannelClientWrapper(id, findBoardId(id), group, alloc, remoteCtrl, getChannelsRegistry(), 
				getChannelService(), getListenersCtrl());
		alloc.setChannel(result);
		if (listener != null)
			result.addListener(listener);
		getChannelService().getSlidingStatisitcs().updatePstnStat(group, true);
		
		return result;
	}
	
	/**
	 * Builds a wrapper without an id, which it later takes through allocateHWChannel; returns null
	 * while no remote controller is set.
	 */
	private PstnChannelClientWrapper createOutboundWrapper(String group) {
		if (group == null)
			throw new IllegalArgumentException();
		
		if (remoteCtrl == null)
			return null;
		
		final PstnAllocator alloc = new PstnAllocator();
		 
		 PstnChannelClientWrapper wrap = new PstnChannelClientWrapper(group, remoteCtrl, getChannelsRegistry(), alloc, getListenersCtrl());
		 alloc.setChannel(wrap);
		if (listener != null)
			wrap.addListener(listener);
		getChannelService().getSlidingStatisitcs().updatePstnStat(group, true);

		return wrap;
	}

	@Override
	public void setNetworkListener(NetworkListener listener) {
		this.listener = listener;
	}

	@Override
	public void release(PstnChannel wrap, boolean remove) {
	}
	@Override
	protected String descChannel(Long id) {
		if (remoteCtrl == null)
			return "";
		try {
			return remoteCtrl.getChannelName(id);
		} catch (NullPointerException e) {
			return "not registered";
		} catch (IllegalArgumentException iae) {
			log.warn("not exists", iae);
			return "not registered";
		}
	}

	@Override
	public PstnChannel createWrapper(Long id) {
		return null;
	}
	
	/**
	 * GR_STOP restricts the board and, outside maintenance mode, removes each of its ids from the
	 * storage, shutting down remotely each one removed; groups and boards keep those entries.
	 * START lifts the restriction, and other event types are ignored.
	 */
	public void onBoardEvent(int boardId, CoreBoardEventListener.CoreBoardEventType type){
		if (type == CoreBoardEventListener.CoreBoardEventType.GR_STOP){
			restrictedBoards.add(boardId);
			
			if (!isMaintenanceCS.get()) {
				for (Map.Entry<Long, Integer> entry : boards.entrySet()) {
					if (entry.getValue().equals(boardId)){
						Long id = entry.getKey();
						if (alloc.remove(groups.get(id), id) == RemoveResult.OK){
							remoteCtrl.shutdown(entry.getKey());
						}
					}
				}
			}
		} else if (type == CoreBoardEventListener.CoreBoardEventType.START)
			restrictedBoards.remove(boardId);
	}
}
