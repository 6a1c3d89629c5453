package com.syratec.ha.batchprocessing;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.ha.batchprocessing.api.BatchExpiredToAddException;
import com.syratec.ha.batchprocessing.api.BatchNameAlreadyUsedException;
import com.syratec.ha.batchprocessing.api.CanNotAddDomainsToBatchException;
import com.syratec.ha.batchprocessing.api.CanNotCreateMigrationBatchException;
import com.syratec.ha.batchprocessing.api.CanNotFindDataCenterException;
import com.syratec.ha.batchprocessing.api.CanNotSaveCreatedBatchException;
import com.syratec.ha.batchprocessing.api.CoordinatorProviderIsNotSetException;
import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.FailureBuilder;
import com.syratec.ha.batchprocessing.api.IncorrectBatchTypeException;
import com.syratec.ha.batchprocessing.api.JSONBase;
import com.syratec.ha.batchprocessing.api.MgrBatch;
import com.syratec.ha.batchprocessing.api.MgrDomainMigration;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.api.MigrationBatchOperationResult;
import com.syratec.ha.batchprocessing.api.OperationOrigin;
import com.syratec.ha.batchprocessing.api.ProviderCoordinatorIsNotStartedException;
import com.syratec.ha.batchprocessing.api.SkipReason;
import com.syratec.ha.batchprocessing.audit.BatchAuditLog;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCFarm;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.migration.MigrationBatchStatus;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DataCenterLocalHome;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchDomainLocalHome;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.MigrationBatchLocalHome;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.logging.Application;
import com.syratec.service.annotations.VccService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService(name="BatchService", dependsOn = { "EJB","DCComRmq","HAManager" })
@MBean( objectName = "five9.batch:service=BatchService", description = "Batch controller  service." )
public class BatchService extends VCCServiceSingletonSupport implements BatchServiceMBean
{
  private static final Logger LOG = LoggerFactory.getLogger( BatchService.class.getName() );

  private final BatchServiceContext context;
  private final TransactionUtils transactionUtils;
  private final LongSupplier curTimeSupl;
  private final BatchAuditLog batchAudit;
  private final LocalHomes localHomes;
  private final DomainLocalHome domainLocalHome;
  private final MigrationBatchDomainLocalHome migrationBatchDomainLocalHome;
  private final MigrationBatchLocalHome migrationBatchLocalHome;
  private final DataCenterLocalHome dataCenterLocalHome;


  private final Lock lock;

  private final Map<Long, BatchStateHandler> batchHandlers = new ConcurrentHashMap<>();

  private static void removeDomainMigrationFromDb( MigrationBatchLocal migrationBatchLocal, Long domainId, 
    String domainName, MigrationBatchDomainLocal migration ) throws CanNotRemoveMigrationException
  {
    // A null migration means there is nothing stored to remove, so this does nothing.
    if ( migration != null )
    {
      try
      {
        migration.remove();
      }
      catch ( EJBException | RemoveException e )
      {
        LOG.error( "Can not remove migration from batch", e );
        // A failed remove becomes a FailureException, so it can be reported as a per-domain
        // Failure.
        throw new CanNotRemoveMigrationException( domainId, domainName, migrationBatchLocal.getName() );
      }
    }
  }


  private static Long getAnnouncementTimeSec( MgrDomainMigration domain )
  {
    // Failover migrations store no announcement time, so null is written to the database for them.
    return domain.isFailover() ? null : domain.getAnnouncementTimeSec();
  }

  private static long getMaxSwitchoverTimeSec( MgrDomainMigration domain )
  {
    // Failover migrations use the failover timeout instead of the switchover limit.
    return domain.isFailover() ? domain.getFailoverTimeoutSec() :
      domain.getMaxSwitchoverTimeSec();
  }


  private static int getBatchMigrationState( SkipReason skipReason )
  {
    // A SkipReason with no id means that no check flagged the domain, so the unit is committed;
    // any recorded reason stores it as skipped.
    if ( skipReason.getSkipReasonId() == null )
    {
      return MigrationBatchUnitState.COMMITTED.getState();
    }
    else
    {
      return MigrationBatchUnitState.SKIPPED.getState();
    }
  }

