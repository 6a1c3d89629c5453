package com.syratec.dccom.impl.jgroups;

/**
 * Base channel implementation holding the group name and the assigned group member.
 */

public abstract class DCComChannel implements AbstractDCComChannel {
	private static final String RCSID = "$Id$";
	
	private final String groupName;
	
	/**
	 * Creates a channel belonging to the given group.
	 * @param groupName group this channel belongs to
	 */
	public DCComChannel(String groupName) {
		// The JGroups subclass also uses this name as the cluster name when connecting.
		this.groupName = groupName;
	}
	
	
	/**
	 * Retrieves the group that the channel belongs to
	 * @return group name
	 */
	@Override
	public String getGroupName() {
		return groupName;
	}
	
	private DCComGroupMember member = null;
	/**
	 * Assigns a group member that corresponds to this channel to send callbacks to it.
	 * Setting null field means detaching the current member from this group.
	 * @param member member of the group
	 */
	@Override
	public void setMember(DCComGroupMember member) {
		this.member = member;
	}
	
	/**
	 * Returns assigned group member that was set via {@link #setMember(DCComGroupMember)}.
	 * @return group member assigned or null if none
	 */
	@Override
	public DCComGroupMember getMember() {
		return member;
	}
	
	/**
	 * Only subclasses change this, in their start() and stop(). It hides the constant of the same
	 * name in AbstractDCComMember.
	 */
	protected boolean started = false;
	
	/**
	 * Check if the channel is opened = already started and not yet stopped.
	 */
	@Override
	public boolean isStarted() {
		return started;
	}
}
