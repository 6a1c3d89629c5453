/*
 * Keeps one descriptor per partition line and a map from each registered local shaper to its line,
 * and turns each line's time-based configuration string into the speed that applies now, pushing
 * it to that line's shapers. Lines are loaded from the partition entity on first access or on
 * onChange, configure stores a new string both in memory and in the partition's XML settings, and
 * setShaping switches shaping on or off. One pending ScanToReconfig task on a two-thread scheduled
 * executor re-evaluates every line at the earliest period end, then reschedules itself through
 * scheduleReconfiguring. Where locks nest, the map lock is taken before a line's lock, and the
 * scanner lock is taken last.
 */
package com.syratec.inf.media;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.media.interfaces.BandwidthShaper;
import com.syratec.inf.media.interfaces.BandwidthShaperConfigurable;
import com.syratec.inf.media.interfaces.BandwidthShaperControl;
import com.syratec.inf.media.interfaces.ShaperAccessMode;
import com.syratec.inf.media.shaperConf.LineConfPeriod;
import com.syratec.inf.media.shaperConf.ParseConfigException;
import com.syratec.inf.media.shaperConf.ShaperConfParser;
import com.syratec.util.FlagsUtil;
import com.syratec.util.XMLConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 * Этот класс занимается вычислением конкретных настроек канала согласно его текущим user'ам,
 * настройкам и времени.
 */
public class BandwidthShaperImpl implements BandwidthShaper, BandwidthShaperControl {

    public BandwidthShaperImpl( F9ThreadFactory threadFactory) {
        // Two core threads come from the supplied factory, and the first scan is queued 1 ms after
        // construction so that lines already in the map get evaluated. The future is stored under
        // scannerLock, the same lock scheduleReconfiguring uses to replace it.
        executor = new ScheduledThreadPoolExecutor( 2, threadFactory);
        synchronized ( scannerLock) {
            reconfiguringFuture = executor.schedule( new ScanToReconfig(), 1, TimeUnit.MILLISECONDS);
        }
    }

    public void requestAccess( long partitionId, BandwidthShaperConfigurable partitionShaper) {
        if ( log.isDebugEnabled()) {
            log.debug( "requestAccess: " + partitionId);
        }

        // Counts every access request for the statistics report, including requests that are later
        // rejected as duplicates.
        statistics.file();

        // This may load the partition from the database and schedule a scan, because
        // denyScheduling is false here.
        LineId lineId = ensurePartitionIsKnown( partitionId, false);

        LineDesc lineDesc = null;
        synchronized ( lineDescByLineId) {
            // A shaper may be registered only once. A second request is logged and ignored, so the
            // shaper stays attached to its first line.
            if ( lineIdByShaper.containsKey( partitionShaper)) {
                log.error( "requestAccess() called twice with same shaper, for lineId "
                    + ( lineIdByShaper.get( partitionShaper)).toString() + " and " + lineId.toString());
                return;
            }
            lineIdByShaper.put( partitionShaper, lineId);
            lineDesc = lineDescByLineId.get( lineId);
        }
        // Adding the user and pushing happen under the line's lock so that every current user
        // receives a share computed from the new user count.
        synchronized ( lineDesc) {
            lineDesc.getUsers().add( partitionShaper);
            pushConfigurationToLocalShapers( lineDesc);
        }
    }

    public void revokeAccess( BandwidthShaperConfigurable partitionShaper) {
        if ( log.isDebugEnabled()) {
            log.debug( "revokeAccess()");
        }

        LineDesc lineDesc = null;
        synchronized ( lineDescByLineId) {
            LineId lineId = lineIdByShaper.get( partitionShaper);
            lineDesc = lineDescByLineId.get( lineId);
            lineIdByShaper.remove( partitionShaper);

            // When the leaving shaper is the last user of a temporary line, the whole descriptor
            // is dropped from the map, and no push is needed because nobody is left to configure.
            if ( lineDesc.getUsers().size() == 1 && lineDesc.isTemp()) {
                lineDescByLineId.remove( lineId);
                return;
            }
        }
        synchronized ( lineDesc) {
            lineDesc.getUsers().remove( partitionShaper);
            // The remaining users are re-pushed because their share depends on how many users
            // there are.
            pushConfigurationToLocalShapers( lineDesc);
        }
    }

