package com.syratec.dccom.impl.jgroups;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;

import org.jboss.logging.Logger;
import org.jgroups.Address;
import org.jgroups.Channel;
import org.jgroups.ChannelListener;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.Receiver;
import org.jgroups.View;
import org.jgroups.conf.ProtocolStackConfigurator;
import org.jgroups.jmx.JmxConfigurator;

/**
 * Channel implementation on top of a JGroups channel.
 */
class DCComChannelJGroups
	extends DCComChannel
	implements ChannelListener, Receiver
{
	private static final Logger log = Logger.getLogger(DCComChannelJGroups.class);

	
	private final String channelName;
	private final ProtocolStackConfigurator configurator;
	
	/**
	 * Creates a channel with given name in the given group.
	 * @param groupName group this channel belongs to
	 * @param channelName name of the new channel
	 * @param configurator JGroups protocol stack configuration
	 */
	public DCComChannelJGroups(String groupName, String channelName, ProtocolStackConfigurator configurator) {
		super(groupName);
		
		// These checks run only with assertions enabled. Without them, null values are stored
		// unchecked.
		assert(null != groupName) : "groupName cannot be null";
		
		this.channelName = channelName;
		assert(null != channelName) : "channelName cannot be null";
		
		this.configurator = configurator;
		assert(null != configurator) : "configurator cannot be null";
	}
	
	
	/**
	 * MBean server used to register JGroups channels in JMX.
	 */
	private MBeanServer mserver = null;
	
	/**
	 * The server is read only when the JChannel is created and registered. Setting it later takes
	 * effect after the next stop() and start().
	 */
	public void setMBeanServer(MBeanServer mserver) {
		this.mserver = mserver;
	}
	
	
	/**
	 * Volatile so the unsynchronized first check in getChannel() and the query methods see a
	 * channel published under the lock.
	 */
	private volatile JChannel channel = null;
	
	/**
	 * Returns JGroups object. If it is not yet instantiated it will do that (if create is true).
	 * @param create indicates to create the underlying JGroups channel if it does not exist yet
	 * @return JChannel constructed or null if doesn't exist (possible only with create=false)
	 * @throws Exception in case of build problems of JChannel
	 */
	private JChannel getChannel(boolean create) throws Exception {
		// Double-checked creation. Only one JChannel is built per start cycle even if threads race
		// here.
		if(null == channel && create)
			synchronized(this) {
				if(null == channel) {
					channel = new JChannel(configurator);
					channel.setName(channelName);
					channel.setReceiver(this);
					channel.addChannelListener(this);
					// The sender never receives its own multicasts, so member.receive() is called
					// only for messages from other members.
					channel.setDiscardOwnMessages(true);
					
					// The JMX name has the form "(group)channel", for example "(g1)readmodels".
					// stop() must unregister under the same name. A registration failure is only
					// logged and the channel is still used.
					try {
						JmxConfigurator.registerChannel(channel, mserver, "("+ getGroupName() + ")" + channel.getName());
					}
					catch(Exception e) {
						log.warn("Couldn't register newly created JGroup channel (" +
							channel.getName() + " in JMX.", e);
					}
					
					return channel;
				}
			}
			
		return channel;
	}
	
	/**
	 * Opens the communication channel in JGoups layer. If it was already opened it will do nothing.
	 */
	@Override
	public synchronized boolean start() {
		// started is set before connecting, so a repeated call returns false. It is reset only
		// when an exception occurs. If the channel was already connected, started stays true and
		// false is returned.
		if(started) return false;
		started = true;
		
		try {
			JChannel ch = getChannel(true);
			if(null == ch || ch.isConnected())
				return false;
			
			// The group name is the JGroups cluster name. Channels with the same group name join
			// one cluster whatever their channelName.
			ch.connect(getGroupName());
			
			return true;
		}
		catch(Exception e) {
			log.error(e.getMessage(), e);
			started = false;
			return false;
		}
	}


	@Override
	public synchronized boolean stop() {
		// When there is no channel or it is not connected, false is returned and started stays
		// true.
		if(!started) return false;
		
		try {
			JChannel ch = getChannel(false);
			if(null == ch || !ch.isConnected())
				return false;
			
			ch.disconnect();
			if(ch.isOpen()) {
				ch.close();
				
				try {
					JmxConfigurator.unregisterChannel(ch, mserver, "("
						+ getGroupName() + ")" + channel.getName());
				}
				catch(Exception e) {
					log.warn("Couldn't unregister JGroup channel (" +
						ch.getName() + " from JMX.", e);
				}
			}
			// A closed JChannel cannot be reconnected, so clearing it makes the next start()
			// build, configure and register a new one.
			channel = null;
			started = false;
			return true;
		}
		catch(Exception e) {
			// Failures here leave started true and keep the channel reference.
			log.error(e);
			return false;
		}
	}
	
	
	/**
	 * Returns a name of the channel
	 * @return channel name
	 */
	@Override
	public String getName() {
		assert(null != channelName) : "channelName cannot be null";
		return channelName;
	}


	/**
	 * {@link ChannelListener#channelClosed(Channel)} implementation.
	 */
	@Override
	public void channelClosed(Channel ch) {
	}


	/**
	 * {@link ChannelListener#channelConnected(Channel)} implementation.
	 */
	@Override
	public void channelConnected(Channel ch) {
	}


	/**
	 * {@link ChannelListener#channelDisconnected(Channel)} implementation.
	 */
	@Override
	public void channelDisconnected(Channel ch) {
	}


	/**
	 * No-op reconnection callback.
	 */
	public void channelReconnected(Address addr) {
	}


	/**
	 * No-op shunning callback.
	 */
	public void channelShunned() {
	}
	
	/**
	 * Get info about the coordinator of the group this member participates in. May give info once group exists.
	 * @return the address of coordinator or null if info cannot be obtained
	 */
	@Override
	public String getCoordinator() {
		try {
			JChannel ch = getChannel(false);
			if(null == ch || !ch.isConnected())
				return null;
			
			View view = ch.getView();
			if(null == view)
				return null;
			
			// The coordinator is taken to be the creator of the current view. This is also the
			// value passed to member.viewAccepted().
			Address address = view.getCreator();
			if(null == address)
				return null;
				
			return address.toString();
		}
		catch(Exception e) {
			log.error("Cannot obtain coordinator address.", e);
			return null;
		}
	}
	
	/**
	 * Get list of group members known by this group member.
	 * @return set of addresses
	 */
	@Override
	public Set<String> getMembers() {
		// This does not require a connection. It returns an empty set when there is no channel or
		// view, or when the call fails.
		try {
			JChannel ch = getChannel(false);
			if(null != ch) {
				View view = ch.getView();
				if(null != view) {
					List<Address> members = view.getMembers();
					Set<String> membersString =
						new HashSet<String>(members.size());
					
					for(Address address : members)
						membersString.add(address.toString());
					
					return membersString;
				}
			}
		}
		catch(Exception e) {
			log.error("Cannot obtain members list.", e);
		}				
			
		return new HashSet<String>();
	}
	
	
	/**
	 * Returns true if the local member is connected and participates in the group.
	 * @return true if connected
	 */
	@Override
	public boolean isConnected() {
		try {
			JChannel ch = getChannel(false);
			return (null != ch && ch.isConnected());
		}
		catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Returns true if this member is a coordinator of the group this member participates in.
	 * @return true if the local member is a coordinator
	 */
	@Override
	public boolean isCoordinator() {
		try {
			JChannel ch = getChannel(false);
			if(null == ch || !ch.isConnected())
				return false;
			
			Address me = ch.getAddress();
			
			View view = ch.getView();
			if(null == view)
				return false;
			
			Address coordinator = view.getCreator();
			if(null == coordinator)
				return false;
			
			return coordinator.equals(me);
		}
		catch(Exception e) {
			return false;
		}
	}
	

	/**
	 * Sends a message through this channel to specified set of members. There is a way to indicate that the message
	 * is targeted to a particular receiver in group member so that group member receiving the message should handle
	 * it by the given receiver (that's why the method is called sendMessage() instead of sendObject().)
	 * @param addresses set of members in string form expected to be received the same objects, null for the whole group
	 * @param dst destination channel name of the message
	 * @param object object that is required to be sent
	 * @return true if the object was sent to at least one member of the set (or to the whole group
	 * when addresses is null)
	 */
	@Override
	public boolean sendMessage(Set<String> addresses, String dst, Serializable object) {
		boolean sent = false;
		
		try {
			DCComEnvelope msg = new DCComEnvelope(dst, object);
			
			JChannel ch = getChannel(false);
			if(null != ch) {
				Address myAddress = ch.getAddress();
		
				// With null, a single multicast goes to the whole group and counts as sent, even
				// though this member discards its own copy.
				if(null == addresses) {
					ch.send(new Message(null, myAddress, msg));
					sent = true;
				}				
				else {
					View view = ch.getView();
					if(null != view) {
						// One unicast goes to each current view member whose string form appears
						// in addresses. Names not in the view are skipped. An empty set sends
						// nothing and logs a warning.
						List<Address> members = view.getMembers();
						
						if(null != members)
							for(Address member : members)
								if(addresses.contains(member.toString())) {
									ch.send(new Message(member, myAddress, msg));
									sent = true;
								}
					}
				}
			}
			else
				log.warn("Couldn't send a message: null channel");
		}
		catch(Exception e) {
			log.error("Couldn't send message.", e);
		}
		
		if(!sent)
			log.warn("Couldn't send message to any of " + addresses);
		
		return sent;
	}
	
	
	/**
	 * Interface org.jgroups.Receiver implementation.
	 */
	@Override
	public void receive(Message message) {
		// Messages that arrive while no member is attached are dropped without a log entry.
		DCComGroupMember member = getMember();
		
		if(null != member)
			if(null != message) {
				Object object = message.getObject();
				
				if(null != object) {
					if(object instanceof DCComEnvelope) {
						DCComEnvelope envelope = (DCComEnvelope) object;
						// The sender is passed as Address.toString(), the same form used by
						// getMembers() and sendMessage().
						member.receive(
							envelope.getObject(),
							envelope.getDst(),
							message.getSrc().toString());
					}
					else
						log.warn("The message we got is not of DCComMessage type: " + object.getClass().getName());
				}
				else
					log.warn("The message we got is null.");
			}
			else
				log.warn("The message we got is null.");
	}
	
	/**
	 * Interface org.jgroups.Receiver implementation.
	 */
	@Override
	public void getState(OutputStream output) throws Exception {
	}


	@Override
	public void setState(InputStream input) throws Exception {
	}
	
	/**
	 * Interface org.jgroups.Receiver implementation.
	 */
	@Override
	public void block() {
	}
	
	/**
	 * No-op state callback.
	 */
	public void setState(byte[] state) {
	}
					
	/**
	 * Interface org.jgroups.Receiver implementation.
	 */
	@Override
	public void suspect(Address address) {
	}
	

	/**
	 * Interface org.jgroups.Receiver implementation.
	 */
	@Override
	public void unblock() {
	}
	

	/**
	 * Interface org.jgroups.Receiver implementation.
	 */
	@Override
	public void viewAccepted(View view) {
		DCComGroupMember member = getMember();
		
		if(null != member) {
			List<Address> mm = view.getMembers();
			
			// A LinkedHashSet keeps the view's member order, so the member sees the same order
			// JGroups reports.
			Set<String> addresses =
				new LinkedHashSet<String>(mm.size());
			
			for(Address m : mm)
				addresses.add(m.toString());
			
			// Passing this lets a member attached to several channels tell which one changed.
			member.viewAccepted(
				view.getCreator().toString(),
				addresses,
				this);
		}
	}


	/**
	 * Returns multiline string of current state of the object
	 * @return text representation
	 */
	@Override
	public String toString() {
		// Each line queries the live channel, so the text reflects the state at the moment of the
		// call.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);

		ps.println("Channel '" + getName() + "' is "
			+ (isConnected() ? "connected" : "not connected") + ".");

		if(isCoordinator())
			ps.println("It serves as coordinator in group '" + getGroupName() + "'.");

		Set<String> members = getMembers();
		
		if(!members.isEmpty()) {
			ps.println("Group '" + getGroupName() + "' contains " + members.size() + " members:");
			for(String m : members)
				ps.println(m);
		}
		else
			ps.println("There are no members in the group.");
		
		return baos.toString();
	}
}
