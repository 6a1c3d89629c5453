/*
 * Runs the dashboard back end: startup connects a messaging service bound to a host name,
 * announces this host and its tenants, and schedules two recurring jobs. Each incoming message
 * goes to onUIMessage. Invalid messages are dropped or treated as registrations, which trigger a
 * new announcement. Metadata and documentation requests are answered directly, and all other
 * requests go to a per-partition CustomerController from getOrCreateCustomer. The shared state is
 * customerMap, keyed by partition id, and most changes to its membership are followed by a
 * hostTenants broadcast. Replies go out through sendMessage, which needs the messaging service
 * that startService creates and stopService clears.
 */
package com.syratec.inf.dashboard;

import com.syratec.inf.dashboard.messaging.DashboardMessageListener;
import com.syratec.inf.dashboard.messaging.DashboardMessagingService;
import com.syratec.inf.dashboard.messaging.JMSAgent;
import com.syratec.inf.dashboard.metadata.EntityType;
import com.syratec.inf.interfaces.MaintenanceModeNotificationRecord;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a service that depends on EJB and JMS and exposed as a JMX MBean under
 * OBJECT_NAME; the MBean attributes and operations at the end of the class read and act on
 * customerMap.
 */
@VccService(name = DashboardService.SERVICE_NAME, 
			roles={"dashboard"},
			dependsOn={"EJB","JMS"})
@MBean(objectName = DashboardService.OBJECT_NAME,
       description = "Dashboard service.")
public class DashboardService  {
	
	public static final String 	SERVICE_NAME = "Dashboard";
	public static final String	OBJECT_NAME = "five9.inf:service=Dashboard";
	
	@Inject private Logger log;
	
	private String 			thisHost;	// hostname for JMS messages

	// Holds "started" or "stopped"; it is sent as the host status in every hostTenants event and
	// read by the periodic task before it does any work.
	private String			status = "stopped";
	
	private DashboardMessagingService 	messagingService;

	// Two separate single-thread schedulers, so a long periodic pass cannot hold up real-time
	// updates, and runs of the same task never overlap.
	private ScheduledExecutorService periodicTaskService;
	private ScheduledExecutorService realTimeUpdateTaskService;

	// Controllers keyed by partition id; reached from the scheduled threads, the messaging
	// listener and JMX calls, so compound operations lock on the map itself.
	HashMap<Long,CustomerController> customerMap = new HashMap<Long,CustomerController>();
	
	// Order matters: status becomes "started" before _sendHostTenants so the first announcement
	// reports it, and the scheduled jobs begin only after messaging is connected, since they may
	// send messages.
	@PostConstruct
	private synchronized void startService() throws Exception  {

		log.info( "Attempting startService");
		
		// Determine local name for JMS topics. 
		String thisHostname = PropUtil.getThisHostName();
		
		// Get alternative host name for JMS topics from property five9.dashboard.jms_host
		// if it is set.  If not, use the default host name for the machine.
		this.thisHost = PropUtil.getSystemPropertyString("five9.dashboard.jms_host", thisHostname);

		// Every message the messaging service delivers is forwarded to onUIMessage on the thread
		// that delivers it.
		messagingService = new DashboardMessagingService(this.thisHost, new DashboardMessageListener() {
			@Override
			public void onDashboardMessageReceived(DashboardMessage msg) {
				onUIMessage(msg);
			}
		});
		
		// Connect to JMS.
		messagingService.start();
		
		// Mark as started so customer can start coming in.
		this.status = "started";
		
		// Tell the other dashboard services that we exist.
		_sendHostTenants();
		
		// Start the periodic task thread and the real time update thread.
		periodicTaskService = Executors.newScheduledThreadPool(1);
		// Times are in seconds: the first pass runs 60 s after startup, then with the default of
		// 120 there are 120 s from the end of one pass to the start of the next.
		periodicTaskService.scheduleWithFixedDelay(createPeriodicTask(), 60, PropUtil.getSystemPropertyLong("five9.dashboard.periodicTaskInterval", 120l), TimeUnit.SECONDS);
		realTimeUpdateTaskService = Executors.newScheduledThreadPool(1);
		// The first real-time update runs after 5 s, then by default every 5 s measured from the
		// end of the previous run.
		realTimeUpdateTaskService.scheduleWithFixedDelay(createRealTimeUpdateTask(), 5, PropUtil.getSystemPropertyLong("five9.dashboard.realTimeTaskInterval", 5l), TimeUnit.SECONDS);
	}
	
