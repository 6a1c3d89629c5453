/*
 * Entity bean for a backup group, a grouping that is computed rather than stored: its key is a
 * primary DB server ID plus a flag that, on the main master, selects the HA disabled domains
 * instead of the HA enabled ones. Finder methods run on pooled instances and use only the cached
 * home interfaces to map a domain, host, host role, NAS or data center to group keys. After
 * activation and ejbLoad, the instance holds the key and the primary DB server, and getDomains
 * gathers the member domains from them. getConfig and getConfigForDomain then walk each domain's
 * primary and backup domain hosts and record host-role associations in an HaConfig.
 * setEntityContext must run first, because every home is fetched there.
 */
package com.syratec.inf.ejb;

import com.syratec.ha.BGParticipation;
import com.syratec.ha.HaConfig;
import com.syratec.inf.DBInfo;
import com.syratec.inf.HostRole;
import com.syratec.inf.interfaces.AudioEncoderHostRankLocal;
import com.syratec.inf.interfaces.AudioEncoderHostRankLocalHome;
import com.syratec.inf.interfaces.BackupGroupBeanPK;
import com.syratec.inf.interfaces.BackupGroupKeyValue;
import com.syratec.inf.interfaces.DBServerLocal;
import com.syratec.inf.interfaces.DBServerLocalHome;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DataSourceLocal;
import com.syratec.inf.interfaces.DataSourceLocalHome;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainHostLocalHome;
import com.syratec.inf.interfaces.DomainKeyValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PrimaryDBServerLocal;
import com.syratec.inf.interfaces.PrimaryDBServerLocalHome;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.SumHostRankLocal;
import com.syratec.inf.interfaces.SumHostRankLocalHome;
import com.syratec.util.CollectionDecorator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.ObjectNotFoundException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.jboss.logging.Logger;

/**
 * Backup group encapsulates the configuration of all hosts (and domain settings)
 * which belong to the same primary DB server.
 * Its primary key is the primary DB server ID, optionally limited to HA disabled domains on the main DB.
 */
public class BackupGroupBean implements EntityBean
{
  private static final String RCSID = "$Id: //releases/8.1.2/mainframe/zion/source/java/com/syratec/inf/ejb/BackupGroupBean.java#1 $";

  /**
   * Set by setEntityContext and read by ejbActivate to obtain the key the container assigned to
   * this instance.
   */
  protected EntityContext context;

  /**
   * Return primary key of the backup group
   */
  public BackupGroupBeanPK getPrimaryKey()
  {
    return pk;
  }

  /**
   * Return name of the backup group which is the DB server name and port
   */
  public String getName()
  {
    DBServerLocal dbs;
    try
    {
      // The DB server is looked up with the primary DB server ID from the key; its name and port
      // label the group.
      dbs = dbServerHome.findByPrimaryKey( pk.primaryDbServerId );
    }
    catch ( FinderException e )
    {
      // A missing DB server is reported as a vanished bean rather than as a finder error, so
      // callers see the group as gone.
      throw new NoSuchObjectLocalException();
    }
    // Example: server db1 on port 5432 gives db1:5432. The flagged group of the main master also
    // gets the FOR_HA_DISABLED_ON_MASTER suffix, so the two groups of one server get distinct
    // names.
    StringBuilder name = new StringBuilder().append( dbs.getName() ).append( ':' ).append( dbs.getPort() );
    if ( pk.forHaDisabledDomainsOnMainDb )
    {
      name.append( BackupGroupBeanPK.FOR_HA_DISABLED_ON_MASTER );
    }
    return name.toString();
  }

  /**
   * Get configuration for all domain hosts of the domains of this backup group.
   */
  public HaConfig getConfig()
  {
    log.debugf( "load config for BG %s", pk );
    // A fresh HaConfig is built on every call and also kept in m_confCache; ejbLoad and
    // unsetEntityContext clear that field.
    m_confCache = new HaConfig();
    for ( DomainLocal d : getDomains() ) {
      addDomainToConf( m_confCache, d );
    }
    return m_confCache;
  }

  /**
   * Get configuration for single domain; empty if the domain does not belong to this backup group.
   */
  public HaConfig getConfigForDomain( DomainLocal domain )
  {
    log.debugf( "load config for domain %s in BG %s", domain.getPrimaryKey(), pk );
    m_confCache = new HaConfig();
    // Membership is tested against the group's full domain set. A domain belonging to the other
    // group of the same main master therefore yields an empty config.
    if ( getDomains().contains( domain ) )
    {
      addDomainToConf( m_confCache, domain );
    }
    return m_confCache;
  }

