/*
 * Connects this host to a RabbitMQ messaging cluster and exchanges messages between data centers.
 * Start-up creates three executors (delivery, client and heartbeat) and a connector, then runs a
 * first sync. The sync reads the provider's messaging cluster in a transaction and builds broker
 * addresses from enabled members in the local data center. It passes those addresses, plus
 * tunables read from system properties, to the connector. The service then listens for its own
 * resync messages, and sync is synchronized so reconfigurations run one at a time. Sending,
 * listeners and group membership delegate to the connector, and JMX accessors expose pool sizes
 * and the confirmation timeout.
 */
package com.syratec.dccom.impl.rmq;

import com.syratec.datamodel.Transaction;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.dccom.SyncVccMessagingClusterMessage;
import com.syratec.freedom.Encrypter;
import com.syratec.freedom.FreedomState;
import com.syratec.inf.DataCenterNameChangedMessage;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterMemberLocal;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.MessagingClusterLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CollectionDecorator;
import com.rabbitmq.client.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = "DCComRmq", dependsOn = "EJB")
@MBean(objectName = DCComRmqService.OBJECT_NAME, description = "DataCenter communication service - RabbitMQ implementation.")
public class DCComRmqService
	implements DCComProvider, DCComMessageListener
{
	public static final String OBJECT_NAME = "five9.dccom:service=DCComRMQ";

	private final Logger log;
	private final DCComRmqServiceContext context;

	/**
	 * Defaults to twice the processor count unless the system property is set; read once at
	 * construction and afterwards changed only through the setter, which also resizes the live
	 * pool.
	 */
	private volatile int deliveryThreadPoolSize = Integer.getInteger("vcc.dccom.rmq.deliveryThreadPoolSize",
			Runtime.getRuntime().availableProcessors() * 2);
	private volatile int rmqThreadPoolSize = Integer.getInteger("vcc.dccom.rmq.rmqThreadPoolSize",
			Runtime.getRuntime().availableProcessors() * 2);

	/**
	 * Filled in initializeService and compared with the provider id carried by
	 * SyncVccMessagingClusterMessage to decide whether a resync applies to this host.
	 */
	private Long thisProviderId;
	private ThreadPoolExecutor deliveryExecutor;
	private ThreadPoolExecutor rmqExecutor;
	private ScheduledExecutorService heartbeatExecutor;
	private DCComRmqConnector connector;


	@Inject
	public DCComRmqService(final Logger log, final DCComRmqServiceContext context)
	{
		this.log = log;
		this.context = context;
	}


	@MBeanAttribute(description = "RabbitMQ publish confirmation timeout (in ms).")
	public long getPublishConfirmationTimeoutMs()
	{
		return connector.getConfirmationTimeoutMs();
	}


	@MBeanAttribute
	public void setPublishConfirmationTimeoutMs(long confirmationTimeoutMs)
	{
		connector.setConfirmationTimeoutMs(confirmationTimeoutMs);
	}


	@MBeanAttribute(description = "Size of delivery thread pool.")
	public int getDeliveryThreadPoolSize()
	{
		return deliveryThreadPoolSize;
	}


	@MBeanAttribute
	public void setDeliveryThreadPoolSize(int size)
	{
		deliveryThreadPoolSize = size;
		// A ThreadPoolExecutor must keep maximum >= core, so the order matters. Growing from 8 to
		// 16 raises the maximum first, then the core. Shrinking from 16 to 4 lowers the core
		// first, then the maximum. The opposite order would make the pool reject the call with
		// IllegalArgumentException.
		if (size > deliveryExecutor.getCorePoolSize())
		{
			deliveryExecutor.setMaximumPoolSize(size);
			deliveryExecutor.setCorePoolSize(size);
		}
		else
		{
			deliveryExecutor.setCorePoolSize(size);
			deliveryExecutor.setMaximumPoolSize(size);
		}
	}


	@MBeanAttribute(description = "Size of RMQ client thread pool.")
	public int getRmqThreadPoolSize()
	{
		return rmqThreadPoolSize;
	}


	@MBeanAttribute
	public void setRmqThreadPoolSize(int size)
	{
		rmqThreadPoolSize = size;
		// Same ordering rule as the delivery pool: raise the maximum before the core when growing,
		// lower the core before the maximum when shrinking.
		if (size > rmqExecutor.getCorePoolSize())
		{
			rmqExecutor.setMaximumPoolSize(size);
			rmqExecutor.setCorePoolSize(size);
		}
		else
		{
			rmqExecutor.setCorePoolSize(size);
			rmqExecutor.setMaximumPoolSize(size);
		}
	}


	@MBeanOperation(description = "TEST: send DCCOM message", impactType = MBeanOperation.ImpactType.ACTION)
	public String testSendMessage(
		@MBeanParameter(name = "dataCenterId", description = "ID of destination data center or null for all data centers.") String dataCenterName,
		@MBeanParameter(name = "hostname", description = "Name of destination host or either null or empty string for all hosts.") String hostname,
		@MBeanParameter(name = "message", description = "Message to send.") String message)
	{
		log.infof("TEST: Sending message to DC '%s', host '%s', message: '%s'...", dataCenterName, hostname, message);
		try
		{
			// An empty host name is turned into null because both mean "all hosts" here, and only
			// null is passed on to the connector.
			if (hostname != null && hostname.isEmpty())
				hostname = null;
			sendMessage(dataCenterName, hostname, message);
			return "Done";
		}
		catch (final Exception e)
		{
			log.warn("TEST: Exception", e);
			// The failure is returned as text rather than thrown, so the JMX caller sees the
			// exception and its stack trace.
			return "Exception: " + e + ":\n" + Arrays.toString(e.getStackTrace());
		}
	}


	/**
	 * Holds at most one logging listener, registered and removed only by the two synchronized test
	 * operations below.
	 */
	private DCComMessageListener testListener = null;

	@MBeanOperation(description = "TEST: subscribe for DCCOM messages", impactType = MBeanOperation.ImpactType.ACTION)
	public synchronized String testSubcribeForMessages()
	{
		if (testListener != null)
			return "Error: already subscribed";
		testListener = new DCComMessageListener()
		{
			@Override
			public void onDCComMessage(String dataCenterName, String hostname, Serializable message)
			{
				log.infof("TEST: got message from DC %s, hostname '%s', message: '%s'",
						dataCenterName, hostname, message);
			}
		};
		addListener(testListener);
		return "Done";
	}

	@MBeanOperation(description = "TEST: Unsubscribe from DCCOM messages", impactType = MBeanOperation.ImpactType.ACTION)
	public synchronized String testUnsubscribeFromMessages()
	{
		if (testListener == null)
			return "Error: already unsubscribed";
		removeListener(testListener);
		testListener = null;
		return "Done";
	}


	@MBeanOperation(description = "Sync configuration.", impactType = MBeanOperation.ImpactType.ACTION)
	public String sync()
			throws Exception
	{
		try
		{
			// Uses the non-initial mode, so a missing messaging cluster is thrown back to the JMX
			// caller instead of only being logged.
			sync(false);
		}
		catch (Exception e)
		{
			log.error("Exception when synchronizing configuration", e);
			throw e;
		}
		return "Done";
	}

	@PostConstruct
	void initializeService()
			throws Exception
	{
		log.info("Init");

		this.thisProviderId = context.getThisProviderId();

		// Starts from all-null fields so that releaseResources, called if the first sync fails,
		// only touches what this run created.
		connector = null;
		deliveryExecutor = null;
		rmqExecutor = null;
		heartbeatExecutor = null;

		final ThreadGroup threadGroup = context.createThreadGroup("DCComRmq");
		ThreadFactory threadfactory = context.newThreadFactory(threadGroup, "DeliveryThread-");

		BlockingQueue<Runnable> deliveryExecutorQueue = context.createLinkedBlockingQueue();
		deliveryExecutor = context.createNamedThreadPoolExecutor(
				deliveryThreadPoolSize, deliveryThreadPoolSize, 60L, TimeUnit.SECONDS,
				deliveryExecutorQueue, threadfactory);
		// With core-thread timeout on, even core threads exit after 60 s idle, so an idle pool
		// holds no threads.
		deliveryExecutor.allowCoreThreadTimeOut(true);

		threadfactory = context.newThreadFactory(threadGroup, "RmqClientThread-");
		rmqExecutor = context.createThreadPoolExecutor(
				rmqThreadPoolSize, rmqThreadPoolSize, 120L, TimeUnit.SECONDS,
				context.createLinkedBlockingQueue(), threadfactory);
		rmqExecutor.allowCoreThreadTimeOut(true);

		threadfactory = context.newThreadFactory(threadGroup, "RmqHeartbeatThread-");
		heartbeatExecutor = context.newSingleThreadScheduledExecutor(threadfactory);

		// The connector gets the client pool's thread factory, so threads it creates itself carry
		// the same "RmqClientThread-" prefix and thread group.
		ThreadFactory rmqExecutorTf = rmqExecutor.getThreadFactory();

		connector = context.createDCComRmqConnector(
				log, threadGroup, rmqExecutorTf, deliveryExecutor, rmqExecutor, heartbeatExecutor);

		try
		{
			// On first start a missing cluster is only a warning and leaves the connector
			// uninitialized, so sendMessage later throws DCComException. Any other failure, such
			// as a disabled cluster or no local members, releases the executors and connector and
			// is rethrown.
			sync(true);
		}
		catch (Exception e)
		{
			releaseResources();
			throw e;
		}

		// Registered only after a successful first sync, so cluster-sync and data-center-rename
		// messages arriving through the connector trigger resyncs.
		addListener(this);
	}

	private synchronized void sync(boolean firstInitialization)
			throws Exception
	{
		log.debug("Sync - start");

		List<Address> addresses = new ArrayList<Address>();
		String username = null;
		String password = null;
		String localDataCenterName;
		String localHostName;
		String namespace;

		// load cluster configuration
		final Transaction tx = context.beginJoinableTransaction();
		// Records the failure so the finally block can attach a failure from closing the
		// transaction as suppressed, instead of letting it replace the original exception.
		Throwable e = null;
		try
		{
			final HostLocal host = context.getThisHost(false);
			final ProviderLocal provider = host.getProvider();

			final DataCenterLocal dataCenter = provider.getDataCenter();
			final Long dataCenterId = dataCenter.getId();
			localHostName = host.getName();
			localDataCenterName = dataCenter.getName();

			// load cluster configuration from data center assigned to the current Provider
			namespace = provider.getVccMessagingNamespace();
			final ClusterLocal cluster = provider.getVccMessagingCluster();
			if (cluster == null)
			{
				final String provName = provider.getName();
				if (firstInitialization)
				{
					final String msg = "VCC Messaging Cluster is not configured for the current VCC provider ("
							+ provName + ") - DCCom messaging will not work!";
					final Exception e1 = new Exception(msg);
					log.warn(msg, e1);
					// Returning here still runs the finally block, which closes the transaction
					// without a commit. The connector is not reinitialized, so it keeps whatever
					// state it had.
					return; // ok
				}
				else
				{
					final String msg = "VCC Messaging Cluster is not configured for the current VCC provider ("
							+ provName + ")";
					final Exception e1 = new Exception(msg);
					log.error(msg, e1);
					throw e1;
				}
			}

			if (!FreedomState.ENABLED.isOf(cluster.getState()))
				throw new Exception("VCC Messaging Cluster (ID: " + cluster.getId() + ", name: " + cluster.getName()
						+ ") is disabled!");

			// Credentials are read only when a messaging cluster is attached; otherwise null user
			// name and password go to the connector.
			final MessagingClusterLocal mc = cluster.getMessagingCluster();
			if (mc != null)
			{
				username = mc.getUserName();
				password = Encrypter.decrypt(mc.getUserPassword());
			}

			// get enabled cluster members located in this data center
			final Collection<ClusterMemberLocal> members = CollectionDecorator.<ClusterMemberLocal>genericsCast(
					cluster.getClusterMembers());
			for (ClusterMemberLocal member : members)
			{
				if (FreedomState.ENABLED.isOf(member.getState()))
				{
					final DataCenterLocal memberDc = member.getDataCenter();
					// Members without a data center, or in another data center, are skipped by
					// comparing their primary key with the local data center id.
					if (memberDc == null || !dataCenterId.equals(memberDc.getPrimaryKey()))
						continue;
					final String hostname = member.getHost();
					final int port = member.getPort();
					if (hostname != null && !hostname.isEmpty())
						addresses.add(port > 0 ? new Address(hostname, port) : new Address(hostname));
				}
			}

			if (addresses.isEmpty())
			{
				throw new Exception("VCC Messaging Cluster (ID: " + cluster.getId() + ", name: " + cluster.getName()
						+ ") does not have \"enabled\" cluster members assigned to the current data center ("
						+ dataCenter.getName() + ")!");
			}

			// Commit happens only on the full success path; every early exit leaves the
			// transaction to be closed uncommitted in the finally block.
			tx.commit();
		}
		catch (final Throwable e1)
		{
			e = e1;
			throw e1;
		}
		finally
		{
			if (tx != null)
			{
				if (e != null)
				{
					try
					{
						tx.close();
					}
					catch (final Throwable e1)
					{
						e.addSuppressed(e1);
					}
				}
				else
				{
					tx.close();
				}
			}
		}

		log.info("RMQ addresses: " + addresses + ", RMQ namespace: " + namespace);

		// All tunables are re-read from system properties on every sync, so a changed property
		// takes effect at the next sync. The 30000 ms default confirmation timeout is passed to
		// reinitialize each time.
		final long confirmationTimeoutMs = Long
				.getLong("vcc.dccom.rmq.publishConfirmationTimeoutMs", 30 * 1000L);
		final long queuesTimeoutMs = Long.getLong("vcc.dccom.rmq.queuesTimeoutMs", 3600L * 1000L);
		final boolean persistMessages = getBooleanProperty("vcc.dccom.rmq.persistMessages", false);
		final boolean recreateQueues = getBooleanProperty("vcc.dccom.rmq.recreateQueues", true);

		final int connectionTimeoutMs = Integer.getInteger("vcc.dccom.rmq.conectionTimeoutMs", 10 * 1000);
		final int handshakeTimeoutMs = Integer.getInteger("vcc.dccom.rmq.handshakeTimeoutMs", 20 * 1000);
		final int shutdownTimeoutMs = Integer.getInteger("vcc.dccom.rmq.shutdownTimeoutMs", 10 * 1000);
		final int requestedHeartbeatSecs = Integer.getInteger("vcc.dccom.rmq.requestedHeartbeatSecs", 40);
		final int networkRecoveryIntervalMs = Integer.getInteger("vcc.dccom.rmq.networkRecoveryIntervalMs", 2 * 1000);
		final boolean enableAutomaticRecovery = getBooleanProperty("vcc.dcom.rmq.enableAutomaticRecovery", true);
		final boolean enableTopologyRecovery = getBooleanProperty("vcc.dcom.rmq.enableTopologyRecovery", true);
		// The default of -1 means "not set": the attempt count then falls back to the number of
		// broker addresses.
		final int numPublishAttempts = Integer.getInteger("vcc.dccom.rmq.numPublishAttempts", -1);

		// Example: with three local broker addresses and numPublishAttempts unset, the connector
		// gets 3 publish attempts.
		connector.reinitialize(
				localDataCenterName, localHostName,
				addresses, username, password, namespace,
				confirmationTimeoutMs,
				connectionTimeoutMs,
				handshakeTimeoutMs,
				shutdownTimeoutMs,
				requestedHeartbeatSecs,
				networkRecoveryIntervalMs,
				enableAutomaticRecovery,
				enableTopologyRecovery,
				numPublishAttempts > 0 ? numPublishAttempts : addresses.size(),
				queuesTimeoutMs,
				persistMessages,
				recreateQueues);

		log.debug("Sync - done");
	}


	/**
	 * Closes the connector first, then calls shutdownNow on all three pools before waiting on any
	 * of them, so they stop in parallel. It waits up to 3, 1 and 1 minutes. An interrupt during a
	 * wait is swallowed and the field is still set to null.
	 */
	private void releaseResources()
	{
		if (connector != null)
		{
			connector.close();
			connector = null;
		}

		if (deliveryExecutor != null)
			deliveryExecutor.shutdownNow();
		if (rmqExecutor != null)
			rmqExecutor.shutdownNow();
		if (heartbeatExecutor != null)
			heartbeatExecutor.shutdownNow();

		if (deliveryExecutor != null)
		{
			try
			{
				deliveryExecutor.awaitTermination(3, TimeUnit.MINUTES);
			}
			catch (InterruptedException e)
			{
			}
			deliveryExecutor = null;
		}

		if (rmqExecutor != null)
		{
			try
			{
				rmqExecutor.awaitTermination(1, TimeUnit.MINUTES);
			}
			catch (InterruptedException e)
			{
			}
			rmqExecutor = null;
		}

		if (heartbeatExecutor != null)
		{
			try
			{
				heartbeatExecutor.awaitTermination(1, TimeUnit.MINUTES);
			}
			catch (InterruptedException e)
			{
			}
			heartbeatExecutor = null;
		}
	}


	@PreDestroy
	private void destoryService()
	{
		log.info("Destroy");

		releaseResources();
	}


	/**
	 * {@link DCComProvider#sendMessage(String, String, java.io.Serializable)}
	 */
	@Override
	public void sendMessage(String dataCenterName, String hostname, Serializable message)
			throws DCComException
	{
		// The connector stays uninitialized when the first sync found no messaging cluster, so
		// callers get a DCComException instead of a send attempt.
		if (!connector.isInitialized())
		{
			throw new DCComException("DCCom messaging does not work because VCC messaging cluster is not configured");
		}
		connector.sendMessage(dataCenterName, hostname, message);
	}


	/**
	 * {@link DCComProvider#sendMessage(String, java.io.Serializable)}
	 */
	@Override
	public void sendMessage(String hostname, Serializable message)
			throws DCComException
	{
		if (!connector.isInitialized())
		{
			throw new DCComException("DCCom messaging does not work because VCC messaging cluster is not configured");
		}
		connector.sendMessage(hostname, message);
	}


	/**
	 * {@link DCComProvider#addListener(DCComMessageListener)}
	 */
	@Override
	public void addListener(DCComMessageListener listener)
	{
		connector.addListener(listener);
	}


	/**
	 * {@link DCComProvider#removeListener(DCComMessageListener)}
	 */
	@Override
	public void removeListener(DCComMessageListener listener)
	{
		connector.removeListener(listener);
	}


	/**
	 * {@link DCComMessageListener#onDCComMessage(String, String, Serializable)}
	 */
	@Override
	public void onDCComMessage(String dataCenterName, String hostname, Serializable message)
	{
		// A sync message with a null provider id applies to every provider. Example: with
		// thisProviderId 5, a message carrying 7 is ignored, while one carrying 5 or null triggers
		// a sync. Failures are logged, not thrown, so message delivery is not interrupted.
		if (message instanceof SyncVccMessagingClusterMessage)
		{
			final SyncVccMessagingClusterMessage m = (SyncVccMessagingClusterMessage) message;
			final Long providerId = m.getProviderId();
			if (providerId != null && !providerId.equals(thisProviderId))
			{
				// different provider - ignore
			}
			else
			{
				try
				{
					sync(false);
				}
				catch (Exception e)
				{
					log.error("Exception when syncronizing configuration on message " + message, e);
				}
			}
		}
		else if (message instanceof DataCenterNameChangedMessage)
		{
			try
			{
				sync(false);
			}
			catch (Exception e)
			{
				log.error("Exception when syncronizing configuration on message " + message, e);
			}
		}
	}


	/**
	 * Parses boolean value from system property.
	 *
	 * @param name         name of system property
	 * @param defaultValue default value
	 *
	 * @return boolean value
	 */
	private static boolean getBooleanProperty(String name, boolean defaultValue)
	{
		// Boolean.parseBoolean returns true only for "true" in any letter case; any other value
		// that is set, such as "yes", gives false rather than the default.
		final String prop = System.getProperty(name);
		return prop != null ? Boolean.parseBoolean(prop) : defaultValue;
	}
	/**
	 * {@link DCComProvider#addToGroup(String)}
	 */

	@Override
	@MBeanOperation(description = "addToGroup", impactType = MBeanOperation.ImpactType.ACTION)
	public synchronized void addToGroup(String group)
	{
		// The connector's group set is changed first and then the configuration is resynced
		// through the public sync(). A sync failure is only logged, so the group change stays in
		// place. Both methods lock this, the same monitor as sync(boolean), which is reentrant.
		connector.addToGroup(group);
		try {
			sync();
		} catch (Exception e) {
			log.error("cannot add to group " + group, e);
		}
	}
	/**
	 * {@link DCComProvider#removeFromGroup(String)}
	 */

	@Override
	@MBeanOperation(description = "removeFromGroup", impactType = MBeanOperation.ImpactType.ACTION)
	public synchronized void removeFromGroup(String group)
	{
		// Mirrors addToGroup: the group is removed first, then a resync runs, and a sync failure
		// is only logged.
		connector.removeFromGroup(group);
		try {
			sync();
		} catch (Exception e) {
			log.error("cannot remove from group " + group, e);
		}
	}
}
