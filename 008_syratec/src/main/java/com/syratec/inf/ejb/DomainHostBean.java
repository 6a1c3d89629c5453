/*
 * Persists one domain host as a container-managed entity tied to a single host record, holding its
 * database location, hold and backup audio paths, JMS and JNLP settings, flags, and relations to
 * domains, software, billing groups, register groups and media, encoder and sum host ranks. The
 * container implements the abstract accessors and ejbSelect queries, and the concrete methods
 * combine those queries into collections of hosts or names. Most lookups swallow FinderException
 * and fall back to an empty result. Creation runs in two steps: ejbCreate assigns the ID, default
 * audio and name, and ejbPostCreate then links the host relation.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.DBInfo;
import com.syratec.inf.HostRole;
import com.syratec.inf.interfaces.AudioEncoderHostRankLocal;
import com.syratec.inf.interfaces.DomainHostBillingGroupLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainHostSoftwareLocal;
import com.syratec.inf.interfaces.DomainHostValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.MediaHostRankLocal;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.RegisterGroupLocal;
import com.syratec.inf.interfaces.SumHostRankLocal;
import com.syratec.logging.flags.DomainHostFlagsInfo;
import com.syratec.sat.AdvancedSearch;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public abstract class DomainHostBean implements EntityBean
{
	private static final String RCSID = "$Id$";
	private static final Logger log = Logger.getLogger(DomainHostBean.class);

	/**
	 * Load factor for the hash sets built below, which get an initial capacity of round(n / 0.9 +
	 * 1) so that n entries fit without resizing; for n = 9 that is round(10 + 1) = 11.
	 */
	private static final float DEFAULT_LOAD_FACTOR = 0.9f;

	/**
	 * Applied by setDefaultMusic when a new domain host has no hold music; the backup path below
	 * is used the same way for the backup message.
	 */
	public static final String DEFAULT_HOLD_MUSIC = "/five9inf/audio/sys/holdMusic.wav";
	private static final String DEFAULT_BACKUP_MSG = "/five9inf/audio/sys/backupMsg.wav";

	// CMP Fields

	@AdvancedSearch.Ignore
	public abstract Long getId();
	public abstract void setId( Long id );

	public abstract String getEntityVersion();
	public abstract void setEntityVersion( String entityVersion );

	@Deprecated
	@AdvancedSearch.Ignore
	public abstract String getName();
	@Deprecated
	public abstract void setName( String name );

	@AdvancedSearch.Name("DS Name")
	public abstract String getDsName();
	public abstract void setDsName( String dsName );

	@AdvancedSearch.Name("DB Name")
	public abstract String getDbName();
	public abstract void setDbName( String dbName );

	public DBInfo getDbInfo() {
		// Builds a new DBInfo on every call, so changing the returned object does not persist
		// anything unless it is passed back through setDbInfo.
		return new DBInfo(getDsName(), getDbName());
	}

	public void setDbInfo(DBInfo dbInfo) {
		// Writes both columns from one object; dbInfo must be non-null.
		setDsName(dbInfo.getDsName());
		setDbName(dbInfo.getDbName());
	}

	public abstract String getHoldMusic();
	public abstract void setHoldMusic( String holdMusic );

	@AdvancedSearch.Name("Backup Music")
	public abstract String getBackupMsg();
	public abstract void setBackupMsg( String backupMsg );

	@AdvancedSearch.Name("JMS Host")
	public abstract String getJmsHost();
	public abstract void setJmsHost( String jmsHost );

	@AdvancedSearch.LongFlags(DomainHostFlagsInfo.class)
	public abstract long getFlags();
	public abstract void setFlags( long flags );

	/**
	 * The corresponding host name.
	 */
	public String getHostName() {
		// The host relation must already be set; ejbPostCreate is where it is first assigned.
		return getHost().getName();
	}

	/**
	 * The corresponding host rel.
	 */
	public abstract HostLocal getHost();
	public abstract void setHost( HostLocal host );

	@AdvancedSearch.Name("JNLP Code Base")
	public abstract String getJnlpCodebase();
	public abstract void setJnlpCodebase( String jnlpCodebase );

	@AdvancedSearch.Name("JNLP Jar Path")
	public abstract String getJnlpJarPath();
	public abstract void setJnlpJarPath( String jnlpJarPath );

	@AdvancedSearch.Name("JNLP Url")
	public abstract String getJnlpUrl();
	public abstract void setJnlpUrl( String jnlpUrl );

	@AdvancedSearch.Name("Active/Standby Storage Aerospike Cluster")
	public abstract String getActiveStandbyStorageHosts();
	public abstract void setActiveStandbyStorageHosts( String activeStandbyStorageHosts );

	public abstract Collection<DomainHostSoftwareLocal> getDomainHostSoftware();
	public abstract void setDomainHostSoftware( Collection<DomainHostSoftwareLocal> softwareCol );

	public abstract Collection<DomainLocal> getDomains();
	public abstract void setDomains( Collection<DomainLocal> domains );

	public abstract Collection<DomainLocal> getDomainsBackup();
	public abstract void setDomainsBackup( Collection<DomainLocal> domainsBackup );

	public abstract Collection<DomainLocal> ejbSelectDomains( Long dh_id ) throws FinderException;

	@Deprecated
	public abstract Collection<BoardCfgLocal> getBoards();
	@Deprecated
	public abstract void setBoards( Collection<BoardCfgLocal> boards );

	public abstract Collection<DomainHostBillingGroupLocal> getDomainHostBillingGroups();
	public abstract void setDomainHostBillingGroups( @SuppressWarnings( "unused" ) DomainHostBillingGroupLocal bg );

	public abstract Collection<RegisterGroupLocal> getRegisterGroups();
	public abstract void setRegisterGroups( Collection<RegisterGroupLocal> group );

	/* Helper class not an actual entity */
	public static class RegisterGroup extends Pair<String,String> implements NamedObject {
		private static final long serialVersionUID = 2195868403076949827L;
		/**
		 * Copies both halves of the pair: first is the register group name, second the core host
		 * name, which getRegisterGroupsUsed leaves null when a group has no core host.
		 */
		public RegisterGroup( Pair<String,String> group ) {
			first = group.first;
			second = group.second;
		}

		@Override
		public String getName() { return first; }
		public String getCoreHostName() { return second; }
	}

	public abstract Collection ejbSelectRegisterGroupsByAudioCodesTelephonyHost( Long domainHost ) throws FinderException;
	/**
	 * Returns the register groups reached through this domain host as an AudioCodes telephony
	 * host, as (name, core host name) pairs; a failed select yields an empty collection.
	 */
	public Collection<RegisterGroup> getRegisterGroupsUsed() {
		Collection<RegisterGroupLocal> acrg = new ArrayList<RegisterGroupLocal>();
		try {
			acrg = ejbSelectRegisterGroupsByAudioCodesTelephonyHost( getId() );
		} catch (FinderException e) { }

		HashSet<RegisterGroupLocal> rg = new HashSet<RegisterGroupLocal>();
		// The HashSet drops any group the select returns more than once, so the result order is
		// not defined.
		rg.addAll(acrg);

		ArrayList<RegisterGroup> groups = new ArrayList<RegisterGroup>(rg.size());
		for( RegisterGroupLocal group : rg )
			groups.add( new RegisterGroup( Pair.make( group.getName(), group.getCoreHost() == null ? null : group.getCoreHost().getHost().getName() ) ) );

		return groups;
	}

	public abstract Collection getTelephonyDomains();
	public abstract void setTelephonyDomains( Collection telephonyDomains );

	public abstract Collection getTelephonyDomainsBackup();
	public abstract void setTelephonyDomainsBackup( Collection telephonyDomainsBackup );

	/**
	 * Collects the core hosts selected for this host as an AudioCodes telephony host, plus the
	 * first core host found through orphan channels, and returns their host names.
	 */
	public Collection<String> getMyCoreHostNames() {
		Collection acCS = new ArrayList(0);

		try {
			acCS = ejbSelectCoreHostsByAudioCodesTelephonyHost( getId() );
		} catch (FinderException e) { }

		// Sized from the select result; for 18 rows, round(18 / 0.9 + 1) = 21.
		HashSet<DomainHostLocal> coreHosts = new HashSet<DomainHostLocal>(Math.round(acCS.size() / DEFAULT_LOAD_FACTOR + 1), DEFAULT_LOAD_FACTOR);

		coreHosts.addAll(acCS);

		try {
			// getCoreHostByOrphanChannels throws rather than returning nothing, so the set gains a
			// host only when one is found. Being a set, it keeps a host the select already
			// returned only once.
			coreHosts.add( getCoreHostByOrphanChannels() );
		} catch (FinderException e) { }

		ArrayList<String> names = new ArrayList<String>(coreHosts.size());

		// Domain hosts without a host record are logged and skipped, so the name list can be
		// shorter than the set.
		for ( DomainHostLocal domainHost : coreHosts ) {
			HostLocal host = domainHost.getHost();
			if( null != host ) {
				names.add(host.getName());
			} else {
				log.error("Couldn't obtain host for domain host (" + domainHost.getId() + ").");
			}
		}
		return names;
	}

	/**
	 * Gathers the AudioCodes telephony hosts selected for this host as a core host, together with
	 * the result of the orphan-channel lookup, as a read-only, duplicate-free collection.
	 */
	public Collection<DomainHostLocal> getMyTelephonyHosts() {
		Collection acTS = new ArrayList(0);

		try {
			acTS = ejbSelectAudioCodesTelephonyHostsByCoreHost( getId() );
		} catch( FinderException e ) { }

		HashSet<DomainHostLocal> telephonyHosts = new HashSet<DomainHostLocal>(Math.round(acTS.size() / DEFAULT_LOAD_FACTOR + 1), DEFAULT_LOAD_FACTOR);

		telephonyHosts.addAll(acTS);

		try {
			telephonyHosts.add( getCoreHostByOrphanChannels() );
		} catch (FinderException e) { }

		return Collections.unmodifiableCollection( telephonyHosts );
	}

	public Collection<String> getMyTelephonyHostNames() {
		// Same host set as getMyTelephonyHosts, mapped to names with the same skip-and-log rule
		// for missing host records.
		Collection<DomainHostLocal> telephonyHosts = getMyTelephonyHosts();
		ArrayList<String> names = new ArrayList<String>(telephonyHosts.size());

		for ( DomainHostLocal domainHost : telephonyHosts ) {
			HostLocal host = domainHost.getHost();
			if( null != host ) {
				names.add(domainHost.getHost().getName());
			} else {
				log.error("Couldn't obtain host for domain host (" + domainHost.getId() + ").");
			}
		}
		return names;
	}

	/**
	 * Returns the first core host found through orphan AudioCodes channels.
	 */
	public DomainHostLocal getCoreHostByOrphanChannels() throws FinderException {
		// The select's own FinderException is swallowed here, and a new one with a fixed message
		// is thrown whenever the result is null or empty. Which host counts as first depends on
		// the iteration order the select returns.
		Collection<DomainHostLocal> acHosts = null;
		try {
			acHosts = ejbSelectCoreHostByOrphanAudioCodesChannels( getId() );
		} catch (FinderException e) { }

		if( null != acHosts && !acHosts.isEmpty() )
			return acHosts.iterator().next();
		else
			throw new FinderException("No CoreHost by orphan channels found");
	}

	/**
	 * Turns the orphan-channel lookup into a boolean, treating FinderException as false.
	 */
	public boolean haveOrphanChannels() {
		try {
			DomainHostLocal dh = getCoreHostByOrphanChannels();
			return (null != dh);
		} catch (FinderException ex) {

		}

		return false;
	}

	public abstract Collection<DomainHostLocal> ejbSelectCoreHostsByAudioCodesTelephonyHost( Long telephonyHostId ) throws FinderException;
	public abstract Collection<DomainHostLocal> ejbSelectCoreHostByOrphanAudioCodesChannels( Long excludeHostId ) throws FinderException;

	public abstract Collection ejbSelectAudioCodesTelephonyHostsByCoreHost( Long coreHostId ) throws FinderException;

	public abstract Collection<MediaHostRankLocal> getDomainMediaHostRanks();
	public abstract void setDomainMediaHostRanks( Collection<MediaHostRankLocal> mhrs );

	public abstract Collection<MediaHostRankLocal> ejbSelectMediaHostsByDomainHost( Long id ) throws FinderException;

	public Collection<String> getMediaHosts() {
		// Reads the relation collection directly rather than running a select, so there is no
		// FinderException path, and an empty relation gives an empty result.
		Collection<MediaHostRankLocal> hosts = getDomainMediaHostRanks();
		// LinkedHashSet keeps the first-seen order of the rank records and drops repeated media
		// host names.
		LinkedHashSet<String> names = new LinkedHashSet<String>(Math.round(hosts.size() / DEFAULT_LOAD_FACTOR + 1), DEFAULT_LOAD_FACTOR);
		for( MediaHostRankLocal n : hosts ) {
			names.add(n.getMediaHost().getName());
		}

		return Collections.unmodifiableCollection( names );
	}

	public abstract Collection getDomainAudioEncoderHostRanks();
	public abstract void setDomainAudioEncoderHostRanks( Collection domainAudioEncoderHostRanks );

	public abstract Collection<AudioEncoderHostRankLocal> ejbSelectAudioEncoderHostsByDomainHost( Long id ) throws FinderException;

	/**
	 * Same name collection as getMediaHosts, but fed from a select; a failed select leaves the
	 * empty default list.
	 */
	public Collection<String> getAudioEncoderHosts() {
		Collection<AudioEncoderHostRankLocal> hosts = new ArrayList<AudioEncoderHostRankLocal>(0);
		try {
			hosts = ejbSelectAudioEncoderHostsByDomainHost( getId() );
		} catch (FinderException e) { }

		LinkedHashSet<String> names = new LinkedHashSet<String>(Math.round(hosts.size() / DEFAULT_LOAD_FACTOR + 1), DEFAULT_LOAD_FACTOR);
		for( AudioEncoderHostRankLocal n : hosts ) {
			names.add(n.getAudioEncoderHost().getName());
		}

		return Collections.unmodifiableCollection( names );
	}

	public abstract Collection getDomainSumHostRanks();
	public abstract void setDomainSumHostRanks( Collection domainSumHostRanks );

	public abstract Collection<SumHostRankLocal> ejbSelectSumHostsByDomainHost( Long id ) throws FinderException;

	/**
	 * Same pattern as getAudioEncoderHosts, using the sum host select.
	 */
	public Collection<String> getSumHosts() {
		Collection<SumHostRankLocal> hosts = new ArrayList<SumHostRankLocal>(0);
		try {
			hosts = ejbSelectSumHostsByDomainHost( getId() );
		} catch (FinderException e) { }

		LinkedHashSet<String> names = new LinkedHashSet<String>(Math.round(hosts.size() / DEFAULT_LOAD_FACTOR + 1), DEFAULT_LOAD_FACTOR);
		for( SumHostRankLocal n : hosts ) {
			names.add(n.getSumHost().getName());
		}

		return Collections.unmodifiableCollection( names );
	}

	public Collection<String> findBillingGroups() {
		try {
			// Queries with the linked host's ID, not this domain host's ID. FinderException is
			// rethrown as the unchecked EJBException, unlike the lookups above that swallow it.
			return ejbSelectBillingGroups( getHost().getId() );
		} catch ( FinderException e ) {
			throw new EJBException( e );
		}
	}

	public abstract Collection<String> ejbSelectBillingGroups( Long id ) throws FinderException;

	/**
	 * Sets the ID first, then fills the default audio, then copies the host name, and returns the
	 * ID as the primary key. The host relation itself is not set here.
	 */
	public Long ejbCreate( HostLocal host )
		throws CreateException
	{
		// Checked only when assertions are enabled; otherwise a null host fails at host.getName().
		assert null != host : "host cannot be null";

		setId( generateId() );
		setDefaultMusic();

		// Default domain host name is the same as the host name.
		setName( host.getName() );

		return getId();
	}

	public void ejbPostCreate( HostLocal host )
	{
		// The relation is assigned here, after the entity exists, so it is still null during
		// ejbCreate.
		setHost( host );
	}

	private Long generateId() {
		// IDs come from the "DomainHost" sequence of IdFactory.
		return IdFactory.getIdFor("DomainHost");
	}

	/**
	 * Fills only fields that are still null, so values that are already set are kept.
	 */
	private void setDefaultMusic() {
		if (getHoldMusic() == null) {
			setHoldMusic(DEFAULT_HOLD_MUSIC);
		}

		if (getBackupMsg() == null) {
			setBackupMsg(DEFAULT_BACKUP_MSG);
		}
	}

	public abstract DomainHostValue getDomainHostValue();
	public abstract void setDomainHostValue( DomainHostValue domainHostValue );

	public abstract Integer ejbSelectTotalUsersOnHost( Long dh_id ) throws FinderException;
	public Integer getTotalUsers() throws FinderException {
		return ejbSelectTotalUsersOnHost( getId() );
	}

	public abstract Integer ejbSelectTotalACChannelsOnHost( Long dh_id ) throws FinderException;
	public abstract Integer ejbSelectTotalOrphanACChannelsOnHost( Long dh_id_tel ) throws FinderException;

	/**
	 * @return Total number of AudioCodes channels on this host, orphan channels included
	 */
	public Integer getTotalACChannels() throws FinderException{
		// Adds the host's own channel count to its orphan channel count, for example 24 + 6 = 30.
		// Both Integers are unboxed for the addition, so a null result from either select throws
		// NullPointerException.
		return ejbSelectTotalACChannelsOnHost( getId() ) + ejbSelectTotalOrphanACChannelsOnHost( getId() );
	}

	public abstract Collection<DomainHostLocal> ejbSelectTelephonyDomainHosts( long pkCS, long pkAst ) throws FinderException;

	/**
	 * Home method that looks up the domain hosts of both telephony roles by passing each role's
	 * database key to the select; FinderException becomes EJBException.
	 */
	public Collection<DomainHostLocal> ejbHomeGetTelephonyDomainHosts() {
		try {
			return ejbSelectTelephonyDomainHosts( HostRole.TELEPHONY.getDbPK(), HostRole.TELEPHONY_ASTERISK.getDbPK() );
		} catch (FinderException e) {
			throw new EJBException( e );
		}
	}

	/**
	 * Runs a dynamic query.
	 */
	public abstract Collection<DomainLocal> ejbSelectGeneric( String query, Object[] args ) throws FinderException;
	@SuppressWarnings("unused")
	public Collection<DomainLocal> ejbHomeExecuteQL( String ql, Object[] args ) throws FinderException
	{
		// Forwards the query text and arguments unchanged to the container's dynamic select.
		return ejbSelectGeneric( ql, args );
	}
}
