/*
 * Builds a nested ImportInfo report for one scheduled import by copying values from ScheduleInfo,
 * VccObjectsInfo, TimeStats and the processing threads into separate info objects.
 * createImportInfo assembles the data, database, file, runtime, schedule and timing parts from the
 * schedule state, and attaches a ThreadInfo that the caller builds separately with
 * createThreadInfo. Timing figures for stages that have not ended are measured up to the current
 * clock, so repeated calls on a running import give growing durations. A fixed sample report is
 * built once, on first request, and getSampleInfo returns that same instance on every call.
 */
package com.syratec.scheduler.sum;

import com.syratec.scheduler.ScheduleType;
import com.syratec.util.SchedulerThread;
import com.syratec.util.StrUtils;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImportInfoFactory {

  static CommonInfo createCommonInfo( ScheduleInfo scheduleInfo ) {
    SumAppClasses.SumTask st = scheduleInfo.task;
    CommonInfo ci = new CommonInfo();
    ci.setId( scheduleInfo.schedule.getId() );
    ci.setName( scheduleInfo.schedule.getName() );
    ci.setTarget( st.getType() );
    ci.setType( scheduleInfo.schedule.getType() );
    // The object id depends on the target type: the call list id for CALL_LIST, a campaign id for
    // DISPOSITIONS, and no id for any other type.
    switch( st.getType() ) {
      case CALL_LIST: ci.setObjectId( st.getCallListId() ); break;
      case DISPOSITIONS: {
        // only the first campaign is reported
        Iterator<Long> campIt = st.getCampaignsIds().iterator();
        // An empty campaign set leaves the object id unset rather than failing.
        if( campIt.hasNext() ) ci.setObjectId( campIt.next() );
        break;
      }
      default: break;
    }
    ci.setObjectName( scheduleInfo.getObjectName( false ) );
    ci.setObjectCaption( scheduleInfo.getObjectCaption( true, false ) );
    ci.setCrmAddMode( st.getCrmAddMode() );
    ci.setCrmUpdMode( st.getCrmUpdMode() );
    ci.setCrmDelMode( st.getCrmDelMode() );
    ci.setListAddMode( st.getListAddMode() );
    ci.setListDelMode( st.getListDelMode() );
    ci.setDispUpdMode( st.getDispUpdMode() );
    ci.setDncImportMode( st.getDncImportMode() );
    ci.setUserId( scheduleInfo.schedule.getUserId() );
    // The set starts empty and each true condition adds its one flag, so it holds only the flags
    // whose source is true.
    EnumSet<CommonFlags> flags = EnumSet.noneOf( CommonFlags.class );
    if( scheduleInfo.importById ) flags.add( CommonFlags.IMPORT_BY_ID );
    if( st.getCleanBeforeImport() ) flags.add( CommonFlags.CLEAN_BEFORE_IMPORT );
    if( st.isAllowDataCleanup() ) flags.add( CommonFlags.ALLOW_DATA_CLEANUP );
    if( st.isMultiCampaign() ) flags.add( CommonFlags.MULTI_CAMPAIGN );
    ci.setFlags( flags );
    return ci;
  }

  static ThreadInfo createThreadInfo( ScheduleProcessingThread pThr, SchedulerThread sThr ) {
    ThreadInfo ti = new ThreadInfo();
    // A null scheduler thread means the task has no worker yet and is reported as queued; its name
    // prefix, suffix and thread number then stay unset.
    ti.setStatus( sThr == null ? PoolStatus.QUEUED : PoolStatus.RUNNING );
    if( sThr != null ) {
      ti.setNamePrefix( sThr.getNamePrefix() );
      ti.setNameSuffix( sThr.getNameSuffix() );
      ti.setNumber( sThr.getThreadNumber() );
    }
    // Attempt count and re-execution reason exist only on import threads; other processing threads
    // leave these fields unset.
    if( pThr instanceof ScheduledUpdateManagerService.ImportThread ) {
      ScheduledUpdateManagerService.ImportThread iThr = (ScheduledUpdateManagerService.ImportThread)pThr;
      ti.setImportAttempts( iThr.getExecutionCounter() );
      ti.setImportReexecReason( iThr.getReexecutionReason() );
    }
    // Task number and priority are read from pThr without a null check, so pThr must be non-null.
    ti.setTaskNumber( pThr.getTaskNumber() );
    ti.setPriority( pThr.getTaskPriority() );
    return ti;
  }

  static RuntimeInfo createRuntimeInfo( ScheduleInfo scheduleInfo ) {
    RuntimeInfo ri = new RuntimeInfo();
    ri.setHandling( scheduleInfo.importHandling );
    ri.setState( scheduleInfo.scheduleState );
    ri.setImportId( scheduleInfo.importId );
    ri.setStatus( scheduleInfo.schedule.getStatus() );
    return ri;
  }

  static DataInfo createDataInfo( ScheduleInfo scheduleInfo ) {
    DataInfo di = new DataInfo();
    DataImporterResult lr = scheduleInfo.loadResult;
    // Line counts are copied only when the loader marks its result available, while the exception
    // is always copied as its toString text, or as null.
    if( lr.available ) {
      di.setLinesCount( lr.linesCount );
      di.setSuccessCount( lr.successCount );
      di.setErrorsCount( lr.errorsCount );
      di.setTrimCount( lr.trimCount );
    }
    di.setException( (lr.exception == null) ? null : lr.exception.toString() );
    di.setMultiBatch( scheduleInfo.isMultiBatch );
    // The imported batch line count is reported only for multi-batch imports.
    if( scheduleInfo.isMultiBatch )
      di.setImportedBatchLines( scheduleInfo.batchImportedLinesCount );
    return di;
  }

  static DbInfo createDbInfo( VccObjectsInfo vccInfo ) {
    DbInfo di = new DbInfo();
    // Without attached db info the datasource and database names stay unset, but the partition and
    // domain fields are still copied.
    if( vccInfo.dbInfo != null ) {
      di.setDatasource( vccInfo.dbInfo.dsName );
      di.setDatabase( vccInfo.dbInfo.dbName );
    }
    di.setPartitionId( vccInfo.partitionId );
    di.setDomainId( vccInfo.domainId );
    di.setDomainHostId( vccInfo.domainHostId );
    di.setPartitionName( vccInfo.partitionName );
    di.setDomainName( vccInfo.domainName );
    di.setDomainHostName( vccInfo.domainHostName );
    di.setPartitionFlags( vccInfo.partitionFlags );
    return di;
  }

  static FileInfo createFileInfo( ScheduleInfo scheduleInfo ) {
    FileInfo fi = new FileInfo();
    fi.setFileSize( scheduleInfo.fileSize );
    fi.setApproxLinesCount( scheduleInfo.approxRecordsCount );
    fi.setSuccess( scheduleInfo.fileSuccess );
    // A blank failure message becomes null, so only a non-blank message is reported.
    fi.setException( StrUtils.isBlank( scheduleInfo.fileFailMsg ) ? null : scheduleInfo.fileFailMsg );
    return fi;
  }

  static StageTime createTimeInfoItem( TimeStats.TimeStat timeStat ) {
    long firstStart = timeStat.getFirstAttemptStart();
    long lastStart = timeStat.getLastAttemptStart();
    // A stage that has not ended uses the current time as its end; e.g. first start 1000, last
    // start 4000, now 9000 gives duration 8000 and last duration 5000.
    long lastEnd = timeStat.isEnded() ? timeStat.getLastAttemptEnd() : System.currentTimeMillis();
    StageTime tii = new StageTime();
    tii.setRunning( !timeStat.isEnded() );
    tii.setAttempts( timeStat.getNumAttempts() );
    tii.setStart( ImportInfo.d( firstStart ) );
    tii.setLastStart( ImportInfo.d( lastStart ) );
    tii.setEnd( ImportInfo.d( lastEnd ) );
    tii.setDuration( lastEnd - firstStart );
    tii.setLastDuration( lastEnd - lastStart );
    return tii;
  }

  static TimeInfo createTimeInfo( TimeStats timeStats ) {
    TimeInfo ti = new TimeInfo();
    // With no recorded stages, run state, start, end, duration and stages stay unset on the
    // result; extra stages and the last stage name are still filled in.
    if( !timeStats.map.isEmpty() ) {
      // Starting from the extreme long values lets the first entry replace both bounds through min
      // and max.
      long totalStart = Long.MAX_VALUE;
      long totalEnd = Long.MIN_VALUE;
      boolean isRunning = false;
      // A LinkedHashMap keeps the stages in the iteration order of timeStats.map.
      Map<String, StageTime> stages = new LinkedHashMap<>();
      for( Map.Entry<String, TimeStats.TimeStat> entry : timeStats.map.entrySet() ) {
        String taskName = entry.getKey();
        TimeStats.TimeStat timeStat = entry.getValue();
        totalStart = Math.min( totalStart, timeStat.getFirstAttemptStart() );
        // Stages at 100–400 and 300–900 give start 100, end 900 and duration 800; when any stage
        // is still running, this end is replaced by the current time after the loop.
        totalEnd = Math.max( totalEnd, timeStat.getLastAttemptEnd() );
        if( !timeStat.isEnded() ) isRunning = true;
        stages.put( taskName, createTimeInfoItem( timeStat ) );
      }
      if( isRunning )
        totalEnd = System.currentTimeMillis();
      ti.setRunning( isRunning );
      ti.setStart( ImportInfo.d( totalStart ) );
      ti.setEnd( ImportInfo.d( totalEnd ) );
      ti.setDuration( totalEnd - totalStart );
      ti.setStages( stages );
    }
    if( !timeStats.extraMap.isEmpty() ) {
      // Copying the extra map keeps later changes to timeStats.extraMap out of the returned
      // report.
      ti.setExtraStages( new LinkedHashMap<>( timeStats.extraMap ) );
    }
    ti.setLastStage( timeStats.lastTaskName );
    return ti;
  }

  /**
   * Thread details come in as an argument because they are built from thread objects that
   * ScheduleInfo does not carry.
   */
  static ImportInfo createImportInfo( ScheduleInfo scheduleInfo, ThreadInfo threadInfo, VccObjectsInfo vccObjectsInfo ) {
    ImportInfo ii = new ImportInfo();
    ii.setData( createDataInfo( scheduleInfo ) );
    ii.setDb( createDbInfo( vccObjectsInfo ) );
    ii.setFile( createFileInfo( scheduleInfo ) );
    ii.setRuntime( createRuntimeInfo( scheduleInfo ) );
    ii.setSchedule( createCommonInfo( scheduleInfo ) );
    ii.setTime( createTimeInfo( scheduleInfo.timeStats ) );
    ii.setThread( threadInfo );
    return ii;
  }

  static ImportInfo getSampleInfo() {
    return SampleInfoHolder.instance;
  }

  /**
   * Class initialization runs once, on first access from getSampleInfo, so the sample is created
   * lazily and only a single time.
   */
  private static class SampleInfoHolder {
    private static final ImportInfo instance = createSampleInfo();

    static ImportInfo createSampleInfo() {
      Map<String, StageTime> entries = new LinkedHashMap<>();

      // Now is truncated to whole seconds and moved back ten minutes, so the sample spans ts to ts
      // + 600000 and ends at about the current time; e.g. 1234567 ms becomes 1234000, then 634000.
      long ts = System.currentTimeMillis() / 1000 * 1000 - 10 * 60 * 1000;
      // Sample durations follow the same formulas as createTimeInfoItem: duration is end minus
      // first start and last duration is end minus last start, e.g. IMPORT_WAIT gives 500000 −
      // 23000 = 477000 and 500000 − 495000 = 5000.
      entries.put( "DOWNLOAD_WAIT", new StageTime( ImportInfo.d( ts + 0 ), ImportInfo.d( ts + 0 ), ImportInfo.d( ts + 1_000 ), 1_000, 1_000, 1, false ) );
      entries.put( "DOWNLOAD", new StageTime( ImportInfo.d( ts + 1_000 ), ImportInfo.d( ts + 21_000 ), ImportInfo.d( ts + 21_000 ), 20_000, 20_000, 1, false ) );
      entries.put( "FILE_PROCESS", new StageTime( ImportInfo.d( ts + 21_000 ), ImportInfo.d( ts + 23_000 ), ImportInfo.d( ts + 23_000 ), 2_000, 2_000, 1, false ) );
      entries.put( "IMPORT_WAIT", new StageTime( ImportInfo.d( ts + 23_000 ), ImportInfo.d( ts + 495_000 ), ImportInfo.d( ts + 500_000 ), 477_000, 5_000, 99, false ) );
      entries.put( "IMPORT_PREPARE", new StageTime( ImportInfo.d( ts + 26_000 ), ImportInfo.d( ts + 500_000 ), ImportInfo.d( ts + 507_000 ), 501_000, 7_000, 99, false ) );
      entries.put( "IMPORT", new StageTime( ImportInfo.d( ts + 507_000 ), ImportInfo.d( ts + 507_000 ), ImportInfo.d( ts + 600_000 ), 93_000, 93_000, 1, true ) );
      entries.put( "IMPORT@load", new StageTime( ImportInfo.d( ts + 507_500 ), ImportInfo.d( ts + 507_500 ), ImportInfo.d( ts + 520_000 ), 12_500, 12_500, 1, false ) );
      entries.put( "IMPORT@prepare", new StageTime( ImportInfo.d( ts + 520_000 ), ImportInfo.d( ts + 520_000 ), ImportInfo.d( ts + 545_000 ), 25_000, 25_000, 1, false ) );
      entries.put( "IMPORT@execute", new StageTime( ImportInfo.d( ts + 545_000 ), ImportInfo.d( ts + 545_000 ), ImportInfo.d( ts + 600_000 ), 55_000, 55_000, 1, true ) );

      Map<String, Long> extras = new LinkedHashMap<>();
      extras.put( "IMPORT@acquireLock", 5555L );

      return new ImportInfo(
        new CommonInfo( 1000L, "Sample update", SumAppClasses.SumImportType.CALL_LIST, ScheduleType.RealtimeWS, 2000L, "\"test list\"",
          "Call List \"test list\"/2000",
          SumAppClasses.CrmAddMode.SKIP, SumAppClasses.CrmUpdMode.SKIP, SumAppClasses.CrmDelMode.SKIP, SumAppClasses.ListAddMode.SKIP,
          SumAppClasses.ListDelMode.SKIP, SumAppClasses.DispUpdMode.SKIP, SumAppClasses.DncImportMode.ADD,
          3000L, EnumSet.allOf( CommonFlags.class ) ),
        new ThreadInfo( PoolStatus.RUNNING, 1_000.0, 4, 2, SumPropertiesClasses.ImportReexecutionReason.BATCH, 1, "sum-import", "[100]RealtimeWS/1000" ),
        new RuntimeInfo( ScheduleInfo.ImportHandling.STANDARD_DB, ScheduleInfo.ScheduleState.COMPLETED, "12345678-abcd-1024-eeee-abcdefabcdef", 70L ),
        new FileInfo( true, 960_000L, 80_000, "exception" ),
        new DataInfo( 100_010, 95_000, 5_000, 10, "exception", false, 50_000 ),
        new DbInfo( "CustomerDS99", "PARTITION_DB_88", 100, 101, 102, "Test Partition", "Test Domain",
          "test123.tst.example", 0x0000000000000010L ),
        new TimeInfo( ImportInfo.d( ts ), ImportInfo.d( ts + 600_000 ), 600_000L, true, entries, extras, "IMPORT" ) );
    }
  }

  /**
   * The private constructor blocks instantiation, since every member is static.
   */
  private ImportInfoFactory() {
  }
}