  public BatchServiceMBean getBatchServiceForDc( long dcId ) 
    throws ProviderCoordinatorIsNotStartedException, 
    CanNotFindDataCenterException, CoordinatorProviderIsNotSetException
  {
    // The lookup joins a transaction that is already open, so reading the data center and its
    // coordinator provider works when called from within another transaction.
    try( Transaction tx = transactionUtils.beginJoinableTransactionThis() )
    {
      DataCenterLocal dataCenterLocal = getDataCenterLocal( dcId );
      String dataCenterName = dataCenterLocal.getName();
        
      ProviderLocal pL = dataCenterLocal.getCoordinatorProvider();
      // A data center without a coordinator provider cannot accept batch operations, so this fails
      // here instead of passing null on.
      if ( pL == null )
      {
        LOG.error( "Coordinator provider is not set for dcId=" + dcId );
        throw new CoordinatorProviderIsNotSetException( dataCenterName );
      }
      
      return getBatchServiceForProvider( pL );
    }
  }

  public MigrationBatchOperationResult createdBatch( MgrBatch batch, OperationOrigin origin ) 
    throws CanNotFindDataCenterException, CanNotSaveCreatedBatchException, BatchNameAlreadyUsedException, 
    CanNotCreateMigrationBatchException, ProviderCoordinatorIsNotStartedException, 
    CoordinatorProviderIsNotSetException
  {
    LOG.info( "createdBatch " + batch );
    MigrationBatchOperationLocalResult result =
      getBatchServiceForDc( batch.getTargetDataCenterId() ).createBatchLocal( batch, origin );
    // Waits at most 30000 ms for the local replica to reach the position written by the
    // coordinator; the batch id is returned even when the wait times out, with replicated set to
    // false.
    boolean replicated = waitReplicationPosition( result.getReplicationPosition(), 30000 );
    return new MigrationBatchOperationResult( result.getBatchId(), replicated,
      result.getFailures(), result.getSuccessCount(), result.getSkippedCount() );
  }

  @Override
  @MBeanOperation( description = "waitReplicationPosition", impactType = MBeanOperation.ImpactType.ACTION )
  public boolean waitReplicationPosition( String position, long timeoutMs )
  {
    // The deadline is fixed once up front, so the time spent in each checkPosition call counts
    // against the timeout as well.
    long endTime = curTimeSupl.getAsLong() + timeoutMs;
    while ( true )
    {
      if ( context.checkPosition( position ) )
      {
        return true;
      }
      // The position is checked once more before the deadline test, so a zero or negative timeout
      // still makes exactly one check before giving up.
      if ( curTimeSupl.getAsLong() > endTime )
      {
        break;
      }
      try
      {
        // The poll interval is read on every pass, so changing the system property takes effect
        // during a wait that is already running; the default is 300 ms.
        Thread.sleep( PropUtil.getSystemPropertyInt( "com.syratec.ha.batchProcessing.checkIntervalMs", 300 ) );
      }
      catch ( InterruptedException e )
      {
        LOG.info( "Wait replication interrupted", e );
        break;
      }
      // With a timeout of zero or less the loop stops after one sleep, even when the clock has not
      // yet passed endTime.
      if ( timeoutMs <= 0 )
      {
        break;
      }
    }
    return false;
  }

  public MigrationBatchOperationResult addDomainsToBatch( long batchId, Collection<MgrDomainMigration> domains ) 
    throws MigrationBatchNotFoundException, CanNotAddDomainsToBatchException, BatchExpiredToAddException, 
    ProviderCoordinatorIsNotStartedException, CanNotFindDataCenterException, CoordinatorProviderIsNotSetException, 
    IncorrectBatchTypeException
  {
    MigrationBatchLocal batchLocal = getMigrationBatchLocal( batchId );
    // An unknown stored type maps to null, and null never equals MGR, so such batches are rejected
    // as having the wrong type.
    MigrationBatchType actualMigrationType = MigrationBatchType.getByType( batchLocal.getMigrationType() ).orElse( null );
    if ( !MigrationBatchType.MGR.equals( actualMigrationType ) )
    {
      throw new IncorrectBatchTypeException( batchId, actualMigrationType, MigrationBatchType.MGR );
    }
    // The request is routed to the service of the batch's target data center, because only its
    // coordinator provider may change the batch.
    long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();

    MigrationBatchOperationLocalResult result =
      getBatchServiceForDc( targetDataCenterId ).addDomainsToBatchLocal( batchId, domains );
    boolean replicated = waitReplicationPosition( result.getReplicationPosition(), 30000 );
    return new MigrationBatchOperationResult( result.getBatchId(), replicated,
      result.getFailures(), result.getSuccessCount(), result.getSkippedCount() );
  }

