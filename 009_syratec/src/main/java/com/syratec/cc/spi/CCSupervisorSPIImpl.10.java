package com.syratec.cc.spi;
import com.syratec.cc.interfaces.AgentConfigTranslationValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.agent.sp.Softphone;
import com.syratec.cc.ui.common.UserItem;
import com.syratec.cc.ui.login.StartWorkException;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.dashboard.DashboardManager;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.constants.client.nt.GenericConstants;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.inf.provider.SupervisorProviderClient;
import com.syratec.scc.SccController;
import com.syratec.scc.request.SccLogoutRequest;
import com.syratec.scc.request.SccLogoutValue;
import com.syratec.scc.request.SccRequest;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.Getter;
import com.syratec.util.Logger;
import com.syratec.util.NamedThreadFactory;
import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import javax.ejb.ObjectNotFoundException;
import org.apache.commons.collections15.Transformer;

public final class CCSupervisorSPIImpl extends CCSupervisor
{
    private static final Logger LOG = new Logger( CCSupervisorSPIImpl.class );

    private static Softphone softPhone = null;
    private boolean softphoneEnabled;
    
    private final Map<Long, CampaignStatsValue> tempCampaignStats = new HashMap<Long, CampaignStatsValue>();
    private final Map<Long, SkillGroupSnapshotValue> skillGroupSnapshots = new HashMap<Long, SkillGroupSnapshotValue>();
    private final Map<Long, ACDStatsValue> skillGroupStats = new HashMap<Long, ACDStatsValue>();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool( 1,new NamedThreadFactory( "AgentStateUpdater" ) );
    private ScheduledFuture<?> scheduledUpdaterHandle;


    private SccController sccController;
	private volatile SupervisorService supervisorService;

    @Override
    protected void doPrepareGui()
    {
    	LOG.entering("doPrepareGui");
        super.doPrepareGui();

        try
        {
            updateUIForFlags( getSupervisorSession().getFlags() );
            setStatus( null, GenericConstants.CON_SPACE );
            connectionStateChanged( true );

            UIUtils.showWindowAnyway( getClientFrame() );

            //check for audio devices
            if ( softPhone.isIntegratedPhone() )
            {
                // A null device array and an empty one both count as no audio device; the null
                // checks must come before the length checks.
                if ( softPhone.getAudioInputDevices() == null
                        || softPhone.getAudioOutputDevices() == null
                        || softPhone.getAudioInputDevices().length == 0 || softPhone.getAudioOutputDevices().length == 0
                        )
                {
                    String s = MessageFormat.format( com.syratec.cc.ui.i18n.common.Strings.TEXT_NO_AUDIO_DEVICES, "Five9", "Supervisor" );
                    Five9OptionPane.showWarningDialog( getClientFrame(), s );
                }
            }
        }
        catch( RemoteException e )
        {
            LOG.error( "doPrepareGui", e );
        }
    }

    protected void doShowUI() {
    	LOG.entering("doShowUI");
        getClientFrame().setVisible( true );

        loadPrefs();
    }
    
    private void startAgentsStateUpdate()
    {
        LOG.entering( "startAgentsStateUpdate" );
        // The null check makes repeated starts harmless: only one task is ever scheduled at a
        // time.
        if( scheduledUpdaterHandle == null )
        {
            // The first run comes 5 seconds after scheduling and then every 5 seconds on the
            // single "AgentStateUpdater" thread, so runs never overlap.
            scheduledUpdaterHandle = scheduler.scheduleAtFixedRate( new AgentStateUpdateTimerTask(), 5000, 5000, TimeUnit.MILLISECONDS );
        }
    }

    private void stopAgentsStateUpdate()
    {
        LOG.entering( "stopAgentsStateUpdate" );
        if( scheduledUpdaterHandle != null )
        {
            // Passing false lets a run already in progress finish instead of interrupting it;
            // clearing the handle afterwards allows a later restart.
            scheduledUpdaterHandle.cancel( false );
            scheduledUpdaterHandle = null;
        }
    }

    private boolean isAgentStatePollingEnabled()
    {
        // Polling is off unless the system property is exactly "on"; any other value or an absent
        // property disables it, and it is reread on every poll tick.
        return "on".equals( System.getProperty( "five9.supervisor.agent.state.polling" ) );
    }

    private class AgentStateUpdateTimerTask implements Runnable
    {
        private long weight = 0;
        private long prevTimeAdjustment = 0;

