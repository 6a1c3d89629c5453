package com.syratec.dccom.impl.jgroups;

import java.util.Set;

/**
 * There is a factory that allows to build an instance of AbstractDCComChannel (local and global), to obtain
 * group name for a given host and host name for a given host.
 */

public interface AbstractDCComFactory {
	public static final String RCSID = "$Id$";

	/**
	 * HOST_ANY and GROUP_ANY are both "*", and HOST_UNKNOWN and GROUP_UNKNOWN are equal strings
	 * too. A host constant therefore cannot be told apart from a group constant by its value
	 * alone, so context must say which one is meant.
	 */
	public final static String HOST_ANY = "*";
	public final static String HOST_UNKNOWN = "";
	public final static String HOST_WITH_SINGLETON_SERVICES = "HOST_WITH_SINGLETON_SERVICES";


	public final static String GROUP_ANY = "*";
	public final static String GROUP_UNKNOWN = "";

	/**
	 * Builds a channel for multicasts within a single group/host.
	 * @return created object or null
	 */
	public AbstractDCComChannel buildLocalChannel();


	/**
	 * Builds a channel for multicasts beyond group/host boundaries.
	 * @param channelName name of a global channel
	 * @return created object or null
	 */
	public AbstractDCComChannel buildGlobalChannel(String channelName);

	/**
	 * Converts host and group into a single string that can be passed into our abstraction layer.
	 * @param host host name
	 * @param group group name
	 * @return constructed address
	 */
	public String createAddress(String host, String group);

	/**
	 * Given an address built with createAddress() by this factory it returns a host the address refers to.
	 * Do not expect this to work for addresses constructed outside of this factory.
	 * @param address (expected to be obtained from createAddress() method)
	 * @return host name
	 */
	public String getHost(String address);

	/**
	 * Given an address built with createAddress() by this factory it returns a group the address refers to.
	 * Do not expect this to work for addresses constructed outside of this factory.
	 * @param address (expected to be obtained from createAddress() method)
	 * @return group name
	 */
	public String getGroup(String address);

	/**
	 * Returns the name of the host current process resides on or HOST_UNKNOWN if there is no information available.
	 * @return host name or constant
	 */
	public String getHost();


	/**
	 * Returns the group the current process belongs to.
	 * @return group name
	 */
	public String getLocalGroup();

	/**
	 * Returns the name of a group the current host belongs to appropriate for the given local host name/alias.
	 * For some processes like db_writer there can be different groups the single host belongs to.
	 * @param hostName name of the host
	 * @return group name or initial host name if there is no information available
	 */
	public String getLocalGroup(String hostName);


	/**
	 * Returns all groups this process is a member of. Special channels e.g. dbsync let the same process to be member of
	 * several groups.
	 * @return set of group names
	 */
	public Set<String> getPeerGroups();
}