  /**
   * Primary and backup domain hosts are handled in separate try blocks. A failure reading one side
   * is logged, and the other side is still added to conf.
   */
  private void addDomainToConf( HaConfig conf, DomainLocal domain )
  {
    try
    {
      if ( domain.getDomainHost() != null )
      {
        addDomainHostToConf( conf, domain, domain.getDomainHost(), BGParticipation.PRIMARY );
      }
    }
    catch ( Throwable e )
    {
      log.error( "Problem reading primary configuration of domain " + domain.getId(), e );
    }
    try
    {
      if ( domain.getBackupDCDomainHost() != null )
      {
        addDomainHostToConf( conf, domain, domain.getBackupDCDomainHost(), BGParticipation.BACKUP );
      }
    }
    catch ( Throwable e )
    {
      log.error( "Problem reading backup configuration of domain " + domain.getId(), e );
    }
  }

  private void addDomainHostToConf( HaConfig conf, DomainLocal domain, DomainHostLocal domainHost, BGParticipation part )
  {
    if ( !domain.isEnabled() )
    {
      // disabled domains are only visible for billing
      addDomainHostToConfForRoles( conf, domain, domainHost, part, Arrays.asList( HostRole.BILLING ) );
      return;
    }
    // Enabled domains pass every HostRole value, and the switch in addDomainHostToConfForRoles
    // decides which roles actually add associations.
    addDomainHostToConfForRoles( conf, domain, domainHost, part, Arrays.asList( HostRole.values() ) );
  }

  /**
   * Adds one association per role and host to conf, tagged with the group key, domain, BDC flag,
   * participation and the group's HA flag. Each role is read in its own try block, so a failing
   * role is logged (with the config read so far, at debug level) and the remaining roles still
   * run.
   */
  private void addDomainHostToConfForRoles( HaConfig conf, DomainLocal domain, DomainHostLocal domainHost,
      BGParticipation part, List<HostRole> roles )
  {
    BackupGroupBeanPK bgPK = getPrimaryKey();
    Long domainId = domain.getId();
    boolean isBdcConfigured = domain.isBdcConfigured();
    Long domainHostId = domainHost.getId();
    HostLocal hostL = domainHost.getHost();
    // Without a host reference, the domain host adds nothing for any role.
    if ( hostL == null )
    {
      log.debug( "addDomainHostToConfForRoles: ignored domain host " + domainHost.getId()
          + " because it has no host reference. Probably it was not migrated yet." );
      return;
    }
    Long hostId = hostL.getId();
    // Computed once per domain host, because it depends only on the group key and the primary DB
    // server.
    Boolean haEnabled = getHaEnabled();

    for ( HostRole role : roles )
    {
      try
      {
        switch ( role )
        {
          // These roles add nothing to the config. A role missing from both this list and the
          // active cases reaches default and is logged as an error.
          case CONTENT_PROVIDER: // do nothing - there is no BGs for this type of hosts
          case DASHBOARD:
          case EW_BACK_END:
          case EW_FRONT_END:
          case FREEDOM_DASHBOARD:
          case FTP_CHIEF:
          case GEO_IMPORTER:
          case MEDIA:
          case MESSAGING:
          case PROVIDER:
          case REPLICATOR:
          case REPORTING:
          case SINGLETON:
          case TELEPHONY_ASTERISK:
          case TELEPHONY:
          case TESTING:
          case TTS:
          case TZ_CORRECTOR:
          case VERINT_PROXY:
          case WEB:
          case WEB_SAT:
          case WEB_SERVICE:
          case WS_PROVIDER:
            break;

          case ENCODER:
            // Each audio encoder host ranked for this domain host is associated, not the domain
            // host's own host.
            for ( AudioEncoderHostRankLocal rank
                : CollectionDecorator.<AudioEncoderHostRankLocal>genericsCast(
                    audioEncoderHostRankHome.findByDomainHostId( domainHostId )) )
            {
              conf.associate( bgPK, domainId, isBdcConfigured, rank.getAudioEncoderHost().getId(), role.getDbName(),
                  part, haEnabled );
            }
            break;

          case CORE:
            // CORE is associated only when the host really carries that role; otherwise a warning
            // is logged and the role is skipped.
            if ( domainHost.getHost().hasRole( HostRole.CORE ) )
            {
              conf.associate( bgPK, domainId, isBdcConfigured, hostId, role.getDbName(), part, haEnabled );
            }
            else
            {
              BackupGroupBean.log.warn( "Domain " + domainId + " configuration issue. Domain host " + hostId
                  + " has no role " + role );
            }
            break;

          case SUM:
            // Each SUM host ranked for this domain host is associated under the SUM role name.
            for ( SumHostRankLocal rank
                : CollectionDecorator.<SumHostRankLocal>genericsCast(
                    sumHostRankHome.findByDomainHostId( domainHostId )) )
            {
              conf.associate( bgPK, domainId, isBdcConfigured, rank.getSumHost().getId(), role.getDbName(), part, haEnabled );
            }
            break;

          case BILLING:
          case REPORT_SCHEDULER:
            // Every host of the domain host's provider that holds this role is associated, so all
            // billing or report scheduler hosts of that provider appear under each domain.
            for ( HostLocal bil : CollectionDecorator.<HostLocal>genericsCast(
                    hostHome.findByProviderIdAndRoleId( domainHost.getHost().getProvider().getId(), role.getDbPK() )) )
            {
              conf.associate( bgPK, domainId, isBdcConfigured, bil.getId(), role.getDbName(), part, haEnabled );
            }
            break;

          case FTP:
            // FTP master hosts
            HashSet<Long> ftpIds = new HashSet<Long>();
            // PRIMARY takes the domain's FTP master host and BACKUP takes its FTP backup host. A
            // missing FTP entry or host reference adds nothing.
            switch ( part )
            {
              case PRIMARY:
                if ( null != domain.getFtpMaster() )
                  if ( null != domain.getFtpMaster().getHost() )
                  {
                    Long ftpId = domain.getFtpMaster().getHost().getId();
                    if ( ftpIds.add( ftpId ) )
                      conf.associate( bgPK, domainId, isBdcConfigured, ftpId, role.getDbName(), part, haEnabled );
                  }
                break;
              case BACKUP:
                // FTP backup hosts
                if ( null != domain.getFtpBackup() )
                  if ( null != domain.getFtpBackup().getHost() )
                  {
                    Long ftpId = domain.getFtpBackup().getHost().getId();
                    if ( ftpIds.add( ftpId ) )
                      conf.associate( bgPK, domainId, isBdcConfigured, ftpId, role.getDbName(), part, haEnabled );
                  }
                break;
              default:
                // Any other participation value throws, and the surrounding catch logs it, so it
                // never escapes this method.
                throw new IllegalArgumentException( "Unsupported participation type " + part );
            }
            break;
          default:
            BackupGroupBean.log.error( "Unexpected host role " + role );
            break;
        }
      }
      catch ( Throwable e )
      {
        log.error( "Error reading configuraton of BG " + getPrimaryKey() + " for domain " + domainId
            + ", host " + hostId + ", role " + role, e );
        if ( log.isDebugEnabled() )
        {
          log.debug( "Currently read configuration:\n" + conf.toString() );
        }
      }
    }
  }