    public void onChange( Long partitionId) {
        log.info( "onChange: partition " + partitionId);

        synchronized ( lineDescByLineId) {
            LineId lineId = new LineId( partitionId);
            LineDesc lineDesc = lineDescByLineId.get( lineId);
            if ( lineDesc == null) {
                // An unknown partition gets a fresh descriptor, which configureLineFromDB then
                // puts into the map.
                lineDesc = new LineDesc( lineId);
            }
            PartitionLocal partitionLocal;
            try {
                partitionLocal = LocalHomes.getPartitionHome( false).findById( partitionId);
            } catch ( Exception e) {
                log.error( "can't find the partition by id=" + partitionId, e);
                // If the partition can't be found, the method returns with the existing descriptor
                // left exactly as it was.
                return;
            }
            // With denyScheduling false, the settings XML is re-read and parsed and a scan is
            // scheduled, all while the map lock is held.
            configureLineFromDB( partitionId, lineDesc, partitionLocal, false);
            pushConfigurationToLocalShapers( lineDesc);
        }
    }

    public void configure( long partitionId, String configuration) throws ParseConfigException {
        log.info( "configure: partition " + partitionId + ", configuration = " + configuration);

        // получить данные о канале
        LineId lineId = ensurePartitionIsKnown( partitionId, true);
        LineDesc lineDesc = lineDescByLineId.get( lineId);

        // сохранить настройки
        configureLineDesc( lineDesc, configuration);

        // сохранить настройки в таблице PARTITION
        try {
            // The partition is looked up with the argument true, unlike the read-only lookups
            // elsewhere, because its settings are written back here.
            PartitionLocal partitionLocal = LocalHomes.getPartitionHome( true).findById( partitionId);
            String xmlString = partitionLocal.getSettings();
            xmlString = setXMLStringWithConfig( xmlString, configuration);
            partitionLocal.setSettings( xmlString);
            if ( log.isDebugEnabled()) {
                log.debug( "Save config '" + xmlString + "' for partition " + lineId);
            }
        } catch ( Exception e) {
            String message = "Error while configuring line " + lineId;
            // Any failure while saving is rethrown as a ParseConfigException, with the original
            // exception attached as its cause.
            ParseConfigException e2 = new ParseConfigException( message);
            log.error( message, e);
            e2.initCause( e);
            throw e2;
        }

        // применить новые настройки
        scheduleReconfiguring( updateConfiguration( lineDesc));
    }

    public void setShaping( long partitionId, boolean enable) {
        LineDesc lineDesc = lineDescByLineId.get( ensurePartitionIsKnown( partitionId, true));

        if ( lineDesc != null) {
            synchronized ( lineDesc) {
                // Reconfiguration runs only on a real change, so repeating the same value costs
                // nothing.
                if ( enable != lineDesc.isShapingEnabled ()) {
                    lineDesc.setShapingEnabled ( enable);
                    scheduleReconfiguring( updateConfiguration( lineDesc));
                }
            }
        } else {
            log.error( "setShaping(" + enable + "): couldn't find partition by id " + partitionId);
        }
    }