        @Override
        public void run()
        {
            try
            {
                // durations refresh every tick, polling only every other tick
                weight += 5000;
                // Starting at zero makes the first tick poll; each poll subtracts 10000 while each
                // tick adds 5000, so with the 5000 ms period polling happens on ticks 1, 3, 5 and
                // so on, about every 10 seconds, while durations refresh every 5 seconds.
                if( weight >= 0 )
                {
                    if( isAgentStatePollingEnabled() )
                    {
                        getUpdatedAgentStates();
                    }
                    weight -= 10000;
                }

                updateAgentStateDuration();
                // Since-times are recomputed only when the time adjustment changes, so a steady
                // adjustment costs nothing per tick; the first tick triggers it only if the
                // adjustment is already non-zero.
                if( prevTimeAdjustment != getTimeAdjustment() )
                {
                    prevTimeAdjustment = getTimeAdjustment();
                    updateAgentStateSince();
                }
            }
            catch( Throwable t )
            {
                LOG.warn( "Failed to update agent state duration.", t );
            }
        }
    }


    protected void doLogout()
    {
    }

    @Override
    protected void doExitClient() {
    	LOG.entering("doExitClient");
        super.doExitClient();

        if (DashboardManager.getInstance().isSupported()) {
            DashboardManager.getInstance().shutdown();
            LOG.info("dashboard has been shut down");
        }
        
        if (sccController != null) {
            // send logout message to SCC and dispose 
            try {
                // The logout is sent synchronously with a 10 second limit so it has a chance to
                // reach SCC before the controller is disposed.
                sccController.sendRequestSynchronously((SccRequest) new SccLogoutRequest( new SccLogoutValue()), TimeUnit.SECONDS.toMillis(10));                
                sccController.dispose();
            }
            catch (RuntimeException e) {
                LOG.error("", e);
            }
        }        
    }

    public boolean isPbxMode()
    {
        return false;
    }

    @Override
    public boolean usingSoftphone()
    {
        return softphoneEnabled;
    }

    public static boolean userIsInGroup( SupervisorUserGroupValue group, Long id )
    {
        return group.containsUser( id );
    }

    protected void setTimeAdjustment( final long timeAdjustment )
    {
    	LOG.entering("setTimeAdjustment");

        // The storage update runs on the JMS task runner rather than the calling thread, so the
        // new adjustment is applied later, in order with other queued JMS work.
        jmsTaskRunner.execute( new Runnable()
        {
            @Override
            public void run()
            {
                Storage.getInstance().setTimeAdjustment( timeAdjustment );
            }
        } );
    }

    @Override
    protected SupervisorProviderClient createProviderClient()
    {
        return new SupervisorProviderClient();
    }

    
    @Override
    protected void clearStatsHash() {
    	LOG.entering("clearStatsHash");

        // The subclass maps are cleared after the parent's data, so all cached stats are empty
        // together when this returns.
        super.clearStatsHash();
        tempCampaignStats.clear();
        skillGroupStats.clear();
        skillGroupSnapshots.clear();
    }

    private class TableDataSourceImpl< T > implements TableDataSource< T >, UserFormatter
    {
        private final Collection< T > values;
        private WeakReference< Runnable > listener;

        public TableDataSourceImpl( Collection< T > values )
        {
            this.values = values;
        }

        /**
         * Only one listener is kept; a later call replaces the earlier one. It is held weakly, so
         * update() silently does nothing once the listener has been collected.
         */
        public void addListener( WeakReference< Runnable > listener )
        {
            this.listener = listener;
        }

        public UserFormatter getUserFormatter()
        {
            return this;
        }

        @Override
        public Collection< T > getValues()
        {
            return values;
        }

        @Override
        public String format( Object o, String fmt )
        {
            return uf.fmt( o, fmt );
        }

        public void update()
        {
            Runnable runner = listener != null ? listener.get() : null;
            if ( runner != null )
            {
                runner.run();
            }
        }
    }

    private static class StatisticsSelector
    {
        public final int windowType;
        public final int hourOffset;
        public final int windowTime;
        public final String selector;

        public StatisticsSelector( int windowType, int hourOffset, int windowTime, String selector )
        {
            this.windowType = windowType;
            this.hourOffset = hourOffset;
            this.windowTime = windowTime;
            this.selector = selector;
        }
    }

    protected void onMaintenanceCompleted()
    {
        actionsEnabler.update();
    }