  @Override
  @MBeanOperation( description = "addDomainsToBatchLocal", impactType = MBeanOperation.ImpactType.ACTION )
  public MigrationBatchOperationLocalResult addDomainsToBatchLocal( long batchId, Collection<MgrDomainMigration> domains ) 
    throws MigrationBatchNotFoundException, CanNotAddDomainsToBatchException, BatchExpiredToAddException
  {
    LOG.info( "addDomainsToBatchLocal batchId=" + batchId + " domains=" + domains );
    getBatchStateHandler( batchId ).getLogger().info(
      "add domains " + domains.stream().map( MgrDomainMigration::getDomainId ).  
        collect( Collectors.toList() ) );
    MigrationBatchOperationLocalResult result = null; 
    // Only one add runs at a time in this service, so two concurrent requests cannot both insert
    // the same domain into batches.
    Lock lck = lock();
    LOG.info( "addDomainsToBatchLocal locked" );
    try
    {
      Collection<MigrParams> migrs = new ArrayList<>();
      int priority;
      boolean paused;
      // The batch rows are written and committed inside the transaction; addMigrations runs only
      // after the commit and stays under the lock, so the in-memory handlers never see units that
      // were not persisted.
      try( Transaction tx = transactionUtils.beginJoinableTransactionThis() )
      {
        MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal( batchId );
        checkBatchExpiredToAdd( migrationBatchLocal.getCreatedAt() );
        priority = migrationBatchLocal.getPriority();
        paused = isPaused( migrationBatchLocal );
        result = addDomainsToMgrBatch( migrationBatchLocal, domains, migrs );
        tx.commit();
      }
      catch ( RuntimeException e )
      {
        LOG.error( "Unexpected exception in addDomainsToBatchLocal", e );
        throw new CanNotAddDomainsToBatchException( batchId, domains );
      }
      addMigrations( migrs, priority, paused );
    }
    finally
    {
      // getBatchStateHandler is called again here and is also reached on failure paths, so it must
      // not throw for a batch id that exists.
      getBatchStateHandler( batchId ).getLogger().info( "add domains result " + result );
      LOG.info( "addDomainsToBatchLocal unlock result=" + result );
      lck.unlock();
    }
    return result;
  }

  private void checkBatchExpiredToAdd( long createdAt ) throws BatchExpiredToAddException 
  {
    long days = getMaxTimeUntilDomainsCanBeAddedToBatchDays();
    long curTimeStamp = curTimeSupl.getAsLong();
    // For example, createdAt = 0 and 2 days gives expiredTs = 172800000 ms; adding is still
    // allowed at exactly that instant and rejected one millisecond after it.
    long expiredTs = createdAt + TimeUnit.DAYS.toMillis( days );
    if ( curTimeStamp > expiredTs )
    {
      throw new BatchExpiredToAddException( days );
    }
  }

  public MigrationBatchOperationResult removeMigrations( MigrationBatchType type, 
      long batchId, Set<Long> unitIds ) throws MigrationBatchNotFoundException, IncorrectBatchTypeException, 
      ProviderCoordinatorIsNotStartedException, CanNotFindDataCenterException, 
      CoordinatorProviderIsNotSetException
  {
    MigrationBatchLocal batchLocal = getMigrationBatchLocal( batchId );
    MigrationBatchType batchType = MigrationBatchType.getByType( batchLocal.getMigrationType() ).orElse( null );
    // A null type skips the type check, so units can be removed from a batch of any type.
    if ( type != null && batchType != type )
    {
      throw new IncorrectBatchTypeException( batchId, batchType, type );
    }
    long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();

    MigrationBatchOperationLocalResult result = getBatchServiceForDc( targetDataCenterId ).
      removeMigrationsLocal( type, batchId, unitIds );
    boolean replicated = waitReplicationPosition( result.getReplicationPosition(), 30000 );
    return new MigrationBatchOperationResult( result.getBatchId(), replicated,
      result.getFailures(), result.getSuccessCount(), result.getSkippedCount() );
  }

  private static class CanNotFindDomainException extends FailureException
  {
    private static final long serialVersionUID = 5523202062197403941L;
    private final long domainId;
    