	private volatile boolean periodicTaskInProgress = false;

	// Written by onUIMessage and sendMessage and read only for the trace log gaps.
	private long lastMessageReceivedTs;
	private long lastMessageSentTs;

	// Used both as the forceLogout description and as the DashboardException text when a
	// partition's provider is mismatched.
	public static final String WRONG_DATACENTER_MSG = "Domain is currently switched to another data center";
	
	/*
	 * This task runs every so often to process:
	 * Customer controller periodic tasks
	 * Empty Customer Controller cleanups
	 */
	private Runnable createPeriodicTask() {
		return new Runnable() {
			
			@Override
			public void run() {
				
				// Does nothing once stopService has set the status to "stopped".
				if (periodicTaskInProgress || status != "started")
					return;
				
				try {
					if (log.isTraceEnabled())
						log.trace("Executing periodic tasks for customers controllers");

					long startTime = System.currentTimeMillis();

					CustomerController[] currentCCs;
					// The controllers are copied under the lock, so the periodicTask calls run
					// without holding the map and messages can be handled meanwhile.
					synchronized (customerMap) {
						currentCCs = customerMap.values().toArray(new CustomerController[0]);
					}
					
					ArrayList<CustomerController> emptyCCs = new ArrayList<CustomerController>();

					for(int i=0; i < currentCCs.length; i++) {
						currentCCs[i].periodicTask();
	                    if (currentCCs[i].canRemove())
	                    	 emptyCCs.add(currentCCs[i]);
					}
					
					// Remove and close any orphaned customer controllers.
					boolean customersUpdated = false;
					for(CustomerController cc : emptyCCs) {
						synchronized (customerMap) {
							// canRemove is checked again under the lock because the controller may
							// have changed state since the first pass; only then is it removed and
							// closed.
							if (cc.canRemove()) {
								customerMap.remove(cc.getPartitionId());
								cc.close();
								
								customersUpdated = true;
							}
						}
					}
					
					// At most one broadcast per pass, and only when a controller was actually
					// removed.
					if (customersUpdated)
						_sendHostTenants();

					long endTime = System.currentTimeMillis();
					
					if (log.isTraceEnabled())
						log.trace("Periodic tasks completed in " + (endTime - startTime) + " ms");

				} catch (Exception e) {
					// The exception is not rethrown, because a task that throws from
					// scheduleWithFixedDelay is never run again.
					log.error("Exception occured while execution of periodic tasks");
				}
				finally {
					periodicTaskInProgress = false;
				}
			}
		};
	}
	
	/*
	 * This task runs every so often to process real time updates.
	 */
	private Runnable createRealTimeUpdateTask() {
		return new Runnable() {
			
			@Override
			public void run() {
				if (log.isTraceEnabled())
					log.trace("Executing real time update tasks for customers controllers");

				long startTime = System.currentTimeMillis();
				
				// Catching Throwable keeps the schedule alive, but because the loop sits inside
				// the try, one failing controller skips the remaining controllers for this run.
				try {
					CustomerController[] currentCCs;
					synchronized (customerMap) {
						currentCCs = customerMap.values().toArray(new CustomerController[0]);
					}
					
					for(int i=0; i < currentCCs.length; i++) {
						currentCCs[i].realTimeStatsUpdate();
					}
				} catch (Throwable e) {
					log.error("Error while execute real time dashboard update: ", e);
				}

				long endTime = System.currentTimeMillis();
				
				if (log.isTraceEnabled())
					log.trace("Real time update tasks completed in " + (endTime - startTime) + " ms");
			}
		};
	}

