/*
 * Base class for channel controllers that share a ChannelsService, a ChannelsStorage registry and
 * a ListenersController. Subclasses supply the logger, allocation stopping, name lookup, and the
 * remote proxy that stop destroys. The base adds wrappers to the registry and the listeners and
 * removes them by id. It also renders a registry map and a pool snapshot as text.
 */
package com.syratec.telecom.registration.core;

import com.syratec.inf.maintenance.pool.StorageSnapshotElement;
import com.syratec.telecom.Channel;
import com.syratec.telecom.interfaces.ChannelsService;
import com.syratec.telecom.registration.RemotingUtils;
import com.syratec.telecom.registration.core.clientwrappers.ChannelClientWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

abstract public class CoreChannelsController {
	/**
	 * Runs during field initialisation, before any subclass constructor body, so getLogger must
	 * not read subclass instance fields; the subclasses shown return a static logger.
	 */
	final protected Logger log = getLogger();

	abstract protected Logger getLogger();

	private final ChannelsService channelsService;
	private final ChannelsStorage registry;
	private final ListenersController lstCtrl;
	abstract public void dropAll();

	public CoreChannelsController(ChannelsService channelsService, ChannelsStorage registry, ListenersController lstCtrl) {
		this.channelsService = channelsService;
		this.registry = registry;
		this.lstCtrl = lstCtrl;
	}

	/**
	 * Destroys only the proxy that getRemote returns; a null remote is ignored.
	 */
	public void stop() {
		Object remote = getRemote();
		RemotingUtils.destroyRemotingClient(remote);
	}

	protected ChannelsService getChannelService() {
		return channelsService;
	}

	protected ChannelsStorage getChannelsRegistry() {
		return registry;
	}

	protected ListenersController getListenersCtrl() {
		return lstCtrl;
	}

	/**
	 * stops the allocation of a given channel
	 *
	 * @param id the unique channel ID
	 * @param boardId the board ID
	 * @return whether the allocation process has been successfully stopped for a given channel
	 */
	public abstract boolean stopChannelAllocation(Long id, int boardId);

	/**
	 * The controller back-reference is set first, then the wrapper is stored in the registry and
	 * registered as the listener for the same id.
	 */
	public void addChannel(Long id, ChannelClientWrapper wrap) {
			wrap.setController(this);
			final ChannelsStorage registry = getChannelsRegistry();
			registry.addChannel(id, wrap);
			getListenersCtrl().addChannelListener(id, wrap);
	}


	/**
	 * Touches only the registry; the listener added by addChannel stays. Returns true only when
	 * the registry held an entry for the id.
	 */
	public boolean removeChannel(Long id) {
		final ChannelsStorage registry = getChannelsRegistry();
		return registry.removeChannel(id) != null;
	}

	/**
	 * Writes one HTML table row per entry: the key in the first cell and the value's toString in
	 * the second.
	 */
	protected void getRegInfo(StringBuilder sb, Map<Long, ? extends ChannelClientWrapper> registeredChannels) {
		sb.append("<table border='1'>");
		for (Map.Entry<Long, ?> entry : registeredChannels.entrySet()) {
			sb.append("<tr><td>");
			sb.append(entry.getKey());
			sb.append("</td><td>");
			sb.append(entry.getValue());
			sb.append("</tr>");
		}
		sb.append("</table>");
	}

	protected abstract Object getRemote();

	/**
	 * looks up for a channel with a given name
	 * @param channelName the channel name in question
	 * @return the channel ID or <code>null</code> if none is found.
	 */
	public abstract Long findChannelByName(String channelName);

	protected void destroyRemotingClient(Object remote) {
		RemotingUtils.destroyRemotingClient(remote);
	}

	/**
	 * A channel that is not Registrable is logged and ignored. Without a registration id, or with
	 * remove false, nothing is taken out of the registry.
	 */
	protected void releaseWrapperBase(Channel wrap, boolean remove) {
		if (!(wrap instanceof Registrable)) {
			log.warn("suspicious channel (not a wrapper) : " + wrap);
			return;
		}
		final Registrable reg = (Registrable) wrap;
		final Long id = reg.getRegId();
		if (remove && id != null) {
			removeChannel(id);
		}
	}

	/**
	 * Default text for snapshot listings; subclasses override it to show a real channel
	 * description.
	 */
	protected String descChannel(Long id) {
		return "N/A";
	}

	private void printChannelsCollection(StringBuilder sb, Collection<Long> ids) {
		// Ids are copied and sorted ascending, so the listing order does not depend on the set's
		// iteration order.
		final List<Long> sorted = new ArrayList<Long>(ids);
		Collections.sort(sorted);
		for (Long id : sorted) {
			sb.append(descChannel(id)).append("\n");
		}
	}

	/**
	 * Returns the information about available/busy/unregistered channels for all the groups in a given snapshot.
	 */
	public String getShapshotDescription(Map<String, StorageSnapshotElement> snapshot) {
		// Walks the groups three times, in map key order, for free, busy and unregistered ids. For
		// example, two groups produce "contains 2 groups." and then three sections, each listing
		// both groups.
		final StringBuilder sb = new StringBuilder();
		final Set<String> groups = snapshot.keySet();
		sb.append("contains " + groups.size() + " groups.\n");
		int total = 0;
		for (String group : groups) {
			final StorageSnapshotElement element = snapshot.get(group);
			sb.append("\nGroup: " + group + " (" + element.getFree().size() + " channels available))\n\n");
			sb.append(group).append(":\n");
			printChannelsCollection(sb, element.getFree());
			total += element.getFree().size();
		}
		sb.append("\n================================================================================\n");
		sb.append("\n\nChannels in use:\n");
		for (String group : groups) {
			final StorageSnapshotElement element = snapshot.get(group);
			sb.append(group).append(":\n");
			printChannelsCollection(sb, snapshot.get(group).getBusy());
			total += element.getBusy().size();
		}
		sb.append("\n================================================================================\n");
		sb.append("\n\nUnregistered:\n");
		for (String group : groups) {
			sb.append(group).append(":\n");
			printChannelsCollection(sb, snapshot.get(group).getUnregistered());
		}
		sb.append("\n================================================================================\n");
		return sb.toString();
	}
}