    public CanNotFindDomainException( long domainId )
    {
      super();
      this.domainId = domainId;
    }

    @Override
    public Failure build( FailureBuilder builder )
    {
      return builder.buildCanNotFindDomain( domainId );
    }
  }


  private static NamedHost convert( HostLocal hostLocal )
  {
    // A null host maps to a null NamedHost, so optional hosts can be passed straight through.
    if ( hostLocal == null )
    {
      return null;
    }
    return new NamedHost( hostLocal.getId(), hostLocal.getName() );
  }

  private static NamedHost convert( DomainHostLocal domainHostLocal )
  {
    if ( domainHostLocal == null )
    {
      return null;
    }
    return new NamedHost( domainHostLocal.getId(), domainHostLocal.getHostName() );
  }

  private DomainLocal getDomainLocal( long domainId ) throws CanNotFindDomainException
  {
    try
    {
      return domainLocalHome.findById( domainId );
    }
    catch ( FinderException e )
    {
      LOG.error( "Can not find domain with id " + domainId, e );
      throw new CanNotFindDomainException( domainId );
    }
  }


  private DomainLocal getDomainLocal( long domainId, SkipReason skipReason ) throws CanNotFindDomainException
  {
    DomainLocal domainLocal = getDomainLocal( domainId );
    // A disabled or PCO domain is still returned; each condition is only recorded in skipReason,
    // and both may be recorded for the same domain.
    if ( !domainLocal.isEnabled() )
    {
      skipReason.handleDisabledDomain( domainLocal.getName() );
    }
    if ( domainLocal.isPCODomain() )
    {
      skipReason.handlePCODomain( domainLocal.getName() );
    }
    return domainLocal;
  }

  private HAStatusLocal getHAStatusLocal()
  {
    try
    {
      return localHomes.getHAStatusHomeThis().create();
    }
    catch ( CreateException e )
    {
      // A failure to create the HA status bean is rethrown unchecked, so inside
      // addDomainsToBatchLocal it ends up as CanNotAddDomainsToBatchException.
      throw new RuntimeException( e );
    }
  }

  private MigrationBatchLocal createEmptyBatch( DataCenterLocal targetDcLocal, String batchName, 
    MigrationBatchType batchType, int batchPriority, long userId, Application app, JSONBase params ) 
    throws CanNotCreateMigrationBatchException
  {
    try
    {
      // Every new batch is stored with COMMITTED status and a creation time from curTimeSupl;
      // checkBatchExpiredToAdd later measures the expiry from this timestamp.
      MigrationBatchLocal result = migrationBatchLocalHome.create( batchName, batchType.getType(), 
        batchPriority, MigrationBatchStatus.COMMITTED.getStatus(), targetDcLocal, curTimeSupl.getAsLong() );
      // computeIfAbsent keeps any handler already registered for this id and creates one only when
      // none exists.
      batchHandlers.computeIfAbsent( result.getId(), bid -> 
        context.createBatchStateHandler( bid, this, params ) );
      // The audit entry is written only after the row and its handler have been created.
      batchAudit.logCreate( userId, app, result );
      return result;
    }
    catch ( CreateException e )
    {
      throw new CanNotCreateMigrationBatchException( batchName, batchType, batchPriority, e );
    }
  }


  private DataCenterLocal getDataCenterLocal( long dataCenterId ) throws CanNotFindDataCenterException
  {
    try
    {
      return dataCenterLocalHome.findByPrimaryKey( dataCenterId );
    }
    catch ( FinderException e )
    {
      LOG.error( "Can not find data center with id " + dataCenterId, e );
      throw new CanNotFindDataCenterException( dataCenterId, e );
    }
  }

  private MigrationBatchLocal getMigrationBatchLocal( long batchId ) throws MigrationBatchNotFoundException
  {
    try
    {
      return migrationBatchLocalHome.findByPrimaryKey( batchId );
    }
    catch ( FinderException e )
    {
      LOG.error( "Can not find batch with id " + batchId, e );
      throw new MigrationBatchNotFoundException( batchId );
    }
  }


  // Checked per-domain errors that turn themselves into a Failure through FailureBuilder, so they
  // can go into the operation result.
  private abstract static class FailureException extends Exception
  {
    public abstract Failure build( FailureBuilder builder );
  }