	// Routed messages coming down from the UI
	void onUIMessage(DashboardMessage msg) {
		
		// Taken before lastMessageReceivedTs is overwritten so the trace shows the gap since the
		// previous message.
		long ts = System.currentTimeMillis();
		
		if (log.isTraceEnabled())
			log.trace("called onUIMessage for session " + msg.getSessionId() 
						+ "; last message received " + (ts-lastMessageReceivedTs) 
						+ " ms ago, last message sent " + (ts-lastMessageSentTs)  
						+ " ms ago.");

		lastMessageReceivedTs = ts;
		
		ParsedDashboardMessage parsedMsg = null;

		try {
			long startTs = System.currentTimeMillis();
			
			long userId = msg.getUserId();
			String sessionId = msg.getSessionId();
			long partitionId = msg.getPartitionId();
			String json = msg.getJson();
			
			// A message with zero user or partition id, no JSON, or a session id shorter than 10
			// characters (for example "abc123", 6 characters) never reaches a CustomerController;
			// it is only checked as a registration.
			if (userId == 0 || partitionId == 0 || json == null || sessionId == null || sessionId.length() < 10) {
				
				// Check for a registration message
				if(_isRegistration(msg)) {
					_sendHostTenants();
				}
				else {
					// throw away invalid messages
					log.error("Invalid message: " + msg);
				}

				return;
			}

			log.debug("Message received from UI session=" + sessionId + " : " + msg);

			// Create a parsed copy of the message
			parsedMsg = new ParsedDashboardMessage(msg); 

			// The following types are handled by the dashboard
			switch (parsedMsg.getRequestType()) {
				
				// Metadata and documentation requests are answered here without a
				// CustomerController, so they work for partitions not in customerMap.
				case  GET_METADATA:
					try {
						JSONObject replyjson = parsedMsg.createReplyJSON("metadata");
						JSONObject args = replyjson.getJSONObject("args");
						args.put("value", EntityType.getFullMetadataJson());
						DashboardMessage reply = new DashboardMessage(msg);
						reply.setJson(replyjson.toString());
						sendMessage(reply);
					} catch (JSONException e) {
						// ignored
					}
					break;
	
				case  GET_METADATA_HTML:
					try {
						JSONObject replyjson = parsedMsg.createReplyJSON("metadata_html");
						JSONObject args = replyjson.getJSONObject("args");
						args.put(ReplyType.Params.HTML_VALUE.getId(), EntityType.getHtmlDoc(true));
						DashboardMessage reply = new DashboardMessage(msg);
						reply.setJson(replyjson.toString());
						sendMessage(reply);
					} catch (JSONException e) {
						// ignored
					}
					break;
	
				case  GET_REQUESTS_HTML:
					try {
						JSONObject replyjson = parsedMsg.createReplyJSON("requests_html");
						JSONObject args = replyjson.getJSONObject("args");
						args.put(ReplyType.Params.HTML_VALUE.getId(), RequestType.getHtmlDoc(true));
						DashboardMessage reply = new DashboardMessage(msg);
						reply.setJson(replyjson.toString());
						sendMessage(reply);
					} catch (JSONException e) {
						// ignored
					}
					break;
	
				default:
					// All other request types need a controller; for an unknown partition with a
					// non-CONNECT request, getOrCreateCustomer sends a forceLogout and throws,
					// which the handler below turns into an error reply.
					CustomerController customer = getOrCreateCustomer(parsedMsg);
					customer.onUIMessage(parsedMsg);
					break;
			}

			final long duration = System.currentTimeMillis() - startTs;
			
			if (log.isTraceEnabled())
				log.trace("message for session " + msg.getSessionId() + " processed in " + duration + " ms");
		} 
		catch (JSONException e) {
			log.error("Exception while trying to process UI message 1", e);
			sendUnhandledErrorMessage(msg, parsedMsg, e.getClass().getSimpleName() + " : " + e.getMessage());
		}
		catch (Exception e) {
			log.error("Exception while trying to process UI message 2", e);

			try {
				sendUnhandledErrorMessage(msg, parsedMsg, e.getClass().getSimpleName() + " : " + e.getMessage());
			} catch (Exception e2) {
				log.error("Exception while trying to send error message", e2);
			}
		}
	}
	