    /**
     * Builds a text report of every line while holding the map lock. Nearest periods are listed
     * only for lines that have shaping on and at least one parsed period.
     */
    String showConfig() {
        StringBuffer buf = new StringBuffer();
        synchronized ( lineDescByLineId) {
            Set < LineId > keys = lineDescByLineId.keySet();
            for ( Iterator < LineId > it = keys.iterator(); it.hasNext();) {
                Object lineId = it.next();
                LineDesc lineDesc = lineDescByLineId.get( lineId);
                LineConf lineConf = lineDesc.getLineConfEffective();
                SortedSet<LineConfPeriod> lineConfParsed = lineDesc.getLineConfParsed();

                buf.append( "partition ");
                buf.append( lineId.toString());

                if ( lineDesc.isShapingEnabled ()) {
                    buf.append( "\n effective configuration = ");
                } else {
                    buf.append( " - shaping disabled\n effective saved configuration = ");
                }

                buf.append( lineConf.toString());
                if ( lineDesc.getLineConf() != null) {
                    buf.append( "\n configuration string = '" + lineDesc.getLineConf() + "'");
                }
                if ( lineDesc.isShapingEnabled () && lineConfParsed != null && lineConfParsed.size() != 0) {
                    buf.append( "\n nearest periods and speeds: \n");
                    buf.append ( ShaperConfParser.tostring ( lineConfParsed));
                }
                buf.append( '\n');
            }
        }
        return buf.toString();
    }

    int getNumberOfPartitions() { return lineDescByLineId.size(); }
    Statistics getStatistics() { return statistics; }

    /**
     * Counters for the report. Each mutator and toString is synchronized on the instance, and the
     * uptime is measured from when the instance was created.
     */
    static class Statistics {
        synchronized public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append ( "Overall\nuptime = " + periodToString ( System.currentTimeMillis() - upMoment));
            buf.append ( "\nnumber of files = " + files);
            buf.append ( "\nnumber of switching = " + numberOfSwitching);
            return buf.toString();
        }
        /**
         * Gives the period in seconds, so 1500 ms becomes "1.5 sec".
         */
        String periodToString ( long period) { return "" + period / 1000.0 + " sec"; }
        synchronized public void switching() { ++numberOfSwitching; }
        synchronized public void file() { ++ files; }