  /**
   * Get all domains for this backup group
   */
  @SuppressWarnings( "unchecked" )
  public Collection<DomainLocal> getDomains()
  {
    // Uses the primary DB server loaded by ejbLoad, so the bean must be loaded before this is
    // called.
    return getDomainsByPrimaryDbServer( primaryDbServer, pk.forHaDisabledDomainsOnMainDb );
  }

  /**
   * Get all domains of given primary DB server. For the main master also domains without data source
   * on domain hosts of its data center are included; then only HA disabled domains are kept if
   * forHaDisabledDomainsOnMainDb is set, otherwise only HA enabled ones.
   */
  @SuppressWarnings( "unchecked" )
  private Collection<DomainLocal> getDomainsByPrimaryDbServer( PrimaryDBServerLocal pdbs,
                                                               boolean forHaDisabledDomainsOnMainDb )
  {
    // A set, so a domain reached through several data sources or domain hosts appears only once.
    HashSet<DomainLocal> domains = new HashSet<DomainLocal>();
    try
    {
      // Domains whose partition uses any data source of this server are collected first. A
      // FinderException stops this step, keeps what was gathered so far and is logged only at
      // debug level.
      for ( DataSourceLocal ds : (Collection<DataSourceLocal>)pdbs.getDataSources() )
      {
        domains.addAll( domainHome.getByPartitionDataSource( ds.getName() ) );
      }
    }
    catch ( FinderException e )
    {
      if ( log.isDebugEnabled() )
      {
        log.debug( "Failed to find domains with data source for backup group " + new BackupGroupBeanPK( pdbs.getId(),
            forHaDisabledDomainsOnMainDb ), e );
      }
    }
    // Only the main master also takes domains without a data source and splits them between its
    // two groups; for other servers nothing is filtered.
    if ( DBServerRole.MAIN_MASTER.equals( pdbs.getRole() ) )
    {
      try
      {
        // Domain hosts are taken from the data center of the DB server with the same ID, and each
        // one contributes its domains that have a null data source.
        for ( DomainHostLocal dh : (Collection<DomainHostLocal>)domainHostHome.findByDataCenterId( dbServerHome.findByPrimaryKey( pdbs.getId() )
            .getDataCenter().getId() ) )
        {
          domains.addAll( domainHome.findDomainsWithNullDataSourceOnDomainHost( dh.getId() ) );
        }
      }
      catch ( FinderException e )
      {
        if ( log.isDebugEnabled() )
        {
          log.debug(
              "Failed to find domains without datasource on current hosts without datasource " + new BackupGroupBeanPK(
                  pdbs.getId(), forHaDisabledDomainsOnMainDb ), e );
        }
      }
      Iterator<DomainLocal> it = domains.iterator();
      while ( it.hasNext() )
      {
        DomainLocal d = it.next();
        // With the flag set, BDC configured domains are dropped, leaving the HA disabled ones;
        // with it clear, non-BDC domains are dropped. Example: domains A (BDC) and B (not BDC)
        // yield {B} for the flagged group and {A} for the other.
        if ( forHaDisabledDomainsOnMainDb == d.isBdcConfigured() )
          it.remove();
      }
    }
    return domains;
  }