	// Builds a reply with "reply" set to "error", the error text and the original JSON as
	// "source_message", addressed through the copy constructor to the sender of msg.
	private void sendUnhandledErrorMessage(DashboardMessage msg, ParsedDashboardMessage parsedMsg, String errorMessage) {

		DashboardMessage reply = new DashboardMessage(msg);
		JSONObject replyjson = new JSONObject();
		try {
			
			replyjson.put("reply", "error");
			replyjson.put("error_message", errorMessage);
			replyjson.put("source_message", msg.getJson());
			
			if (parsedMsg != null) {
				parsedMsg.putRequestId(replyjson);
			}
			
			reply.setJson(replyjson.toString());
			sendMessage(reply);
		} catch (JSONException e) {
			// ignored
		}
	}

	/**
	 * Checks for a registration message received on the Dashboard topic by a remote service.
	 * 1) If the message is a registration message, return true
	 * 2) If the message is not a registration message, return false 
	 * @param msg Message to be checked
	 * @return true only if the message is a Dashboard registration message.  Otherwise returns false.
	 */
	private boolean _isRegistration(DashboardMessage msg) {
		String json = msg.getJson();
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				
				// Example: {"event":"request","args":{"type":"register","host":"h1"}} logs the
				// host and returns true; unparsable JSON returns false.
				if( !jsonObject.optString("event").equals ("request")) 
					return false;

				JSONObject args = jsonObject.optJSONObject ("args");
				if( !args.optString ("type").equals ("register"))
					return false;
					
				log.info("Registering host: " + args.optString("host") + " with DashboardService");
				
				return true;
			} catch (JSONException e) {
			}
		}
		return false;
	}
	
	// Failures are logged and not rethrown, so startService, the periodic task and
	// getOrCreateCustomer carry on after a failed announcement.
	private void _sendHostTenants() {
		DashboardMessage dm = _createHostTenantsMsg();
		if (dm != null) {
			try {
				log.info("Sending hostTenants event: " + dm.getJson());
				sendMessage(dm);
			} catch (Exception e) {
				log.info("Exception sending hostTenants update: " + e.toString());
			}
		}
	}
	
	// Produces {"event":"hostTenants","args":{"host":..., "status":..., "tenants":[partition
	// ids]}}, or null on any failure.
	private DashboardMessage _createHostTenantsMsg() {

		try {
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put ("event", "hostTenants");
			
			JSONObject jsonArgs = new JSONObject();
			
			jsonArgs.put ("host", this.thisHost);
			jsonArgs.put ("status", this.status);
			
            synchronized (customerMap) {
				// The partition ids are copied under the lock so the tenant list is a consistent
				// snapshot.
				Long[] tenants = customerMap.keySet().toArray(new Long[0]);
				jsonArgs.put("tenants", tenants);
			}
			
			jsonObject.put("args", jsonArgs);

            return new DashboardMessage(0, 0, "", jsonObject.toString());
		} 
		catch (Exception e) {
			log.error("Unable to create tenantHosts message", e);
		}
		
		return null;
	}
	
	// Status is set first so the final announcement reports "stopped"; the schedulers are closed
	// before controllers are closed; the map is cleared so the final announcement lists no
	// tenants; and that message is sent before messagingService.stop().
	@PreDestroy	
	private synchronized void stopService() {
		
		log.info( "Attempting stopService");
		
		this.status = "stopped";
		
		JMSAgent.closeExecutor(periodicTaskService, "Stopping periodic tasks");
		periodicTaskService = null;
		JMSAgent.closeExecutor(realTimeUpdateTaskService, "Stopping real time update tasks");
		realTimeUpdateTaskService = null;
					
		// Close all Customer controllers and clean map
		log.info("Closing CustomerControllers");
		synchronized (customerMap) {
			for(CustomerController cc : customerMap.values()) {
				cc.close();
			}
			customerMap.clear();
		}
		
		messagingService.sendSynchronous(_createHostTenantsMsg());
						
		log.info("Stopping DashboardMessagingService");
		messagingService.stop();
		
		messagingService = null;

	}

	/*
	 * Get or create a customer object for a particular partition based on the incoming message
	 */
	private CustomerController getOrCreateCustomer(ParsedDashboardMessage msg) throws Exception {

		// A new controller whose provider is mismatched is never put into customerMap. newTenant
		// marks a controller created by this call, which alone gets the setup steps after the
		// lock.
		CustomerController res;
		boolean newTenant = false;
		
		long partitionId = msg.getPartitionId();
		synchronized (customerMap) {
			res = customerMap.get(partitionId);
			if (res == null) {
				
				// If it isn't a connect request, send the UI a forceLogout so they'll reconnect.
				if (msg.getRequestType() != RequestType.CONNECT) {
					sendForceLogout(msg);
					throw new DashboardException("Message received for unknown CustomerController");
				}
				
				// Build a new CustomerController object.				
				res = new CustomerController(this, partitionId);
				
				// Get the provider information from properties and check for a switchover.
				res.updateCustomerProps();
				if (res.mismatchedProvider) {
					
					// Log customer out if switchover has occurred
					sendForceLogout(msg, WRONG_DATACENTER_MSG);
					
					throw new DashboardException(WRONG_DATACENTER_MSG);
				}
				
				customerMap.put(partitionId, res);
				newTenant = true;
			} 
		}
		
		// For an existing controller flagged as mismatched, the properties are reloaded once; if
		// it is still mismatched, every connection is logged out, the controller is closed and
		// removed, and the tenants are re-announced before throwing.
		if(res.mismatchedProvider)  {
			synchronized (customerMap) {
				if( !newTenant ) {
					log.info("Customer switchover flag is set. Trying to refresh.");
					res.updateCustomerProps();
					
					// Still have a mismatched controller
					if(res.mismatchedProvider) {
						log.info("Customer is switched to another datacenter. Forcing relogin for all connections and stopping customer controller.");

						res.forceLogoutOnSwitchover();
						// Send a forceLogout to the current user object.
						sendForceLogout(msg, WRONG_DATACENTER_MSG);
						res.close();
						customerMap.remove(partitionId);
						_sendHostTenants();
						throw new DashboardException(WRONG_DATACENTER_MSG);
					}
				}
			}
		}

		// Finish initializing for a new customer controller instance
		if (newTenant) {

			// Fill entity caches
			res.fillEntityCaches();			
			// Start the statistics connector
			try {
				// fillEntityCaches runs outside the lock with the controller already in the map. A
				// failure to start the statistics connector is logged and the controller stays in
				// use.
				res.startStatisticsConnector();
			} catch (Throwable e) {
				log.error("Statistics connector initialization is failed - will try to reconnect later", e);
			}

			// Sent after the controller is in the map so the tenant list includes the new
			// partition.
			_sendHostTenants();
		}
		
		return res;
	}

	private void sendForceLogout(ParsedDashboardMessage msg) {
		sendForceLogout(msg, "Message received for unknown CustomerController");
	}
	
	// The forceLogout goes to the user, partition, session and host of the incoming message; if it
	// cannot be built, only an error is logged.
	private void sendForceLogout(ParsedDashboardMessage msg, String description) {
		log.warn("Forcing logout of user: " + msg.getUserId());
		
		// Send an forceLogout to the current user object.
		try {
			DashboardMessage replyMsg = DashboardMessage.createForceLogout(description, msg.getUserId(), msg.getPartitionId(), msg.getSessionId(), msg.getHost());
			sendMessage(replyMsg);
		} catch (JSONException e) {
			log.error("Error while sending forceLogout message");
		}
	}

	// Requires messagingService, which is set only between startService and stopService;
	// lastMessageSentTs is updated after the send returns.
	public void sendMessage(DashboardMessage msg) {

		long ts = System.currentTimeMillis();
		
		if (log.isTraceEnabled())
			log.trace("called sendMessage for session " + msg.getSessionId() 
						+ "; last message received " + (ts-lastMessageReceivedTs) 
						+ " ms ago, last message sent " + (ts-lastMessageSentTs)  
						+ " ms ago.");
		
		if (log.isTraceEnabled())
			log.trace("sendMessage(" + msg + ")");
		
		messagingService.send(msg);
		
		if (log.isTraceEnabled())
			log.trace("message sent in " + (System.currentTimeMillis()-ts) + " ms.");
		
		lastMessageSentTs = System.currentTimeMillis();
	}
	

	// Unlike sendUnhandledErrorMessage, this needs a parsed message and always includes its
	// request id in the reply.
	public void sendErrorMessage(ParsedDashboardMessage srcmsg, String errorText) {
		
		DashboardMessage reply = new DashboardMessage(srcmsg);
		JSONObject replyjson = new JSONObject();
		try {
			replyjson.put("reply", "error");
			replyjson.put("error_message", errorText);
			replyjson.put("source_message", srcmsg.getJson());
			srcmsg.putRequestId(replyjson);
			reply.setJson(replyjson.toString());
			sendMessage(reply);
		}
		catch (JSONException e) {
			// ignored
		}
	}	
	
	@MBeanAttribute
	public int getActiveCustomersCount() {
		return (customerMap.size());		
	}
	
	@MBeanOperation
	public String showActiveCustomers() {
		// One line per controller, read under the lock.
		StringBuilder buf = new StringBuilder();
		synchronized (customerMap) {
			for(CustomerController item: customerMap.values()) {
				buf.append("{")
					.append(item.partitionName)
					.append(" domainId=")
					.append(item.domainId)
					.append(" partitionId=")
					.append(item.partitionId)
					.append(" userCount=")
					.append(item.getUserCount())
					.append("}\n");
			}
		}
		
		return buf.toString();
	}
	
	@MBeanOperation
	public String restartStatsSubscriptionForAllCustomers() {
		StringBuilder buf = new StringBuilder();
		buf.append("JMS statistics subscriptions restarted for customers:\n");
		
		synchronized (customerMap) {
			for(CustomerController item: customerMap.values()) {
				
				// restart JMS subscription
				String result = item.restartJMS() ? " OK" : " FAILED!!!";
				
				buf.append("{")
				.append(item.partitionName)
				.append(" domainId=")
				.append(item.domainId)
				.append(" partitionId=")
				.append(item.partitionId)
				.append(" userCount=")
				.append(item.getUserCount())
				.append("} ")
				.append(result)
				.append("\n");
			}
		}
		
		return buf.toString();
	}
	
	@MBeanOperation
	public String simulateMaintenanceModeSwitchoverNotificationForAllCustomers() {
		StringBuilder buf = new StringBuilder();
		buf.append("MM switchover simulated for customers:\n");
		
		synchronized (customerMap) {
			for(CustomerController item: customerMap.values()) {
				
				// Prepare dummy notification and call it.
				MaintenanceModeNotificationRecord notification = new MaintenanceModeNotificationRecord(
						"Maintenance Mode switchover is initicate. Delays with statistics updates are expected for a few minutes.", System.currentTimeMillis());
				item.onMMSwitchoverMessage(notification);
				
				buf.append("{")
				.append(item.partitionName)
				.append(" domainId=")
				.append(item.domainId)
				.append(" partitionId=")
				.append(item.partitionId)
				.append(" userCount=")
				.append(item.getUserCount())
				.append("} ")
				.append("\n");
			}
		}
		
		return buf.toString();
	}
	
	@MBeanOperation
	public String showMetadataDocumentationHTML() {
		// Uses the same generator as the GET_METADATA_HTML reply, called with false instead of
		// true.
		return EntityType.getHtmlDoc(false);
	}
	
	@MBeanOperation
	public String showAPIDocumentationHTML() {
		return RequestType.getHtmlDoc(false);
	}

	@MBeanAttribute
	public String getActiveCustomers() {
		return customerMap.keySet().toString();
	}
	
	@MBeanOperation
	public String simulateForceLogoutForAllCustomers() {
		// Controllers are flagged as mismatched, logged out and dropped from the map without being
		// closed; the next non-CONNECT message for those partitions then gets a forceLogout from
		// getOrCreateCustomer.
		synchronized (customerMap) {
			for(CustomerController cust: customerMap.values()) {
				cust.mismatchedProvider = true;
				cust.forceLogoutOnSwitchover();
			}
			customerMap.clear();
			return "All active connections were logged out";
		}
	}
}
