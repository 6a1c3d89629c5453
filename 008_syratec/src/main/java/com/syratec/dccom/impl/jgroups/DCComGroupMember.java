/*
 * Groups several channels behind one member and forwards their traffic to a DCComRouter. The
 * channels sit in a queue whose head is the active one: start runs only the head, and removing the
 * head starts the next channel. Queries for members, coordinator and connection state combine all
 * channels, while sending tries connected channels in queue order until one succeeds. Incoming
 * messages and views are passed to the router, with messages from the member's own channels
 * dropped.
 */
package com.syratec.dccom.impl.jgroups;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jboss.logging.Logger;

public class DCComGroupMember implements AbstractDCComGroupMember {
    public static final Logger log = Logger.getLogger(DCComGroupMember.class);

    /**
     * Queue order matters: the head is the channel started by start and the one replaced when
     * removed; the concurrent queue lets these methods iterate while channels are added or
     * removed.
     */
    private final Queue<AbstractDCComChannel> channels = new ConcurrentLinkedQueue<>();
    private final DCComRouter router;

    /**
     * The back-reference is set before queuing, so the channel knows its member before any call
     * reaches it through the queue; the result is the queue's offer result.
     */
    public boolean addChannel(AbstractDCComChannel channel) {
        assert null != channel : "channel canot be null";
        channel.setMember(this);
        return channels.offer(channel);
    }

    /**
     * Stops and detaches the channel and returns whether it was taken out of the queue; with an
     * empty queue, element() throws NoSuchElementException.
     */
    public boolean removeChannel(AbstractDCComChannel channel) {
        assert null != channel : "channel cannot be null";
        
        boolean didSomething = false;
        if(channel == channels.element())
        {
            // The head is kept while it is the only channel, so the member never ends up with an
            // empty queue; it is then left running and attached, and false is returned.
            if(2 <= channels.size())
            {
                didSomething |= channels.remove(channel);
                // The removed channel was the active head, so the new head is started to take
                // over.
                channels.element().start();
            } else
                return false;
        } else
            didSomething |= channels.remove(channel);
        // A non-head channel is stopped and detached even when it was not in the queue; only the
        // return value shows whether it was removed.
        channel.stop();
        channel.setMember(null);
        return didSomething;
    }

    public DCComGroupMember(DCComRouter router, AbstractDCComChannel[] channels) {
        assert null != router : "router cannot be null";
        // The router is set before channels are added, so every channel is attached to a member
        // whose router is already in place.
        this.router = router;

        assert null != channels : "channels cannot be null";
        for(AbstractDCComChannel channel : channels)
            addChannel(channel);
    }

    @Override
    public String getCoordinator()
    {
        // Coordinators from all channels are merged into a set, so channels that agree yield one
        // name; if they disagree, one of them is returned after the warning.
        Set<String> result = new HashSet<>();
        for(AbstractDCComChannel channel : channels)
        {
            String coordinator = channel.getCoordinator();
            if(null != coordinator)
                result.add(coordinator);
        }
        assert 1 >= result.size() : "there should be 1 coordinator if connected and 0 if not";
        if(1 < result.size())
            log.warn("Multiple coordinators have been detected - somethign is wrong.");
        return (0 < result.size()) ? result.iterator().next() : null;
    }

    @Override
    public Set<String> getMembers()
    {
        // Union of every channel's members; a channel returning null adds nothing.
        Set<String> result = new HashSet<>();
        for(AbstractDCComChannel channel : channels)
        {
            Set<String> members = channel.getMembers();
            if(null != members)
                result.addAll(members);
        }
        return result;
    }

    @Override
    public boolean isConnected() {
        for(AbstractDCComChannel channel : channels)
            if(channel.isConnected())
                return true;
        return false;
    }

    @Override
    public boolean isCoordinator() {
        for(AbstractDCComChannel channel : channels)
            if(channel.isCoordinator())
                return true;
        return false;
    }
    
    @Override
    public boolean sendMessage(Set<String> addresses, String dst, Serializable msg)
    {
        assert null != msg : "message cannot be null";
        boolean sent = false;
        // Only connected channels are tried, in queue order, and the first success ends the loop,
        // so a message goes out through at most one channel; false means no connected channel
        // accepted it.
        for(AbstractDCComChannel channel : channels)
            if(channel.isConnected())
            {
                sent |= channel.sendMessage(addresses, dst, msg);
                if(sent)
                    break;
            }
        return sent;
    }

    /**
     * Set by start and cleared by stop whether or not any channel actually started or stopped;
     * volatile so other threads see the change.
     */
    private volatile boolean started = false;

    @Override
    public boolean start() {
        started = true;
        try
        {
            AbstractDCComChannel channel = channels.element();
            return channel.start();
        } catch (NoSuchElementException e) {
            return false;
        }
    }

    @Override
    public boolean stop() {
        boolean didSomething = false;
        for(AbstractDCComChannel channel : channels)
            if(channel.isStarted())
                didSomething |= channel.stop();
        started = false;
        return didSomething;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    public void receive(Serializable message, String dst, String src) {
        assert null != message : "message cannot be null";
        assert null != dst : "dst cannot be null";
        assert null != src : "src cannot be null";

        DCComRouter router = this.router;
        if(null != router)
        {
            // A message whose source equals the name of one of this member's channels is dropped;
            // anything else reaches the router.
            for(AbstractDCComChannel ch : channels)
            {
                String chName = ch.getName();
                if(chName.equals(src))
                {
                    // ignore messages sent by our own channels
                        return;
                }
            }
            router.receive(message, dst, src);
        }
    }

    public void viewAccepted(String creator, Set<String> members, DCComChannel channel) {
        assert null != creator : "creator cannot be null";
        assert null != members : "members cannot be null";
        assert 0 != members.size() : "members cannot be empty";

        // The router receives this member rather than the reporting channel, so views are handled
        // per member.
        DCComRouter router = this.router;
        if(null != router)
            router.viewAccepted(creator, members, this);
    }

    @Override
    public String toString()
    {
        // Builds a multi-line summary: a header with the channel count and one line per channel,
        // or a single line when the queue is empty.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        if(0 != channels.size())
        {
            ps.println("Group member includes "+channels.size()+" channels: ");
            for(AbstractDCComChannel ch : channels)
                ps.println(ch.toString());
        } else
            ps.println("No channels are in this group member.");
        return baos.toString();
    }
}
