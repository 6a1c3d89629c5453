package com.syratec.db.connector;

import java.lang.reflect.InvocationHandler;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import com.mysql.cj.jdbc.JdbcConnection;
import com.mysql.cj.jdbc.ha.BalanceStrategy;
import com.mysql.cj.jdbc.ha.LoadBalancedConnectionProxy;

/**
 * Load-balance strategy of the customer data sources (MySQL Connector/J): the hosts are tried in
 * the order they are configured, so the primary server is used while it answers and the backup
 * only when it does not. A host that fails is put on the driver's block list for a while; hosts on
 * that list are tried only when no other host answers.
 */
public class F9BalanceStrategy implements BalanceStrategy {

	@Override
	public JdbcConnection pickConnection(InvocationHandler proxy, List<String> configuredHosts,
			Map<String, JdbcConnection> liveConnections, long[] responseTimes, int numRetries) throws SQLException {
		LoadBalancedConnectionProxy lbProxy = (LoadBalancedConnectionProxy) proxy;
		Map<String, Long> blocked = lbProxy.getGlobalBlocklist();
		SQLException failure = null;
		// Pass 0 tries the hosts that are not blocked, and pass 1 the blocked ones, each in
		// configured order. A host blocked during pass 0 is therefore tried again in pass 1.
		for (int pass = 0; pass < 2; pass++) {
			for (String host : configuredHosts) {
				// Skips the blocked hosts in pass 0 and the unblocked ones in pass 1.
				if (blocked.containsKey(host) == (pass == 0)) {
					continue;
				}
				JdbcConnection connection = liveConnections.get(host);
				if (connection != null) {
					return connection;
				}
				try {
					return lbProxy.createConnectionForHost(host);
				} catch (SQLException e) {
					// Only the last failure is kept, and it is thrown once every host has failed.
					failure = e;
					lbProxy.addToGlobalBlocklist(host);
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
		// Reached only when configuredHosts is empty.
		throw new SQLException("No host to connect to among " + configuredHosts);
	}
}