  /**
   * @return list of all HA enabled domains in BG
   */
  public Collection<DomainLocal> getBdcEnabledDomains()
  {
    // For the flagged group of a main master this is always empty, because getDomains has already
    // removed every BDC configured domain.
    ArrayList<DomainLocal> res = new ArrayList<DomainLocal>();
    for ( DomainLocal d : getDomains() )
    {
      if ( d.isBdcConfigured() )
      {
        res.add( d );
      }
    }
    return res;
  }

  /**
   * @return list of KVs for all HA enabled domains in BG
   */
  public Collection<DomainKeyValue> getBdcEnabledDomainsKeyValues()
  {
    ArrayList<DomainKeyValue> res = new ArrayList<DomainKeyValue>();
    for ( DomainLocal d : getBdcEnabledDomains() )
    {
      res.add( d.getDomainKeyValue() );
    }
    return res;
  }

  /**
   * @return list of all NASs of all HA enabled domains of BG
   */
  public Collection<NASLocal> getNASs()
  {
    // The set keeps each NAS once, even when several domains or both sides share a host. Both the
    // primary and the backup domain host are read for every BDC enabled domain.
    HashSet<NASLocal> nas = new HashSet<NASLocal>();
    for ( DomainLocal d : getBdcEnabledDomains() )
    {
      nas.addAll( d.getDomainHost().getHost().getNases() );
      nas.addAll( d.getBackupDCDomainHost().getHost().getNases() );
    }
    return nas;
  }

  /**
   * The key is rebuilt from the found server, so an unknown server ID fails with the finder's
   * exception; the flag is copied unchanged.
   */
  public BackupGroupBeanPK ejbFindByPrimaryKey( Object key ) throws FinderException
  {
    BackupGroupBeanPK pkey = BackupGroupBeanPK.class.cast( key );
    PrimaryDBServerLocal dbs = primaryDbServerHome.findByPrimaryKey( pkey.primaryDbServerId );
    return new BackupGroupBeanPK( dbs.getId(), pkey.forHaDisabledDomainsOnMainDb );
  }

  public BackupGroupBeanPK ejbFindByPrimaryDBServer( PrimaryDBServerLocal primaryDBServer ) throws FinderException
  {
    // Uses the one-argument key constructor, so the flag takes whatever value that constructor
    // gives it.
    return new BackupGroupBeanPK( primaryDBServer.getId() );
  }

  /**
   * Find all backup groups which have DBs or backup DBs in given data center and have domains.
   */
  @SuppressWarnings( "unchecked" )
  public Collection<BackupGroupBeanPK> ejbFindByDataCenterWithDomains( DataCenterLocal dc )
  {
    // A FinderException or EJBException for a single server is logged and that server is skipped.
    // A failure of findAll itself is logged and returns whatever was collected, possibly nothing.
    Collection<BackupGroupBeanPK> res = new ArrayList<BackupGroupBeanPK>();
    try
    {
      for ( PrimaryDBServerLocal pdbs
          : 
          CollectionDecorator.<PrimaryDBServerLocal>genericsCast(primaryDbServerHome.findAll()) )
      {
        try
        {
          // The DB server with the primary server's ID gives the primary data center. Servers
          // whose DB server has no data center are skipped entirely, even when their backup is in
          // dc.
          DBServerLocal dbs = dbServerHome.findByPrimaryKey( pdbs.getId() );
          DataCenterLocal dbsDatacenter = dbs.getDataCenter();
          if ( dbsDatacenter != null )
          {
            if ( dbsDatacenter.getPrimaryKey().equals( dc.getPrimaryKey() ) )
            {
              // In the primary data center, the unflagged key is added when it has domains; for
              // the main master, the flagged key is also added when HA disabled domains exist.
              if ( !getDomainsByPrimaryDbServer( pdbs, false ).isEmpty() )
              {
                res.add( new BackupGroupBeanPK( pdbs.getId() ) );
              }
              if ( pdbs.getRole().equals( DBServerRole.MAIN_MASTER ) )
                if ( !getDomainsByPrimaryDbServer( pdbs, true ).isEmpty() )
                {
                  res.add( new BackupGroupBeanPK( pdbs.getId(), true ) );
                }
            }
            else
            {
              // When only the backup DB server sits in dc, only the unflagged group is returned.
              DBServerLocal dbs_bkp = pdbs.getBackupDBServer();
              if ( dbs_bkp != null && dbs_bkp.getDataCenter() != null
                  && dbs_bkp.getDataCenter().getPrimaryKey().equals( dc.getPrimaryKey() ) )
                if ( !getDomainsByPrimaryDbServer( pdbs, false ).isEmpty() )
                {
                  res.add( new BackupGroupBeanPK( pdbs.getId() ) );
                }
            }
          }
        }
        catch ( FinderException e )
        {
          BackupGroupBean.log.error( "Problem analysing DB server " + pdbs.getPrimaryKey(), e );
        }
        catch ( EJBException e )
        {
          BackupGroupBean.log.error( "Problem analysing DB server " + pdbs.getPrimaryKey(), e );
        }
      }
    }
    catch ( FinderException e )
    {
      BackupGroupBean.log.error( "Problem analysing datacenter " + dc.getPrimaryKey(), e );
    }
    catch ( EJBException e )
    {
      BackupGroupBean.log.error( "Problem analysing datacenter " + dc.getPrimaryKey(), e );
    }
    return res;
  }