  private static class CanNotCreateMigrationException extends FailureException
  {
    private static final long serialVersionUID = -10463387141315421L;
    private final long domainId;
    private final String domainName;
    private final String batchName;
    
    public CanNotCreateMigrationException( long domainId, String domainName, String batchName )
    {
      super();
      this.domainId = domainId;
      this.domainName = domainName;
      this.batchName = batchName;
    }

    @Override
    public Failure build( FailureBuilder builder )
    {
      return builder.buildCanNotCreateMigrationForDomain( domainId, domainName, batchName );
    }


  }

  private MigrationBatchDomainLocal createMigrationBatchDomainLocal( DomainLocal domain,
    MigrationBatchLocal migrationBatch, HostLocal sourceHost, HostLocal targetHost, 
    HostLocal targetHostInInactiveDC, Long announcementTimeSec, long maxSwitchoverTimeSec,
    int batchMigrationState, int migrationMode, long committedAt ) throws CanNotCreateMigrationException
  {
    try
    {
      MigrationBatchDomainLocal result = migrationBatchDomainLocalHome.create( 
        domain, migrationBatch, sourceHost, targetHost, targetHostInInactiveDC,
        announcementTimeSec, maxSwitchoverTimeSec, batchMigrationState, migrationMode,
        committedAt );
      return result;
    }
    catch ( CreateException e )
    {
      LOG.error( "Can not create domain migration", e );
      // The domain and batch names are copied into the exception so the Failure can be built after
      // the transaction has ended.
      throw new CanNotCreateMigrationException( domain.getId(), domain.getName(),
        migrationBatch.getName() );
    }
  }

  private static class CanNotRemoveMigrationException extends FailureException
  {
    private static final long serialVersionUID = 6716251527874381773L;
    private final long domainId;
    private final String domainName;
    private final String batchName;

    public CanNotRemoveMigrationException( long domainId, String domainName, String batchName )
    {
      super();
      this.domainId = domainId;
      this.domainName = domainName;
      this.batchName = batchName;
    }

    @Override
    public Failure build( FailureBuilder builder )
    {
      return builder.buildCanNotRemoveMigration( domainId, domainName, batchName );
    }
  }


  private static class DomainAlreadyMovingInBatchException extends FailureException
  {
    private static final long serialVersionUID = -3657284968078240997L;
    private final long domainId;
    private final String batchName;
    private final String domainName;

    public DomainAlreadyMovingInBatchException( long domainId, String batchName, String domainName )
    {
      super();
      this.domainId = domainId;
      this.batchName = batchName;
      this.domainName = domainName;
    }

    @Override
    public Failure build( FailureBuilder builder )
    {
      return builder.buildDomainAlreadyMovingInBatch( domainId, batchName, domainName );
    }

  }

  // Returns the BDC farm of the current farm; flags the skip reason when it is not in the target data center.
  private static JDBCFarm getTargetFdmFarm( JDBCFarm currentFarm, long targetDcId, 
    String targetDcName, SkipReason skipReason, Map<Long, JDBCFarm> farms )
  {
    if (currentFarm != null) {
      // The BDC farm is looked up by the current farm's bdcId; when it is missing this returns
      // null without recording any skip reason.
      JDBCFarm bdcFarm = farms.get(currentFarm.getBdcId());
      if (bdcFarm == null) {
        LOG.error("No bdc farm for " + currentFarm);
        return null;
      } else {
        String bdcFarmName = bdcFarm.getFarmName();
        String bdcFarmDcName = bdcFarm.getDcName();
        Long bdcFarmDcId = bdcFarm.getDcId();
        // A BDC farm with no data center id is also treated as outside the target data center; the
        // farm is still returned so the caller can use it.
        if (bdcFarmDcId == null || targetDcId != bdcFarmDcId) {
          skipReason.handleTargetFarmNotInTargetDatacenter(bdcFarmName, bdcFarmDcName, targetDcName);
        }
        return bdcFarm;
      }
    } else {
      return null;
    }
  }
    
  private static Long getDcId( HostLocal host )
  {
    // Returns null when the host, its provider or the provider's data center is missing, instead
    // of throwing.
    ProviderLocal provider = host == null ? null : host.getProvider();
    DataCenterLocal dcLocal = provider == null ? null : provider.getDataCenter();
    return dcLocal == null ? null : dcLocal.getId();
  }

}
