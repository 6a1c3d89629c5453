/*
 * Builds an analytics connection from JVM system properties. Connection settings (host,
 * credentials, timeouts, recovery, SSL protocol, client properties) and exchange settings (name,
 * type, durability, arguments) are read into two settings objects and given to the connection's
 * constructor. Setup is not called here; AnalyticsPublisherImpl calls it in its constructor.
 */
package com.syratec.inf.analytics.impl;

import com.syratec.inf.analytics.AnalyticsConnection;
import com.syratec.inf.analytics.impl.rabbitmq.AnalyticsConnectionImpl;
import com.syratec.inf.analytics.impl.rabbitmq.ConnectionSettings;
import com.syratec.inf.analytics.impl.rabbitmq.ExchangeSettings;
import com.syratec.inf.interfaces.PropUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates {@link AnalyticsConnection} instances from system properties.
 * 
 *
 */
public class AnalyticsConnectionFactory {

	/**
	 * Creates AnalyticsConnection from system properties.
	 * @return Non null instance of AnalyticsConnection. 
	 */
	public static AnalyticsConnection createAnalyticsConnection() {
		// Properties with a null default pass null to the setter when absent; the port defaults to
		// 5672 and both recovery flags default to false.
		ConnectionSettings connectionSettings = new ConnectionSettings();
		connectionSettings.setHostName(
				PropUtil.getSystemPropertyString("five9.analyticsPublisher.connection.host.name", null));
		connectionSettings.setHostPort(
				PropUtil.getSystemPropertyInt("five9.analyticsPublisher.connection.host.port", 5672));
		connectionSettings.setVirtualHostName(
				PropUtil.getSystemPropertyString("five9.analyticsPublisher.connection.host.virtual", null));
		connectionSettings.setUsername(
				PropUtil.getSystemPropertyString("five9.analyticsPublisher.connection.user.name", null));
		connectionSettings.setPassword(
				PropUtil.getSystemPropertyString("five9.analyticsPublisher.connection.user.password", null));
		// Timeout, shutdown timeout, heartbeat and frame max are read as ints and the recovery
		// interval as a long; each stays null when unset.
		connectionSettings.setTimeout(
				PropUtil.getSystemPropertyInt("five9.analyticsPublisher.connection.timeout", null));
		connectionSettings.setShutdownTimeout(
				PropUtil.getSystemPropertyInt("five9.analyticsPublisher.connection.shutdownTimeout", null));
		connectionSettings.setRequestedHeartbeat(
				PropUtil.getSystemPropertyInt("five9.analyticsPublisher.connection.requestedHeartbeat", null));
		connectionSettings.setRequestedFrameMax(
				PropUtil.getSystemPropertyInt("five9.analyticsPublisher.connection.requestedFrameMax", null));
		connectionSettings.setNetworkRecoveryInterval(
				PropUtil.getSystemPropertyLong("five9.analyticsPublisher.connection.networkRecoveryInterval", null));
		connectionSettings.setAutomaticRecoveryEnabled(
				PropUtil.getSystemPropertyBoolean("five9.analyticsPublisher.connection.automaticRecovery", false));
		connectionSettings.setSSLProtocol(
				PropUtil.getSystemPropertyString("five9.analyticsPublisher.connection.sslProtocol", null));
		connectionSettings.setTopologyRecovery(
				PropUtil.getSystemPropertyBoolean("five9.analyticsPublisher.connection.topologyRecovery", false));
		// Comma-separated list of key:value pairs
		String clientProperties= PropUtil.getSystemPropertyString("five9.analyticsPublisher.connection.clientProperties", null);
		// Parses "app:x,env:y" into {app=x, env=y}. Values stay strings, whitespace is kept, and a
		// repeated key keeps its last value. An entry without a colon throws
		// ArrayIndexOutOfBoundsException at pair[1], and "a:b:c" keeps only "b".
		if (clientProperties != null) {
			Map<String, Object> clientPropertiesMap = new HashMap<String, Object>();
			for (String property:clientProperties.split(",")) {
				String[] pair = property.split(":");
				clientPropertiesMap.put(pair[0],pair[1]);
			}
			connectionSettings.setClientProperties(clientPropertiesMap);
		}		

		// Without properties the exchange is "analytics", of type "direct", durable and not
		// auto-deleted.
		ExchangeSettings exchangeSettings = new ExchangeSettings();
		exchangeSettings.setExchangeName(
				PropUtil.getSystemPropertyString("five9.analyticsPublisher.exchange.name", "analytics"));
		exchangeSettings.setExchangeType(
				PropUtil.getSystemPropertyString("five9.analyticsPublisher.exchange.type", "direct"));
		exchangeSettings.setDurable(
				PropUtil.getSystemPropertyBoolean("five9.analyticsPublisher.exchange.durable", true));
		exchangeSettings.setAutoDelete(
				PropUtil.getSystemPropertyBoolean("five9.analyticsPublisher.exchange.autoDelete", false));		
		// Comma-separated list of key:value pairs
		String arguments= PropUtil.getSystemPropertyString("five9.analyticsPublisher.exchange.arguments", null);
		// Same key:value format and rules as the client properties above.
		if (arguments != null) {
			Map<String, Object> argumentsMap = new HashMap<String, Object>();
			for (String argument:arguments.split(",")) {
				String[] pair = argument.split(":");
				argumentsMap.put(pair[0],pair[1]);
			}
			exchangeSettings.setArguments(argumentsMap);
		}		

		return new AnalyticsConnectionImpl(connectionSettings, exchangeSettings);
	}
}