  public PrimaryDBServerLocal getPrimaryDBServer()
  {
    return primaryDbServer;
  }

  /**
   * False for the group of HA disabled domains on the main master, otherwise the HA setting of the primary DB server.
   */
  public Boolean getHaEnabled()
  {
    boolean isHaEnabled;
    // Example: the flagged key of a main master always reports false. The flagged key of any other
    // server, and every unflagged key, report the server's high availability setting.
    if ( pk.forHaDisabledDomainsOnMainDb && primaryDbServer.getRole().equals( DBServerRole.MAIN_MASTER ) )
      isHaEnabled = false;
    else
      isHaEnabled = primaryDbServer.getHighAvailability();
    return isHaEnabled;
  }

  public String getPrimaryDataCenterName()
  {
    try
    {
      // The primary data center is that of the DB server with the same ID; a missing server
      // becomes an EJBException with the key rendered by reflection.
      return dbServerHome.findByPrimaryKey( primaryDbServer.getId() )
          .getDataCenter().getName();
    }
    catch ( FinderException e )
    {
      throw new EJBException( "Failed to find DB server by primary db server "
              + ToStringBuilder.reflectionToString( primaryDbServer.getPrimaryKey() ) );
    }
  }

  public String getBackupDataCenterName()
  {
    // The backup data center is the data center of the primary server's backup DB server.
    return primaryDbServer.getBackupDBServer().getDataCenter().getName();
  }

  /**
   * Find by domain
   */
  public BackupGroupBeanPK ejbFindByDomain( DomainLocal domain ) throws FinderException
  {
    // A domain whose partition names a data source goes to that data source's primary DB server;
    // without one, the domain is placed on a main master.
    String dsName = null;

    DBInfo dbinfo = domain.getPartition().getDBInfo();
    if ( dbinfo != null )
    {
      dsName = dbinfo.dsName;
    }
    
    if ( dsName == null )
    {
      PrimaryDBServerLocal srv = null;
      boolean found = false;  
      
      // Main masters are tried in finder order until one shares the data center of the domain
      // host's provider.
      Iterator<?> iter = primaryDbServerHome.getByRole(DBServerRole.MAIN_MASTER).iterator();
      
      while ( (!found) && ( iter.hasNext() ) )
      {
        srv = (PrimaryDBServerLocal) iter.next();
        // Checked inside the loop, so these errors arise only when at least one main master
        // exists; with none, the not found exception below is thrown.
        DomainHostLocal dh = domain.getDomainHost();
        if ( dh == null )
        {
          throw new ObjectNotFoundException( "Domain has no primary core host " + domain.getId() );
        }
        if ( dh.getHost() == null )
        {
          throw new ObjectNotFoundException( "Domain host has no host reference (not migrated from 7.4?) " + dh.getId() );
        }
        ProviderLocal prv = dh.getHost().getProvider();
        DataCenterLocal dc = prv.getDataCenter();
        if ( dc == null )
        {
          // Without a provider data center, the main master tried first is taken; the DB server's
          // data center is looked up here only to log whether it is missing.
          log.error( "Data center is not configured for provider " + prv.getId() );
          DataCenterLocal dbds = dbServerHome.findByPrimaryKey( srv.getId() ).getDataCenter();
          if ( dbds == null )
            log.error( "Data center is not configured for Main DB server " + srv.getId() );
          // use this Main DB server because there is no other information available
          log.error( "Chose Main DB server " + srv.getId() + " for domain " + domain.getId()
              + " as last resort. Fix config!" );
          found = true;
        }
        else if ( dc.getPrimaryKey().equals( dbServerHome.findByPrimaryKey( srv.getId() ).getDataCenter().getPrimaryKey() ) )
        {
          found = true;
        }
      }
      // Domains placed this way split by BDC flag: BDC configured ones get the unflagged key, the
      // others get the flagged one.
      if ( found && domain.isBdcConfigured() )
      {
        return new BackupGroupBeanPK( srv.getId() );
      }
      else if ( found && !domain.isBdcConfigured() )
      {
        return new BackupGroupBeanPK( srv.getId(), true );
      }
      else
      {
        throw new ObjectNotFoundException( "Could not find DB server for domain " + domain.getId() );
      }
    }
    PrimaryDBServerLocal srv = dataSourceHome.findByName( dsName ).getPrimaryDBServer();
    // The flag is set only for non-BDC domains on a main master. Example: a non-BDC domain on a
    // data source of a server that is not the main master gets that server's unflagged key.
    return new BackupGroupBeanPK( srv.getId(), srv.getRole().equals( DBServerRole.MAIN_MASTER ) && ( !domain.isBdcConfigured() ) );
  }

