package com.syratec.scheduler.sum;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.ha.HaUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.AbstractUploadFile;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.util.AutoUnlock;
import com.syratec.util.CloseableReentrantReadWriteLock;
import com.syratec.util.StrUtils;
import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import javax.ejb.EJBException;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.jboss.logging.Logger;
import org.saforum.ais.AisException;
import org.saforum.ais.AisStatus;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

@VccService(
    name = "ScheduledUpdateManager", roles = "sum", haAware = true,
    dependsOn = { "EJB", "Discovery", "HAManager", "Persistence", "Upload", "RecordingsUpload", "FilesExchange" }
)
@MBean(objectName = "five9.scheduler:service=ScheduledUpdateManager", description = "Scheduled Update Manager Service")
public class ScheduledUpdateManagerService implements ScheduledUpdateManagerServiceMBean, HostDiscoveryListener,
    SetCsiCallback, RemoveCsiCallback {

  private static final Logger UPLOADER_JBOSS_LOGGER = Logger.getLogger(SumUtils.getLoggerString(RealtimeUploader.class));

  public class RealtimeUploader extends AbstractUploadFile {
    private static final long serialVersionUID = 2L;

    private final ScheduleInfo data;
    private final Long partitionId;
    private final String sumFilename;

    public RealtimeUploader(ScheduleInfo data, String socketType) throws RemoteException {
      super(socketType);
      this.data = data;
      this.partitionId = data.schedule.getPartitionId();
      this.sumFilename = SumUtils.formLocalFileName("REALTIME", data.schedule);
      // Saved last, after all final fields are set, so the stored reference never sees a
      // half-built uploader; execute() removes it when done.
      saveUploadFileReference(this);// now we save the reference to this class
    }

    @Override
    protected Logger getLogger() {
      return UPLOADER_JBOSS_LOGGER;
    }

    @Override
    protected String generateFilename() {
      return sumFilename;
    }

    @Override
    protected Long getPartitionId() {
      return partitionId;
    }

    @Override
    public String execute() {
      // Runs only while this node holds the service active; an inactive node fails fast instead of
      // touching partition state it no longer serves.
      if (!isActive) throw new IllegalStateException("SUM is not active");
      SumAppClasses.SumSchedule schedule = data.schedule;
      SumUtils.info("Starting execution of schedule "
          + getScheduleState(schedule));
      ImportThread imp = null;
      SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(schedule.getPartitionId());
      try {
        schedulesManager.newStage(data, SumStatus.FILE_PROCESS);
        data.localFileName = sumFilename;
        processTaskFile(data);
        // A failed file stage is turned into an interruption so it is recorded through the same
        // catch path as other file-stage failures.
        if (!data.fileSuccess)
          throw new ScheduleInterruptedException(data, data.fileFailMsg);
        SumUtils.debug("Initializing import thread for real-time schedule %1$s", schedule.debugName());
        imp = new ImportThread(data, SumProperties.importPriorityRealtime.get());
        SumUtils.info("File task for real-time schedule %1$s completed. Adding import task.", schedule.debugName());
        schedulesManager.newStage(data, SumStatus.IMPORT_WAIT);
        execImportTask(imp);
        // Only the success path returns a storage key; every failure path below records a final
        // stage and falls through to return null.
        return scheduleInfoStorage.add(data);
      } catch (ScheduleCancelledException e) {
        SumUtils.info("Schedule %1$s is cancelled by user", schedule.debugName());
        schedulesManager.finalStage(data.rd.cancelled());
      } catch (ScheduleCheckFailedException e) {
        SumUtils.error("Schedule %1$s check is failed: " + e.getMessage(), schedule.debugName());
        schedulesManager.finalStage(data.rd.configError(e));
      } catch (ScheduleInterruptedException e) {
        // imp is set only after the file stage succeeds, so a non-null value shows the
        // interruption happened during import, not file processing.
        if (imp != null) {
          SumUtils.error("Schedule %1$s is interrupted", schedule.debugName());
          schedulesManager.finalStage(data.rd.internalImportError(e));
        } else {
          SumUtils.error("Schedule %1$s is interrupted on file stage", data.schedule.debugName());
          schedulesManager.finalStage(data.rd.fileError(e));
        }
      } catch (Exception e) {
        SumUtils.error("Unexpected exception", e);
        schedulesManager.finalStage(data.rd.internalError(e));
      } finally {
        // Runs on success and on every failure, so the reference saved in the constructor never
        // outlives one execution.
        removeUploadFileReference(this);// once job done or failed, there is no need to keep the reference to this class.
      }

      return null;
    }

    /**
     * Serializes this uploader as its remote stub instead of the object itself.
     */
    private Object writeReplace() throws ObjectStreamException {
      // Replacing the object with its remote stub means a receiver gets a handle that calls back
      // into this instance, not a detached copy of its fields.
      return getRemoteStub();
    }
  }

  private PoolerExecutor<PoolerThread> poolerExec = null;

  private boolean isActive = false;

  private VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache = null;
  private SumObjectsCache sumObjectsCache;
  private final ScheduleInfoStorage scheduleInfoStorage = new ScheduleInfoStorage();
  private final CloseableReentrantReadWriteLock dhManagementLock = new CloseableReentrantReadWriteLock();

  private AmfHandle haHandle = null;

  @Override
  public void setCsiCallback(long invocation, String componentName, HaState haState, CsiDescriptor csiDescriptor) {
    String csiDescriptorString = ToStringBuilder.reflectionToString(csiDescriptor);
    SumUtils.info("setCsiCallback(%s, %s, %s, %s)", invocation, componentName, haState, csiDescriptorString);
    try {
      switch (haState) {
        case ACTIVE:
          long partitionId = partIdByCsiName(csiDescriptor.csiName);
          // Stale cached objects for the partition are dropped before the pooler starts serving
          // it, so the new active side reloads current data.
          removeFromObjectsInfoCache(partitionId);
          poolerExec.servePartition(partitionId);
          if (SumProperties.csiCallBackRecoversSchedules.get()) {
            doRecoverSchedules(partitionId, SumProperties.releaseResourcesOnRecovery.get());
          }
          haHandle.response(invocation, AisStatus.OK);
          break;
        // Only ACTIVE is handled; any other HA state is answered with ERR_INVALID_PARAM and
        // changes nothing.
        default:
          SumUtils.error("Unsupported HA state %s for %s", haState, csiDescriptorString);
          haHandle.response(invocation, AisStatus.ERR_INVALID_PARAM);
          break;
      }
    } catch (AisException e) {
      // An AisException is only logged, so the HA framework receives no further response for this
      // invocation.
      SumUtils.error("Exception handling setCsiCallback() for %s", csiDescriptorString, e);
    }
  }

  @Override
  public void removeCsiCallback(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags) {
    SumUtils.info("removeCsiCallback(%s, %s, %s, %s)", invocation, componentName, csiName, csiFlags);
    try {
      long partitionId = partIdByCsiName(csiName);
      // Recovery runs before the partition is unserved, while the pooler still owns it; the cache
      // is cleared only afterwards.
      if (SumProperties.removeCsiCallBackRecoversSchedules.get()) {
        doRecoverSchedules(partitionId, SumProperties.releaseResourcesOnRecovery.get());
      }
      poolerExec.unservePartition(partitionId);
      removeFromObjectsInfoCache(partitionId);
      haHandle.response(invocation, AisStatus.OK);
    } catch (AisException e) {
      SumUtils.error("Exception handling removeCsiCallback() for %s", csiName, e);
    }
  }

  private long partIdByCsiName(String csiName) {
    long domainId = HaUtils.getDomainIdFromCsiName(csiName);
    try {
      return vccObjectsInfoCache.partitionIdByDomainId(domainId);
    } catch (EJBException e) {
      SumUtils.error("Unable to obtain partition id for domain id %s: %s", csiName, e.toString());
      // The failure is logged with the CSI name for context and then rethrown, so the callback
      // does not reply OK for an unknown partition.
      throw e;
    }
  }

  private void removeFromObjectsInfoCache(long partitionId) {
    // Both caches are cleared under one write lock, so readers holding the read lock never see one
    // cleared and the other still filled.
    try (AutoUnlock unused = dhManagementLock.autoWriteLock()) {
      vccObjectsInfoCache.removeByPartition(partitionId);
      sumObjectsCache.clearPartitionObjects(partitionId);
    }
  }

  private static class DbUpdateFailedException extends Exception {
    public DbUpdateFailedException(DBInfo dbInfo, Throwable cause) {
      super("Unable to update " + dbInfo.toLogString(), cause);
    }
  }

  // Blank or null strings pass; a non-blank string must satisfy SumUtils.isListOfNumbers or an
  // IllegalArgumentException names it.
  private static void checkListsOfNumbers(String... strings) {
    for (String string : strings) {
      if (!StrUtils.isBlank(string) && !SumUtils.isListOfNumbers(string))
        throw new IllegalArgumentException("Invalid list of numbers string \"" + string + "\"");
    }
  }
}
