/*
 * Enumerates the server roles of a cluster, each with a numeric id, display and short names,
 * capability flags, an address kind and the set of farm types that require it. The constructor
 * turns the private YES/NO marker enums into booleans, so each entry reads as labelled values
 * rather than bare true/false. Farm membership is read in both directions: requiredBy checks one
 * role's set, and FarmType.getClusterRoles scans every role through requiredBy. Dependencies
 * between roles are looked up in ClusterRoleDependencies.
 */
package com.syratec.inf.interfaces;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

/**
 * The roles a server can be involved in.
 */

public enum ClusterRole {
	/**
	 * Argument order for every entry: id, name, short name, balancer, hot replacement, dedicated
	 * virtual server, address kind, change events, then zero or more farm types.
	 */
	UI(1, "UI", "UI", Balancer.YES, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),
	API(2, "API", "API", Balancer.YES, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),
	MESSAGING(3, "Messaging", "MSG", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),
	INMEMORYDB(4, "In-Memory DB", "MDB", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),
	VCC(5, "VCC", "VCC", Balancer.YES, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),
	LOGIN(6, "Login", "LGN", Balancer.YES, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),
	SOLR(7, "SOLR", "SLR", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),
	CHAT(8, "Chat", "CHT", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),
	STREAMING(9, "Streaming", "STR", Balancer.YES, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),
	// voip roles
	FSW(10, "FreeSwitch", "FSW", Balancer.YES, HotReplacement.YES, VirtualServer.YES, Address.HOST, SendChangeEvents.NO, FarmType.FIVE9_VOICE),
	VFE(11, "Voice API", "VA", Balancer.YES, HotReplacement.YES, VirtualServer.YES, Address.HOST, SendChangeEvents.NO, FarmType.FIVE9_VOICE),
	VBE(12, "Voice Services", "VS", Balancer.YES, HotReplacement.YES, VirtualServer.YES, Address.HOST, SendChangeEvents.NO, FarmType.FIVE9_VOICE),
	SBC(13, "Outbound SIP Proxy", "OSP", Balancer.NO, HotReplacement.YES, VirtualServer.NO, Address.IP, SendChangeEvents.NO, FarmType.FIVE9_VOICE),
	REGISTER(14, "Station Register", "REG", Balancer.NO, HotReplacement.YES, VirtualServer.NO, Address.IP, SendChangeEvents.NO, FarmType.FIVE9_VOICE),

	/**
	 * Lists no farm type, so its farmTypes set is empty, requiredBy is false for every FarmType,
	 * and no FarmType.getClusterRoles result contains it.
	 */
	MANAGEMENT(15, "Management", "MGT", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.NO),

	VCC_MESSAGING(16, "VCC Messaging", "VMG", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.NO),
	STATISTICSDB(17, "Statistics DB", "SDB", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),

	/**
	 * Ids jump from 17 to 30, from 38 to 50 and from 54 to 70. getById matches only listed ids, so
	 * getById(20) throws.
	 */
	SUPERVISOR_API(30, "Supervisor API", "SUP", Balancer.YES, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),

	STATISTICS(31, "Statistics Service", "STA", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),

	// WebRTC capabilities
	WEBRTC(32, "WebRTC GW", "WGW", Balancer.YES, HotReplacement.YES, VirtualServer.YES, Address.HOST, SendChangeEvents.NO),
	/**
	 * Like the other WebRTC roles up to STUN, it names no farm type and so belongs to no farm's
	 * role set.
	 */
	WMS(33, "WebRTC Freeswitch", "WMS", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.HOST, SendChangeEvents.NO),
	WCS(34, "WebRTC Backend", "WCS", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.HOST, SendChangeEvents.NO),
	WAS(35, "WebRTC API", "WAS", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.HOST, SendChangeEvents.NO),
	WDB(36, "WebRTC DB", "WDB", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.HOST, SendChangeEvents.NO),
	TURN(37, "TURN", "TRN", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.HOST, SendChangeEvents.NO),
	STUN(38, "STUN", "STN", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.HOST, SendChangeEvents.NO),
	// SCC
	SCC_INTERACTION_SERVICE(50, "SCC Interaction Service", "SIS", Balancer.YES, HotReplacement.NO, VirtualServer.YES, Address.IP, SendChangeEvents.NO, FarmType.TEXT),
	SCC_RULEENGINE_SERVICE(51, "SCC Ruleengine Service", "SRS", Balancer.YES, HotReplacement.NO, VirtualServer.YES, Address.IP, SendChangeEvents.NO, FarmType.TEXT),
	/**
	 * Unlike its SCC neighbours, it lists no farm type, so FarmType.TEXT.getClusterRoles leaves it
	 * out.
	 */
	SCC_SFGATEWAY_SERVICE(52, "SCC SF Gateway Service", "SGS", Balancer.YES, HotReplacement.NO, VirtualServer.YES, Address.IP, SendChangeEvents.NO),
	SCC_NLP_SERVICE(53, "SCC NLP Service", "SNS", Balancer.YES, HotReplacement.NO, VirtualServer.YES, Address.IP, SendChangeEvents.NO, FarmType.TEXT),
	SCC_OUTBOUNDEMAIL_SERVICE(54, "SCC Outbound Email Service", "SES", Balancer.YES, HotReplacement.NO, VirtualServer.YES, Address.IP, SendChangeEvents.NO, FarmType.TEXT),
	// Data Services
	DS_MESSAGING(70, "Data services messaging", "DSM", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.NO),
	DATASERVICES_API(71, "Data services API", "DTA", Balancer.YES, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.NO),
	/**
	 * Sends change events but belongs to no farm type.
	 */
	AUDIT_MESSAGING(72, "Audit messaging", "AMG", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES),
	// Cluster only leader election
	LEADER_ELECTION_CONTROLLER(73, "Leader Election Controller", "LEC", Balancer.YES, HotReplacement.NO, VirtualServer.YES, Address.IP, SendChangeEvents.NO),