  /**
   * Find backup groups of the enabled domains of a core domain host
   */
  private HashSet<BackupGroupBeanPK> privateFindByCoreDomainHost( DomainHostLocal dh
                                                                ) throws FinderException
  {
    // Collects the groups of enabled domains that use dh as primary or as backup; the HashSet
    // collapses equal keys.
    HashSet<BackupGroupBeanPK> found = new HashSet<BackupGroupBeanPK>();
    try
    {
      // domains using this domain host as primary
      for ( DomainLocal d : (Collection<DomainLocal>)dh.getDomains() )
        if ( d.isEnabled() )
        {
          BackupGroupBeanPK bg = null;
          try
          {
            // A domain whose group cannot be resolved (ObjectNotFoundException or
            // NullPointerException) is logged and skipped; other FinderExceptions from
            // ejbFindByDomain reach the outer catch.
            bg = ejbFindByDomain( d );
          }
          catch ( ObjectNotFoundException e )
          {
            log.error( "Could not find backup group for domain " + d.getPrimaryKey(), e );
          }
          catch ( NullPointerException e )
          {
            log.error( "Could not find backup group for domain " + d.getPrimaryKey(), e );
          }
          if ( bg != null )
            found.add( bg );
        }
      // domains using this domain host as backup
      for ( DomainLocal d : (Collection<DomainLocal>)dh.getDomainsBackup() )
        if ( d.isEnabled() )
        {
          BackupGroupBeanPK bg = null;
          try
          {
            bg = ejbFindByDomain( d );
          }
          catch ( ObjectNotFoundException e )
          {
            log.error( "Could not find backup group for domain " + d.getPrimaryKey(), e );
          }
          catch ( NullPointerException e )
          {
            log.error( "Could not find backup group for domain " + d.getPrimaryKey(), e );
          }
          if ( bg != null )
            found.add( bg );
        }
      return found;
    }
    catch ( FinderException e )
    {
      // Finder, EJB and null pointer failures are logged with the domain host and rethrown to the
      // caller.
      log.error( "Could not find backup group for core host " + dh.getPrimaryKey(), e );
      throw e;
    }
    catch ( EJBException e )
    {
      log.error( "Could not find backup group for core host " + dh.getPrimaryKey(), e );
      throw e;
    }
    catch ( NullPointerException e )
    {
      log.error( "Could not find backup group for core host " + dh, e );
      throw e;
    }
  }

  /**
   * Find by all roles of given host
   */
  @SuppressWarnings( "unchecked" )
  public Collection<BackupGroupBeanPK> ejbFindByHost( HostLocal host ) throws FinderException
  {
    // checkedSet makes an element of the wrong type fail when it is inserted.
    Set<BackupGroupBeanPK> found = Collections.checkedSet(new HashSet<BackupGroupBeanPK>(), BackupGroupBeanPK.class);
    for ( HostRole role : CollectionDecorator.<HostRole>genericsCast(host.getRoleEnums()) )
    {
      try
      {
        // Groups from all roles are merged; a FinderException for any role aborts the whole lookup
        // after it is logged.
        found.addAll( ejbFindByHostRole( host, role ) );
      }
      catch ( FinderException e )
      {
        log.error( "Failed to find backup groups for role " + role
                   + " for host ID " + host.getPrimaryKey(), e );
        throw e;
      }
    }
    return found;
  }

