/*
 * Carries account change callbacks for one partition from the host that made the change to the
 * partition's domain hosts. Callers invoke methods on the proxy from getChangesCollector, and its
 * Handler appends each call to the shared notifications list. publish then resolves the primary
 * and backup data center destinations and sends the whole list as one DCCom message to each. On
 * the receiving side, consume filters by message type and partition, replays each recorded call by
 * reflection on a local messenger, and finishes with accountChanged.
 */
package com.syratec.inf;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.messenger.InvocationParams;
import com.syratec.util.Logger;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.apache.log4j.Level;

public class AccountUpdatedNotification {
	private final static Logger LOG = new Logger(AccountUpdatedNotification.class);

	private final long partitionId;
	/**
	 * Shared with the Handler, which appends to it in call order, and passed as-is into every
	 * outgoing message. Nothing here clears it, so a second publish resends earlier entries.
	 */
	private final Collection<InvocationParams> notifications;
	private final AccountUpdatedMessenger changesCollector;

	public AccountUpdatedNotification(long partitionId) {
		this.partitionId = partitionId;
		this.notifications = new ArrayList<>();
		// Must run after notifications is assigned, because the Handler captures that field's
		// current value.
		changesCollector = createChangesCollector();
	}

	/**
	 * Calls every declared interface method, accountChanged included, with no arguments and in the
	 * order reflection returns them. A failing call is logged and the loop moves on to the next
	 * method.
	 */
	public static void simulateAllNotifications(AccountUpdatedMessenger messenger) {
		Arrays.stream(AccountUpdatedMessenger.class.getDeclaredMethods()).forEach(method -> {
			try {
				method.invoke(messenger);
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				LOG.error(e);
			}
		});
	}

	public AccountUpdatedMessenger getChangesCollector() {
		return changesCollector;
	}