	TEXT_MESSAGING(74, "Text Services Messaging", "TSM", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.NO),
	HAZELCAST(75, "Hazelcast cluster", "HZC", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.NO),

	// websocket
	WS(76, "Websocket cluster", "WS", Balancer.YES, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.YES, FarmType.FREEDOM),

	// Call progress analysis
	AMD(77, "AMD", "AMD", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.NO),
	TTS(78, "TTS", "TTS", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.NO),

	// Text Interaction Search service
	TEXT_INTERACTION_SEARCH_SERVICE(79, "Text Interaction Search Service", "TIS", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.NO),

	SIPREC_MONITORING(80, "SIPREC Monitoring Service", "SRM", Balancer.YES, HotReplacement.NO, VirtualServer.YES, Address.IP, SendChangeEvents.NO),

	TTS_DATABASE(81, "TTS Database", "TDB", Balancer.NO, HotReplacement.NO, VirtualServer.NO, Address.IP, SendChangeEvents.NO),
	/**
	 * The lone semicolon ends the constant list; the trailing comma before it is legal.
	 */
	;
	
	/**
	 * Balancer, HotReplacement and VirtualServer are private markers used only as constructor
	 * arguments. They are converted to booleans and never stored.
	 */
	private enum Balancer {
		YES,
		NO,
	}

	private enum HotReplacement {
		YES,
		NO,
	}

	private enum VirtualServer {
		YES,
		NO,
	}

	/**
	 * Kept as an enum on the role and exposed through getAddress, unlike the YES/NO markers.
	 */
	public enum Address {
		IP,
		HOST,
	}

	public enum SendChangeEvents {
		YES,
		NO,
	}

	/**
	 * Key used by getById. Each listed constant has a distinct id, so at most one constant
	 * matches.
	 */
	private final long id;
	private final String name;
	private final String shortName;
	private final boolean loadBalancerRole;
	private final boolean supportHotReplacement;
	private final boolean requiresDedicatedVirtualServer;
	private final Address address;
	private final boolean sendChangeEvents;
	private final Set<FarmType> farmTypes;

	ClusterRole(long id, String name, String shortName, Balancer loadBalancerRole, HotReplacement hotReplacement,
				VirtualServer requiresDedicatedVirtualServer, Address address, SendChangeEvents sendChangeEvents,
				FarmType... farmTypes
	) {
		this.id = id;
		this.name = name;
		this.shortName = shortName;
		this.loadBalancerRole = loadBalancerRole == Balancer.YES;
		this.supportHotReplacement = hotReplacement == HotReplacement.YES;
		this.requiresDedicatedVirtualServer = requiresDedicatedVirtualServer == VirtualServer.YES;
		this.address = address;
		this.sendChangeEvents = sendChangeEvents == SendChangeEvents.YES;
		// EnumSet.copyOf on a Collection throws for an empty non-EnumSet collection, so an empty
		// or null varargs array takes the noneOf branch instead. The unmodifiable wrapper keeps
		// the set fixed. For example, UI gets {FREEDOM}, FSW gets {FIVE9_VOICE}, and MANAGEMENT
		// gets an empty set.
		this.farmTypes = Collections.unmodifiableSet(ArrayUtils.isEmpty(farmTypes) ? EnumSet.noneOf(FarmType.class) : EnumSet.copyOf(Arrays.asList(farmTypes)));
	}
	
	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	public boolean isLoadBalancerRole() {
		return loadBalancerRole;
	}

	public boolean isSupportHotReplacement() {
		return supportHotReplacement;
	}

	/**
	 * Boolean getter named with get rather than is, unlike its siblings.
	 */
	public boolean getRequiresDedicatedVirtualServer() {
		return requiresDedicatedVirtualServer;
	}

	public Address getAddress() {
		return address;
	}

	public boolean isSendChangeEvents() {
		return sendChangeEvents;
	}

	public long getId() {
		return id;
	}

	/**
	 * For example, FSW.requiredBy(FIVE9_VOICE) is true and FSW.requiredBy(FREEDOM) is false.
	 */
	public boolean requiredBy(FarmType farmType) {
		return farmTypes.contains(farmType);
	}

	/**
	 * Delegates the lookup on every call; nothing is cached here.
	 */
	public Set<ClusterRole> getRequiredClusters() {
		return ClusterRoleDependencies.getRequiredClusterRoles(this);
	}

	/**
	 * Linear search over values(). An unknown id throws IllegalArgumentException naming the id,
	 * unlike CallReceptionStatus, which falls back to UNKNOWN. getById(13) returns SBC.
	 */
	public static ClusterRole getById(final long id) {
		return Arrays.stream(values())
				.filter(value -> value.id == id)
				.findAny()
				.orElseThrow(() -> new IllegalArgumentException("unknown ClusterRole: " + id));
	}
}