  /**
   * Find backup groups by host role
   */
  @SuppressWarnings( "unchecked" )
  public Collection<BackupGroupBeanPK> ejbFindByHostRole( HostLocal host, HostRole role ) throws FinderException
  {
    // Maps a role of the host to backup groups by going back to the domains it serves; the
    // inactive roles return an empty set.
    long hostId = host.getId();
    Set<BackupGroupBeanPK> groups = Collections.checkedSet(new HashSet<BackupGroupBeanPK>(), BackupGroupBeanPK.class);
    switch ( role )
    {
      case CONTENT_PROVIDER: // do nothing - N/A backup groups
      case DASHBOARD:
      case MESSAGING:
      case EW_BACK_END:
      case EW_FRONT_END:
      case FREEDOM_DASHBOARD:
      case FTP_CHIEF:
      case MEDIA:
      case PROVIDER:
      case REPLICATOR:
      case REPORTING:
      case SINGLETON:
      case TELEPHONY_ASTERISK:
      case TELEPHONY:
      case TESTING:
      case TTS:
      case TZ_CORRECTOR:
      case VERINT_PROXY:
      case WEB:
      case WEB_SAT:
      case WEB_SERVICE:
      case WS_PROVIDER:
        break;

      case CORE:
        // For CORE, the domain host of this host leads to the groups of its enabled domains.
        groups.addAll( privateFindByCoreDomainHost(
          domainHostHome.findByHostId( hostId )) );
        break;

      case SUM:
        // SUM and ENCODER hosts reach groups through the domain hosts they are ranked for. A
        // NullPointerException for one rank is logged, and the other ranks still count.
        for ( SumHostRankLocal rank
            : 
            CollectionDecorator.<SumHostRankLocal>genericsCast(
              sumHostRankHome.findBySumHostId( hostId )) )
        {
          try
          {
            groups.addAll( privateFindByCoreDomainHost( rank.getDomainHost() ) );
          }
          catch ( NullPointerException e )
          {
            log.error( "Could not find backup group for SUM role of host " + host.getPrimaryKey(), e );
          }
        }
        break;

      case ENCODER:
        for ( AudioEncoderHostRankLocal rank
            : 
            CollectionDecorator.<AudioEncoderHostRankLocal>genericsCast(
              audioEncoderHostRankHome.findByAudioEncoderHostId( hostId )) )
        {
          try
          {
            groups.addAll( privateFindByCoreDomainHost( rank.getDomainHost() ) );
          }
          catch ( NullPointerException e )
          {
            log.error( "Could not find backup group for Encoder role of host " + host.getPrimaryKey(), e );
          }
        }
        break;

      case BILLING:
        // BILLING and REPORT_SCHEDULER hosts belong to every group with domains whose primary or
        // backup DB server is in the provider's data center.
        groups.addAll( CollectionDecorator.<BackupGroupBeanPK>genericsCast(
          this.ejbFindByDataCenterWithDomains( host.getProvider().getDataCenter() )) );
        break;

      case REPORT_SCHEDULER:
        groups.addAll( CollectionDecorator.<BackupGroupBeanPK>genericsCast(
          this.ejbFindByDataCenterWithDomains( host.getProvider().getDataCenter() )) );
        break;

      case FTP:
        // FTP hosts are matched by host name, first against enabled domains that use them as batch
        // FTP host, then as backup batch FTP host; domains whose group cannot be resolved are
        // logged and skipped.
        for ( DomainLocal d
            : 
            CollectionDecorator.<DomainLocal>genericsCast(
                domainHome.findAllByBatchFTPHost( host.getName() )) )
        {
          if ( d.isEnabled() )
            try
          {
            groups.add( ejbFindByDomain( d ) );
          }
          catch ( ObjectNotFoundException e )
          {
            log.error( "Could not find backup group for FTP for domain " + d.getPrimaryKey(), e );
          }
          catch ( NullPointerException e )
          {
            log.error( "Could not find backup group for FTP for domain " + d.getPrimaryKey(), e );
          }
        }
        for ( DomainLocal d
            : 
            CollectionDecorator.<DomainLocal>genericsCast(
                domainHome.findAllByBackupBatchFTPHost( host.getName() )) )
        {
          if ( d.isEnabled() )
            try
          {
            groups.add( ejbFindByDomain( d ) );
          }
          catch ( ObjectNotFoundException e )
          {
            log.error( "Could not find backup group for FTP for domain " + d.getPrimaryKey(), e );
          }
          catch ( NullPointerException e )
          {
            log.error( "Could not find backup group for FTP for domain " + d.getPrimaryKey(), e );
          }
        }
        break;

      default:
        log.error( "Unexpected host role " + role );
        break;
    }
    return groups;
  }

  /**
   * Find backup groups by NAS
   */
  public Collection<BackupGroupBeanPK> ejbFindByNAS( NASLocal nas ) throws FinderException
  {
    // Returns the union of the groups of every host attached to the NAS; a FinderException from
    // any host aborts the search.
    HashSet<BackupGroupBeanPK> found = new HashSet<BackupGroupBeanPK>();
    HostLocalHome hostLH = LocalHomes.getHostHome( false );
    Collection<HostLocal> hosts = hostLH.findByNasId( nas.getId() );
    for ( HostLocal h : hosts )
    {
      found.addAll( this.ejbFindByHost( h ) );
    }
    return found;
  }

