/*
 * Mutable holder for the values a RabbitMQ connection is opened with: host, port, virtual host,
 * credentials, timeouts, heartbeat, frame size, recovery options, TLS protocol and client
 * properties. Only the port has an initial value; the other reference fields start null and both
 * booleans start false, so automatic and topology recovery stay off unless set. Setters neither
 * validate nor copy what they are given.
 */
package com.syratec.inf.analytics.impl.rabbitmq;

import java.util.Map;

/**
 * Settings of the connection to the RabbitMQ server. Optional numeric settings are null when
 * unset, so the RabbitMQ client keeps its own defaults for them.
 */
public class ConnectionSettings {

	/**
	 * The standard AMQP port, kept when setHostPort is never called.
	 */
	public static final int DEFAULT_PORT = 5672;

	private String hostName;
	private int hostPort = DEFAULT_PORT;
	private String virtualHostName;
	private String username;
	private String password;
	/**
	 * Boxed types let an unset value be told apart from zero.
	 */
	private Integer timeout;
	private Integer shutdownTimeout;
	private Integer requestedHeartbeat;
	private Integer requestedFrameMax;
	private Long networkRecoveryInterval;
	/**
	 * Starts false, as does topologyRecovery; both must be turned on explicitly.
	 */
	private boolean automaticRecoveryEnabled;
	private String sslProtocol;
	private boolean topologyRecovery;
	/**
	 * Held by reference, together with its getter and setter.
	 */
	private Map<String, Object> clientProperties;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getHostPort() {
		return hostPort;
	}

	/**
	 * Any int is stored as given; no range is checked.
	 */
	public void setHostPort(int hostPort) {
		this.hostPort = hostPort;
	}

	public String getVirtualHostName() {
		return virtualHostName;
	}

	public void setVirtualHostName(String virtualHostName) {
		this.virtualHostName = virtualHostName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public Integer getShutdownTimeout() {
		return shutdownTimeout;
	}

	public void setShutdownTimeout(Integer shutdownTimeout) {
		this.shutdownTimeout = shutdownTimeout;
	}

	public Integer getRequestedHeartbeat() {
		return requestedHeartbeat;
	}

	public void setRequestedHeartbeat(Integer requestedHeartbeat) {
		this.requestedHeartbeat = requestedHeartbeat;
	}

	public Integer getRequestedFrameMax() {
		return requestedFrameMax;
	}

	public void setRequestedFrameMax(Integer requestedFrameMax) {
		this.requestedFrameMax = requestedFrameMax;
	}

	public Long getNetworkRecoveryInterval() {
		return networkRecoveryInterval;
	}

	public void setNetworkRecoveryInterval(Long networkRecoveryInterval) {
		this.networkRecoveryInterval = networkRecoveryInterval;
	}

	public boolean isAutomaticRecoveryEnabled() {
		return automaticRecoveryEnabled;
	}

	public void setAutomaticRecoveryEnabled(boolean automaticRecoveryEnabled) {
		this.automaticRecoveryEnabled = automaticRecoveryEnabled;
	}

	public String getSSLProtocol() {
		return sslProtocol;
	}

	public void setSSLProtocol(String sslProtocol) {
		this.sslProtocol = sslProtocol;
	}

	public boolean isTopologyRecovery() {
		return topologyRecovery;
	}

	public void setTopologyRecovery(boolean topologyRecovery) {
		this.topologyRecovery = topologyRecovery;
	}

	public Map<String, Object> getClientProperties() {
		return clientProperties;
	}

	/**
	 * The map is stored as is, not copied, so later changes the caller makes to it show up in
	 * these settings.
	 */
	public void setClientProperties(Map<String, Object> clientProperties) {
		this.clientProperties = clientProperties;
	}

	/**
	 * Logged on connection failures, so the password is not included.
	 */
	@Override
	public String toString() {
		// Every field except the password is printed; clientProperties appears through the map's
		// own toString.
		return "ConnectionSettings [hostName=" + hostName + ", hostPort=" + hostPort + ", virtualHostName="
				+ virtualHostName + ", username=" + username + ", timeout=" + timeout + ", shutdownTimeout="
				+ shutdownTimeout + ", requestedHeartbeat=" + requestedHeartbeat + ", requestedFrameMax="
				+ requestedFrameMax + ", networkRecoveryInterval=" + networkRecoveryInterval
				+ ", automaticRecoveryEnabled=" + automaticRecoveryEnabled + ", sslProtocol=" + sslProtocol
				+ ", topologyRecovery=" + topologyRecovery + ", clientProperties=" + clientProperties + "]";
	}
}
