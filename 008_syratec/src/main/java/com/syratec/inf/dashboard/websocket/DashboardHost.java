/*
 * Relays websocket traffic between local browser sessions and one remote dashboard host over JMS.
 * newClient puts each session in a map keyed by session id. Browser messages go to the requests
 * destination stamped with this host's name. Replies on the replies topic are routed back to the
 * matching session by session id. A "hostTenants" event from the remote host replaces the tenant
 * list and sets the registered flag, and nothing is sent to that host while it is unregistered. A
 * JMS connect triggers a register request, and a JMS disconnect clears the tenants and closes
 * every session.
 */
package com.syratec.inf.dashboard.websocket;

import com.syratec.inf.dashboard.DashboardMessage;
import com.syratec.inf.dashboard.WsWriter;
import com.syratec.inf.dashboard.messaging.JMSAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;

import org.jboss.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardHost extends JMSAgent implements WsJmsBridgeConnector {

	static final Logger log = Logger.getLogger(DashboardHost.class);
	
	private String thisHost;
	private String host;
	private boolean registered;
	/**
	 * Partition ids served by the remote host, guarded by synchronizing on the list itself;
	 * hostTenants events replace it wholesale and addTenant appends to it.
	 */
	private ArrayList<Long> tenants;
	/**
	 * Open sessions keyed by websocket session id; every read and write synchronizes on the map.
	 */
	private Map<String, WsJmsBridgeClient> clients;
	
	public DashboardHost(String thisHost, String host) {
		super(host, "dashboard_requests");
		this.thisHost = thisHost;
		this.host = host;
		registered = false;
		tenants = new ArrayList<>();
		clients = new HashMap<>();
		// The selector admits only replies whose host property is this host's name or the wildcard
		// "*", so replies meant for other hosts on the shared topic are filtered out.
		createTopicSubscriber("dashboard_replies", "(host = '" + thisHost + "') OR (host ='*')");
	}

	public String getHost() {
		return host;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void register() {
		// This only sends the request; registered turns true later, when a hostTenants event with
		// status "started" arrives.
		if (!registered && isConnected()) {
			log.info("Registering host..." + thisHost);
			send(DashboardMessage.createRegisterMessage(thisHost));
		}
	}
	
	public boolean containsTenant(long partitionId) {
		synchronized(tenants) {
			return tenants.contains(partitionId);
		}
	}

	public void addTenant(long partitionId) {
		synchronized(tenants) {
			// Each partition id is stored at most once, so getTenantCount counts distinct tenants.
			if (!tenants.contains(partitionId)) {
				tenants.add(partitionId);
			}
		}
	}
	
	public int getTenantCount() {
		int size = 0;
		synchronized(tenants) {
			size = tenants.size();
		}
		return size;
	}
	
	@Override
	public void stop() {
		// Disconnect notices go out, and the map is cleared, only while registered; otherwise the
		// sessions stay in the map.
		if (registered) {
			synchronized(clients) {
				for (WsJmsBridgeClient client : clients.values()) {
					send(DashboardMessage.createDisconnectMessage(client.getUserId(), client.getPartitionId(), client.getSessionId()));
				}
				clients.clear();
			}
		}
		super.stop();
	}


	@Override
	public WsJmsBridgeClient newClient(long userId, long partitionId, String sessionId, String securityToken, String lang, WsWriter w) {
		WsJmsBridgeClient client = new WsJmsBridgeClient(userId, partitionId, sessionId, lang, w, this);
		synchronized(clients) {
			// The session is stored even when the host is unregistered; in that case _sendToHost
			// skips the connect message and only logs a warning.
			clients.put(sessionId, client);
		}
		_sendToHost(DashboardMessage.createConnectMessage(userId, partitionId, sessionId, securityToken, lang));
		return client;
	}

	@Override
	public void onReceived(WsJmsBridgeClient client, String wsMsg) {
		log.info("onReceived: " + wsMsg);
		// A false result means the host is unregistered, so the socket is closed with close code
		// 1012 instead of silently dropping the message.
		if (!_sendToHost(new DashboardMessage(client.getUserId(), client.getPartitionId(), client.getSessionId(), wsMsg))) {
			log.warn("Closing client websocket");
			client.close(1012, "DashboardService: restarted");
		}
	}
	
	@Override
	public void onDisconnected(WsJmsBridgeClient client) {
		log.info("onDisconnected");
		synchronized(clients) {
			clients.remove(client.getSessionId());
		}
		_sendToHost(DashboardMessage.createDisconnectMessage(client.getUserId(), client.getPartitionId(), client.getSessionId()));
	}
	
	private boolean _sendToHost(DashboardMessage msg) {
		if (registered) {
			send(msg);
			return true;
		} else {
			log.warn("Skipping send to DashboardHost since not registered: " + host);
			return false;
		}
	}

	@Override
	public void sendImpl(Object msg) {
		if (msg instanceof DashboardMessage) {
			DashboardMessage dm = (DashboardMessage) msg;
			// Every outgoing message is stamped with this host's name before being built on the
			// send topic session.
			dm.setHost(thisHost);
			try {
				sendMessage(dm.build(sendTopicSession), dm.getDeliveryMode(), dm.getPriority(), dm.getTimeout());
			} catch (JMSException e) {
				log.error("Failed to send message", e);
			}
		} else {
			log.error("msg is not an instance of DashboardMessage: " + msg);
		}
	}

	@Override
	public void handleReceivedMsg(Message msg) {
		DashboardMessage dm = null;
		try {
			dm = new DashboardMessage(msg);
		} catch (JMSException e) {
			log.error("Failed to handle received message", e);
			return;
		}

		if (log.isTraceEnabled()) {
			log.trace("handleReceivedMsg " + msg);
		}

		// check for special status messages
		String json = dm.getJson();
		JSONObject jsonObject = null;
		String eventType = null;
		if (json != null) {
			try {
				jsonObject = new JSONObject(json);
				eventType = jsonObject.optString("event");
			} catch (JSONException e) {
				// quiet
			}
			
			// if this is a hosts event, then process...
			if ("hostTenants".equals(eventType) && jsonObject != null) {
				log.info("hostTenants event received on host: " + host);
				try {
					// get args and process 
					JSONObject args = jsonObject.optJSONObject("args");
					log.info("Updating hostTenants from host: " + args.getString("host"));
					JSONArray argsTenants = args.getJSONArray("tenants");
					log.info("Replacing list of tenants with: " + argsTenants.toString());
					synchronized(tenants) {
						tenants.clear();
						for (int i=0, t=argsTenants.length(); i<t; i++) {
							tenants.add(argsTenants.getLong(i));
						}
					}
					// Any status other than "started" marks the host unregistered and closes all
					// its sessions with close code 1011. For example, status "stopping" gives
					// registered false.
					registered = args.getString("status").equals("started");
					if (!registered) {
						// remove clients since host is stopping
						_removeClients();
					}
					log.info("Update completed successfully.");
				} catch (JSONException e) {
					log.error("Exception processing hostTenants event: " + e.toString());
				}
			} else {
				// otherwise process normally lookup sessionId and send to session
				log.info("Sending message to client: " + dm.getSessionId());
				WsJmsBridgeClient client;
				synchronized(this.clients) {
					client = this.clients.get(dm.getSessionId());
				}
				if (client!=null) {
					client.send(json);
					if (log.isTraceEnabled()) {
						log.trace("Sending message to client " + dm.getSessionId() + " json=" + json);
					}
					// The forceLogout message is delivered to the browser first, then the socket
					// is closed with close code 4001.
					if ("forceLogout".equals(eventType)) {
						client.close(4001, "DashboardService: forced logout");
					}
				} else {
					log.warn("No client found with session id " + dm.getSessionId());
				}
			}
		}
	}

	@Override
	public void onJMSConnect() {
		log.info("DashboardHost: " + this.host + " onJMSConnect");
		register();
	}

	@Override
	public void onJMSDisconnect() {
		log.info("DashboardHost: " + this.host + " onJMSDisonnect");
		// Clearing the tenants means that, after a reconnect, getDashboardHost treats this host as
		// holding nothing until a new hostTenants event arrives.
		registered = false;
		synchronized(this.tenants) {
			this.tenants.clear();
		}
		_removeClients();
	}
	
	private void _removeClients() {
		WsJmsBridgeClient[] cv;
		synchronized(clients) {
			// The sessions are snapshotted and the map is cleared under the lock, then the
			// sessions are closed outside it, so the close calls never run while the map's monitor
			// is held.
			cv = this.clients.values().toArray(new WsJmsBridgeClient[0]);
			this.clients.clear();
		}
		for (int i=0; i<cv.length; i++) {
			cv[i].close(1011, "DashboardService: stopped");
		}
	}

	@Override
	public String toString() {
		return "DashboardHost [host=" + host + ", registered=" + registered + ", clients= " + this.clients.size() + "]";
	}
	
	

}