  /**
   * Find all BGs
   */
  public Collection<BackupGroupBeanPK> ejbFindAll() throws FinderException
  {
    // Unlike ejbFindByDataCenterWithDomains, groups are listed without checking for domains, so a
    // server without domains still yields its key; main masters yield two keys.
    Collection<BackupGroupBeanPK> res = new ArrayList<BackupGroupBeanPK>();
    for ( PrimaryDBServerLocal pdbs : (Collection<PrimaryDBServerLocal>)primaryDbServerHome.findAll() )
    {
      res.add( new BackupGroupBeanPK( pdbs.getId() ) );
      if ( pdbs.getRole().equals( DBServerRole.MAIN_MASTER ) )
      {
        res.add( new BackupGroupBeanPK( pdbs.getId(), true ) );
      }
    }
    return res;
  }
  
  public void ejbActivate()
  {
    // The container's key is stored here before ejbLoad, which needs pk.primaryDbServerId.
    pk = BackupGroupBeanPK.class.cast( context.getPrimaryKey() );
    if ( log.isTraceEnabled() )
    {
      log.trace( toString() + " ejbActivate PK=" + pk );
    }
  }

  public void ejbLoad()
  {
    if ( log.isTraceEnabled() )
    {
      log.trace( toString() + " ejbLoad PK=" + pk );
    }
    try
    {
      // Reloading the primary DB server on each load keeps it in step with pk. A missing server
      // becomes an EJBException, because a group cannot be built without it.
      primaryDbServer = primaryDbServerHome.findByPrimaryKey( pk.primaryDbServerId );
      // clear cache of configs
      m_confCache = null;
    }
    catch ( FinderException e )
    {
      EJBException ex = new EJBException( "primaryDbServer id " + pk.primaryDbServerId + " not found", e );
      log.error( ex.getMessage(), e );
      throw ex;
    }    
  }
  
  public void ejbPassivate()
  {
    if ( log.isTraceEnabled() )
    {
      log.trace( toString() + " ejbPassivate PK=" + pk );
    }
    // Dropping the key on passivation forces the next activation to take it from the context
    // again.
    pk = null;
  }

  public void ejbRemove()
  {
  }

  // Nothing to store
  public void ejbStore()
  {
  }

  /**
   * Every home interface is cached here once per instance, before any finder or business method
   * runs; all of them rely on these homes.
   */
  public void setEntityContext( EntityContext ic )
  {
    context = ic;
    if ( log.isTraceEnabled() )
      log.trace( toString() + " setEntityContext" );
    primaryDbServerHome = LocalHomes.getPrimaryDBServerHome( false );
    dbServerHome = LocalHomes.getDBServerHome( false );
    dataSourceHome = LocalHomes.getDataSourceHome( false );
    domainHome = LocalHomes.getDomainHome( false );
    domainHostHome = LocalHomes.getDomainHostHome( false );
    audioEncoderHostRankHome = LocalHomes.getAudioEncoderHostRankHome( false );
    sumHostRankHome = LocalHomes.getSumHostRankHome( false );
    hostHome = LocalHomes.getHostHome( false );
  }
  
  public void unsetEntityContext()
  {
    if ( log.isTraceEnabled() )
    {
      log.trace( toString() + " unsetEntityContext PK=" + pk );
    }
    // Clears every reference held by the instance, including the loaded server and the last
    // config.
    context = null;
    primaryDbServer = null;
    primaryDbServerHome = null;
    dbServerHome = null;
    dataSourceHome = null;
    domainHome = null;
    domainHostHome = null;
    audioEncoderHostRankHome = null;
    sumHostRankHome = null;
    hostHome = null;
    m_confCache = null;
  }

  public BackupGroupKeyValue getBackupGroupKeyValue()
  {
    // Pairs the key with getName, so this fails if the DB server lookup in getName fails.
    return new BackupGroupKeyValue( this.getPrimaryKey(), this.getName() );
  }

  /**
   * Set in ejbActivate and cleared in ejbPassivate; no finder method reads it.
   */
  protected BackupGroupBeanPK pk = null;
  /**
   * Loaded in ejbLoad from pk, and read by getDomains, getHaEnabled and the data center name
   * getters.
   */
  private PrimaryDBServerLocal primaryDbServer = null;
  private PrimaryDBServerLocalHome primaryDbServerHome = null;
  private DBServerLocalHome dbServerHome = null;
  private DataSourceLocalHome dataSourceHome = null;
  private DomainLocalHome domainHome = null;
  private DomainHostLocalHome domainHostHome = null;
  private AudioEncoderHostRankLocalHome audioEncoderHostRankHome = null;
  private SumHostRankLocalHome sumHostRankHome = null;
  private HostLocalHome hostHome = null;
  /**
   * The last config built by getConfig or getConfigForDomain; cleared on load and when the context
   * is unset.
   */
  private HaConfig m_confCache = null;
  private static final Logger log = Logger.getLogger( BackupGroupBean.class );

}
