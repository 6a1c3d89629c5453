/*
 * Routes channel registration requests to per-host HostRegistrar instances chosen by register
 * group. init() records the group-to-host map and creates a HostRegistrar, each on its own block
 * of ports, for every host not seen before; a default registrar serves requests with a null group.
 * PSTN and media register calls find the group's registrar, then resume a suspended registration
 * or add a new one, and record in chanToHostRegistrar which registrar owns the channel. Release,
 * suspend, remove and media reserve later find that registrar by channel through this map. Reserve
 * calls ask a registrar for a free channel id and then fetch the channel object from it.
 */
package com.syratec.telecom;

import com.syratec.constants.client.SystemConstants;
import com.syratec.constants.client.nt.LogConstants;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.registration.core.Registrable;
import com.syratec.telecom.registration.ts.ConfSrvRegistrationTask;
import com.syratec.telecom.registration.ts.HostRegistrar;
import com.syratec.telecom.registration.ts.MediaChannelTaskFactory;
import com.syratec.telecom.registration.ts.PstnChannelTaskFactory;
import com.syratec.telecom.registration.ts.RegistrationTask;
import com.syratec.telecom.registration.ts.ReleaseTask;
import com.syratec.telecom.registration.ts.ReserveTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ChannelRegistrarImpl implements IChannelRegistrar {
	private final String RCSID = "$Id: //mainstream/mainframe/construct/source/java/com/syratec/telecom/ChannelRegistrar.java#35 $";
	private final Logger log = Logger.getLogger(ChannelRegistrar.class);
	private final int TS_START_PORT = 1042;
	/**
	 * Next base port for a new HostRegistrar. It starts one block above TS_START_PORT, which is
	 * kept for a default registrar whose host is not in any group: with portsPerHost() of 10, the
	 * first group host gets 1052.
	 */
	private int nextTsPortToUse = TS_START_PORT+HostRegistrar.portsPerHost();
	/**
	 * Property key, not a host name; getDefaultCSHostname reads the host stored under this key.
	 */
	private final String DEFAULT_CS_HOSTNAME = "channel-service.hostname";

	/**
	 * Seeded from the domain-host system property, then overwritten by any values in the
	 * properties file; see loadProperties.
	 */
	private Properties properties = new Properties();

	private HostRegistrar defaultRegistrar;

	/**
	 * Keyed by core host name. createHostRegistrars is the only place that adds entries, and
	 * nothing removes them.
	 */
	private final Map<String, HostRegistrar> hostRegistrars = new ConcurrentHashMap<String, HostRegistrar>();
	/**
	 * Filled by addChannel; release, suspend, remove and media reserve find a channel's registrar
	 * only through this map.
	 */
	private final Map<Channel, HostRegistrar> chanToHostRegistrar = new ConcurrentHashMap<Channel, HostRegistrar>();
	/**
	 * Registration id to channel, read by findRegisteredChannel for Registrable channels.
	 */
	private final Map<Long, Channel> channels = new ConcurrentHashMap<Long, Channel>();

	/**
	 * Replaced as a whole by init(), and only after registrars exist for its new hosts.
	 */
	private Map<String, String> groupToHostMap = new HashMap<String, String>();

	// all synchronization should be done on this OBJECT
	public ChannelRegistrarImpl() {
		// Reads the properties once; getDefaultCSHostname, and through it createHostRegistrars,
		// depends on what is loaded here.
		loadProperties("/five9inf/registrar.properties");
	}

	private boolean isInMaintenance() {
		// Always false, so updateWithMaintenanceHostInfo hands its argument back unchanged.
		return false;
	}

	private String getMaintenanceCorePair(String coreHost) {
		return coreHost;
	}

	private Map<String, String> updateWithMaintenanceHostInfo(Map<String, String> grpToHost) {
		if (!isInMaintenance())
			return grpToHost;

		// When maintenance is on, each entry is re-keyed by getMaintenanceCorePair of its key and
		// keeps its value.
		Map<String, String> updated = new HashMap<String, String>();

		for (Map.Entry<String, String> entry : grpToHost.entrySet()) {
			String maintHostEntry = getMaintenanceCorePair(entry.getKey());
			updated.put(maintHostEntry, entry.getValue());
		}

		return updated;
	}

	private void updateGroups(Map<String, String> grpToHost, String tsHost) {

		// Builds registrars only for hosts that some group now maps to, changed from before, and
		// that have no registrar yet. Example: old {g1→a}, new {g1→b, g2→a}: b is created if
		// absent, while g2 is skipped because a already has one. Groups whose new host is null are
		// only logged.
		Map<String, String> newGroupToHost = updateWithMaintenanceHostInfo(grpToHost);
		Set<String> newHosts = new HashSet<String>();

		// iterate over old/new groups
		Set<String> allGroups = new HashSet<String>(groupToHostMap.keySet());
		allGroups.addAll(newGroupToHost.keySet());
		for (String group : allGroups) {
			String oldHost = groupToHostMap.get(group);
			String newHost = newGroupToHost.get(group);

			// if something was changed for the group
			log.info("updating register group " + group + ": " + oldHost + " -> " + newHost);

			if (newHost != null && !newHost.equals(oldHost)) {
				if (hostRegistrars.get(newHost) == null) {
					// we have new channel service - let's init
					log.info("new host: " + newHost);
					// A set, so a host named by several groups gets a single registrar.
					newHosts.add(newHost);
				}
			}
		}

		// hostRegistrars can be many
		createHostRegistrars(newHosts, tsHost);
	}

	// ------------------------ PUBLIC METHODS ------------------------------
	public synchronized void init(Map<String, String> groupToHost, String thisHost)
			throws TelecomException {
		// Registrars are created before the map is swapped, so a group lookup after this returns
		// finds its host's registrar unless creating it failed.
		updateGroups(groupToHost, thisHost);
		groupToHostMap = groupToHost;
	}

	public void stopServerForChannel(Channel chan){
		log.info(String.format("stopServerForChannel(%s)", chan));
		// Removes the registration outright, unlike the unregister methods, which only suspend it.
		if (!removeChannel(chan))
			log.warn("Can't stop channel: " + chan + ". Not found.");
	}

	public synchronized void registerPstnChannel(PstnChannel  channel, String	registerGroup ) throws TelecomException	 { 
		log.info(String.format("registerPstnChannel(%s, %s)", channel, registerGroup));
		// The registration id that addChannel returns is dropped here; an unknown group or an
		// already active channel is only logged.
		RegistrationTask registration = PstnChannelTaskFactory.getRegistrationsUnit(channel);
		addChannel (registration, channel, registerGroup );
	}

	public boolean unregisterPstnChannel(PstnChannel  channel) throws TelecomException{
		log.info(String.format("unregisterPstnChannel(%s)", channel));
		// Suspends rather than removes, so a later registerPstnChannel for the same channel
		// resumes the old registration id through addChannel.
		return suspendChannel(channel);
	}

	public void releasePstnChannel(PstnChannel pstnChan) throws TelecomException { 
		log.info(String.format("releasePstnChannel(%s)", pstnChan));
		HostRegistrar hostRegistrar = getRegistrarForChannel(pstnChan);
		Long regId;

		regId = hostRegistrar.findRegistrationId(pstnChan);
		// A channel for which its registrar has no registration id is left alone.
		if (regId == null)
			return;

		ReleaseTask task = PstnChannelTaskFactory.getReleaseTask(regId);
		hostRegistrar.releaseChannel(task);
	}
	
	public PstnChannel getPstnChannel(String  registerGroup, String billingGroup) {
		log.info(String.format("getPstnChannel(%s, %s)", registerGroup, billingGroup));

		HostRegistrar hostRegistrar = getRegistrarForRegGroup(registerGroup);
		ReserveTask task = PstnChannelTaskFactory.getReserveTask(billingGroup);
		Long chanId;
		// A reserve failure, whether thrown or a null id, reaches the caller as null rather than
		// as an exception.
		try {
			chanId = hostRegistrar.reserveChannel(task);
		} catch (TelecomException e) {
			return null;
		}
		if (chanId == null) {
			return null;
		}

		return hostRegistrar.findPstnChannel(chanId);
	}

	public void stopChannelAllocation(PstnChannel pstnChannel) {}
	public void stopChannelNotification(PstnChannel pstnChannel) {}

	/**
	 * Reg service gets conference channel with ready conferenceId and boardId
	 * from Core
	 * 
	 */
	public synchronized void addConferenceService(com.syratec.telecom.interfaces.ConferenceService srv, String regGroup, ConferenceChannel channel)
			throws TelecomException {
		log.debug(String.format("addConferenceService(%s, %s, %s)", srv, regGroup, channel));

		if (channel == null) {
			log.error("Can not addConferenceService channel NULL");
			return;
		}

		RegistrationTask registration = new ConfSrvRegistrationTask(srv, channel);
		HostRegistrar hostRegistrar = getRegistrarForRegGroup(regGroup);

		// A null registrar means the group has no host or the host has no registrar; this is
		// logged and the service is not registered, with no exception.
		if (hostRegistrar == null) {
			log.error("addConferenceService for " + srv
					+ " failed: HostRegistrar not found for registrar group " + regGroup);
		} else {
			hostRegistrar.addRegistrationUnit(registration);
		}
	}

	public void removeConferenceService(com.syratec.telecom.interfaces.ConferenceService srv,  String group,
			ConferenceChannel channel) throws TelecomException {
		log.debug(String.format("removeConferenceService(%s, %s, %s)", srv, group, channel));
		if (channel == null) {
			log.error("Can not removeConferenceService channel NULL");
			return;
		}
		// The id comes from the channel itself, because addConferenceService does not put
		// conference channels into chanToHostRegistrar.
		Long regId = channel.getRegisterId();

		HostRegistrar hostRegistrar = getRegistrarForRegGroup(group);
		hostRegistrar.removeRegistrationUnit(regId);
	}
	
	public void releaseMediaChannel(Channel channel) throws TelecomException {
		log.debug("releaseMediaChannel() " + channel);

		HostRegistrar hostRegistrar = getRegistrarForChannel(channel);
		Long regId = hostRegistrar.findRegistrationId(channel);
		if (regId == null)
			return;

		ReleaseTask task = MediaChannelTaskFactory.getReleaseTask(regId);
		// Frees the channel's resources before the registrar releases it; a channel with no
		// registration id keeps its resources.
		channel.releaseResources();
		hostRegistrar.releaseChannel(task);
	}
	
	public MediaChannel getMediaChannel(VoiceChannel channel, boolean strict,
			Set<Integer> caps, ChannelMode type) {
		log.debug("getMediaChannel() " + channel);

		HostRegistrar hostRegistrar = getRegistrarForChannel(channel);

		// Uses the registrar that owns the voice channel, and asks for a media channel keyed by
		// that channel's board id, with strict passed through and the capability set packed into
		// one value.
		ReserveTask task = MediaChannelTaskFactory.getReserveTask(channel
				.getBoardId(), strict, ChannelCapabilities.packCaps(caps));
		Long chanId;
		try {
			chanId = hostRegistrar.reserveChannel(task);
			log.debug("getMediaChannel returned id: " + chanId);
		} catch (TelecomException e) {
			log.error("Can't get MediaChannel", e);
			return null;
		}
		if (chanId == null) {
			log.warn("Can't get MediaChannel");
			return null;
		}

		MediaChannel result = hostRegistrar
				.findMediaChannel(chanId);
		// Resources are allocated in the requested mode only after a channel was both reserved and
		// found.
		result.allocateResources(type);
		return result;
	}

	/**
	 * Controller enables registration service
	 * 
	 */
	public void allowRegistration(String regGrp) {
		if (log.isDebugEnabled())
			log.debug("regisration is enabled for group " + regGrp);

		// A group with no registrar makes onCoreUp fail; that and any other exception are logged
		// and not rethrown.
		try {
			HostRegistrar hostRegistrar = getRegistrarForRegGroup(regGrp);
			hostRegistrar.onCoreUp();
		} catch (Exception e) {
			log.error("Can not allow registration", e);
		}

	}

	/**
	 * Controller disables registration service
	 * 
	 */
	public void dropRegistration(String regGrp) {
		if (log.isDebugEnabled())
			log.debug("regisration is canceled for group " + regGrp);

		try {
			HostRegistrar hostRegistrar = getRegistrarForRegGroup(regGrp);

			// An unknown group therefore does nothing beyond the error the lookup logs.
			if (hostRegistrar != null) {
				hostRegistrar.onCoreDown();
			}
		} catch (Exception e) {
			log.error("Can not drop registration", e);
		}
	}

	public String toString() {

		// The default registrar comes first under id[null], then one entry per host, each prefixed
		// by ", " and ended by a newline.
		StringBuilder buf = new StringBuilder();

		if (defaultRegistrar != null) {
			buf.append("id[null]={");
			buf.append(defaultRegistrar.getStatistics());
			buf.append("}");
		}

		for (String id : hostRegistrars.keySet()) {
			HostRegistrar thr = hostRegistrars.get(id);
			buf.append(", id[");
			buf.append(id);
			buf.append("]={");
			buf.append(thr.getStatistics());
			buf.append("}\n");
		}

		return buf.toString();
	}

	public String getDefaultCSHostname() {
		// The file or seeded value wins. loadProperties already seeded it from the domain-host
		// property, so the fallback below runs only when both were missing, and it may return null
		// or an empty string.
		String propertyValue = properties.getProperty(DEFAULT_CS_HOSTNAME);

		if (propertyValue != null) {
			return propertyValue;
		}

		String domainHostName = System.getProperty(SystemConstants.JVM_DOMAINHOST);

		if (domainHostName == null || domainHostName.length() == 0) {
			log.error(LogConstants.LOG_MSG_MISSING_DOMAINHOST_PROP);
		}

		return domainHostName;
	}

	private HostRegistrar getRegistrarForRegGroup(String group) {
		// A null group gives the default registrar; an unknown group, or a host with no registrar,
		// gives null.
		if (group == null)
			return defaultRegistrar;

		HostRegistrar registrar = null;

		String host = groupToHostMap.get(group);

		if (host != null) {
			registrar = hostRegistrars.get(host);
		} else {
			log.error("Registrar host was not provided for reg group " + group);
		}
		
		return registrar;
	}

	private HostRegistrar getRegistrarForChannel(Channel channel) {
		return chanToHostRegistrar.get(channel);
	}

	private Long addChannel(RegistrationTask reg, Channel chan, String regGroup) {
		// Returns the registration id in use, or null when the group is unknown or the channel is
		// already active. Resuming a suspended registration returns its old id and adds nothing to
		// chanToHostRegistrar or channels.
		HostRegistrar registrar = getRegistrarForRegGroup(regGroup);

		if (registrar == null) {
			log.warn("Can't add channel: unknown RegGroup " + regGroup);
			return null;
		}

		// look for channel among suspended
		Long suspRegId = registrar.findSuspendedRegistration(chan);
		if (suspRegId != null) {
			registrar.resumeRegistration(suspRegId);
			return suspRegId;
		}

		// not found in suspended list
		// look in active
		Long activeRegId = registrar.findRegistrationId(chan);
		if (activeRegId != null) {
			log.warn(String.format(
					"A channel with name %s is already registered with id %d",
					chan.getChannelName(), activeRegId));
			return null;
		}

		// register new
		chanToHostRegistrar.put(chan, registrar);
		channels.put(reg.getRegId(), chan);
		registrar.addRegistrationUnit(reg);

		return reg.getRegId();
	}

	private boolean removeChannel(Channel chan) {
		// Returns false both when no registrar owns the channel and when the registrar reports no
		// removal; the channel stays in chanToHostRegistrar and channels either way.
		HostRegistrar registrar = getRegistrarForChannel(chan);
		if (registrar == null) {
			log.warn("Can't find registrar for channel " + chan);
			return false;
		}
		return registrar.removeRegistrationUnit(chan);
	}

	private boolean suspendChannel(Channel chan) {
		// Suspension leaves the channel in both maps, which lets addChannel find its registrar and
		// resume it later.
		HostRegistrar registrar = getRegistrarForChannel(chan);
		if (registrar == null) {
			log.warn("Can't find registrar for channel " + chan);
			return false;
		}
		return registrar.suspendRegistration(chan);
	}

	// ------------------------------- PRIVATE
	// METHODS --------------------------------------
	/**
	 * We can get channel service host name in following order 1. From
	 * registrar.properties 2. If (1) was not defined then try to get 'domainHost'
	 * system property
	 */
	private void setDefaultProperties() {
		// try to get domainHost
		String domainHostName = System.getProperty(SystemConstants.JVM_DOMAINHOST);

		// Without a domain host the key stays unset, so getDefaultCSHostname reads the system
		// property again on each call.
		if (domainHostName == null || domainHostName.length() == 0) {
			log.error(LogConstants.LOG_MSG_MISSING_DOMAINHOST_PROP);
		} else
			properties.setProperty(DEFAULT_CS_HOSTNAME, domainHostName);
	}

	/**
	 * Load properties from file with path 'path', if possible. Comments and
	 * cr-lf in file are ignored. Use default values, if can't load values from file
	 */
	private void loadProperties(String path) {
		InputStream is = null;
		// set default prpoperty values
		setDefaultProperties();
		// Properties.load overwrites keys that are already set, so a file value replaces the
		// default; a missing or unreadable file leaves only the defaults.
		try {
			is = new FileInputStream(path);
			properties.load(is);
		} catch (FileNotFoundException fnf) {
			log.info("Can't find property file. Use default values");
		} catch (IOException io) {
			log.info("Can't read property file. Use default values");
		}finally{
			// Closes only when opening succeeded; a close failure is logged, not thrown.
			if(is!=null) try{
				is.close();
			} catch (IOException e) {
				log.info("Can't close properties file after reading from it");
			}
		}

	}

	private void createHostRegistrars(Set<String> coreHosts, String tsHost) {
		// Each new host takes the current nextTsPortToUse as its base port, and the counter
		// advances only on success, so a failed host does not use up a block. If no host equals
		// the default host name, a default registrar is made on TS_START_PORT; once set, it
		// changes only when a later host matches that name.
		int portsPerHost = HostRegistrar.portsPerHost();
		String defHost = this.getDefaultCSHostname();

		for (String coreHost : coreHosts) {

			try {
				log.info("About to lauhcn a registrar for host " + coreHost + " on port " + nextTsPortToUse);
				HostRegistrar hostRegistrar = new HostRegistrar(coreHost, tsHost, nextTsPortToUse);
				hostRegistrars.put(coreHost, hostRegistrar);

				if (coreHost.equals(defHost)) {
					defaultRegistrar = hostRegistrar;
				}
				
				// Example with portsPerHost of 10 and hosts a, b: a gets 1052, b gets 1062, and
				// the counter ends at 1072.
				nextTsPortToUse += portsPerHost;
			} catch (Exception e) {
				log.error("can't init registrar for " + coreHost, e);
			}
		}

		if (defaultRegistrar == null) {
			try {
				defaultRegistrar = new HostRegistrar(defHost, tsHost, TS_START_PORT);
			} catch (Exception e) {
				log.error("can't init registrar for " + defHost, e);
			}
		}
	}

	public Channel findRegisteredChannel(Channel chan) {
		//we have to find registered instances of pstnChannels and mediaChannels
		if (chan instanceof Registrable) {
			return channels.get(((Registrable) chan).getRegId());
		} else if (getRegistrarForChannel(chan) != null) {
			return chan;
		} else {
			return null;
		}
	}
	
	public void registerMediaChannel(MediaChannel channel, String regGroup, int caps) {
		// Like registerPstnChannel but not synchronized; the capability value goes to the
		// registration task as given, and the returned id is dropped.
		RegistrationTask registration = MediaChannelTaskFactory.getRegistrationsUnit(channel, caps);
		addChannel(registration, channel, regGroup);
	}

	public boolean unregisterMediaChannel(MediaChannel channel) {
		// Suspends, like unregisterPstnChannel, so registering the channel again resumes the same
		// id.
		return suspendChannel(channel);
	}
}
