package com.syratec.dccom.impl.jgroups;

import java.io.Serializable;
import java.util.Set;

/**
 * Represents the abstraction of a group member.
 */

interface AbstractDCComGroupMember extends AbstractDCComMember {
	/**
	 * Members are identified by strings. In the JGroups channel these are Address.toString()
	 * values, so the subgroup passed to sendMessage() must use the same form as getMembers() or
	 * the coordinator address, otherwise nothing matches.
	 */
	public static final String RCSID = "$Id$";

	/**
	 * Gets info about the coordinator of the group this member participates in. May give info once group exists.
	 * @return the address of coordinator or null if info cannot be obtained
	 */
	public String getCoordinator();

	/**
	 * Returns true if this member is a coordinator of the group this member participates in.
	 * @return true if the local member is a coordinator
	 */
	public boolean isCoordinator();

	/**
	 * Returns true if the local member is connected and participates in the group.
	 * @return true if connected
	 */
	public boolean isConnected();



	/**
	 * Sends a message through this channel to specified set of members. There is a way to indicate that the message
	 * is targeted to a particular receiver in group member so that group member receiving the message should handle
	 * it by the given receiver (that's why the method is called sendMessage() instead of sendObject().)
	 * @param subgroup set of members in string form expected to be received the same objects
	 * @param dst destination channel name of the message
	 * @param object object that is required to be sent
	 * @return true if the object was sent to at least one member of the sub group (or to the whole group
	 * when subgroup is null)
	 */
	public boolean sendMessage(Set<String> subgroup, String dst, Serializable object);

	/**
	 * Get list of group members known by this group member.
	 * @return set of addresses
	 */
	public Set<String> getMembers();
}