    protected void onMaintenanceStarted()
    {
        actionsEnabler.update();
    }
    
    @Override
    public void updateUITimeZone() {
        try {
            TimeZone tz = getSupervisorSession().getTimeZone();
            // A session without a time zone falls back to the JVM default.
            Utils.initUITimeZone(tz == null ? TimeZone.getDefault() : tz );
        }
        catch ( Exception e ) {
            LOG.warn( "Time Zone was not detected",e);
            // On failure the UI time zone is left as it was; the user format is still refreshed
            // below either way.
            TimeZone.setDefault( TimeZone.getDefault() );
        }
        getUserFormat().updateTimeZone(); //for updating time zone
    }

    /**
     * Both interfaces wrap each raw user in a new UserItemImpl; no wrapper is reused, so two calls
     * for the same user give distinct objects.
     */
    private static final class UserConvertor implements Getter<SupervisorUserValue, UserItem>, Transformer<SupervisorUserValue, UserItem>
    {
        @Override
        public UserItem get( SupervisorUserValue raw )
        {
            return new UserItemImpl( raw );
        }

        @Override
        public UserItem transform( SupervisorUserValue raw )
        {
            return new UserItemImpl( raw );
        }
    }
    
    
    private static final class UserItemImpl implements UserItem
    {
        /**
         * Every getter delegates to the wrapped value, so the item reflects later changes to it.
         */
        private final SupervisorUserValue original;
        public UserItemImpl( SupervisorUserValue original )
        {
            this.original = original;
        }
        public String getName()
        {
            return original.getName();
        }
        @Override
        public Long getId()
        {
            return original.getId();
        }
        
        public boolean isActive()
        {
            return original.isActive();
        }
        
        public boolean hasAgentRole() {
            return original.hasAgentRole();
        }
    }
    
    
    @Override
    public long getSoftphoneDefaultFlags() {
        try {
            return getSupervisorSession().getMiscConfig().getSoftphoneDefaultFlags();
        }
        catch ( Exception e ) {
            LOG.error( "", e );
        }

        // 3 is the fallback flag set used when the session's misc config cannot be read.
        return 3L; 
    }

    
    @Override
    public OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings()
    {
        LOG.entering( "getOutboundCampaignPrioritizationSettings" );

        try
        {
            // The settings are fetched from the session only on a cache miss; a null remote result
            // is cached as null, so it is requested again next time.
            OutboundCampaignPrioritizationSettings result = cachedOutboundCampaignPrioritizationSettings.get();
            if ( result == null )
            {
                result = getSupervisorSession().getOutboundCampaignPrioritizationSettings();

                cachedOutboundCampaignPrioritizationSettings.set( result );
            }
            return result;
        }
        catch ( RemoteException e )
        {
            LOG.error("Can't get OutboundCampaignPrioritizationSettings" , e);

            // Callers get null on a remote failure and must handle it.
            return null;
        }
    }
    
    
    @Override
    public Collection<AgentConfigTranslationValue> getConfigurationTranslations(final long localeId) throws ObjectNotFoundException
    {
        LOG.entering("getConfigurationTranslations");

        try
        {
            return getSupervisorSession().getConfigurationTranslations( localeId );
        }
        catch ( RemoteException e )
        {
            LOG.error("Can't execute getConfigurationTranslations" , e);

            // Remote failures yield an empty collection rather than an exception, so callers
            // cannot tell a failure from no translations; ObjectNotFoundException still
            // propagates.
            return Collections.emptyList();
        }
    }

    @Override
    public Long getLocaleId()
    {
        LOG.entering("getLocaleId");

        try
        {
            return getSupervisorSession().getLocaleId();
        }
        catch ( RemoteException e )
        {
            LOG.error("Can't execute getLocaleId" , e);

            // Null here means the locale could not be read, not that none is set.
            return null;
        }
    }

    @Override
    public Set<LocaleValue> getDomainLocales()
    {
        LOG.entering("getDomainLocales");

        try
        {
            return getSupervisorSession().getDomainLocales();
        }
        catch ( RemoteException e )
        {
            LOG.error("Can't execute getDomainLocales" , e);

            return Collections.emptySet();
        }
    }
    
    protected void doStartValidations() throws StartWorkException
    {
		// supervisorService is volatile and is used without a null check, so it must be set before
		// validation starts.
		supervisorService.validatePermissions();
    }


}
