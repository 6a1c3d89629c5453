/*
 * Sends configuration-change messages to other datacenters and hosts through the DCComProvider.
 * Each public method builds one ConfigUpdateMessage subtype and passes it to one of three private
 * senders. The senders differ only in their target: every datacenter and host, every host in one
 * named datacenter, or one host in one datacenter. A failed send reaches the caller as an
 * unchecked RuntimeException. syncDomainsConfig also delivers its message straight to the HA
 * manager MBean on each domain's host.
 */
package com.syratec.inf;

import com.syratec.audit.SyncAuditConfigurationMessage;
import com.syratec.datamodel.DatasourceCreatedMessage;
import com.syratec.db.replication2.ReplicationUtils;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.HaManagerServiceMBean;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.inf.acct.SyncRoutingPriorityMessage;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.jmx.MBeanUtils;
import com.syratec.util.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public final class ConfigUpdateUtils {
	private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/inf/ConfigUpdateUtils.java#1 $";
	private static final Logger LOG = new Logger(ConfigUpdateUtils.class);

	/**
	 * Sends a {@link ConfigUpdateMessage} over the DCComProvider
	 */
	private static void sendConfigUpdateNotification(ConfigUpdateMessage message) {
		// Let the other datacenters know
		DCComProvider dccomProvider = ServiceUtil.getDCComProvider();
		// DCComException is checked, so wrapping it lets the public methods skip throws clauses. A
		// failed send still propagates to every caller as a RuntimeException.
		try {
			dccomProvider.sendMessage(DCComProvider.DATACENTER_ALL, DCComProvider.HOST_ALL, message);
		} catch (DCComException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends a {@link ConfigUpdateMessage} over the DCComProvider, sends to the specified datacenter
	 */
	private static void sendConfigUpdateNotificationToSpecifiedDatacenter(String dataCenterName, ConfigUpdateMessage message) {
		// Let the other datacenters know
		DCComProvider dccomProvider = ServiceUtil.getDCComProvider();
		try {
			dccomProvider.sendMessage(dataCenterName, DCComProvider.HOST_ALL, message);
		} catch (DCComException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends a {@link ConfigUpdateMessage} over the DCComProvider to the given recipient for the given datacenter
	 *
	 */
	private static void sendConfigUpdateNotificationToSpecifiedHost(String dataCenterName, String hostname, ConfigUpdateMessage message) {
		// Let the other datacenters know
		DCComProvider dccomProvider = ServiceUtil.getDCComProvider();
		try {
			dccomProvider.sendMessage(dataCenterName, hostname, message);
		} catch (DCComException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Boxes the ids into a Set, so duplicates collapse: ids 5, 5, 7 sync only {5, 7}.
	 */
	public static void syncDomainsConfig(Object source, long... domainIds) {
		syncDomainsConfig(source, Arrays.stream(domainIds).boxed().collect(Collectors.toSet()));
	}

	public static void syncDomainsConfig(Object source, Collection<Long> domainIds) {
		LOG.entering("syncDomainsConfig", new Object[] { source, domainIds });
		DomainsSyncMessage message = new DomainsSyncMessage(source, domainIds);
		// The broadcast runs outside the try, so a send failure throws to the caller. Only the
		// per-host delivery below is guarded.
		sendConfigUpdateNotification(message);

		try {
			HAStatusLocal haStatusSession = LocalHomes.getHAStatusHome().create();
			// Blocks until replication from the main DB to the read-only copy catches up, before
			// any domain or host is looked up.
			ReplicationUtils.waitMainDBRWToROReplication();

			// Any exception for one domain ends the whole loop. The remaining domains are skipped
			// and only a warning is logged.
			for (long domainId : domainIds) {
				DomainLocal d = LocalHomes.getDomainHome(false).findById(domainId);
				DomainHostLocal dh = haStatusSession.getDomainHostForDomain(d);
				// Resolves the HA manager MBean on the host that currently serves the domain. It
				// then hands that MBean the same message object that was already broadcast.
				HaManagerServiceMBean haManagerService = MBeanUtils.getInterface(
						dh.getHost().getName(),
						"five9.ha:service=HaManager",
						HaManagerServiceMBean.class
				);
				haManagerService.receive(message);
			}
		} catch (Exception e) {
			LOG.warn("Exception syncing domains " + domainIds, e);
		}
	}

	public static void updateDomainConfig(Object source, long domainId, Set<DomainUpdateMessage.DomainAttribute> changedAttributes) {
		LOG.entering("updateDomainConfig", new Object[] { source, domainId, changedAttributes });
		// Goes to every datacenter and host. The changed attributes travel inside the message so
		// receivers can see what changed.
		sendConfigUpdateNotification(new DomainUpdateMessage(source, domainId, changedAttributes));
	}

	public static void vccConfigChanged(Object source, VccConfigChangedMessage.VccConfigProperty oldValue, VccConfigChangedMessage.VccConfigProperty newValue) {
		LOG.entering("vccConfigChanged", new Object[] { source, oldValue, newValue });
		sendConfigUpdateNotification(new VccConfigChangedMessage(source, oldValue, newValue));
	}

	public static void updateNoticeConfig(Object source, long noticeId) {
		LOG.entering("updateNoticeConfig", new Object[] { source, noticeId });
		sendConfigUpdateNotification(new NoticeUpdateMessage(source, noticeId));
	}

	public static void dataCenterNameChanged(String dataCenterName, Object source) {
		// Unlike most methods here, this reaches only the hosts of the named datacenter.
		sendConfigUpdateNotificationToSpecifiedDatacenter(dataCenterName, new DataCenterNameChangedMessage(source));
	}

	public static void syncSipDispatchers(Object source) {
		sendConfigUpdateNotification(new SyncSipDispatchersMessage(source));
	}

	public static void syncAuditConfiguration(String dataCenterName, String hostname, Object source) {
		// Goes to a single host in a single datacenter, the narrowest target used in this class.
		sendConfigUpdateNotificationToSpecifiedHost(dataCenterName, hostname, new SyncAuditConfigurationMessage(source));
	}

	public static void syncRoutingPriority(Object source) {
		sendConfigUpdateNotification(new SyncRoutingPriorityMessage(source));
	}

	public static void updateCarrierGroupConfig(Object source, long carrierGroupId, CarrierGroupUpdatedMessage.CarrierGroupAction action,
			Collection<CarrierGroupUpdatedMessage.CarrierGroupAttribute> attributes) {
		// The attribute collection is sent on but left out of the entry log.
		LOG.entering("updateCarrierGroupConfig", new Object[] { source, carrierGroupId, action });
		sendConfigUpdateNotification(new CarrierGroupUpdatedMessage(source, carrierGroupId, action, attributes));
	}

	public static void dataSourceCreated(Object source, String dataCenterName, Long dataSourceId) {
		// The entry log records the datacenter and id but not the source.
		LOG.entering("datasourceCreated", new Object[] { dataCenterName, dataSourceId });
		sendConfigUpdateNotificationToSpecifiedDatacenter(dataCenterName, new DatasourceCreatedMessage(dataSourceId, source));
	}

	public static void sendNASUpdateMessage(Object source, long nasId) {
		sendConfigUpdateNotification(new NASUpdateMessage(source, nasId));
	}

	/**
	 * The private constructor blocks instantiation, since every member is static.
	 */
	private ConfigUpdateUtils() {
	}
}