	/**
	 * Reads the partition's domain hosts inside a joinable transaction and sends only after it
	 * closes. A missing partition is logged and nothing is sent; any other finder failure becomes
	 * an EJBException. An empty list is still sent, and receivers then call only accountChanged.
	 */
	public void publish(Object source) {
		LOG.entering(Level.INFO, "publish", new Object[] { partitionId, notifications });

		Destination pdcDestination;
		Destination bdcDestination;
		try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
			PartitionLocal partition = LocalHomes.getPartitionHome(true).findByPrimaryKey(partitionId);
			pdcDestination = getDestination(partition.getDomain().getDomainHost());
			bdcDestination = getDestination(partition.getDomain().getBackupDCDomainHost());
			tx.commit();
		} catch (ObjectNotFoundException e) {
			LOG.warn("partition not found: " + partitionId, e);
			return;
		} catch (FinderException e) {
			throw new EJBException(e);
		}
		// Primary goes first. A DCCom failure there throws, so the backup is not attempted. A null
		// destination is skipped.
		sendNotification(source, pdcDestination, notifications);
		sendNotification(source, bdcDestination, notifications);
	}

	/**
	 * Returns false only when the message is not an AccountUpdatedMsg. A message for another
	 * partition still returns true, but the messenger is left untouched.
	 */
	public static boolean consume(Serializable message, long partitionId, AccountUpdatedMessenger messenger) {
		if (!(message instanceof AccountUpdatedMsg)) {
			return false;
		}

		AccountUpdatedMsg msg = (AccountUpdatedMsg) message;
		LOG.info("consume(): " + msg);

		if (partitionId != msg.getPartitionId()) {
			return true;
		}

		// Replays in the order the calls were recorded, then calls accountChanged exactly once.
		msg.getNotifications().forEach(n -> consume(messenger, n));
		messenger.accountChanged();

		return true;
	}

	/**
	 * getMethod finds only public methods on the messenger's runtime class. setAccessible lets the
	 * call succeed even when that class itself is not public. A failure is logged, and the
	 * caller's loop goes on to the remaining notifications.
	 */
	private static void consume(AccountUpdatedMessenger messenger, InvocationParams notification) {
		try {
			Method method = messenger.getClass()
					.getMethod(notification.getMethodName(), notification.getMethodParameterTypes());
			method.setAccessible(true);
			method.invoke(messenger, notification.getArgs());
		} catch (NoSuchMethodException e) {
			LOG.error("unexpected notification: methodName = " + notification.getMethodName()
					+ "; methodParameterTypes = " + Arrays.toString(notification.getMethodParameterTypes()), e);
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * A null domain host gives a null destination, which sendNotification treats as "no such data
	 * center, skip".
	 */
	private static Destination getDestination(DomainHostLocal domainHost) {
		return domainHost == null ? null
				: new Destination(domainHost.getHost().getProvider().getDataCenter().getName(),
						domainHost.getHost().getName());
	}

	private void sendNotification(Object source, Destination destination,
			Collection<InvocationParams> notifications) {
		LOG.entering(Level.INFO, "sendNotification", new Object[] { destination, toString(notifications) });

		if (destination == null) {
			return;
		}

		DCComProvider dcComProvider = ServiceUtil.getDCComProvider();

		AccountUpdatedMsg message = new AccountUpdatedMsg(source, partitionId, notifications);
		LOG.info("going to send DCCom notification: " + message);

		try {
			dcComProvider.sendMessage(destination.getDataCenterName(), destination.getHostName(), message);
		} catch (DCComException e) {
			// Wraps the checked DCCom failure so that publish fails unchecked.
			throw new RuntimeException(e);
		}
	}

	private final AccountUpdatedMessenger createChangesCollector() {
		return (AccountUpdatedMessenger) Proxy.newProxyInstance(AccountUpdatedMessenger.class.getClassLoader(),
				new Class[] { AccountUpdatedMessenger.class }, new Handler(notifications));
	}

	/**
	 * Joins only the method names with ", "; for example, two recorded calls give "nameUpdated,
	 * tcpaChanged". An empty collection gives "".
	 */
	private static String toString(Collection<InvocationParams> notifications) {
		StringBuilder sb = new StringBuilder();

		notifications.forEach(n -> sb.append(sb.length() > 0 ? ", " : "").append(n.getMethodName()));

		return sb.toString();
	}

	/**
	 * Turns every interface call into an InvocationParams entry, except the Object methods handled
	 * below.
	 */
	private static final class Handler implements InvocationHandler {
		private final Collection<InvocationParams> notifications;

		public Handler(Collection<InvocationParams> notifications) {
			this.notifications = notifications;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Class<?>[] parameterTypes = method.getParameterTypes();
			// Object methods are answered directly instead of being recorded as notifications
			if (parameterTypes.length == 0 && ("hashCode".equals(method.getName())
					|| "toString".equals(method.getName()))) {
				// Runs Object's hashCode or toString on the Handler itself, so the proxy reports
				// the handler's identity hash.
				return method.invoke(this, args);
			}
			if (parameterTypes.length == 1 && parameterTypes[0].equals(Object.class)
					&& "equals".equals(method.getName())) {
				// Proxies are equal only when they are the same instance.
				return proxy == args[0];
			}
			// Returning null works because every interface method is void.
			notifications.add(new InvocationParams(method.getName(), method.getParameterTypes(), args));
			return null;
		}
	}

	private static final class Destination {
		private final String dataCenterName;
		private final String hostName;

		public Destination(String dataCenterName, String hostName) {
			this.dataCenterName = dataCenterName;
			this.hostName = hostName;
		}

		public String getDataCenterName() {
			return dataCenterName;
		}

		public String getHostName() {
			return hostName;
		}

		@Override
		public String toString() {
			return "Destination [dataCenterName=" + dataCenterName + ", hostName=" + hostName + "]";
		}
	}

	/**
	 * Payload sent through DCCom: the partition it concerns plus the recorded calls in order.
	 */
	private final static class AccountUpdatedMsg extends ConfigUpdateMessage {
		private static final long serialVersionUID = 1L;

		private final long partitionId;
		private final Collection<InvocationParams> notifications;

		public AccountUpdatedMsg(Object source, long partitionId, Collection<InvocationParams> notifications) {
			super(source);
			this.partitionId = partitionId;
			this.notifications = notifications;
		}

		public long getPartitionId() {
			return partitionId;
		}

		public Collection<InvocationParams> getNotifications() {
			return notifications;
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + "[source=" + getSource() + ", partitionId=" + partitionId + "], notifications=" + AccountUpdatedNotification.toString(notifications);
		}
	}
}
