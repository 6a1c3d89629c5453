package com.syratec.dccom.impl.jgroups;

/**
 * Channel represents communicartion media that interconnects several interconnected hosts.
 * If two hosts are in a group they can send messages to each other otherwise they cannot.
 *
 * Channel has a name so that communication paths of different nature can be differentiated.
 *
 *  An example of a channel:
 *  readmodels: channel to exchange read model entities among group members
 *
 */

public interface AbstractDCComChannel extends AbstractDCComGroupMember {
	public static final String RCSID = "$Id$";

	/**
	 * Returns name of the group channel belongs to
	 * @return group name
	 */
	public String getGroupName();

	/**
	 * Returns name of this channel
	 * @return channel name
	 */
	public String getName();


	/**
	 * The attached member receives this channel's incoming messages and view changes as callbacks.
	 * Setting null detaches it, and incoming traffic is then dropped.
	 */
	public void setMember(DCComGroupMember member);
	public DCComGroupMember getMember();

}