        private int files = 0;
        private final long upMoment = System.currentTimeMillis();
        private long numberOfSwitching = 0;
    }

    /**
     * Removes periods from the front of the sorted set while their end is before moment. It stops
     * at the first period still running or in the future and returns the smaller of that period's
     * end and moment plus one day.
     */
    private static long dropAged ( LineDesc lineDesc, long moment) {
        SortedSet < LineConfPeriod > parsedPeriods = lineDesc.getLineConfParsed();
        long nextMoment = moment + DayInMilliseconds;

        if ( parsedPeriods == null) {
            return nextMoment;
        }

        // Example: with moment 1000 and period ends 500, 900 and 1500, the first two are removed
        // and 1500 is returned. With no parsed set at all, moment plus one day is returned.
        for ( Iterator < LineConfPeriod > it = parsedPeriods.iterator();
            it.hasNext();) {
            LineConfPeriod period = it.next();
            if ( period.getEnd() >= moment) {
                nextMoment = Math.min( nextMoment, period.getEnd());
                break;
            }
            if ( log.isDebugEnabled()) {
                log.debug( "drop: " + period.toString() + " : moment=" + LineConfPeriod.ascTime( moment) + "(" + moment +")"
                    + ", getEnd(" + period.getEnd() + ")");
            }
            it.remove();
        }
        return nextMoment;
    }

    /** Сгенерировать конфигурацию, если требуется.
     * При ошибке разбора строка настроек в lineDesc сбрасывается. */
    private static void generateConfigurationIfNeed ( LineDesc lineDesc, long moment) {
        // LineDesc decides when regeneration is needed. When it isn't, the current parsed periods
        // are kept.
        if ( ! lineDesc.needGenerateConfiguration()) {
            return;
        }

        if ( log.isDebugEnabled()) {
            log.debug( "generate configuration as needed");
        }
        try {
            // Periods are generated for a seven-day window starting at moment. DayInMilliseconds *
            // 7 is 604,800,000 ms.
            lineDesc.setLineConfParsed( ShaperConfParser.getParsedConfig ( lineDesc.getLineConf(),
                moment, moment + DayInMilliseconds * 7));
        } catch ( ParseConfigException e) {
            log.error( "wrong configuration for " + lineDesc.getLineId() + " : '" + lineDesc.getLineConf()
                + "', dropped", e);
            // Clearing the string stops the same bad text from being parsed again on every scan.
            lineDesc.setLineConf(null);
        }
        if ( log.isDebugEnabled()) {
            log.debug( "generated " + lineDesc.getLineConfParsed().size() + " periods:\n "
                + ShaperConfParser.tostring( lineDesc.getLineConfParsed()));
        }
    }

    /**
     * Sets the string and parses it for the next seven days. On a parse error the previous string
     * is restored and the exception is rethrown, and the parsed periods are left as they were
     * before the call.
     */
    private static void configureLineDesc( LineDesc lineDesc, String configuration)
        throws ParseConfigException {

        long moment = System.currentTimeMillis();

        // запомнить старую конфигурацию
        String oldConf = lineDesc.getLineConf ();

        // и установить новую
        lineDesc.setLineConf( configuration);

        // A null or all-blank string means default behaviour: no periods, and an effective
        // configuration built with the no-argument LineConf constructor.
        if ( configuration == null ||
            configuration.trim().length() == 0) {
            lineDesc.setLineConfParsed( null);
            lineDesc.setLineConfEffective ( new LineConf());
            log.debug ( "configuration for " + lineDesc.getLineId() + " is set to default");
        } else {
            synchronized ( lineDesc) {
                try {
                    lineDesc.setLineConfParsed( ShaperConfParser.getParsedConfig ( configuration, moment,
                    moment + DayInMilliseconds * 7));
                    if ( log.isDebugEnabled()) {
                        log.debug( "generated " + ( lineDesc.getLineConfParsed() != null ? lineDesc.getLineConfParsed().size() : 0)
                            + " periods");
                    }
                } catch ( ParseConfigException | IllegalArgumentException e) {
                    log.error( "wrong configuration for " + lineDesc.getLineId() + " : '" + lineDesc.getLineConf()
                        + "', dropped", e);
                    lineDesc.setLineConf ( oldConf);
                    throw e;
                }
            }
        }
    }

    /**
     * Any Throwable from a single shaper is logged and swallowed, so one failing shaper does not
     * stop the others from being configured.
     */
    private static void changePolicy( BandwidthShaperConfigurable shaper, ShaperAccessMode mode, LineConf lineConf) {
        if ( log.isDebugEnabled()) {
            log.debug( "changePolicy(shaper = " + shaper + ", mode = " + mode + ", conf = " + lineConf + ")");
        }
        try {
            shaper.changePolicy ( mode, lineConf);
        } catch ( Throwable t) {
            log.warn( "fail to changePolicy() for local shaper", t);
        }
    }

    /** Контроль выполнения ожиданий по настройкам. Вызывается по времени.
     *
     * @return дата следующей проверки в милисекундах
     */
    private long updateConfiguration( LineDesc lineDesc) {
        // Drops expired periods, regenerates periods when shaping is on, and takes the speed of
        // the first period only if that period covers the current moment. Otherwise the default
        // LineConf is used. Shapers are pushed only when the result differs from the stored
        // effective configuration.
        long moment = System.currentTimeMillis();
        long nextMoment = moment + DayInMilliseconds;

        // обновить конфигурацию канала
        synchronized( lineDesc) {
            nextMoment = dropAged( lineDesc, moment);
            if ( lineDesc.isShapingEnabled ()) {
                generateConfigurationIfNeed( lineDesc, moment);
                // Expired periods are dropped a second time because regeneration may have produced
                // periods that have already ended.
                nextMoment = dropAged( lineDesc, moment);
            }

            LineConf lineConf = null;
            if ( lineDesc.getLineConfParsed() != null && lineDesc.getLineConfParsed().size() != 0) {
                LineConfPeriod period = lineDesc.getLineConfParsed().first();
                if ( period.includes( moment)) {

                    // установить текущую эффективную скорость
                    lineConf = new LineConf( period.getSpeed());

                    // сделать запланировать следующую проверку конца периода
                    nextMoment = period.getEnd();
                }
            }
            if ( lineConf == null) {
                lineConf = new LineConf();
            }
            // The shaping flag takes part in the equals comparison below, so toggling shaping
            // alone is enough to trigger a push.
            lineConf.setShapingEnabled ( lineDesc.isShapingEnabled());
            if ( ! lineDesc.getLineConfEffective().equals( lineConf)) {
                if ( log.isDebugEnabled()) {
                    log.debug( "apply configuration: " + lineConf);
                }
                lineDesc.setLineConfEffective( lineConf);
                pushConfigurationToLocalShapers( lineDesc);
            }
        }

        // выход: запланировать следующую проверку конца
        return nextMoment;
    }

    private void pushConfigurationToLocalShapers( LineDesc lineDesc) {
        if ( log.isDebugEnabled()) { log.debug( "pushConfigurationToLocalShapers(): " + lineDesc); }

        Set < BandwidthShaperConfigurable > users = lineDesc.getUsers();
        // An unshaped line gives every user the shared default lineConfForUnshaped. A single user
        // gets the configuration unchanged.
        LineConf lineConf = lineDesc.isShapingEnabled () ? lineDesc.getLineConfEffective() : lineConfForUnshaped;
        int numberOfShapers = users.size();

        if ( numberOfShapers == 0) {
            return;
        }

        switch(numberOfShapers) {
            case 0:
            case 1:
                break;

            default:
                if ( lineDesc.isShapingEnabled() ) {
                    if ( log.isTraceEnabled()) { log.trace( "original conf: " + lineConf); }
                    // Several users split the line. For example, with a block size of 1000 and 4
                    // users, 1000/4 = 250 is at least 160, so each user gets a quarter of the
                    // maximum transmission duration. With 8 users, 1000/8 = 125 is below 160, so
                    // instead the cycle duration is multiplied by 8 and the bandwidth is kept.
                    if ( lineConf.getBlockSize() / numberOfShapers < 160 ) {
                        log.info( "very slow channel");
                        lineConf = new LineConf( lineConf.getMaxTransmissionDuration(),
                            lineConf.getCycleDuration() * numberOfShapers, lineConf.getBandwidth());
                    } else {
                        lineConf = new LineConf( lineConf.getMaxTransmissionDuration() / numberOfShapers,
                            lineConf.getCycleDuration(), lineConf.getBandwidth());
                    }
                    if ( log.isTraceEnabled()) {
                        log.trace( "result conf: " + lineConf + " for " + numberOfShapers + " users");
                    }
                }
                break;
        }

        Iterator < BandwidthShaperConfigurable > it = users.iterator();
        // Iterates at most numberOfShapers times, once for each user in the set, and gives each
        // one REGULAR access with the shared configuration.
        for ( int i = 0; i < numberOfShapers; ++ i) {
            if ( ! it.hasNext()) {
                log.error( "pushConfigurationToLocalShapers(): Program error");
                return;
            }
            changePolicy( it.next(), ShaperAccessMode.REGULAR, lineConf);
        }
        for ( ; it.hasNext(); ) {
            changePolicy( it.next(), ShaperAccessMode.STOP, lineConf);
        }
        // Each push that reaches at least one shaper counts as one switching in the statistics.
        statistics.switching();
    }

    private static String setXMLStringWithConfig ( String xmlString, String config) {
        String result;

        try {
            PartitionConfig pConfig = new PartitionConfig (xmlString);
            pConfig.setShaperConfig( config);
            result = pConfig.getXML();
        } catch ( XMLConfig.XMLConfigException e) {
            log.error ( "failed to configure '" + xmlString + "' with '" + config + "'", e);
            // If the XML can't be processed, the original settings string is returned, so the
            // stored settings are not changed.
            result = xmlString;
        }
        return result;
    }

    private static String getConfigFromXMLString ( String xmlString) {
        String result;
        try {
            PartitionConfig pConfig = new PartitionConfig (xmlString);
            result = pConfig.getShaperConfig();
        } catch ( XMLConfig.XMLConfigException e) {
            log.error ( "failed to fetch config from '" + xmlString + "'", e);
            // A settings string that can't be read yields an empty configuration, which
            // configureLineDesc treats as the default.
            result = "";
        }
        return result;
    }

    /** Получить из DB конфигурацию канала
     * @param partitionId
     * @param lineDesc lineDesc, который будет включен в словарь
     * @param partitionLocal - интерфейс к entity bean
     * @param denyScheduling запретить планирование рассмотрений, потому что внешний вызов, в частности, из configure()
     */
    private void configureLineFromDB ( long partitionId, LineDesc lineDesc, PartitionLocal partitionLocal, boolean denyScheduling) {
        try {
            long flags = partitionLocal.getFlags();
            // Shaping is enabled exactly when FlagsUtil reports flag 17 as not set in the
            // partition's flags.
            lineDesc.setShapingEnabled ( FlagsUtil.isNotSet ( flags, 17));
            if ( lineDesc.getLineConfEffective() != null) {
                lineDesc.getLineConfEffective().setShapingEnabled ( lineDesc.isShapingEnabled ());
            }
            // The descriptor goes into the map before parsing, so the line stays registered even
            // if its saved configuration fails to parse.
            lineDescByLineId.put( lineDesc.getLineId(), lineDesc);
            if ( !denyScheduling) {
                String shaperConfig = getConfigFromXMLString ( partitionLocal.getSettings());
                log.info( "Partition = '" + partitionId + "', lineId = '" + lineDesc.getLineId() + "', config = "
                    + shaperConfig);
                configureLineDesc( lineDesc, shaperConfig);
                scheduleReconfiguring( updateConfiguration( lineDesc));
            }
        } catch (Exception e) {
            log.error( "failed to configure partitionId " + partitionId + " from DB: configure as temporary", e);
            // On any failure the descriptor is still registered, with whatever state it had
            // reached, so later lookups find it and do not query the database again.
            lineDescByLineId.put( lineDesc.getLineId(), lineDesc);

        }
    }

    /** Убедиться, что есть конфигурация для канала, полученная из БД.
     *
     * @param partitionId  ID канала
     * @param denyScheduling  запретить планирование рассмотрений, потому что внешний вызов, в частности, из configure()
     * @return имя канала, заданное в БД
     */
    private LineId ensurePartitionIsKnown ( long partitionId, boolean denyScheduling) {
        // The fast path returns the LineId stored in the existing descriptor, not the one built
        // from the ID alone.
        LineId lineId = new LineId( partitionId);
        LineDesc lineDesc = lineDescByLineId.get( lineId);
        if ( lineDesc != null) {
            return lineDesc.getLineId();
        }

        // first call for this partition or we haven't onChange()
        log.warn( "first access to partition with Id " + partitionId);

        try {
            PartitionLocal partitionLocal = LocalHomes.getPartitionHome( false).findById( partitionId);
            // Only the database lookup supplies the partition name that is stored in the LineId.
            lineId = new LineId( partitionId, partitionLocal.getName());
            lineDesc = new LineDesc( lineId);
            configureLineFromDB( partitionId, lineDesc, partitionLocal, denyScheduling);
        } catch ( Exception e) {
            log.error( "Unknown partitionId " + partitionId + ": configure as temporary", e);
            // If the lookup fails, a bare descriptor keyed by the ID alone is registered, and that
            // ID is returned.
            lineDescByLineId.put( lineId, new LineDesc( lineId));
        }
        return lineId;
    }

    private void scheduleReconfiguring( long timestamp) {
        // Keeps the current pending scan when it is earlier than the requested moment and still in
        // the future. For example, with a scan pending 10 s ahead, a request for 60 s ahead is
        // ignored, while a request for 5 s ahead replaces it. The first call always schedules,
        // because of the Long.MIN_VALUE sentinel.
        if ( nextMomentForAllPartitions < timestamp && nextMomentForAllPartitions != Long.MIN_VALUE && nextMomentForAllPartitions > System.currentTimeMillis()) {
            return;
        }
        synchronized( scannerLock) {
            nextMomentForAllPartitions = timestamp;
            // The delay is at least 1 ms, even for a moment that has already passed.
            long tillNextMS = Math.max( 1, nextMomentForAllPartitions - System.currentTimeMillis());
            if ( reconfiguringFuture != null) {
                // Only one pending scan is kept; the previous one is cancelled before its
                // replacement is queued, so rescheduling never leaves two scans running for the
                // same moment.
                reconfiguringFuture.cancel( false);
            }
            reconfiguringFuture = executor.schedule( new ScanToReconfig(), tillNextMS, TimeUnit.MILLISECONDS);
            if ( log.isDebugEnabled()) {
                log.debug( "schedule reconfiguring in " + tillNextMS + " ms later");
            }
        }
    }

    class ScanToReconfig implements Runnable {
        public ScanToReconfig() { log.debug( "create ScanToReconfig:" + this); }
        /**
         * Evaluates every line while holding the map lock, takes the earliest next moment, capped
         * at one day ahead, and schedules the next scan.
         */
        public void run() {
            long moment = System.currentTimeMillis();
            long nextMoment = moment + DayInMilliseconds;
            if ( log.isDebugEnabled()) {
                log.debug( "scan run");
            }
            synchronized( lineDescByLineId) {
                for ( Iterator < LineId > it = lineDescByLineId.keySet().iterator(); it.hasNext();) {
                    LineId lineId = it.next();
                    LineDesc lineDesc = lineDescByLineId.get( lineId);
                    if ( log.isDebugEnabled()) {
                        log.debug( "line for " + lineId);
                    }
                    long nextMomentLineId = updateConfiguration( lineDesc);
                    if ( nextMomentLineId < nextMoment) { nextMoment = nextMomentLineId; }
                }
            }
            // The next scan comes at least 2 s later. For example, if the earliest period end is
            // 500 ms away, the next scan is scheduled 2000 ms ahead.
            nextMoment = Math.max( System.currentTimeMillis() + 2000, nextMoment);
            scheduleReconfiguring( nextMoment);
            log.debug( "finished ScanToReconfig:" + this);
        }
    }



    // maps
    private final Map < LineId, LineDesc > lineDescByLineId = Collections.synchronizedMap( new HashMap < LineId, LineDesc > ());
    /**
     * This is a plain HashMap, read and written only while holding the lock of lineDescByLineId.
     */
    private final Map < BandwidthShaperConfigurable, LineId > lineIdByShaper = new HashMap< BandwidthShaperConfigurable, LineId > ();

    // statictics
    private final Statistics statistics = new Statistics();

    /**
     * One shared instance is pushed to the users of every unshaped line.
     */
    private final LineConf lineConfForUnshaped = new LineConf();

    private static final Logger log = Logger.getLogger ( BandwidthShaperImpl.class);

    /**
     * The int product 86,400,000 fits in an int, so computing it in int arithmetic is exact.
     */
    static final long DayInMilliseconds = 1000 * 60 * 60 * 24;

    /**
     * Guarded by scannerLock, it holds the single scan that is currently pending.
     */
    private ScheduledFuture < ? > reconfiguringFuture = null;
    private final Object scannerLock = new Object();
    /**
     * Long.MIN_VALUE means scheduleReconfiguring has not run yet. After that, the field holds the
     * moment of the latest scan it scheduled.
     */
    private long nextMomentForAllPartitions = Long.MIN_VALUE;
    private final ScheduledThreadPoolExecutor executor;
}
