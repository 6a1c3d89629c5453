/*
 * Builds and drives the supervisor desktop window: a tabbed set of statistics tables (users,
 * agents, an optional text-media page, stations, chat sessions, campaigns) backed by the shared
 * Storage singleton, plus a menu bar, popup menus and a status bar. doLoadUI must run first, and
 * it sets up preferences, the view-period controllers, statistics settings, group filters, alerts
 * and color coding before it builds the menus and tabs, because those read the controllers and the
 * current filter. Incoming server data is kept in local maps through the protected save, add and
 * remove methods, and the chat and campaign ones also push changes into Storage while holding its
 * monitor. updateUIForFlags applies the user's permission flags to tabs and menu items. The
 * concrete subclass supplies every server call through the abstract methods, which the inner
 * Runnable and SwingWorker classes invoke from menu and mouse handlers.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.Version;
import com.syratec.cc.interfaces.AgentConfigTranslationValue;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.AnsMachineTimeoutIsInvalidException;
import com.syratec.cc.interfaces.AutodialCampaignSuppressedException;
import com.syratec.cc.interfaces.BothIVRAndPromptAreSpecifiedInDispoException;
import com.syratec.cc.interfaces.CCSupervisorSession;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignManagerStateValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.DialProfileInfo;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.IVRScriptNotFoundException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.MaintenanceModeStartedException;
import com.syratec.cc.interfaces.MaxRunningCampaignsException;
import com.syratec.cc.interfaces.MonitorAgentException;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.interfaces.ProhibitedDialingModeException;
import com.syratec.cc.interfaces.PromptNotFoundException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.WrapupDispositionIsNotRelatedWithCampaignException;
import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.prefs.PreferencesManager;
import com.syratec.cc.prefs.PrefsSynchronizer;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Id2NameListCellRenderer;
import com.syratec.cc.ui.NamedValueListModel;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.ViewSystemMessageDialog;
import com.syratec.cc.ui.agent.sp.SoftphoneHolder;
import com.syratec.cc.ui.common.CommonTranslator;
import com.syratec.cc.ui.control.campaign.ForceStopCampaignCallback;
import com.syratec.cc.ui.control.campaign.ForceStopCampaignTask;
import com.syratec.cc.ui.control.campaign.ResetCampaignCallback;
import com.syratec.cc.ui.control.campaign.ResetCampaignTask;
import com.syratec.cc.ui.control.campaign.ResetDispositionsCallback;
import com.syratec.cc.ui.control.campaign.ResetDispositionsTask;
import com.syratec.cc.ui.control.campaign.ResetDropCallStatsCallback;
import com.syratec.cc.ui.control.campaign.ResetDropCallStatsTask;
import com.syratec.cc.ui.control.campaign.ResetListPosCallback;
import com.syratec.cc.ui.control.campaign.ResetListPosTask;
import com.syratec.cc.ui.control.campaign.StartCampaignCallback;
import com.syratec.cc.ui.control.campaign.StartCampaignTask;
import com.syratec.cc.ui.control.campaign.StopCampaignCallback;
import com.syratec.cc.ui.control.campaign.StopCampaignTask;
import com.syratec.cc.ui.i18n.supervisor.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.login.LoginType;
import com.syratec.cc.ui.model.StationedUserApplicationBase;
import com.syratec.cc.ui.supervisor.alert.AlertManager;
import com.syratec.cc.ui.supervisor.colorcoding.ColorCodingManager;
import com.syratec.cc.ui.supervisor.column.editor.ShownColumnsEditor;
import com.syratec.cc.ui.supervisor.dashboard.DashboardManager;
import com.syratec.cc.ui.supervisor.dialogs.PreferencesDialog;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.cc.ui.supervisor.settings.RollingTimePeriod;
import com.syratec.cc.ui.supervisor.settings.SettingsListener;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.settings.StatisticsSettings;
import com.syratec.cc.ui.supervisor.settings.TimeFormat;
import com.syratec.cc.ui.supervisor.stats.filters.AcceptAllAgentGroupsFilter;
import com.syratec.cc.ui.supervisor.stats.filters.AcceptAllSkillsFilter;
import com.syratec.cc.ui.supervisor.stats.filters.AcceptLoggedInMySkillsFilter;
import com.syratec.cc.ui.supervisor.stats.filters.AcceptMyAgentGroupsFilter;
import com.syratec.cc.ui.supervisor.stats.filters.AcceptMySkillsFilter;
import com.syratec.cc.ui.supervisor.stats.filters.AcceptSelectedAgentGroupsFilter;
import com.syratec.cc.ui.supervisor.stats.filters.AcceptSelectedSkillsFilter;
import com.syratec.cc.ui.supervisor.stats.filters.AgentGroupsFilterController;
import com.syratec.cc.ui.supervisor.stats.filters.CallSkillStorageItemFilter;
import com.syratec.cc.ui.supervisor.stats.filters.CompositeAndStatsDataFilter;
import com.syratec.cc.ui.supervisor.stats.filters.GroupsFilterController;
import com.syratec.cc.ui.supervisor.stats.filters.GroupsFilterModel;
import com.syratec.cc.ui.supervisor.stats.filters.SkillGroupsFilterController;
import com.syratec.cc.ui.supervisor.stats.filters.StatsDataFilter;
import com.syratec.cc.ui.supervisor.storage.GaugeAgent;
import com.syratec.cc.ui.supervisor.storage.GaugeCampaign;
import com.syratec.cc.ui.supervisor.storage.GaugeChatSession;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.GaugeSkillGroup;
import com.syratec.cc.ui.supervisor.storage.GaugeStation;
import com.syratec.cc.ui.supervisor.storage.GaugeUserSession;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageItem;
import com.syratec.cc.ui.supervisor.storage.StorageUpdater;
import com.syratec.concurrent.SimpleThrottlingExecutor;
import com.syratec.constants.client.SystemConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.constants.client.nt.GenericConstants;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.helper.Supplier;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.inf.interfaces.UserFormatChangeNotificator;
import com.syratec.scc.browser.Browser;
import com.syratec.scc.browser.BrowserFactory;
import com.syratec.scc.browser.BrowserLogFilter;
import com.syratec.scc.data.SccAgentStatus;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.LateredListenersProxy;
import com.syratec.ui.NoHTMLListCellRenderer;
import com.syratec.ui.Platform;
import com.syratec.ui.UIUtils;
import com.syratec.ui.mvc.ModelListener;
import com.syratec.util.FileUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Log;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.map.MultiKeyMap;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

/**
 * Abstract base that owns the window, the client-side state maps and the permission gating.
 * Subclasses implement the server-facing abstract methods declared near the end. It registers
 * itself with SettingsManager in initStatisticSettings and passes itself to BroadcastMessageDialog
 * as its callback.
 */
public abstract class CCSupervisor extends StationedUserApplicationBase implements
		CCSupervisorConstants, BroadcastMessageDialogCallback, SettingsListener {

	/**
	 * Static so the static nested classes and helpers (StationIdComparator,
	 * otherSupervisorMonitors) can log through it as well.
	 */
	private static final Logger LOG = new Logger(CCSupervisor.class);

	/**
	 * Simple class name, combined with an inner class name to build the log name in
	 * MonitorAgentTask.
	 */
	private static final String className = CCSupervisor.class.getSimpleName();

	/**
	 * Tab indices are public, static and not final: createTabPane overwrites each one with the tab
	 * count at the moment its tab is added. Without the text-media tab, STATION_TAB becomes 2,
	 * CHAT_TAB 3 and CAMPAIGN_TAB 4, and TEXT_TAB keeps 2. updateUIForFlags only touches TEXT_TAB
	 * when text media is enabled. Being static, these values are shared by every instance and hold
	 * whatever was written last.
	 */
	public static int USER_TAB = 0;
	public static int AGENT_TAB = 1;
	public static int TEXT_TAB = 2;
	public static int STATION_TAB = 3;
	public static int CHAT_TAB = 4;
	public static int CAMPAIGN_TAB = 5;

	/**
	 * Milliseconds a tooltip stays visible (12 seconds), applied to the shared ToolTipManager in
	 * doLoadUI.
	 */
	private static final int TOOLTIPS_DISMISS_DELAY = 12000;

	/**
	 * Interval passed to PreferencesManager.startSync at the end of initPreferences.
	 */
	protected static final int PREFS_SYNC_INTERVAL = 300;

	/**
	 * Keys under which Persistency stores the selected tab of the main pane and of the campaign
	 * statistics pane, plus the divider positions of the campaign and agent split panes.
	 */
	private final String MAIN_TAB_PANE_ID = "main_tab_pane";
	private final String CAMPAIGN_STATS_TAB_PANE_ID = "campaign_stats_tab_pane";
	private final String CAMPAIGN_SPLIT_ID = "campaign_split";
	private final String CAMPAIGN_SUBSPLIT_ID = "campaign_subsplit";
	private final String AGENT_SPLIT_ID = "agent_split";
	private final String AGENT_SUBSPLIT_ID = "agent_subsplit";
	
	/**
	 * Preferences node, created lazily by loadPrefs. It is static, so every instance shares it.
	 * While it is still null, savePrefs skips the frame bounds and persistent items but still
	 * syncs PreferencesManager.
	 */
	protected volatile static Preferences userPrefs = null;
	/**
	 * Shared date/time format. initStatisticSettings switches it to 12- or 24-hour form, it is
	 * broadcast to Storage through the notificator, and it is handed to the detail frames and
	 * dialogs.
	 */
	public final UserFormat uf = new UserFormat();
	public volatile String uptime;

	protected volatile long lastShortUpdate = 0;

	/**
	 * Set by updateUIForFlags from flag 62. It decides whether the Edit Agent Skills item and the
	 * separator after it are visible.
	 */
	private boolean canEditAgentSkills = false;

	/******************** UI Controls *********************/

	public JTabbedPane tabPane;

	/**
	 * Left-most status bar label. setStatus writes its text, colors and tooltip.
	 */
	private JLabel status;

	public JLabel uptimeLabel;
	public JLabel connectLabel;

	/**
	 * Popup menus shown on right-click in the matching tables. They are built by createPopupMenus
	 * after the tables exist.
	 */
	public JPopupMenu userPopupMenu;
	public JPopupMenu agentPopupMenu;
	private JMenuItem requestChatWithUserMenuItem;
	private JMenuItem requestChatWithAgentMenuItem;
	public JPopupMenu chatPopupMenu;
	public JPopupMenu acdPopupMenu;

	// Campaign
	public JPopupMenu campaignStatePopupMenu;
	public JPopupMenu campaignMgrPopupMenu;

	/**
	 * Campaign popup items kept as fields so checkMenuItems can enable each one for the state of
	 * the selected campaign, and so a click can mark its own item as waiting.
	 */
	public JMenuItem startCampaignMenuItem;
	public JMenuItem stopCampaignMenuItem;
	public JMenuItem forceStopCampaignMenuItem;
	public JMenuItem resetCampaignMenuItem;
	public JMenuItem resetDispositionsMenuItem;
	public JMenuItem resetListPosTaskMenuItem;
	public JMenuItem resetAbandonCallRateMenuItem;

	/**
	 * Agent and action menu items that updateUIForFlags, updateAgentPopupMenu and
	 * updateUIforMakeEchoCall enable, hide or select after the menus are built.
	 */
	protected JMenuItem editAgentSkills;
	protected JMenuItem startStopSilentMonitor;
	protected JMenuItem randomMonitorCheckbox;
	protected JMenu monitorModeMenu;
	protected JMenuItem silentMonitor;
	protected JMenuItem bargeIn;
	protected JMenuItem whisper;
	protected JMenuItem viewVoicemailRecordings;
	protected JMenuItem restartStation;
	protected JMenuItem makeEchoCall;
    protected JMenuItem sendTestCall;
	public JMenuItem refreshCampaignStatisticMenuItem;
	protected JMenuItem showFields;

	private JMenuItem chatMenuItem;

	/**
	 * Tables obtained from their StatisticsTableModel. Row 0 of each model column holds the
	 * GaugeOwner that the selection helpers cast and look up.
	 */
	private JTable userSessionTable;
	private JTable chatSessionTable;

	/**
	 * Chat sessions by chat id. The skill filters also receive this map, and the add and
	 * participant methods mutate it while holding the Storage monitor.
	 */
	protected Map<String, ChatSessionValue> chatSessionMap = new HashMap<>();

	private JTable agentStateTable;

	/**
	 * Latest agent state by agent id. The agent-state view options read it to color rows, and the
	 * monitoring logic reads it to find which agents this supervisor monitors.
	 */
	protected Map<Long, AgentStateValue> agentStateMap = new HashMap<>();
	protected Map<Long, SccAgentStatus> sccAgentStateMap = new HashMap<>();

	private JTable agentStatsTable;

	/**
	 * Latest statistics per agent id. saveAgentStatsValue replaces an entry only when the new
	 * value differs, and DisplayAdvancedAgentStats reads it when opening a frame.
	 */
	private final Map<Long, AgentStatsValue> agentStatsMap = new HashMap<>();
	/**
	 * Ids of agents whose advanced statistics frame is open, so a second frame for the same agent
	 * is refused. createAgentStatsPanel reassigns it to a fresh list.
	 */
	private Collection<Long> activeAdvancedAgentStats = new ArrayList<>();

	private JTable stationTable;
	private JTable acdTable;

	private JTable cpgStateTable;
	private JMenu dashboardMenu;

	/**
	 * Campaign state by campaign id. It decides which rows the campaign statistics and manager
	 * tables accept, which popup items are enabled, and how campaign rows are colored.
	 */
	protected Map<Long, CampaignStateValue> cpgStateHash = new HashMap<>();
	protected Map<Long, CampaignManagerStateValue> cpgManagerStateHash = new HashMap<>();
	protected Map<Long, CampaignStatsValue> campaignStatsHash = new HashMap<>();
	/**
	 * Per campaign, the popup items whose start or stop action has been launched but not yet
	 * confirmed. checkMenuItems keeps those items disabled until
	 * removeFromCampaignsWaitingForStateUpdate drops the campaign, which operationFailed does when
	 * a task fails.
	 */
	protected Map<Long, List<JMenuItem>> campaignsWaitingForStateUpdate = new HashMap<>();

	private JTable cpgMgrTable;

	/**
	 * List statistics keyed by (campaign id, list id). The list-id-0 entry feeds the details frame
	 * and toggles the outdated flag in saveCampaignListStats.
	 */
	private final MultiKeyMap<Long, CampaignListStatsValue> cpgListStatsMap = new MultiKeyMap<>();
	/**
	 * At most one open details frame per campaign id. The frame's close listener removes its entry
	 * so it can be opened again.
	 */
	private final Map<Long, CampaignManagerDetailsFrameBase> cpgMgrDetailsHash = new HashMap<>();

	// campaigns with outdated runtime statistics
	private final Set<Long> outdatedCpgRuntimeStatistics = new HashSet<>();
	/**
	 * Drop-call statistics per campaign. saveCampaignDropCallStatsNA inserts an empty placeholder
	 * only when no entry exists yet.
	 */
	private final Map<Long, CampaignPerformanceStatsValue> cpgDropCallStatsMap = new HashMap<>();

	/**
	 * Static status bar label. setSoftphoneStatus ignores calls made before createStatus assigns
	 * it.
	 */
	static JLabel softphoneStatusLabel = null;

	/**
	 * Every UI piece whose state survives restarts. Items are added while the filters and tabs are
	 * built, so loadPrefs only covers them once doLoadUI has finished.
	 */
	private final List<IPersistentItem<?>> persistentItems = new ArrayList<>();

	// Actual TableModel for different tables
	protected StatisticsTableModel agentStateTableModel;
	/**
	 * Table models kept as fields so the group-filter handlers can call dataChanged on them after
	 * rebuilding the filters.
	 */
	protected StatisticsTableModel agentStatsTableModel;
	protected StatisticsTableModel userSessionsTableModel;
	protected StatisticsTableModel skillGroupsTableModel;
	protected StatisticsTableModel campaignStateTableModel;
	protected StatisticsTableModel chatSessionsTableModel;

	protected StatisticsTableModel outboundCampaignStatisticsTableModel;
	protected StatisticsTableModel inboundCampaignStatisticsTableModel;
	protected StatisticsTableModel autodialCampaignStatisticsTableModel;
	protected StatisticsTableModel outboundCampaignManagerStateTableModel;

	private JCheckBoxMenuItem miRecordAgentCalls;

	/**
	 * Softphone listeners. Volume changes reach them through laterProxy rather than on the calling
	 * thread.
	 */
	private final LateredListenersProxy<SoftphoneListener> listeners =
	    LateredListenersProxy.create(SoftphoneListener.class);

	/**
	 * Permission flags last passed to updateUIForFlags. SupplierOnFlag, checkMenuItems, the agent
	 * popup and the broadcast dialog read them, and the field stays null until the first call.
	 */
	private boolean[] flags;

	protected GroupsFilterController<SupervisorAgentGroupValue> agentGroupsFilterController;
	protected GroupsFilterModel agentGroupsFilterModel;
	protected GroupsFilterController<SupervisorUserGroupValue> skillGroupsFilterController;
	protected GroupsFilterModel skillGroupsFilterModel;

	/**
	 * Random agent monitoring. The campaign popup starts and stops it per campaign, and the
	 * campaign view options read its monitored agent and campaign set.
	 */
	protected AgentRandomMonitor randomMonitor = new AgentRandomMonitor(this);
	/**
	 * Skill levels by skill id. Its key set is given to the broadcast message dialog as the
	 * supervisor's skills.
	 */
	protected Map<Long, UserSkillLevelValue> skillsMap = new HashMap<>();
	/**
	 * Holds each menu item together with the Boolean supplier that decides whether it is enabled.
	 */
	protected final ComponentsUpdater actionsEnabler = new ComponentsUpdater();

	/**
	 * Combined filter that the table data classes read through getFilter. It starts as the
	 * accept-all filter from the constructor and is rebuilt as an AND of the skill and agent group
	 * filters on each group filter change.
	 */
	private StatsDataFilter filter;
	private StatsDataFilter agentGroupsFilter;
	private StatsDataFilter skillGroupsFilter;
	private StatsDataFilter agentStatsFilter;

	protected ViewPeriodController<TimeRange> timeRangeController;
	protected ViewPeriodController<RollingTimePeriod> rollingTimePeriodController;

	/**
	 * Settings read from SettingsManager at start-up. Only its time format is applied here.
	 */
	protected StatisticsSettings currentSettings;
	protected Browser sccBrowser;
	/**
	 * Extension flags loaded in afterSessionCreated. isTextMediaEnabled tests bits 41 to 43 and
	 * isUnicodeAllowed tests bit 50, so both return false while it is still 0.
	 */
	protected long extentsFlags = 0;

	/**
	 * Single-thread throttling executor for runtime statistic refreshes, also handed to the
	 * details frames through their callback.
	 */
	private final ExecutorService swingThrottlingExecutor =
	    SimpleThrottlingExecutor.newSingleThreadExecutor(0.5, "SwingThrottler-%d");

	/**
	 * Prioritization settings shared by reference with CampaignStateDataViewOptions, which calls
	 * get() on it while painting running outbound rows. It starts as null.
	 */
	protected AtomicReference<OutboundCampaignPrioritizationSettings> cachedOutboundCampaignPrioritizationSettings =
	    new AtomicReference<>(null);

    /**
     * Installs an accept-all filter with empty name and tooltip, so the table data classes built
     * in doLoadUI see a non-null filter before any group filter change has happened.
     */
    public CCSupervisor() {
        filter = new StatsDataFilter() {
            @Override
            public boolean verify(GaugeOwner t) {
                return true;
            }

            @Override
            public String getName() {
                return "";
            }

            @Override
            public String getToolTip() {
                return "";
            }
        };
    }

	/**
	 * Listeners receive speaker and microphone volume changes forwarded by onSpeakerVolumeChange
	 * and onMicrophoneVolumeChange.
	 */
	public void addSoftphoneListener(SoftphoneListener listener) {
		listeners.addListener(listener);
	}

	public void removeSoftphoneListener(SoftphoneListener listener) {
		listeners.removeListener(listener);
	}

	/**
	 * Builds the main frame. The order matters: preferences, controllers and filters must exist
	 * before createMenuBar and createStatus use their menus and labels, and the tables must exist
	 * before createPopupMenus and any later filter change touch them.
	 */
	protected void doLoadUI() {
	    LOG.entering("doLoadUI");

		updateLoadingStatus(MessageConstants.MSG_CREAT_SUPERVISOR_UI);

		frame = new JFrame();
		String stationName = getPersonalInfo().getStationName();
		// The title always contains a station part, and the placeholder text is used when the
		// station name is null or empty.
		String title = Version.DOMAIN_SUPERVISOR_TITLE
				+ MessageFormat.format(
						UIConstants.TITLE_VERSION_STATION,
						StringUtils.isEmpty(stationName) ? UIConstants.TITLE_NONE
								: stationName);
		frame.setTitle(title);
		frame.setIconImage(CCImageCache.getSingleton().getImage("resources/images/domainSupervisor.png"));
		ToolTipManager.sharedInstance().setDismissDelay(TOOLTIPS_DISMISS_DELAY);
		// Closing the window does nothing by itself, so it always goes through the logout
		// confirmation in exitIfConfirmed.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exitIfConfirmed();
			}
		});

		// Creates PreferencesManager and starts its periodic sync before anything registers
		// persistent state.
		initPreferences();
		timeRangeController = new TimeRangeController();
		rollingTimePeriodController = new RollingTimePeriodController();
		initUfChangeNotificator();
		initStatisticSettings();
		initStatisticsFilters();

		initAlerts();

		initColorCodingRules();

		// The menu bar must follow the filter and controller setup: createViewMenu adds their
		// submenus, and createDashboardMenu fills the dashboardMenu field that updateUIForFlags
		// later uses.
		frame.setJMenuBar(createMenuBar());

		JPanel panel = new JPanel(new BorderLayout());

		updateLoadingStatus();
		panel.add(createTabPane());

		updateLoadingStatus();
		// The status bar comes after the tabs. It calls connectionStateChanged, which needs both
		// view-period controllers and the filter label.
		panel.add(createStatus(), "South");

		// Popup menus come last. They create items such as editAgentSkills and
		// randomMonitorCheckbox that updateUIForFlags dereferences.
		createPopupMenus();

		frame.getContentPane().add(panel);
		frame.pack();
	}

    /**
     * Registers Storage as a format listener and sends it the current format right away, so
     * Storage starts with the same UserFormat instance as the window.
     */
    private void initUfChangeNotificator() {
        LOG.entering("initUfChangeNotificator");
        ufChangeNotificator = new UserFormatChangeNotificator();
        ufChangeNotificator.addListener(Storage.getInstance());
        ufChangeNotificator.notifyListeners(uf);
    }

	/**
	 * Builds the agent-group and skill-group filter models, their menu controllers and their
	 * persistent items. The model listeners rebuild the filters and call dataChanged on the table
	 * models, so the models must not fire before createTabPane has built those tables.
	 */
	private void initStatisticsFilters() {
		LOG.entering("initStatisticsFilters");

		// initializing agent groups filter
		agentGroupsFilterModel = new GroupsFilterModel("agent_groups_filter");
		agentGroupsFilterModel.addListener(new ModelListener() {
			@Override
			public void changed() {
				onAgentGroupFilterChanged();
			}
		});
		agentGroupsFilterController = new AgentGroupsFilterController(
				agentGroupsFilterModel, getObjectsCache(), getUserId());
		persistentItems.add(agentGroupsFilterModel.getPersistentItem());

		// initializing skill groups filter
		skillGroupsFilterModel = new GroupsFilterModel("skill_groups_filter");
		skillGroupsFilterModel.addListener(new ModelListener() {
			@Override
			public void changed() {
				onSkillGroupFilterChanged();
			}
		});
		skillGroupsFilterController = new SkillGroupsFilterController(
				skillGroupsFilterModel, getObjectsCache(), getUserId());
		persistentItems.add(skillGroupsFilterModel.getPersistentItem());
	}

	/**
	 * Registers for settings changes, then reads the current settings and switches uf between the
	 * 12-hour and 24-hour clock.
	 */
	private synchronized void initStatisticSettings() {
		LOG.entering("initStatisticSettings");
		SettingsManager.getInstance().addListener(this);
		currentSettings = SettingsManager.getInstance().getSettings();
		if (currentSettings.getTimeFormat() == TimeFormat.TF_24_HOUR_BASED) {
			uf.set24HFormat();
		} else {
			uf.set12HFormat();
		}

	}

	/**
	 * Looks up the current user in the objects cache. It returns true when flag 48 of that user is
	 * not set, and false when the user is missing from the cache.
	 */
	protected boolean getCanViewDataForAllSkillsFlag() {
		SupervisorUserValue uv = getObjectsCache().getUsers().findById(getUserId());
		if (uv == null) {
			return false;
		}
		boolean[] myFlags = uv.getFlags();
		return FlagsUtil.isNotSet(myFlags, 48);
	}

	/**
	 * Allows the popup when the user may view every skill, or when one of the user's skill groups
	 * is among the campaign's skills. For example, if the user has skills 5 and 9 and the campaign
	 * has skill 9, the loop stops at 9 and returns true. A campaign or self user missing from the
	 * cache gives false.
	 */
	protected boolean canViewPopupForCampaign(long campaignId) {
		SupervisorCampaignValue campaign = getObjectsCache().getCampaigns().
				findById(campaignId);
		if (campaign == null) {
			LOG.warn("cannot find campaign in cache with the following ID: " + campaignId);
			return false;
		}
		SupervisorUserValue selfUserValue = getObjectsCache().getUsers().
				findById(getPersonalInfo().getUserId());
		if (selfUserValue == null) {
			LOG.error("cannot find self in user cache: " + getPersonalInfo().getUserId());
			return false;
		}
		boolean canViewPopup = getCanViewDataForAllSkillsFlag();
		if (!canViewPopup) {
			LOG.debug("campaign skills: " + campaign.getSkills());
			for (final UserSkillLevelValue skillLevel: selfUserValue.getUserSkillLevels()) {
				if (campaign.containsSkill(skillLevel.getUserGroupId())) {
					canViewPopup = true;
					break;
				}
			}
		}
		return canViewPopup;
	}

	/**
	 * With the all-skills flag, the agent-state table gets no item filter. Otherwise it gets a
	 * CallSkillStorageItemFilter bound to the current user.
	 */
	private void updateAgentStateFilters() {
		boolean isAllGroupsAllowed = getCanViewDataForAllSkillsFlag();
		if (isAllGroupsAllowed) {
			agentStateTableModel.setItemFilters(); // 0 filters passed
		} else {
			agentStateTableModel.setItemFilters(new CallSkillStorageItemFilter(Storage.getInstance(),
					getUserId()));
		}
	}

	/**
	 * Agent statistics always pass both group filters. A user without the all-skills flag also
	 * needs the logged-in-my-skills filter, so only agents within the user's skills appear.
	 */
	private void createAgentStatsFilter() {
		if (getCanViewDataForAllSkillsFlag()) {
			agentStatsFilter = new CompositeAndStatsDataFilter(skillGroupsFilter, agentGroupsFilter);
		} else {
			agentStatsFilter =
					new CompositeAndStatsDataFilter(
							skillGroupsFilter,
							agentGroupsFilter,
							new AcceptLoggedInMySkillsFilter(Storage.getInstance(),
									getUserId()));
		}
	}

	/**
	 * Maps the agent-group model mode to a concrete filter, with any unknown mode falling back to
	 * accept-all. It then rebuilds the combined filter with the current skill filter, refreshes
	 * the two agent tables and updates the status bar and alert listeners.
	 */
	private void onAgentGroupFilterChanged() {
		switch (agentGroupsFilterModel.getMode()) {
            case ALL_GROUPS:
                agentGroupsFilter = new AcceptAllAgentGroupsFilter();
                break;
            case MY_GROUPS:
                agentGroupsFilter = new AcceptMyAgentGroupsFilter(getUserId(),
                        getObjectsCache());
                break;
            case SELECTED_GROUPS:
                agentGroupsFilter = new AcceptSelectedAgentGroupsFilter(
                        agentGroupsFilterModel.getSelectedItems(),
                        getObjectsCache());
                break;
            default:
                agentGroupsFilter = new AcceptAllAgentGroupsFilter();
                break;
		}
		// The combined filter is recreated rather than mutated, because the table data classes
		// read it again through getFilter on each pass.
		filter = new CompositeAndStatsDataFilter(skillGroupsFilter,
				agentGroupsFilter);
		createAgentStatsFilter();
		updateAgentStateFilters();
		agentStateTableModel.dataChanged();
		agentStatsTableModel.dataChanged();
		updateUIOnFilterChanged();
	}

	/**
	 * Same flow as the agent-group handler, but the skill filter also applies to skills, user
	 * sessions, chats and every campaign table, so all of those models are refreshed.
	 */
	private void onSkillGroupFilterChanged() {
		switch (skillGroupsFilterModel.getMode()) {
            case ALL_GROUPS:
                skillGroupsFilter = new AcceptAllSkillsFilter();
                break;
            case MY_GROUPS:
                // The skill filters get chatSessionMap so they can resolve a chat session owner to
                // its data.
                skillGroupsFilter = new AcceptMySkillsFilter(getUserId(),
                        getObjectsCache(), chatSessionMap);
                break;
            case SELECTED_GROUPS:
                skillGroupsFilter = new AcceptSelectedSkillsFilter(
                        skillGroupsFilterModel.getSelectedItems(),
                        getObjectsCache(), chatSessionMap);
                break;
            default:
                skillGroupsFilter = new AcceptAllSkillsFilter();
                break;
		}
		filter = new CompositeAndStatsDataFilter(skillGroupsFilter,
				agentGroupsFilter);
		createAgentStatsFilter();
		updateAgentStateFilters();
		agentStateTableModel.dataChanged();
		agentStatsTableModel.dataChanged();
		skillGroupsTableModel.dataChanged();
		userSessionsTableModel.dataChanged();
		chatSessionsTableModel.dataChanged();
		outboundCampaignStatisticsTableModel.dataChanged();
		inboundCampaignStatisticsTableModel.dataChanged();
		autodialCampaignStatisticsTableModel.dataChanged();

		outboundCampaignManagerStateTableModel.dataChanged();
		campaignStateTableModel.dataChanged();

		updateUIOnFilterChanged();
	}

	/**
	 * Runs on the event thread: it tells the alert and color-coding managers about the new
	 * combined filter, then refreshes the filter label.
	 */
	private void updateUIOnFilterChanged() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				AlertManager.getInstance().onFilterModeChanged(
						getFilter());
				ColorCodingManager.getInstance().onFilterModeChanged(
						getFilter());
				updateFilterStatusBarLabel();
			}
		});
	}

	/**
	 * The label is left unchanged until both group filters have been created by their first change
	 * event.
	 */
	private void updateFilterStatusBarLabel() {
		if (agentGroupsFilter != null && skillGroupsFilter != null) {
			filterStatusBarLabel.setText(MessageFormat.format(Strings.FILTER_STATUS,
					agentGroupsFilter.getName(), skillGroupsFilter.getName()));
			filterStatusBarLabel.setToolTipText(MessageFormat.format(Strings.FILTER_STATUS_TOOLTIP,
					agentGroupsFilter.getToolTip(), skillGroupsFilter.getToolTip()));
		}

	}

	/**
	 * Exits only when the user answers Yes in the logout confirmation. Any other answer, including
	 * closing the dialog, keeps the client running.
	 */
	private void exitIfConfirmed() {
	    LOG.entering("exitIfConfirmed");

		if (JOptionPane.showConfirmDialog(getClientFrame(),
				MessageConstants.MSG_CONFIRM_LOGOUT_EXIT, UIConstants.TITLE_CONFIRM,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			exitClient();
		}
	}

	/**
	 * Applies the permission flag array: tab enablement by flags 25 to 29 (and 145 for text
	 * media), monitoring by flag 31, skill editing by 62, voicemail by 61, billing by 54,
	 * dashboard by 30 and field selection by 127. It stores the array in flags as its last step.
	 */
	protected void updateUIForFlags(boolean[] flags) {
		tabPane.setEnabledAt(USER_TAB, FlagsUtil.isSet(flags, 25));
		tabPane.setEnabledAt(AGENT_TAB, FlagsUtil.isSet(flags, 26));
		tabPane.setEnabledAt(STATION_TAB, FlagsUtil.isSet(flags, 27));
		tabPane.setEnabledAt(CHAT_TAB, FlagsUtil.isSet(flags, 28));
		tabPane.setEnabledAt(CAMPAIGN_TAB, FlagsUtil.isSet(flags, 29));
		if (isTextMediaEnabled()) {
			tabPane.setEnabledAt(TEXT_TAB,
					FlagsUtil.isSet(flags, 145));
		}

		// Random monitoring additionally needs the softphone, while manual start/stop monitoring
		// does not.
		startStopSilentMonitor.setEnabled(FlagsUtil.isSet(flags, 31) &&
				!isActivityBanned());
		randomMonitorCheckbox.setEnabled(FlagsUtil.isSet(flags, 31) &&
				!isActivityBanned() && usingSoftphone());

		updateAgentPopupMenu();

		// When the selected tab has just been disabled, selection moves to the first enabled tab.
		// If none is enabled, the selection stays where it was.
		if (!tabPane.isEnabledAt(tabPane.getSelectedIndex())) {
			int i = findFirstEnabledTab(tabPane);
			if (i > -1) {
				tabPane.setSelectedIndex(i);
			}
		}

		updatePopupCampaignMenu();

		// Show/hide "Edit Agent Skills" item and separator in agent popup menu
		canEditAgentSkills = FlagsUtil.isSet(flags, 62);
		// The separator right after Edit Agent Skills is hidden with it, so no double separator
		// remains. The index check skips this when the item is missing or is the last component.
		editAgentSkills.setVisible(canEditAgentSkills);
		int editAgentSkillId = agentPopupMenu.getComponentIndex(editAgentSkills);
		if (editAgentSkillId != -1 && editAgentSkillId < agentPopupMenu.getComponentCount() - 1) {
			Component c = agentPopupMenu.getComponent(editAgentSkillId + 1);
			if (c instanceof JSeparator) {
				c.setVisible(canEditAgentSkills);
			}
		}

		viewVoicemailRecordings.setEnabled(FlagsUtil.isSet(flags, 61));

		// Inverted flag: a set flag 54 means billing data is hidden from the gauges.
		final boolean canViewBilling = !FlagsUtil.isSet(flags, 54);

		GaugesManager.getInstance().onCanViewBillingFlagUpdated(canViewBilling);

		final boolean canAccessDashboardMenu = FlagsUtil.isSet(flags, 30);
		dashboardMenu.setEnabled(canAccessDashboardMenu);
		// Losing dashboard access also hides any open dashboard.
		DashboardManager.getInstance().hideDashboard(!canAccessDashboardMenu);

		// Also inverted: the shown-fields editor is available only while flag 127 is clear.
		showFields.setEnabled(FlagsUtil.isNotSet(flags, 127));

        this.flags = flags;
	}

	/**
	 * Refreshes campaign popup item states only when a row with a known campaign state is
	 * selected.
	 */
	private void updatePopupCampaignMenu() {
		CampaignStateValue csv = getSelectedCampaignStateValue(cpgStateTable);
		if (csv != null) {
			checkMenuItems(csv);
		}
	}

	/**
	 * Runtime refresh is disabled for a campaign in state 4 and enabled for every other state.
	 */
	private void updatePopupCampaignStatisticMenu() {
		CampaignStateValue csv = getSelectedCampaignStateValue(cpgMgrTable);
		if (csv != null) {
			refreshCampaignStatisticMenuItem.setEnabled(csv.getState() != 4);
		}
	}

	/**
	 * Recomputes the agent popup for the selected agent on the event thread, and does nothing when
	 * no agent is selected. Call recording can be toggled only while the agent is logged in and
	 * permanent recording is off.
	 */
	protected void updateAgentPopupMenu() {
		LOG.entering(Level.TRACE, "updateAgentPopupMenu");
		UIUtils.swingInvokeLater(new Runnable() {
			@Override
			public void run() {
				AgentStateValue asv = getSelectedAgent();
				if (asv != null) {
					LOG.debug("Agent State Value: " + asv);
					miRecordAgentCalls.setEnabled(asv.getRecState(AgentStateValue.RecStateType.PERMANENT) ==
							AgentStateValue.RecState.RS_OFF &&
							asv.isLoggedIn());
					miRecordAgentCalls.setSelected(asv.isRecordingEnabled());

					// While another supervisor barges in or whispers on this agent, both modes are
					// disabled for this supervisor. Otherwise each needs agent state 4 plus flag
					// 56 or 57.
					if (otherSupervisorMonitors(asv, getUserId(), MonitorType.BARGE_IN, MonitorType.WHISPERING)) {
						bargeIn.setEnabled(false);
						whisper.setEnabled(false);
					} else {
						boolean agentIsOnCall = asv.getState() == 4;
						bargeIn.setEnabled(agentIsOnCall && FlagsUtil.isSet(flags, 56));
						whisper.setEnabled(agentIsOnCall && FlagsUtil.isSet(flags, 57));
					}

					// The mode submenu is usable only while this supervisor monitors the agent in
					// a mode other than OFF, and the radio item for the current mode is selected.
					final MonitorType monitorType = asv.getMonitoringState(getUserId());
					monitorModeMenu.setEnabled(monitorType != null && monitorType != MonitorType.OFF);
					if (monitorType != null){
						switch (monitorType) {
						case SILENCE: silentMonitor.setSelected(true);
								break;
						case BARGE_IN: bargeIn.setSelected(true);
								break;
						case WHISPERING: whisper.setSelected(true);
								break;
						default: break;
						}
					}
				}
			}
		});
	}

	/**
	 * Index of the first enabled tab, or -1 when every tab is disabled.
	 */
	private static int findFirstEnabledTab(JTabbedPane tabPane) {
		for (int i = 0; i < tabPane.getTabCount(); i++) {
			if (tabPane.isEnabledAt(i))
				return i;
		}
		return -1;
	}

	/**
	 * Frame bounds are restored only on the first loadPrefs call, and persistent items are
	 * reloaded on every call.
	 */
	private boolean arePreferencesLoaded = false;

	/**
	 * Creates the preferences node on first use. It restores the frame bounds once (800 by 600
	 * when nothing is stored) and then loads each persistent item from the node.
	 */
	protected void loadPrefs() {
		if (userPrefs == null) {
			userPrefs = Preferences.userNodeForPackage(CCSupervisor.class);
		}

        if (!arePreferencesLoaded) {
            UIUtils.setFrameBounds(getClientFrame(), userPrefs, 800, 600);
            arePreferencesLoaded = true;
        }

		for (IPersistentItem<?> persistentItem : persistentItems) {
			persistentItem.load(userPrefs);
		}

	}

	/**
	 * Stores frame bounds and persistent items, then forces a final sync and stops the periodic
	 * one. Any exception is only logged, so the shutdown hook still goes on to close the
	 * connection.
	 */
	private void savePrefs() {
		try {
			if (userPrefs != null) {
				UIUtils.storeFrameBounds(getClientFrame(), userPrefs);
				for (IPersistentItem<?> persistentItem : persistentItems) {
					persistentItem.save(userPrefs);
				}
			}
			if( PreferencesManager.isInitialized() ) {
				PreferencesManager.getInstance().sync();
				PreferencesManager.getInstance().stopSync();
			}
			LOG.info("saved UI preferences");
		} catch (Exception e) {
			LOG.error("Failed to save preferences", e);
		}
	}

	/**
	 * Registers a JVM shutdown hook that saves preferences before closing the login connection
	 * with the code -2L.
	 */
	protected void setupShutdownHook() {
	    LOG.entering("setupShutdownHook");

		Runnable run = new Runnable() {
			@Override
			public void run() {
                LOG.entering("shutdownHook");
				savePrefs();

				getLoginConnection().close(-2L);
				LOG.exiting("shutdownHook");
			}
		};

		Runtime.getRuntime().addShutdownHook(new Thread(run,"CCSupervisor ShutdownHook"));
		LOG.info("shutdown hook has been set up");
        LOG.exiting("setupShutdownHook");
	}

	/**
	 * Hides the chat-related menu items for a support user.
	 */
	protected void doPrepareGui(){
		disableMenuItemForSupportUser(chatMenuItem);
		disableMenuItemForSupportUser(requestChatWithUserMenuItem);
		disableMenuItemForSupportUser(requestChatWithAgentMenuItem);
	}

	/**
	 * A support user is one whose id is missing from the users cache. For that user the item is
	 * both disabled and hidden, and null items are ignored.
	 */
	private void disableMenuItemForSupportUser(JMenuItem item){
		boolean isSupportUser = (null == getObjectsCache().getUsers().findById(getUserId()));
		if(item != null && isSupportUser){
			item.setEnabled(false);
			item.setVisible(false);
		}
	}

	/**
	 * Builds every popup menu. The campaign menus need cpgStateTable and the campaign table state,
	 * which exist once createTabPane has run.
	 */
	protected void createPopupMenus() {
		createUserPopupMenu();
		createAgentPopupMenu();
		createChatPopupMenu();
		createACDPopupMenu();

		createCampaignStatePopupMenu();
		createCampaignMgrPopupMenu();
	}

	/**
	 * Each campaign operation item runs its task on a new thread with a callback that captures the
	 * selected campaign. Each item is also registered with actionsEnabler on its permission flag,
	 * and checkMenuItems further restricts it by campaign state.
	 */
	protected void createCampaignStatePopupMenu() {
		campaignStatePopupMenu = new JPopupMenu(
				UIConstants.TITLE_CAMPAIGN_STATE_MENU);

		JMenuItem item = new JMenuItem(Strings.ACTION_VIEW_SYSTEM_MESSAGE);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ViewSystemMessage().execute();
			}
		});
		campaignStatePopupMenu.add(item);
		campaignStatePopupMenu.addSeparator();

		item = new JMenuItem(Strings.ACTION_START_CAMPAIGN);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// do not allow the user to repeat "start" for the same campaign
				addInCampaignsWaitingForStateUpdate(getSelectedCampaignStateValue(
						cpgStateTable).getCampaignId(), startCampaignMenuItem);
				// Callback creation happens on the event thread, so the campaign captured is the
				// one selected at click time even though the task runs later.
				new Thread(new StartCampaignTask(
						new SelectedCampaignCallbackImpl())).start();
			}
		});
		campaignStatePopupMenu.add(item);
		startCampaignMenuItem = item;
		actionsEnabler.add(item, new SupplierOnFlag(138));

		item = new JMenuItem(Strings.ACTION_STOP_CAMPAIGN);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// do not allow the user to repeat "stop" for the same campaign
				addInCampaignsWaitingForStateUpdate(getSelectedCampaignStateValue(
						cpgStateTable).getCampaignId(), stopCampaignMenuItem);
				new Thread(new StopCampaignTask(
						new SelectedCampaignCallbackImpl())).start();
			}
		});
		campaignStatePopupMenu.add(item);
		stopCampaignMenuItem = item;
		// One supplier on flag 139 is shared by Stop and Force Stop.
		Supplier<Boolean> stopCampaignSupplier = new SupplierOnFlag(139);
		actionsEnabler.add(item, stopCampaignSupplier);


		item = new JMenuItem(Strings.ACTION_FORCE_STOP_CAMPAIGN);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// do not allow the user to repeat "force stop" for the same campaign
				addInCampaignsWaitingForStateUpdate(getSelectedCampaignStateValue(
						cpgStateTable).getCampaignId(), forceStopCampaignMenuItem);
				new Thread(new ForceStopCampaignTask(
						new SelectedCampaignCallbackImpl())).start();
			}
		});
		campaignStatePopupMenu.add(item);
		actionsEnabler.add(item, stopCampaignSupplier);
		forceStopCampaignMenuItem = item;

		// The checkbox starts or stops random monitoring for the selected campaign. checkMenuItems
		// resets its checked state from the monitored campaign set whenever the popup is
		// refreshed.
		item = new JCheckBoxMenuItem(Strings.ACTION_RANDOMLY_MONITOR_AGENTS);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (((JCheckBoxMenuItem) e.getSource()).isSelected())
					randomMonitor.start(getSelectedCampaignStateValue(
							cpgStateTable).getCampaignId());
				else
					randomMonitor.stop(getSelectedCampaignStateValue(cpgStateTable)
							.getCampaignId());
			}
		});
		campaignStatePopupMenu.add(item);
		randomMonitorCheckbox = item;
		actionsEnabler.add(item, new SupplierOnFlag(31));

		campaignStatePopupMenu.addSeparator();

		// The reset items do not mark themselves as waiting. Only Start, Stop and Force Stop do.
		item = new JMenuItem(Strings.ACTION_RESET_CAMPAIGN);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread(
						new ResetCampaignTask(new SelectedCampaignCallbackImpl()))
						.start();
			}
		});
		campaignStatePopupMenu.add(item);
		resetCampaignMenuItem = item;
		actionsEnabler.add(item, new SupplierOnFlag(140));

		item = new JMenuItem(Strings.ACTION_RESET_DISPOSITIONS_IN_CAMPAIGN);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread(new ResetDispositionsTask(
						new SelectedCampaignCallbackImpl(), SupervisorDispositionValue
						.getComparator())).start();
			}
		});
		campaignStatePopupMenu.add(item);
		resetDispositionsMenuItem = item;
		actionsEnabler.add(item, new SupplierOnFlag(141));

		item = new JMenuItem(com.syratec.cc.ui.i18n.common.Strings.MENUITEM_RESET_LIST_POS);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread(new ResetListPosTask(
						new SelectedCampaignCallbackImpl())).start();
			}
		});
		campaignStatePopupMenu.add(item);
		resetListPosTaskMenuItem = item;
		actionsEnabler.add(item, new SupplierOnFlag(142));


		item = new JMenuItem(com.syratec.cc.ui.i18n.common.Strings.MENUITEM_RESET_CAMPAIGN_ABANDONCALLRATESTATS);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread(new ResetDropCallStatsTask(
						new SelectedCampaignCallbackImpl())).start();
			}
		});
		campaignStatePopupMenu.add(item);
		resetAbandonCallRateMenuItem = item;
		actionsEnabler.add(item, new SupplierOnFlag(143));
	}

	/**
	 * The single refresh item marks the clicked campaign as outdated, which greys its row through
	 * CampaignManagerDataViewOptions. It then queues a RefreshRuntimeStatistic on the throttling
	 * executor.
	 */
	protected void createCampaignMgrPopupMenu() {
		campaignMgrPopupMenu = new JPopupMenu(Strings.CAPTION_OUTBOUND_CAMPAIGN_MGR_MENU);
		JMenuItem item = new JMenuItem(Strings.ACTION_REFRESH_RUNTIME_STATISTIC);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = cpgMgrTable.getSelectedRow();
				if (row == -1) {
					return;
				}
				final GaugeCampaign campaign = (GaugeCampaign) cpgMgrTable
						.getModel().getValueAt(row, 0);
				if (campaign == null) {
					return;
				}
				outdatedCpgRuntimeStatistics.add(campaign.getId());
				getSwingThrottlingExecutor().execute(
						new RefreshRuntimeStatistic(Collections.singletonList(campaign.getId())));
			}
		});
		campaignMgrPopupMenu.add(item);
		refreshCampaignStatisticMenuItem = item;
	}

	/**
	 * Sending test calls needs at least one selected skill row and shows a warning otherwise. The
	 * item is enabled only while activity is not banned.
	 */
	protected void createACDPopupMenu() {
		acdPopupMenu = new JPopupMenu(UIConstants.TITLE_ACD_MENU);

		JMenuItem item = new JMenuItem(
				UIConstants.MENUITEM_SEND_TEST_CALL_TO_SKILLS);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (acdTable.getSelectedRow() != -1)
					new SendTestCallToSkills().execute();
				else
					Five9OptionPane.showWarningDialog(getClientFrame(),
							MessageConstants.MSG_SELECT_AT_LEAST_1_SKILL_TO_TEST);
			}
		});
		acdPopupMenu.add(item);
		actionsEnabler.add(item, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return !isActivityBanned();
            }
        });

	}

	/**
	 * Monitor and end actions both act on the selected chat session through the abstract methods.
	 */
	protected void createChatPopupMenu() {
		chatPopupMenu = new JPopupMenu(UIConstants.TITLE_CHAT_MENU);

		JMenuItem item = new JMenuItem(
				UIConstants.MENUITEM_MONITOR_CHAT_SESSION);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				monitorChatSession();
			}
		});
		chatPopupMenu.add(item);

		item = new JMenuItem(UIConstants.MENUITEM_END_CHAT_SESSION);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				endChatSession();
			}
		});
		chatPopupMenu.add(item);
	}

	/**
	 * Maps the selected row's agent owner to its state. It returns null when no row is selected,
	 * when the owner is null, or when the agent has no state entry yet.
	 */
	protected AgentStateValue getSelectedAgent() {
		int row = agentStateTable.getSelectedRow();
		if (row == -1)
			return null;
        GaugeAgent agent = (GaugeAgent) agentStateTable.getModel().getValueAt(row, 0);
        return agent == null ? null : agentStateMap.get(agent.getId());
	}

	/**
	 * Builds the agent menu. Each action is deferred with invokeLater so the menu closes first.
	 * The item order matters, because updateUIForFlags looks for a separator immediately after
	 * editAgentSkills.
	 */
	protected void createAgentPopupMenu() {
	    LOG.entering("createAgentPopupMenu");

		agentPopupMenu = new JPopupMenu(UIConstants.TITLE_AGENT_MENU);

		JMenuItem item = new JMenuItem(Strings.ACTION_VIEW_CALLBACKS);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new ViewCallbacks());
			}
		});
		agentPopupMenu.add(item);

		viewVoicemailRecordings = new JMenuItem(Strings.ACTION_VIEW_VOICEMAIL_RECORDINGS);
		viewVoicemailRecordings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new ViewRecordings());
			}
		});
		agentPopupMenu.add(viewVoicemailRecordings);

		item = new JMenuItem(Strings.ACTION_VIEW_SESSION_HISTORY);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new ViewSessionHistory());
			}
		});
		agentPopupMenu.add(item);

		item = new JMenuItem(Strings.ACTION_VIEW_MESSAGES_SENT);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new ViewMessagesSent());
			}
		});
		agentPopupMenu.add(item);

		item = new JMenuItem(Strings.ACTION_VIEW_MESSAGES_RECEIVED);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new ViewMessagesReceived());
			}
		});
		agentPopupMenu.add(item);

		item = new JMenuItem(Strings.ACTION_VIEW_PARKED_CALLS);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new ViewParkedCalls());
			}
		});
		agentPopupMenu.add(item);

		agentPopupMenu.addSeparator();

		editAgentSkills = new JMenuItem(Strings.ACTION_EDIT_AGENT_SKILLS);
		editAgentSkills.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editAgentSkills();
			}
		});
		agentPopupMenu.add(editAgentSkills);
		// This separator must stay directly after editAgentSkills, since updateUIForFlags shows
		// and hides it together with that item.
		agentPopupMenu.addSeparator();

		// add 'send test call' menu item
		item = new JMenuItem(Strings.ACTION_SEND_TEST_CALL);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new SendTestCall());
            }
        });
        agentPopupMenu.add(item);
        sendTestCall = item;
        actionsEnabler.add(item, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return !isActivityBanned();
            }
        });

		requestChatWithAgentMenuItem = new JMenuItem(Strings.ACTION_REQUEST_CHAT_WITH_AGENT);
		requestChatWithAgentMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new RequestChatWithAgent());
			}
		});
		agentPopupMenu.add(requestChatWithAgentMenuItem);

		item = new JMenuItem(Strings.ACTION_SEND_MESSAGE_TO_AGENT);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new SendMessageToAgent());
			}
		});
		agentPopupMenu.add(item);
		agentPopupMenu.addSeparator();

		startStopSilentMonitor = new JMenuItem(Strings.ACTION_START_STOP_MONITOR_AGENT);
		startStopSilentMonitor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                // A null monitor type makes MonitorAgentTask toggle monitoring with a
                // confirmation. The mode items below pass an explicit type and skip the start
                // confirmation.
                SwingUtilities.invokeLater(new MonitorAgentTask(getSelectedAgent(),null));
			}
		});
		agentPopupMenu.add(startStopSilentMonitor);
		actionsEnabler.add(startStopSilentMonitor, new SupplierOnFlag(31));

		monitorModeMenu = new JMenu(Strings.TEXT_MONITOR_MODE);

		silentMonitor = new JRadioButtonMenuItem(Strings.ACTION_MONITOR_MODE_SILENT);
		silentMonitor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new MonitorAgentTask(getSelectedAgent(),MonitorType.SILENCE));
			}
		});
		monitorModeMenu.add(silentMonitor);

		bargeIn = new JRadioButtonMenuItem(Strings.ACTION_MONITOR_MODE_BARGEIN);
		bargeIn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new MonitorAgentTask(getSelectedAgent(),MonitorType.BARGE_IN));
			}
		});
		monitorModeMenu.add(bargeIn);

		whisper = new JRadioButtonMenuItem(Strings.ACTION_MONITOR_MODE_WHISPER);
		whisper.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new MonitorAgentTask(getSelectedAgent(),MonitorType.WHISPERING));
			}
		});
		monitorModeMenu.add(whisper);

		// Grouping makes the three mode radio items mutually exclusive, so updateAgentPopupMenu
		// selecting one clears the others.
		ButtonGroup monitorModeGroup = new ButtonGroup();
		monitorModeGroup.add(bargeIn);
		monitorModeGroup.add(whisper);
		monitorModeGroup.add(silentMonitor);


		agentPopupMenu.add(monitorModeMenu);

		// Lists the supervisors monitoring the selected agent, or warns when nobody is monitoring.
		// Any exception is only printed.
		item = new JMenuItem(Strings.ACTION_LIST_SUPERVISORS_MONITOR_AGENT);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					AgentStateValue asv = getSelectedAgent();
					if (asv == null)
						return;
					if (!asv.isBeingMonitored()) {
						Five9OptionPane.showWarningDialog(getClientFrame(),
								MessageFormat.format(MessageConstants.MSG_NOT_MONITORED,
										asv.getUsername()));
						return;
					}
					JList list = UIUtils.createList(asv.getUsersMonitoring()
							.toArray());
					list.setCellRenderer(new Id2NameListCellRenderer(
							getObjectsCache().getUsers(), CCImageCache
									.getSingleton().getIcon(
											"resources/images/supervisor-small.png")));
					Object[] msg = {
							MessageFormat.format(MessageConstants.MSG_SUPERVISORS_MONITORING, asv.getUsername()),
							new JScrollPane(list) };
					Five9OptionPane
							.showMessageDialog(getClientFrame(), msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		agentPopupMenu.add(item);

		agentPopupMenu.addSeparator();

		item = new JMenuItem(Strings.ACTION_SWITCH_AGENT_VM_READY_VM_NOT_READY_STATE);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new SwitchAgentVMReadyNotReadyState());
			}
		});
		agentPopupMenu.add(item);

		agentPopupMenu.addSeparator();

		miRecordAgentCalls = new JCheckBoxMenuItem(Strings.ACTION_RECORD_CALLS_THIS_SESSION);
		miRecordAgentCalls.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                // The checkbox's new selected state is captured at click time and passed with the
                // agent to setRecordAgentCallsEnabled.
                SwingUtilities.invokeLater(new SetRecordAgentCallsEnabled(getSelectedAgent(), miRecordAgentCalls.isSelected()));
			}
		});
		agentPopupMenu.add(miRecordAgentCalls);
	}

	/**
	 * Queues a refresh of the agent popup items before returning the menu for display.
	 */
	protected JPopupMenu getAgentPopupMenu() {
		updateAgentPopupMenu();
		return agentPopupMenu;
	}

	/**
	 * Logout, chat request and message actions on the selected user session, each deferred to the
	 * event queue.
	 */
	protected void createUserPopupMenu() {
		userPopupMenu = new JPopupMenu(UIConstants.TITLE_USER_MENU);

		JMenuItem item = new JMenuItem(UIConstants.MENUITEM_LOGOUT_USER);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new LogoutUser());
			}
		});
		userPopupMenu.add(item);

		userPopupMenu.addSeparator();

		requestChatWithUserMenuItem = new JMenuItem(UIConstants.MENUITEM_REQUEST_CHAT_WITH_USER);
		requestChatWithUserMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new RequestChatWithUser());
			}
		});
		userPopupMenu.add(requestChatWithUserMenuItem);

		item = new JMenuItem(UIConstants.MENUITEM_SEND_MESSAGE_TO_USER);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new SendMessageToUser());
			}
		});
		userPopupMenu.add(item);
	}

	/**
	 * Menu order is Actions, View, Dashboard, Help. The dashboard menu is kept in a field for
	 * updateUIForFlags.
	 */
	protected JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(createActionMenu());
		menuBar.add(createViewMenu());
		dashboardMenu = createDashboardMenu();
		if (dashboardMenu != null) {
			menuBar.add(dashboardMenu);
		}
		menuBar.add(createHelpMenu());
		return menuBar;
	}

	/**
	 * Restart Station and Make Echo Call start disabled when the user has no station name. Both
	 * run on new threads, so their server calls do not block the event thread.
	 */
	protected JMenu createActionMenu() {
		JMenu menu = new JMenu();
		com.syratec.i18n.Translator.applyLabelEx(menu, com.syratec.cc.ui.i18n.common.Strings.ACTION_ACTIONS);

		JMenuItem menuItem = new JMenuItem();
		com.syratec.i18n.Translator.applyLabelEx(menuItem, Strings.ACTION_RESTART_STATION);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread(new RestartStation()).start();
			}
		});
		menu.add(menuItem);
		restartStation = menuItem;
		String stationName = getPersonalInfo().getStationName();
		restartStation.setEnabled(!StrUtils.isEmpty(stationName));

		menuItem = new JMenuItem();
		com.syratec.i18n.Translator.applyLabelEx(menuItem, Strings.ACTION_MAKE_ECHO_CALL);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread(new MakeEchoCall()).start();
			}
		});
		menu.add(menuItem);
		makeEchoCall = menuItem;
        actionsEnabler.add(menuItem, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return !isActivityBanned();
            }
        });

		// This overrides the initial state from the supplier-registered item. Without a station,
		// echo calls start disabled.
		makeEchoCall.setEnabled(!StrUtils.isEmpty(stationName));

		chatMenuItem = new JMenuItem();
		com.syratec.i18n.Translator.applyLabelEx(chatMenuItem,
				com.syratec.cc.ui.i18n.common.Strings.ACTION_CREATE_CHAT_SESSION);
		chatMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread(new CreateChatSession()).start();
			}
		});
		menu.add(chatMenuItem);

		menuItem = new JMenuItem();
		com.syratec.i18n.Translator.applyLabelEx(menuItem,
				com.syratec.cc.ui.i18n.common.Strings.ACTION_SEND_BROADCAST_MESSAGE);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			    LOG.entering("send broadcast message");

				// The supervisor's agent groups are recomputed from the cache on each click, so
				// group membership changes are picked up.
				Set<Long> myAgentGroups = new HashSet<>();
				for (SupervisorAgentGroupValue group : getObjectsCache().getAgentGroups().getValues()) {
					if (group.containsUser(getUserId())) {
						myAgentGroups.add(group.getId());
					}
				}

				BroadcastMessageDialog dlg = new BroadcastMessageDialog(getClientFrame(),
						skillsMap.keySet(), myAgentGroups,
						FlagsUtil.isSet(flags, 60),
						new BroadcastMessageDialogListenerImpl(CCSupervisor.this),
                        CCSupervisor.this);

				dlg.setVisible(true);
			}
		});
		// Ctrl+S opens the broadcast dialog.
		menuItem.setAccelerator(KeyStroke.getKeyStroke('S',
				java.awt.event.InputEvent.CTRL_MASK, false));
		menu.add(menuItem);

		menuItem = new JMenuItem();
		com.syratec.i18n.Translator.applyLabelEx(menuItem,Strings.ACTION_STOP_ALARM_PLAYING);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AlertManager.getInstance().stopAlarmPlaying();
			}
		});
		menu.add(menuItem);
		menu.add(createMaintenanceMenu());

		menu.addSeparator();

		menuItem = new JMenuItem();
		com.syratec.i18n.Translator.applyLabelEx(menuItem,
				com.syratec.cc.ui.i18n.common.Strings.ACTION_LOGOUT_EXIT);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exitIfConfirmed();
			}
		});
		menu.add(menuItem);
		return menu;
	}

	/**
	 * When the dashboard is unsupported, the menu holds one disabled explanatory entry instead of
	 * the create and open actions.
	 */
	private JMenu createDashboardMenu() {
		LOG.entering("createDashboardMenu");
		JMenu menu = new JMenu();
		com.syratec.i18n.Translator.applyLabelEx(menu, Strings.ACTION_DASHBOARD_MENU);

		if (DashboardManager.getInstance().isSupported()) {
			menu.add((JMenuItem) com.syratec.i18n.Translator.applyActionEx(new JMenuItem(),
					DashboardManager.getInstance().getAction("create_dashboard_command")));
			menu.add((JMenuItem) com.syratec.i18n.Translator.applyActionEx(new JMenuItem(),
					DashboardManager.getInstance().getAction("open_dashboard_command")));
		} else {
			menu.add(MessageConstants.MSG_DASHBOARD_EXCEL_REQUIRED).setEnabled(false);
		}
		return menu;
	}

	protected JMenu createHelpMenu() {
		JMenu menu = new JMenu();
		com.syratec.i18n.Translator.applyLabelEx(menu, com.syratec.cc.ui.i18n.common.Strings.ACTION_HELP);

		JMenuItem menuItem = new JMenuItem();
		com.syratec.i18n.Translator
				.applyLabelEx(menuItem, com.syratec.cc.ui.i18n.common.Strings.ACTION_CONTENTS);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				helpContents();
			}
		});
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem();
		com.syratec.i18n.Translator.applyLabelEx(menuItem, com.syratec.cc.ui.i18n.common.Strings.ACTION_ABOUT);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				about();
			}
		});
		menu.add(menuItem);
		return menu;
	}

	/**
	 * Holds the view-period submenus, preferences, shown-fields and both group-filter submenus. It
	 * relies on the controllers created earlier in doLoadUI.
	 */
	private JMenu createViewMenu() {
		JMenu menu = new JMenu();
		com.syratec.i18n.Translator.applyLabelEx(menu, com.syratec.cc.ui.i18n.common.Strings.ACTION_VIEW);

		JMenuItem preferences = new JMenuItem();
		com.syratec.i18n.Translator.applyLabelEx(preferences, Strings.ACTION_VIEW_PREFERENCES);
		preferences.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PreferencesDialog.showDialog(new PreferencesDialog.PreferencesDialogCallback() {
					@Override
					public boolean isActivityBanned() {
						return CCSupervisor.this.isActivityBanned();
					}
				});
			}
		});
        actionsEnabler.add(preferences, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return !isActivityBanned();
            }
        });

		showFields = new JMenuItem();
		com.syratec.i18n.Translator.applyLabelEx(showFields, Strings.ACTION_VIEW_SELECT_SHOWN_FIELDS);
		showFields.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ShownColumnsEditor.showEditor();
			}
		});

		menu.add(timeRangeController.getMenu());
		menu.add(rollingTimePeriodController.getMenu());
		menu.add(preferences);
		menu.add(showFields);
		menu.add(skillGroupsFilterController.getMenu());
		menu.add(agentGroupsFilterController.getMenu());
		return menu;
	}

	protected JToolBar createToolBar() {
		return new JToolBar(UIConstants.TITLE_PD_SUPERVISOR_TOOLBAR);
	}

	/**
	 * Each tab index is read from getTabCount just before its tab is added, so the static indices
	 * match the actual layout whether or not the text-media tab exists. The selected tab is
	 * persisted under MAIN_TAB_PANE_ID.
	 */
	protected JTabbedPane createTabPane() {
		tabPane = UIUtils.createTabbedPane();
		tabPane.setBorder(BorderFactory.createLoweredBevelBorder());
		updateLoadingStatus();
		USER_TAB = tabPane.getTabCount();
		tabPane.add(Strings.TEXT_USERS, createUserPanel());
		tabPane.setIconAt(USER_TAB, CCImageCache.getSingleton().getIcon("resources/images/user.png"));
		updateLoadingStatus();
		AGENT_TAB = tabPane.getTabCount();
		tabPane.add(Strings.TEXT_AGENTS, createAgentPanel());
		tabPane.setIconAt(AGENT_TAB, CCImageCache.getSingleton().getIcon("resources/images/agent-small.png"));
		updateLoadingStatus();

		if (isTextMediaEnabled()) {
			TEXT_TAB = tabPane.getTabCount();
			tabPane.add(Strings.CAPTION_SCC_PANEL, createSccPanel());
			tabPane.setIconAt(TEXT_TAB, CCImageCache.getSingleton().getIcon("resources/images/agent-small.png"));
		}

		updateLoadingStatus();
		STATION_TAB = tabPane.getTabCount();
		tabPane.add(Strings.TEXT_STATIONS, createStationPanel());
		tabPane.setIconAt(STATION_TAB, CCImageCache.getSingleton().getIcon("resources/images/phone.png"));
		updateLoadingStatus();
		CHAT_TAB = tabPane.getTabCount();
		tabPane.add(Strings.TEXT_CHAT_SESSIONS, createChatPanel());
		tabPane.setIconAt(CHAT_TAB, CCImageCache.getSingleton().getIcon("resources/images/chat.png"));
		updateLoadingStatus();
		CAMPAIGN_TAB = tabPane.getTabCount();
		tabPane.add(Strings.TEXT_CAMPAIGNS, createCampaignPanel());
		tabPane.setIconAt(CAMPAIGN_TAB, CCImageCache.getSingleton().getIcon("resources/images/campaign.png"));
		persistentItems.add(Persistency.createPersistentItem(tabPane, MAIN_TAB_PANE_ID));

		return tabPane;
	}

	/**
	 * Campaign state and manager tables sit side by side above the statistics tabs. Resize weights
	 * give the top half 50 percent and the state table 70 percent of the top when the window
	 * resizes.
	 */
	protected Component createCampaignPanel() {
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		JSplitPane subSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		subSplit.setLeftComponent(createCampaignStatePanel());
		subSplit.setRightComponent(createCampaignManagerPanel());

		split.setTopComponent(subSplit);
		split.setBottomComponent(createCampaignStatsPanel());
		split.setResizeWeight(.50);
		subSplit.setResizeWeight(.7);

		persistentItems.add(Persistency.createPersistentItem(split, CAMPAIGN_SPLIT_ID));
		persistentItems.add(Persistency.createPersistentItem(subSplit, CAMPAIGN_SUBSPLIT_ID));

		return split;
	}

	/**
	 * Double left-click opens the details frame. Right-click shows the refresh popup, and its item
	 * state is refreshed only when the campaign is still in the cache.
	 */
	protected JPanel createCampaignManagerPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(UIUtils.createBorder(UIConstants.TITLE_OUTBOUND_CAMPAIGN_MANAGER));

		StatisticsData data = new CampaignManagerData(Storage.getInstance());
		outboundCampaignManagerStateTableModel = new StatisticsTableModel(data,
				new CampaignManagerDataViewOptions(outdatedCpgRuntimeStatistics));
		cpgMgrTable = outboundCampaignManagerStateTableModel.getTable();

		cpgMgrTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					new DisplayCampaignManagerDetails().execute();
				} else if (e.getClickCount() == 1
						&& SwingUtilities.isRightMouseButton(e)) {
					int row = cpgMgrTable.getSelectedRow();
					GaugeCampaign campaign = row == -1 ? null : (GaugeCampaign) cpgMgrTable
							.getModel().getValueAt(row, 0);
					if (campaign == null) {
						return;
					}
					if (getObjectsCache().getCampaigns().findById(campaign.getId()) != null) {
						updatePopupCampaignStatisticMenu();
					}
					campaignMgrPopupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
		// F5 refreshes every outbound or autodial campaign whose state is 0 or 3, in one batched
		// request.
		UIUtils.addAcceleratorForComponent(cpgMgrTable, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				List<Long> campaigns = new ArrayList<>();
				for (CampaignStateValue cpg : cpgStateHash.values()) {
					if(!cpg.isOutbound() && !cpg.isAutodial()) continue;
					if(cpg.getState()  != 0 && cpg.getState() != 3) continue;
					campaigns.add(cpg.getCampaignId());
				}
				getSwingThrottlingExecutor().execute(new RefreshRuntimeStatistic(campaigns));
			}
		}, KeyStroke.getKeyStroke("F5"), 0);

		JScrollPane scroll = UIUtils.createScrollPane(cpgMgrTable);
		panel.add(scroll);

		return panel;
	}

	/**
	 * Three tabs share one data class. The type 0, 1 or 2 given with each gauge group is matched
	 * against CampaignStateValue.getType to decide which campaigns appear on that tab.
	 */
	protected JPanel createCampaignStatsPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(UIUtils.createBorder(UIConstants.TITLE_CAMPAIGN_STATISTICS));

		JTabbedPane tabs = new JTabbedPane();
		Storage storage = Storage.getInstance();
		outboundCampaignStatisticsTableModel = createCampaignTable(tabs,
				new CampaignStatisticsData(storage, GaugeGroup.OUTBOUND_CAMPAIGN_STATS, 0));
		inboundCampaignStatisticsTableModel = createCampaignTable(tabs,
				new CampaignStatisticsData(storage, GaugeGroup.INBOUND_CAMPAIGN_STATS, 1));
		autodialCampaignStatisticsTableModel = createCampaignTable(tabs,
				new CampaignStatisticsData(storage, GaugeGroup.AUTODIAL_CAMPAIGN_STATS, 2));

		persistentItems.add(Persistency.createPersistentItem(tabs, CAMPAIGN_STATS_TAB_PANE_ID));

		panel.add(tabs);
		return panel;
	}

	/**
	 * Creates one campaign statistics table and adds it as a tab titled by its gauge group.
	 */
	private StatisticsTableModel createCampaignTable(JTabbedPane tabs, StatisticsData campaignData) {
		Translator translator = Translator.getInstance();
		StatisticsTableModel campaignStatsModel = new StatisticsTableModel(campaignData, new DefaultStatisticsDataViewOptions());
		final JTable cpgStatsTable = campaignStatsModel.getTable();

		JScrollPane scroll = UIUtils.createScrollPane(cpgStatsTable);
		tabs.add(translator.translateGaugeGroup(campaignData.getGaugeGroup()), scroll);

		// Ctrl+Alt+Shift+Down logs the total calls associated with agents for the selected
		// campaign.
		UIUtils.addAcceleratorForComponent(cpgStatsTable, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i = cpgStatsTable.getSelectedRow();
				GaugeCampaign owner = (GaugeCampaign)cpgStatsTable.getModel().getValueAt(i, 0);
				if (owner == null) {
					return;
				}
				Gauge gauge = GaugesManager.getInstance().getGauge("auxiliary/totalCallsAssociatedWithAgents");
				StorageItem item = Storage.getInstance().getValue(owner, gauge);
				if (item == null) {
					return;
				}
				LOG.info("Campaign Name=" + getObjectsCache().getCampaigns().getName(owner.getId()) +
						"; Total Calls Associated With Agents=" + item.getValue());
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
				InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK, false), 0);
		return campaignStatsModel;
	}

	/**
	 * Creates the campaign's list on first use. Repeated clicks can add the same item more than
	 * once, and all entries go away together in removeFromCampaignsWaitingForStateUpdate.
	 */
	protected void addInCampaignsWaitingForStateUpdate(Long campaignId, JMenuItem menuItem) {
		List<JMenuItem> items = campaignsWaitingForStateUpdate.get(campaignId);
		if (items == null) {
			campaignsWaitingForStateUpdate.put(campaignId, items = new ArrayList<>());
		}
		items.add(menuItem);
	}

	protected void removeFromCampaignsWaitingForStateUpdate(Long campaignId) {
		campaignsWaitingForStateUpdate.remove(campaignId);
	}

	/**
	 * True only if this exact menu item was recorded for the campaign. Other items of the same
	 * campaign stay unaffected.
	 */
	protected boolean campaignIsWaitingForStateUpdate(CampaignStateValue csv, JMenuItem menuItem) {
		List<JMenuItem> items = campaignsWaitingForStateUpdate.get(csv.getCampaignId());
		return items != null ? items.contains(menuItem) : false;
	}

	/**
	 * Enables each campaign item by waiting status, campaign state, permission flag and activity
	 * ban. For example, with state 3 and flags 138 and 139 set, both Start (0 or 3) and Stop (1 or
	 * 3) are enabled. Reset, dispositions and list position are never offered for inbound
	 * campaigns.
	 */
	private void checkMenuItems(CampaignStateValue csv) {
	    LOG.entering("checkMenuItems", csv);

		startCampaignMenuItem.setEnabled(!campaignIsWaitingForStateUpdate(
				csv, startCampaignMenuItem)
				&& (csv.getState() == 0 || csv.getState() == 3)
				&& FlagsUtil
						.isSet(flags, 138) && !isActivityBanned());

		stopCampaignMenuItem.setEnabled(!campaignIsWaitingForStateUpdate(csv,
				stopCampaignMenuItem)
				&& (csv.getState() == 1 || csv.getState() == 3)
				&& FlagsUtil
						.isSet(flags, 139) && !isActivityBanned());

		forceStopCampaignMenuItem.setEnabled(
				!campaignIsWaitingForStateUpdate(csv, forceStopCampaignMenuItem)
						&& csv.getState() != 0
						&& csv.getState() != 4
						&& FlagsUtil
								.isSet(flags, 139));

		resetCampaignMenuItem.setEnabled(!(csv
				.isInbound())
				&& csv.getState() == 0
				&& FlagsUtil.isSet(flags,
						140) && !isActivityBanned());

		resetDispositionsMenuItem.setEnabled(!csv
				.isInbound()
				&& csv.getState() == 0
				&& FlagsUtil
						.isSet(flags,
								141) && !isActivityBanned());

		resetListPosTaskMenuItem
				.setEnabled(!(csv.isInbound())
						&& csv.getState() != 4
						&& FlagsUtil
								.isSet(flags,
										142) && !isActivityBanned());

		resetAbandonCallRateMenuItem
			    .setEnabled(  csv.isOutbound()
						&& !isActivityBanned()
						&& csv.getState() == 0
						&& FlagsUtil.isSet(flags, 143));

		randomMonitorCheckbox.setSelected(randomMonitor.getMonitoredCampaignSet()
				.contains(csv.getCampaignId()));


	}

	/**
	 * Asks for the prioritization settings before building the state table, whose view options
	 * share cachedOutboundCampaignPrioritizationSettings. A single right-click first selects the
	 * row under the pointer, so the popup acts on that row.
	 */
	protected JPanel createCampaignStatePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(UIUtils.createBorder(UIConstants.TITLE_CAMPAIGN_STATE));

		StatisticsData data = new CampaignStateData(Storage.getInstance());
		getOutboundCampaignPrioritizationSettings();

		campaignStateTableModel = new StatisticsTableModel(data, new CampaignStateDataViewOptions(randomMonitor, cpgStateHash,
				cachedOutboundCampaignPrioritizationSettings));
		cpgStateTable = campaignStateTableModel.getTable();

		cpgStateTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
					cpgStateTable.setRowSelectionInterval(cpgStateTable
							.rowAtPoint(e.getPoint()), cpgStateTable
							.rowAtPoint(e.getPoint()));
					updatePopupCampaignMenu();
					campaignStatePopupMenu.show(e.getComponent(), e.getX(), e
							.getY());
				}
			}
		});

		JScrollPane scroll = UIUtils.createScrollPane(cpgStateTable);
		panel.add(scroll);

		return panel;
	}

    /**
     * Station rows show the station id itself as the owner name.
     */
    private class StationData extends BaseStatisticsData {
        public StationData(Storage storage) {
            super(storage, GaugeGroup.STATIONS, CCSupervisor.this.getFilter(), false);
        }

        @Override
        public String getOwnerName(GaugeOwner owner) {
            return ((GaugeStation) owner).getId().toString();
        }

        @Override
        public String getOwnerTitle() {
            return UIConstants.COLUMN_STATION_ID;
        }
    }

	protected Component createStationPanel() {
		JPanel stationPanel = new JPanel(new BorderLayout());

		stationPanel.setBorder(UIUtils.createBorder(UIConstants.TITLE_STATIONS_LICENSED));

		StatisticsData data = new StationData(Storage.getInstance());
		StatisticsTableModel model = new StatisticsTableModel(data, new DefaultStatisticsDataViewOptions(),
				new StationIdComparator(data));
		stationTable = model.getTable();

		JScrollPane stationScroll = UIUtils.createScrollPane(stationTable);
		stationPanel.add(stationScroll);

		return stationPanel;
	}

	/**
	 * Orders station ids numerically when both parse as longs, so "9" sorts before "10". Otherwise
	 * it falls back to case-insensitive text order.
	 */
	private static class StationIdComparator implements Comparator<Object>,
			Serializable {
        private static final long serialVersionUID = 1L;

		private final StatisticsData data;

		StationIdComparator(StatisticsData data) {
			this.data = data;
		}

		@Override
		public int compare(Object o1, Object o2) {
			String s1 = data.getOwnerName((GaugeOwner) o1);
			String s2 = data.getOwnerName((GaugeOwner) o2);
			try {
				return Long.valueOf(s1).compareTo(Long.valueOf(s2));
			} catch (NumberFormatException e) {
				LOG.debug("Failed to compare station IDs as numbers: " + s1 + ", " + s2);
				return s1.compareToIgnoreCase(s2);
			}
		}
	}

	/**
	 * Agent state on top with 30 percent of the resize space. Agent statistics and the skill (ACD)
	 * table share the bottom at 60/40.
	 */
	protected Component createAgentPanel() {
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		JSplitPane subSplit = new JSplitPane();

		split.setTopComponent(createAgentStatePanel());
		subSplit.setLeftComponent(createAgentStatsPanel());
		subSplit.setRightComponent(createACDPanel());
		split.setBottomComponent(subSplit);

		split.setResizeWeight(0.3);
		subSplit.setResizeWeight(0.6);

		persistentItems.add(Persistency.createPersistentItem(split, AGENT_SPLIT_ID));
		persistentItems.add(Persistency.createPersistentItem(subSplit, AGENT_SUBSPLIT_ID));

		return split;
	}

	/**
	 * Gives the embedded browser a data directory per user and role, built from sanitized names.
	 * The reconnect and ticket hashes are registered with the browser log filter before the
	 * browser is created. If creation fails, the error is logged, the panel stays empty and
	 * sccBrowser remains null.
	 */
	protected Component createSccPanel() {
		JPanel sccPanel = new JPanel(new BorderLayout());
		sccPanel.setBorder(UIUtils.createBorder(Strings.CAPTION_SCC_PANEL));
		try {
			BrowserFactory.setDataDir("" + FileUtils.safeFilename(getPersonalInfo().getUserName()) +
					File.separator + FileUtils.safeFilename(getPersonalInfo().getUserRoleName()));
			BrowserLogFilter.addSecureValue(getPersonalInfo().getReconnectHash());
			BrowserLogFilter.addSecureValue(getPersonalInfo().getTopicTicketHash());
			sccBrowser = BrowserFactory.create();
			sccPanel.add(sccBrowser.getView());
		} catch (LinkageError | RuntimeException t) {
			LOG.error("failed to create browser for embedded SCC page", t);
		}
		return sccPanel;

	}

    /**
     * Skill rows named through the skills cache and admitted by the current combined filter.
     */
    private class SkillGroupData extends BaseStatisticsData {
        public SkillGroupData(Storage storage) {
            super(storage, GaugeGroup.ACD_STATS, CCSupervisor.this.getFilter(), false);
        }

        @Override
        public String getOwnerName(GaugeOwner owner) {
            return getObjectsCache().getSkills().getName(((GaugeSkillGroup) owner).getId());
        }

        @Override
        public String getOwnerTitle() {
            return Strings.TEXT_SKILL_NAME;
        }


        @Override
        protected boolean addOwner(GaugeOwner owner) {
            return CCSupervisor.this.getFilter() != null ? CCSupervisor.this.getFilter().verify(owner) : true;
        }
    }

	/**
	 * Multiple selection lets a test call target several skills. Right-click shows the popup only
	 * when at least one skill is selected, and a double left-click requests a detailed snapshot.
	 */
	protected Component createACDPanel() {
		JPanel acdPanel = new JPanel(new BorderLayout());
		acdPanel.setBorder(UIUtils.createBorder(UIConstants.TITLE_ACD_STATUS));

		StatisticsData data = new SkillGroupData(Storage.getInstance());
		skillGroupsTableModel = new StatisticsTableModel(data, new DefaultStatisticsDataViewOptions());
		acdTable = skillGroupsTableModel.getTable();
		// Multiple-interval selection, so several skills can be chosen for a test call.
		acdTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		acdTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
					if (getSelectedSkillGroups().size() > 0) {
						acdPopupMenu.show(e.getComponent(), e.getX(), e.getY());
					}
				} else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    SwingUtilities.invokeLater(new GetDetailedACDSnapshot());
				}
			}
		});

		JScrollPane scroll = UIUtils.createScrollPane(acdTable);
		acdPanel.add(scroll);

		return acdPanel;
	}

    /**
     * Agent-state rows pass the base filter and exclude the owner whose id is 0.
     */
    private class AgentStateData extends BaseAgentData {
        public AgentStateData(Storage storage) {
            super(storage, GaugeGroup.AGENT_STATE, false);
        }
        @Override
        protected boolean addOwner(GaugeOwner owner) {
            return super.addOwner(owner) && ((GaugeAgent) owner).getId()
                    .longValue() != 0;
        }
    }

    /**
     * Colors campaign-state rows by the monitoring mode on the randomly monitored agent, and marks
     * prioritization cells. The two colors are static, so each new instance overwrites them for
     * all instances.
     */
    private static class CampaignStateDataViewOptions extends DefaultStatisticsDataViewOptions {
        private final AgentRandomMonitor randomMonitor;
        private final Map<Long, CampaignStateValue> cpgStateHash;
        private final AtomicReference<OutboundCampaignPrioritizationSettings> prioritizationSettings;

        private static Color selectionBkColor;
        private static Color disabledFgColor;

        public CampaignStateDataViewOptions(
                AgentRandomMonitor randomMonitor,
                Map<Long, CampaignStateValue> cpgStateHash,
                AtomicReference<OutboundCampaignPrioritizationSettings> prioritizationSettings) {
            this.randomMonitor = randomMonitor;
            this.cpgStateHash = cpgStateHash;
            this.prioritizationSettings = prioritizationSettings;

            selectionBkColor = Color.LIGHT_GRAY;
            disabledFgColor = UIManager.getLookAndFeelDefaults().getColor("textInactiveText");
        }

        /**
         * An explicit background wins. Otherwise, if the random monitor's agent belongs to this
         * campaign, whispering gives red, barge-in orange and silent yellow, darkened when
         * selected. An unselected running outbound campaign (state 1) then gets light gray on an
         * enabled prioritization cell, replacing any monitor color.
         */
        @Override
        public Color getBgColor(GaugeOwner owner, Gauge gauge, boolean selected) {
            Color c = super.getBgColor(owner, gauge, selected);
            if (c != null) {
                return c;
            }
            AgentStateValue asv = randomMonitor.getMonitoredAgent();
            CampaignStateValue csv = cpgStateHash.get(((GaugeCampaign) owner).getId());
            if(asv != null && csv != null && csv.getCampaignId().equals(asv.getCampaign())) {
                if (anySupervisorMonitors(asv, MonitorType.WHISPERING)) {
                    c = Color.RED;
                } else if (anySupervisorMonitors(asv, MonitorType.BARGE_IN)){
                    c = Color.ORANGE;
                } else if ( anySupervisorMonitors(asv, MonitorType.SILENCE)){
                    c = Color.YELLOW;
                }
                if (selected && c != null) {
                    c = c.darker();
                }
            }
            if (!selected && gauge != null && (csv!=null) && csv.isOutbound() && csv.getState() == 1) {
                if (gauge.getID().equals("campaign_state/priorityPrioritization") && prioritizationSettings.get().getPriorityEnabled()) {
                    c = selectionBkColor;
                }
                if (gauge.getID().equals("campaign_state/ratioPrioritization") && prioritizationSettings.get().getRatioEnabled()) {
                    c = selectionBkColor;
                }
            }
            return c;
        }

        /**
         * On unselected outbound rows, prioritization cells whose mode is disabled use the
         * look-and-feel inactive text color. An explicit foreground still wins.
         */
        @Override
        public Color getFgColor(GaugeOwner owner, Gauge gauge, boolean selected) {
            Color c =  super.getFgColor(owner, gauge, selected);
            if (c == null && !selected) {
                CampaignStateValue csv = cpgStateHash.get(((GaugeCampaign) owner).getId());
                if (gauge != null && (csv != null) && csv.isOutbound()) {
                    if (gauge.getID().equals("campaign_state/priorityPrioritization") && !prioritizationSettings.get().getPriorityEnabled()) {
                        c = disabledFgColor;
                    }
                    if (gauge.getID().equals("campaign_state/ratioPrioritization") && !prioritizationSettings.get().getRatioEnabled()) {
                        c = disabledFgColor;
                    }
                }
                return c;
            }
            return c;
        }

        /**
         * The campaign state cell shows the not-accessible abbreviation when the campaign has no
         * state entry, and adds a random-monitoring suffix when the campaign is randomly
         * monitored.
         */
        @Override
        public String getTextToDisplay(GaugeOwner owner, Gauge gauge,
                String text) {
            if (gauge.getID().equals("campaign_state/campaignState")) {
                CampaignStateValue csv = cpgStateHash
                        .get(((GaugeCampaign) owner).getId());
                if (csv == null) {
                    return com.syratec.cc.ui.i18n.common.Strings.ABBREVIATURE_NOT_ACCESSIBLE;
                }
                if (randomMonitor.getMonitoredCampaignSet().contains(
                        csv.getCampaignId())) {
                    return MessageFormat.format(
                            Strings.TEXT_AGENT_STATE_BRACKET_MONITOR_MODE_BRACKET, text,
                            Strings.TEXT_RAN_MONITORING);
                }
            }
            return text;
        }

        /**
         * True when any supervisor in the agent's monitoring list has exactly the given mode. Null
         * agent or empty list gives false.
         */
        private boolean anySupervisorMonitors(AgentStateValue asv, MonitorType mode) {
            if (asv == null) return false;
            List<Long> usersMonitoring = asv.getUsersMonitoring();
            if (usersMonitoring == null || usersMonitoring.isEmpty()) return false;
            for (Long userId : usersMonitoring) {
                if (asv.getMonitoringState(userId) != null && asv.getMonitoringState(userId) == mode) return true;
            }
            return false;
        }
    }

    /**
     * Colors agent-state rows and decorates the current-state cell with the strongest monitoring
     * mode present: whispering, then barge-in, then silent.
     */
    private static class AgentStateDataViewOptions extends DefaultStatisticsDataViewOptions {
        private final Map<Long, AgentStateValue> agentStateMap;

        public AgentStateDataViewOptions(Map<Long, AgentStateValue> agentStateMap) {
            this.agentStateMap = agentStateMap;
        }

        @Override
        public Color getBgColor(GaugeOwner owner, Gauge gauge, boolean selected) {
            Color c =  super.getBgColor(owner, gauge, selected);
            if (c != null) {
                return c;
            }
            AgentStateValue asv = agentStateMap.get(((GaugeAgent) owner).getId());
            if (anySupervisorMonitors(asv, MonitorType.WHISPERING)) {
                c = Color.RED;
            } else if (anySupervisorMonitors(asv, MonitorType.BARGE_IN)){
                c = Color.ORANGE;
            } else if ( anySupervisorMonitors(asv, MonitorType.SILENCE)){
                c = Color.YELLOW;
            }
            if (selected && c != null) {
                c = c.darker();
            }
            return c;
        }

        @Override
        public String getTextToDisplay(GaugeOwner owner, Gauge gauge, String text) {
            if (gauge.getID().equals("agent/state/currentState")) {
                AgentStateValue asv = agentStateMap.get(((GaugeAgent) owner).getId());
                if (anySupervisorMonitors(asv, MonitorType.WHISPERING)) {
                    return MessageFormat.format( Strings.TEXT_AGENT_STATE_BRACKET_MONITOR_MODE_BRACKET ,text,
                                Strings.ACTION_MONITOR_MODE_WHISPER);
                } else if (anySupervisorMonitors(asv, MonitorType.BARGE_IN)){
                    return MessageFormat.format( Strings.TEXT_AGENT_STATE_BRACKET_MONITOR_MODE_BRACKET , text,
                                Strings.ACTION_MONITOR_MODE_BARGEIN);
                } else if ( anySupervisorMonitors(asv, MonitorType.SILENCE)){
                    return MessageFormat.format( Strings.TEXT_AGENT_STATE_BRACKET_MONITOR_MODE_BRACKET , text,
                                Strings.ACTION_MONITOR_MODE_SILENT) ;
                }
            }
            return text;
        }

        private boolean anySupervisorMonitors(AgentStateValue asv, MonitorType mode) {
            if (asv == null) return false;
            List<Long> usersMonitoring = asv.getUsersMonitoring();
            if (usersMonitoring == null || usersMonitoring.isEmpty()) return false;
            for (Long userId : usersMonitoring) {
                if (asv.getMonitoringState(userId) != null && asv.getMonitoringState(userId) == mode) return true;
            }
            return false;
        }
    }

	/**
	 * Like anySupervisorMonitors but ignores thisSuperId and accepts several modes. For example,
	 * with another supervisor in SILENCE and modes BARGE_IN and WHISPERING, it returns false.
	 */
	private static boolean otherSupervisorMonitors(AgentStateValue asv, Long thisSuperId, MonitorType... modes) {
		if (asv == null) return false;
		for (Long userId: asv.getUsersMonitoring()) {
			MonitorType mode = asv.getMonitoringState(userId);
			if ( mode != null && !thisSuperId.equals(userId)&& ArrayUtils.contains(modes, mode)) {
				LOG.debug("supervisor id=" + userId + " is monitoring agent id=" + asv.getId());
				return true;
			}
		}
		return false;
	}

	/**
	 * Right-click shows the agent popup, which is refreshed through getAgentPopupMenu first.
	 */
	protected Component createAgentStatePanel() {
	    LOG.entering("createAgentStatePanel");

		JPanel statePanel = new JPanel(new BorderLayout());
		statePanel.setBorder(UIUtils.createBorder(UIConstants.TITLE_AGENT_STATE));

		StatisticsData agentStateData = new AgentStateData(Storage.getInstance());
		agentStateTableModel = new StatisticsTableModel(agentStateData, new AgentStateDataViewOptions(agentStateMap));
		agentStateTable = agentStateTableModel.getTable();
		agentStateTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e))
					getAgentPopupMenu().show(e.getComponent(), e.getX(), e.getY());
			}
		});

		JScrollPane stateScroll = UIUtils.createScrollPane(agentStateTable);
		statePanel.add(stateScroll);
		return statePanel;
	}

	/**
	 * Per-owner, per-gauge color overrides in two maps. The selected flag is ignored, and each map
	 * is locked while it is read or written.
	 */
	private static class DefaultStatisticsDataViewOptions implements StatisticsDataViewOptions {

	    private Map<GaugeOwner, Map<Gauge, Color>> foreground;
		private Map<GaugeOwner, Map<Gauge, Color>> background;

		public DefaultStatisticsDataViewOptions() {
			clearColors();
		}

		@Override
		public Color getBgColor(GaugeOwner owner, Gauge gauge, boolean selected) {
			return getColor(background, owner, gauge);
		}

		@Override
		public void setBgColor(GaugeOwner owner, Gauge gauge, Color color, boolean selected) {
			setColor(background, owner, gauge, color);
		}

		@Override
		public Color getFgColor(GaugeOwner owner, Gauge gauge, boolean selected) {
			return getColor(foreground, owner, gauge);
		}

		@Override
		public void setFgColor(GaugeOwner owner, Gauge gauge, Color color, boolean selected) {
			setColor(foreground, owner, gauge, color);
		}

		@Override
		public void clearColors() {
			foreground = new HashMap<>();
			background = new HashMap<>();
		}

		@Override
		public void clearColors(Predicate<Gauge> p) {
            clearColors(foreground, p);
            clearColors(background, p);
		}

		@Override
		public String getTextToDisplay(GaugeOwner owner, Gauge gauge, String text) {
			return text;
		}

		private static Color getColor(Map<GaugeOwner, Map<Gauge, Color>> colors, GaugeOwner owner,
		        Gauge gauge) {
			synchronized (colors) {
				Map<Gauge, Color> c = colors.get(owner);
				if (c != null) {
					return c.get(gauge);
				}
				return null;
			}
		}

		private static void setColor(Map<GaugeOwner, Map<Gauge, Color>> colors, GaugeOwner owner,
		        Gauge gauge, Color color) {
			synchronized (colors) {
				Map<Gauge, Color> c = colors.get(owner);
				if (c == null) {
					colors.put(owner, c = new HashMap<>());
				}
				c.put(gauge, color);
			}
		}

		/**
		 * Removes the gauges matching the predicate from every owner's inner map. Inner maps left
		 * empty stay in place.
		 */
		private static void clearColors(Map<GaugeOwner, Map<Gauge, Color>> colors, Predicate<Gauge> p) {
			synchronized (colors) {
				for (Map<Gauge, Color> value: colors.values()) {
					value.keySet().removeAll(CollectionUtils.select(value.keySet(), p));
				}
			}
		}

		/**
		 * Rows without an owner use the bold variant of the given font.
		 */
		@Override
		public Font getFont(GaugeOwner owner, Gauge gauge, Font font, boolean selected) {
			if (owner == null) {
				return font.deriveFont(Font.BOLD);
			}
			return null;
		}

	}

	/**
	 * Name from the users cache, used for agent row names and advanced statistics titles.
	 */
	private String getAgentName(long id) {
		return getObjectsCache().getUsers().getName(id);
	}

    /**
     * Agent rows named through the users cache. The constructor calls update() right after the
     * base constructor, so the rows are populated on creation.
     */
    private class BaseAgentData extends BaseStatisticsData {
        public BaseAgentData(Storage storage, GaugeGroup gaugeGroup,
                boolean total) {
            super(storage, gaugeGroup, CCSupervisor.this.getFilter(), total);
			update();
        }
        @Override
        public String getOwnerTitle() {
            return UIConstants.COLUMN_USERNAME;
        }

        @Override
        public String getOwnerName(GaugeOwner owner) {
            return getAgentName(((GaugeAgent) owner).getId());
        }
        @Override
        protected boolean addOwner(GaugeOwner owner) {
            return CCSupervisor.this.getFilter() != null ? CCSupervisor.this.getFilter().verify(owner) : true;
        }
    }
    /**
     * Uses the agent statistics filter instead of the combined filter, so users without the
     * all-skills flag see only logged-in agents within their skills.
     */
    private class AgentStatisticsData extends BaseAgentData {
        public AgentStatisticsData(Storage storage) {
            super(storage, GaugeGroup.AGENT_STATS, true);
        }
        @Override
        protected boolean addOwner(GaugeOwner owner) {
            return getAgentStatsFilter().verify(owner);
        }
    }
    /**
     * Campaign rows named through the campaigns cache. An unknown name is logged as a warning but
     * still shown.
     */
    private abstract class BaseCampaignData extends BaseStatisticsData {
        public BaseCampaignData(Storage storage, GaugeGroup gaugeGroup,
                boolean total) {
            super(storage, gaugeGroup, CCSupervisor.this.getFilter(), total);
			update();
        }
        @Override
        public String getOwnerTitle() {
            return UIConstants.COLUMN_CAMPAIGN_NAME;
        }
        @Override
        public String getOwnerName(GaugeOwner owner) {
            String result = getObjectsCache().getCampaigns().getName(((GaugeCampaign) owner).getId());
            if (UserFormatConstants.UNKNOWN_STRING.equals(result)) {
                LOG.warn("Unknown campaign: id = " + ((GaugeCampaign) owner).getId());
            }
            return result;
        }
        @Override
        protected boolean addOwner(GaugeOwner owner) {
            return CCSupervisor.this.getFilter() != null ? CCSupervisor.this.getFilter().verify(owner) : true;
        }
    }
    /**
     * Campaign id 0 always passes the type test. Any other campaign needs a state entry whose type
     * matches this tab, so a campaign with no state yet is hidden.
     */
    private class CampaignStatisticsData extends BaseCampaignData {
        private final int type;

        public CampaignStatisticsData(Storage storage, GaugeGroup gaugeGroup, int type) {
            super(storage, gaugeGroup, true);
            this.type = type;
        }
        @Override
        protected boolean addOwner(GaugeOwner owner) {
            GaugeCampaign campaign = (GaugeCampaign) owner;
            CampaignStateValue csv = cpgStateHash.get(campaign.getId());
            if (campaign.getId().longValue() != 0 && (csv == null || csv.getType() != type)) {
                return false;
            }
            return super.addOwner(owner);
        }
    }
    /**
     * Campaign-state rows exclude the owner whose id is 0.
     */
    private class CampaignStateData extends BaseCampaignData {
        public CampaignStateData(Storage storage) {
            super(storage, GaugeGroup.CAMPAIGN_STATE, false);
        }
        @Override
        protected boolean addOwner(GaugeOwner owner) {
            return super.addOwner(owner)
                    && ((GaugeCampaign) owner).getId().longValue() != 0;
        }
    }
    /**
     * A campaign appears only with a state entry, as outbound or autodial, and either running
     * (state 1) or, when the setting allows sleeping campaigns, in any state.
     */
    private class CampaignManagerData extends BaseCampaignData {
        public CampaignManagerData(Storage storage) {
            super(storage, GaugeGroup.OUTBOUND_CAMPAIGN_MGR, false);
        }
        @Override
        protected boolean addOwner(GaugeOwner owner) {
            GaugeCampaign campaign = (GaugeCampaign) owner;
            CampaignStateValue csv = cpgStateHash.get(campaign.getId());
            if (csv != null
                    && (csv.getState() == 1 || SettingsManager.getInstance().getSettings().getShowSleepingCampaignsInOutboundCampaignMgr())
                    && (csv.isOutbound() || csv.isAutodial())
                    ) {
                return super.addOwner(owner);
            }
            return false;
        }
    }

    /**
     * Greys the whole row of a campaign whose runtime statistics are being recalculated. The set
     * is shared with the refresh actions and saveCampaignListStats.
     */
    private static class CampaignManagerDataViewOptions extends DefaultStatisticsDataViewOptions {
        private final Set<Long> outdatedCpgRuntimeStatistics;

        public CampaignManagerDataViewOptions(Set<Long> outdatedCpgRuntimeStatistics) {
            this.outdatedCpgRuntimeStatistics = outdatedCpgRuntimeStatistics;
        }

        @Override
        public Color getFgColor(GaugeOwner owner, Gauge gauge, boolean selected) {
            if (outdatedCpgRuntimeStatistics.contains(((GaugeCampaign) owner).getId())) {
                return Color.GRAY;
            }
            return super.getFgColor(owner, gauge, selected);
        }
    }

	/**
	 * Double left-click opens the advanced statistics frame for the agent in the selected row.
	 */
	protected Component createAgentStatsPanel() {
		JPanel generalPanel = new JPanel(new BorderLayout());
		generalPanel.setBorder(UIUtils.createBorder(UIConstants.TITLE_AGENT_STATISTICS));

		Storage storage = Storage.getInstance();
		StatisticsData agentData = new AgentStatisticsData(storage);

		agentStatsTableModel = new StatisticsTableModel(agentData, new DefaultStatisticsDataViewOptions());
		agentStatsTable = agentStatsTableModel.getTable();

		agentStatsTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					int i = agentStatsTable.getSelectedRow();
					GaugeAgent selectedUser = (GaugeAgent) agentStatsTable.getModel().getValueAt(i, 0);
					if (selectedUser == null) {
						return;
					}
					new DisplayAdvancedAgentStats(selectedUser.getId()).execute();
				}
			}
		});

        // Ctrl+Alt+Shift+Down logs the total preview calls of the selected agent.
        UIUtils.addAcceleratorForComponent(agentStatsTable, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i = agentStatsTable.getSelectedRow();
				GaugeAgent owner = (GaugeAgent)agentStatsTable.getModel().getValueAt(i, 0);
				if (owner == null) {
					return;
				}
				Gauge gauge = GaugesManager.getInstance().getGauge("auxiliary/agentTotalPreviewCalls");
				StorageItem item = Storage.getInstance().getValue(owner, gauge);
				if (item == null) {
					return;
				}
				LOG.info("Agent Name=" + getObjectsCache().getUsers().getName(owner.getId()) +
						"; Total Number of Preview Calls=" + item.getValue());
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
				InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK, false), 0);

		// Reset here, so agent ids from an earlier panel build no longer block opening frames.
		activeAdvancedAgentStats = new ArrayList<>();

		JScrollPane statScroll = UIUtils.createScrollPane(agentStatsTable);
		generalPanel.add(statScroll);
		return generalPanel;
	}

    /**
     * Session rows named by session id and admitted by the combined filter.
     */
    private class UserSessionData extends BaseStatisticsData {
        public UserSessionData(Storage storage) {
            super(storage, GaugeGroup.ACTIVE_USER_SESSIONS, CCSupervisor.this.getFilter(), false);
        }
        @Override
        public String getOwnerTitle() {
            return UIConstants.COLUMN_SESSION_ID;
        }

        @Override
        public String getOwnerName(GaugeOwner owner) {
            return ((GaugeUserSession) owner).getId();
        }
        @Override
        protected boolean addOwner(GaugeOwner owner) {
            return CCSupervisor.this.getFilter() != null ? CCSupervisor.this.getFilter().verify(owner) : true;
        }
    }

	/**
	 * Owner of the first selected skill row, or null when nothing is selected.
	 */
	protected GaugeSkillGroup getSelectedSkillGroup() {
		int row = acdTable.getSelectedRow();
		if (row == -1) {
			return null;
		}
		return (GaugeSkillGroup)acdTable.getModel().getValueAt(row, 0);
	}

	/**
	 * Collects skill ids of every selected row and skips rows without an owner. An empty selection
	 * gives an empty list.
	 */
	protected List<Long> getSelectedSkillGroups() {
		List<Long> result = new ArrayList<>(acdTable.getSelectedRowCount());
		for (int row: acdTable.getSelectedRows()) {
			GaugeSkillGroup gsg = (GaugeSkillGroup)acdTable.getModel().getValueAt(row, 0);
			if (gsg != null) {
				result.add(gsg.getId());
			}
		}
		return result;
	}

	protected Component createUserPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(UIUtils.createBorder(UIConstants.TITLE_ACTIVE_USER_SESSIONS));

		StatisticsData data = new UserSessionData(Storage.getInstance());
		userSessionsTableModel = new StatisticsTableModel(data, new DefaultStatisticsDataViewOptions());
		userSessionTable = userSessionsTableModel.getTable();

		userSessionTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
					userPopupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		JScrollPane scroll = UIUtils.createScrollPane(userSessionTable);
		panel.add(scroll);
		return panel;
	}

    /**
     * Chat rows named by chat id and admitted by the combined filter.
     */
    private class ChatSessionData extends BaseStatisticsData {
        public ChatSessionData(Storage storage) {
            super(storage, GaugeGroup.ACTIVE_CHAT_SESSIONS, CCSupervisor.this.getFilter(), false);
        }
        @Override
        public String getOwnerTitle() {
            return UIConstants.COLUMN_CHAT_ID;
        }
        @Override
        public String getOwnerName(GaugeOwner owner) {
            return ((GaugeChatSession) owner).getId();
        }
        @Override
        protected boolean addOwner(GaugeOwner owner) {
            return CCSupervisor.this.getFilter() != null ? CCSupervisor.this.getFilter().verify(owner) : true;
        }
    }

	protected Component createChatPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(UIUtils.createBorder(UIConstants.TITLE_ACTIVE_CHAT_SESSION));

		StatisticsData data = new ChatSessionData(Storage.getInstance());
		chatSessionsTableModel = new StatisticsTableModel(data, new DefaultStatisticsDataViewOptions());
		chatSessionTable = chatSessionsTableModel.getTable();

		// A single right-click shows the popup. A double-click with any button monitors the
		// selected session.
		chatSessionTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				switch (e.getClickCount()) {
				case 1:
					if (SwingUtilities.isRightMouseButton(e))
						chatPopupMenu.show(e.getComponent(), e.getX(), e.getY());
					break;
				case 2:
					monitorChatSession();
				default:
					break;
				}
			}
		});

		JScrollPane scroll = UIUtils.createScrollPane(chatSessionTable);
		panel.add(scroll);
		return panel;
	}

	/**
	 * Created at construction, so connectionStateChanged and the filter handlers can reach it
	 * before createStatus places it.
	 */
	private final JLabel filterStatusBarLabel = new JLabel();

	private UserFormatChangeNotificator ufChangeNotificator;

	/**
	 * Lays out the status bar left to right: status text (takes extra width), softphone button,
	 * softphone status, the two period labels, filter label, domain name and connection icon.
	 */
	protected JPanel createStatus() {
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel panel = new JPanel(gridBag);

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		status = new JLabel(GenericConstants.CON_SPACE);
		status.setFont(new Font(null, Font.PLAIN, 10));
		status.setBorder(UIUtils.createBorder());
		status.setPreferredSize(new Dimension(80, 16));
		gridBag.setConstraints(status, c);
		panel.add(status);

		c.gridx++;
		c.weightx = 0;
		JButton softphoneButton = new JButton();
		softphoneButton.setIcon(CCImageCache.getSingleton().getIcon("resources/images/phone.png"));
		softphoneButton.setBorderPainted(false);
		softphoneButton.setFocusPainted(false);
		softphoneButton.setBorder(UIUtils.createBorder());
		softphoneButton.setContentAreaFilled(false);
		softphoneButton.setToolTipText(com.syratec.constants.client.UIConstants.UI_SOFTPHONE_CONTROL);

		// Without an integrated phone the button is disabled. With one, the button opens a popup
		// whose Mute item is enabled only while this supervisor is barged in, and which reflects
		// the current mute state.
		if (!SoftphoneHolder.getInstance().isIntegratedPhone()) {
			softphoneButton.setEnabled(false);
		} else {
			final JPopupMenu softphonePopupMenu = new JPopupMenu();
			final JMenuItem mute = new JCheckBoxMenuItem(UIConstants.BUTTON_MUTE);
			mute.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SoftphoneHolder.getInstance().setMute(mute.isSelected());
				}
			});
			softphonePopupMenu.add(mute);
			softphonePopupMenu.pack();
			softphoneButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					mute.setEnabled(isBargedIn());
					mute.setSelected(SoftphoneHolder.getInstance().isMute());
					// A negative y equal to the popup height places it just above the button.
					// pack() was called earlier so the height is known.
					softphonePopupMenu.show((Component) e.getSource(), 0,
							-softphonePopupMenu.getHeight());
				}
			});
		}

		panel.add(softphoneButton);

		c.gridx++;

		softphoneStatusLabel = new JLabel();
		softphoneStatusLabel.setForeground(new Color(0, 60, 0));
		softphoneStatusLabel.setFont(new Font(null, Font.PLAIN, 10));
		softphoneStatusLabel.setToolTipText(UIConstants.TOOL_TIP_SOFTPHONE_STATUS);
		c.anchor = GridBagConstraints.EAST;
		softphoneStatusLabel.setBorder(UIUtils.createBorder());
		softphoneStatusLabel.setPreferredSize(new Dimension(150, 16));

		gridBag.setConstraints(softphoneStatusLabel, c);
		panel.add(softphoneStatusLabel);

		c.gridx++;
		gridBag.setConstraints(timeRangeController.getStatusBarLabel(), c);
		panel.add(timeRangeController.getStatusBarLabel());
		c.gridx++;
		gridBag.setConstraints(rollingTimePeriodController.getStatusBarLabel(), c);
		panel.add(rollingTimePeriodController.getStatusBarLabel());

		c.gridx++;
		filterStatusBarLabel.setFont(new Font(null, Font.PLAIN, 10));
		filterStatusBarLabel.setToolTipText(UIConstants.TOOL_TIP_FILTER_STATUS);
		filterStatusBarLabel.setBorder(UIUtils.createBorder());
		filterStatusBarLabel.setPreferredSize(new Dimension(250, 16));
		gridBag.setConstraints(filterStatusBarLabel, c);
		panel.add(filterStatusBarLabel);

		c.gridx++;
		c.weightx = 0;

		JLabel label = new JLabel(getPersonalInfo().getDomainName());
		label.setFont(new Font(null, Font.PLAIN, 10));
		label.setToolTipText(UIConstants.TOOL_TIP_DOMAIN_LOGGED_INTO);
		label.setBorder(UIUtils.createBorder());
		gridBag.setConstraints(label, c);
		panel.add(label);

		c.gridx++;
		connectLabel = new JLabel();
		// Starts as connected so the icon and period labels are visible. connectLabel must be
		// assigned before this call.
		connectionStateChanged(true);
		connectLabel.setBorder(UIUtils.createBorder());
		gridBag.setConstraints(connectLabel, c);
		panel.add(connectLabel);

		setSoftphoneStatus(com.syratec.cc.ui.i18n.common.Strings.TEXT_SOFTPHONE_NOT_AVAILABLE);

		return panel;
	}

	/**
	 * True when this supervisor is barging in on any agent in agentStateMap.
	 */
	private boolean isBargedIn() {
		Collection<AgentStateValue> stateValues = agentStateMap.values();
		for (AgentStateValue check : stateValues) {
			if ( check.getMonitoringState(getUserId()) == MonitorType.BARGE_IN) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the campaign from the local state maps and from Storage while holding the Storage
	 * monitor, so tables never see one without the other.
	 */
	protected void removeCampaignValue(long campaignId) {
		Storage storage = Storage.getInstance();
		synchronized (storage) {
			cpgStateHash.remove(campaignId);
			cpgManagerStateHash.remove(campaignId);

			StorageUpdater updater = new StorageUpdater(Storage.getInstance());
			updater.remove(OwnerKind.CAMPAIGNS, campaignId);
			updater.flush();
		}
	}

	protected GaugeUserSession getSelectedUserSession() {
		int selectedRow = userSessionTable.getSelectedRow();
		if (selectedRow == -1) {
			return null;
		}
		return (GaugeUserSession)userSessionTable.getModel().getValueAt(selectedRow, 0);
	}

	/**
	 * Replaces any session with the same chat id and pushes it to Storage under the Storage
	 * monitor.
	 */
	protected void addChatSessionValue(ChatSessionValue csv) {
		LOG.entering("addChatSessionValue", csv.getChatId());

		Storage storage = Storage.getInstance();
		synchronized (storage) {
			chatSessionMap.put(csv.getChatId(), csv);
			StorageUpdater updater = new StorageUpdater(storage);
			updater.updateChatSession(csv);
			updater.flush();
		}
	}

	/**
	 * Resolves the selected chat row to its session value under the Storage monitor. It returns
	 * null when no row is selected.
	 */
	protected ChatSessionValue getSelectedChatSession() {
	    LOG.entering("getSelectedChatSession");
		synchronized (Storage.getInstance()) {
			int row = chatSessionTable.getSelectedRow();
			if (row == -1) {
				return null;
			}
			GaugeChatSession gcs = (GaugeChatSession)chatSessionTable.getModel().getValueAt(row, 0);
			return chatSessionMap.get(gcs.getId());
		}
	}

	/**
	 * Replaces the participant list of a known chat and republishes it. Unknown chat ids are
	 * ignored.
	 */
	protected void chatParticipantUpdate(String chatId, Collection<RoledId> participants) {
	    LOG.entering("chatParticipantUpdate", chatId, participants);

		synchronized (Storage.getInstance()) {
			ChatSessionValue csv = chatSessionMap.get(chatId);
			if (csv != null) {
				csv.setParticipants(participants);

				StorageUpdater updater = new StorageUpdater(Storage.getInstance());
				updater.updateChatSession(csv);
				updater.flush();
			}
		}
	}

	/**
	 * Adds one participant to a known chat and republishes it. Unknown chat ids are ignored.
	 */
	protected void chatParticipantArrived(String chatId, RoledId participant) {
	    LOG.entering("chatParticipantArrived", chatId, participant);

		synchronized (Storage.getInstance()) {
			ChatSessionValue csv = chatSessionMap.get(chatId);
			if (csv != null) {
				csv.addParticipant(participant);

				StorageUpdater updater = new StorageUpdater(Storage.getInstance());
				updater.updateChatSession(csv);
				updater.flush();
			}
		}
	}

	/**
	 * Removes one participant from a known chat and republishes it. Unknown chat ids are ignored.
	 */
	protected void chatParticipantLeft(String chatId, RoledId participant) {
	    LOG.entering("chatParticipantLeft", chatId, participant);

		synchronized (Storage.getInstance()) {
			ChatSessionValue csv = chatSessionMap.get(chatId);
			if (csv != null) {
				csv.removeParticipant(participant);

				StorageUpdater updater = new StorageUpdater(Storage.getInstance());
				updater.updateChatSession(csv);
				updater.flush();
			}
		}
	}

	/**
	 * Switches the online/offline icon and tooltip, and hides the period and filter labels while
	 * disconnected.
	 */
	@Override
	public void connectionStateChanged(boolean connected) {
	    LOG.entering("connectionStateChanged", connected);

		if (connected) {
			connectLabel.setIcon(CCImageCache.getSingleton().getIcon("resources/images/online.png"));
			connectLabel.setToolTipText(UIConstants.TOOL_TIP_CURRENTLY_CONNECTED);
		} else {
			connectLabel.setIcon(CCImageCache.getSingleton().getIcon("resources/images/offline.png"));
			connectLabel.setToolTipText(UIConstants.TOOL_TIP_NOT_CONNECTED);
		}
		if (timeRangeController.getStatusBarLabel() != null) {
			LOG.debug("timeRangeController visibility switched to " + connected);
			timeRangeController.getStatusBarLabel().setVisible(connected);
		}
		if (rollingTimePeriodController.getStatusBarLabel() != null) {
			LOG.debug("rollingTimePeriodController visibility switched to " + connected);
			rollingTimePeriodController.getStatusBarLabel().setVisible(connected);
		}
		filterStatusBarLabel.setVisible(connected);
	}

	/**
	 * Returns the state of the selected campaign row, or null when no row is selected, the owner
	 * is null or no state is known.
	 */
	protected CampaignStateValue getSelectedCampaignStateValue(JTable table) {
		int row = table.getSelectedRow();
		if (row == -1)
			return null;
		GaugeCampaign campaign = (GaugeCampaign) table.getModel().getValueAt(row, 0);
		if (campaign == null) {
			return null;
		}
		synchronized (Storage.getInstance()) {
			return cpgStateHash.get(campaign.getId());
		}
	}

	abstract protected void about();

	abstract protected void restartStation();

	abstract protected void logoutUser();

	abstract protected void requestChatWithUser();

	abstract protected void sendMessageToUser();

	abstract protected void viewCallbacks();

	abstract protected void viewRecordings();

	abstract protected void viewMessagesSent();

	abstract protected void viewMessagesReceived();

	abstract protected void viewParkedCalls();

	abstract protected void viewSessionHistory();

	abstract protected void editAgentSkills();

	abstract protected void sendTestCall();

	abstract protected void requestChatWithAgent();

	abstract protected void sendMessageToAgent();

	/**
	 * Called by MonitorAgentTask, which passes SILENCE when no mode was chosen.
	 */
	abstract protected void monitorAgent(Long agentId, final MonitorType monitorType) throws Exception;

	abstract protected void stopMonitoringAgent(Long agentId) throws Exception;

	abstract protected void switchAgentVMReadyNotReadyState();

	abstract protected void setRecordAgentCallsEnabled(AgentStateValue asv, boolean enable);

	/**
	 * Saves the supervisor user.
	 */
	abstract protected void saveAgent(SupervisorUserValue userValue) throws Exception;

    abstract protected void monitorChatSession();

	abstract protected void endChatSession();

	abstract protected void sendTestCallToSkills();

	abstract protected void getDetailedACDSnapshot();

	abstract protected DialProfileInfo getDialProfileInfo(Long profileId) throws RemoteException, ObjectNotFoundException;

	/**
	 * Called by RefreshRuntimeStatistic and the details frame callback with one or more campaign
	 * ids.
	 */
	abstract protected void refreshCampaignRuntimeStatistic(List<Long> campaignIds) throws Exception;

	abstract public Map<String, Collection<String>> checkCampaignQueueTime(CampaignStateValue csv,
            int lessThanTimeMs) throws CampaignException, RemoteException,
            CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException;

	public abstract void startCampaign(CampaignStateValue csv)
            throws CampaignException, IllegalCampaignStateException,
            CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException, MaintenanceModeStartedException,
            MaxRunningCampaignsException, RemoteException, FinderException,
            ProhibitedDialingModeException, AutodialCampaignSuppressedException;

	public abstract void stopCampaign(CampaignStateValue csv)
            throws RemoteException, CampaignException,
            CampaignDoesNotExistException,
            CanNotCreateCampaignMgrInstanceException,
            IllegalCampaignStateException, MaintenanceModeStartedException;

	public abstract void forceStopCampaign(CampaignStateValue csv)
            throws RemoteException, FinderException, CampaignException,
            CampaignDoesNotExistException,
            CanNotCreateCampaignMgrInstanceException,
            IllegalCampaignStateException;

	public abstract void resetCampaign(CampaignStateValue csv)
            throws RemoteException, FinderException, CampaignException,
            CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException, IllegalCampaignStateException;

    public abstract void resetCampaignDispositions(
            CampaignStateValue csv, Collection<Long> dispositions, Long after, Long before)
            throws RemoteException, FinderException, CampaignException,
            CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException, IllegalCampaignStateException;

	public abstract void resetDialingListsPosition(CampaignStateValue csv)
            throws RemoteException, CampaignException,
            CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException;

	public abstract void resetCampaignDropCallStats(CampaignStateValue csv)
            throws RemoteException, CampaignException,
            CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException;

	/**
	 * Used by the campaign callback to lock or unlock a campaign around campaign operations.
	 */
	public abstract void updateObjectLock(ObjectType objType, Long objId,
            boolean lock) throws RemoteException,
            ObjectAlreadyLockedException, IsNotLockOwnerException;

	@Override
    public abstract SupervisorObjectsCache getObjectsCache();

	@Override
	public UserFormat getUserFormat() {
		return uf;
	}

	public abstract void sendEmail(String recipient, String subject,
            String body, String mimeType, String attachmentFileName)
            throws RemoteException;

	public abstract List<CampaignListStatsValue> getCampaignListStats(
	        long campaignId, int step, int maxSteps,
	        boolean allowAllLists, boolean allowIndividualLists)
	        throws RemoteException;

	/**
	 * True when any of extension bits 41, 42 or 43 is set. It decides whether the text-media tab
	 * is created and gated.
	 */
	public boolean isTextMediaEnabled() {
		return FlagsUtil.isSetAny(extentsFlags, new int[]{43, 41, 42});
	}

	/**
	 * Loads the extension flags once the session exists. On a RemoteException the error is logged
	 * and the old flags stay.
	 */
	protected void afterSessionCreated(LoginType loginType) {
	    LOG.entering("afterSessionCreated", loginType);
		try {
			extentsFlags = getSupervisorSession().getExtentsFlags();
		} catch (RemoteException e) {
			LOG.error("", e);
		}
	}

	/**
	 * Shows each object by its getName text with the given icon.
	 */
	public <T extends NamedIdObject<Long>> JList createItemList(Collection<T> values, Icon icon) {
		NamedValueListModel<T> model = new NamedValueListModel<T>();
		for(T object : values){
			model.addElement(object);
		}
		JList list = UIUtils.createList(model);
		list.setCellRenderer(new NoHTMLListCellRenderer(icon) {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected,cellHasFocus);
				@SuppressWarnings("unchecked")
				NamedIdObject<Long> namedObject = (NamedIdObject<Long>) value;
				setText(namedObject.getName());
				return this;
			}
		});
		return list;
	}

	/**
	 * Starts, stops or changes monitoring of one agent, captured at click time. A null monitorType
	 * toggles: it asks to stop if this supervisor already monitors the agent, otherwise asks to
	 * start in silent mode. A logged-out agent (state 0) only gets a warning.
	 */
	private class MonitorAgentTask implements Runnable{
		private final String CLASSNAME = Log.createInnerClassName(className,MonitorAgentTask.class.getSimpleName());
		private AgentStateValue asv = null;
		private final MonitorType monitorType;

		public MonitorAgentTask(AgentStateValue selectedAgent, MonitorType monitorType) {
			asv = selectedAgent;
			this.monitorType = monitorType;
		}

		private boolean isBeingMonitored(AgentStateValue asv) {
			return (asv.getMonitoringState(getUserId()) != null &&
					asv.getMonitoringState(getUserId()) != MonitorType.OFF);
		}

		@Override
		public void run() {
		    LOG.entering("run");

			if (asv == null) {
				LOG.debug("tried to monitor agent while there is no selected agent");
				return;
			}
			if (asv.getState() == 0) {
				Five9OptionPane.showWarningDialog(getClientFrame(),
						MessageFormat.format(MessageConstants.MSG_LOG_OUT_NOT_MONITOR_AGENT, asv.getUsername()));
				return;
			}

			if (isBeingMonitored(asv) && monitorType == null) {
				if (JOptionPane.showConfirmDialog(getClientFrame(),
						MessageFormat.format(MessageConstants.MSG_STOP_MONITOR_AGENT, asv.getUsername()),
						UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
				try {
					stopMonitoringAgent(asv.getId());
					randomMonitor.checkAndUpdate();
				} catch (Exception e) {
					LOG.error("Error during attempt to stop monitoring agent", e);
					UIUtils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_STOPMONITORAGENT, asv
									.getUsername()), e, false);
				}
			} else if (monitorType == null || asv.getMonitoringState(getUserId()) != monitorType) { // start monitoring or change the monitor mode
				// Only one agent can be monitored at a time: monitoring any other agent stops the
				// request with a warning.
				for (AgentStateValue check : agentStateMap.values()) {
					if (  !check.getUsername().equals(asv.getUsername()) && isBeingMonitored(check)) {
						Five9OptionPane.showWarningDialog(getClientFrame(),
								MessageFormat.format(MessageConstants.MSG_ALREADY_MONITOR_PLS_END_FOR_AGENT, check.getUsername()));
						return;
					}
				}


				if (monitorType == null && JOptionPane.showConfirmDialog(getClientFrame(),
						MessageFormat.format(MessageConstants.MSG_BEGIN_MONITOR_AGENT, asv.getUsername()),
						UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}

				try {
					monitorAgent(asv.getId(), monitorType != null ? monitorType : MonitorType.SILENCE);
				} catch (MonitorAgentException e) {
					LOG.error("Error during attempt to monitor agent", e);
					UIUtils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_MONITOR_AGENT, asv
							.getUsername()), SupervisorTranslator.translate(e), false);
				} catch (Exception e) {
					LOG.error("Error during attempt to monitor agent", e);
					UIUtils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_MONITOR_AGENT, asv
							.getUsername()), e, false);
				}
			}
		}
	}

	/**
	 * All work happens in done() on the event thread, and the background step is empty. Without a
	 * selected campaign it does nothing, and without a system message it warns.
	 */
	class ViewSystemMessage extends SwingWorker<Void, Void> {
		@Override
        public Void doInBackground() {
			return null;
		}
		@Override
		public void done() {
			CampaignStateValue csv = getSelectedCampaignStateValue(cpgStateTable);
			if (csv == null) {
				return;
			}
			if (csv.getSysMsg() == null) {
				Five9OptionPane.showWarningDialog(getClientFrame(),
						MessageFormat.format(MessageConstants.MSG_NO_SYSTEM_MESSAGE_TO_VIEW, csv.getCampaignName()));
				return;
			}

			ViewSystemMessageDialog vsmd =
                new ViewSystemMessageDialog(getClientFrame(),
                    CCImageCache.getSingleton().getIcon("resources/images/campaign-big.png"),
					csv.getCampaignName(),csv.getSysMsg(), csv.getSysMsgTime(), uf);
			vsmd.setVisible(true);
		}
	}

	/**
	 * Captures the selected campaign state once, at construction on the event thread. The campaign
	 * tasks call it from their own threads. Every getter except isCampaignDefined dereferences the
	 * captured value.
	 */
	private class SelectedCampaignCallbackImpl implements
			StartCampaignCallback, StopCampaignCallback,
			ForceStopCampaignCallback, ResetCampaignCallback,
			ResetDispositionsCallback, ResetListPosCallback,
			ResetDropCallStatsCallback {
		@SuppressWarnings("unused")
        private final String className = SelectedCampaignCallbackImpl.class.getSimpleName();
		private final CampaignStateValue csv;

		SelectedCampaignCallbackImpl() {
			csv = getSelectedCampaignStateValue(cpgStateTable);
		}

		public boolean isCampaignDefined() {
			return csv != null;
		}

		public String getCampaignName() {
			return csv.getCampaignName();
		}

		public int getCampaignState() {
			return csv.getState();
		}

		public int getCampaignMode() {
			return csv.getMode();
		}

		public long getCampaignFlags() {
			return csv.getFlags();
		}

		public void lockCampaign() throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException {
			updateObjectLock(ObjectType.CAMPAIGN, csv.getCampaignId(), true);
		}

		public void unlockCampaign() throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException {
			updateObjectLock(ObjectType.CAMPAIGN, csv.getCampaignId(), false);
		}

		public Frame getFrame() {
			return getClientFrame();
		}

		@Override
		public UserFormat getUserFormat() {
			return uf;
		}

		public ObjectStorage<?> getDispositions() {
			return getObjectsCache().getDispositions();
		}

		public ObjectStorage<?> getUsers() {
			return getObjectsCache().getUsers();
		}

		/**
		 * Server errors are shown to the user and printed, and null is returned.
		 */
		public DialProfileInfo getProfileAttributes(Long profileId) {
			try {
				return getDialProfileInfo(profileId);
			} catch (Exception e) {
				UIUtils.displayError(getClientFrame(), MessageFormat
								.format(com.syratec.constants.client.nt.MessageConstants.MSG_GETPROFILEATTRIBUTES, profileId), e, false);
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Null when the campaign's profile is not in the profiles cache.
		 */
		public DialProfileInfo getProfile() {
			NamedIdObject<Long> namedValue = getObjectsCache().getProfiles().findById(csv.getProfileId());
			return namedValue == null ? null : getProfileAttributes(namedValue.getId());
		}

        public Map<String, Collection<String>> checkCampaignQueueTime(int lessThanTimeMs) throws CampaignException,
                RemoteException, CanNotCreateCampaignMgrInstanceException,
                CampaignDoesNotExistException {
            LOG.entering("checkCampaignQueueTime", lessThanTimeMs);
            return CCSupervisor.this.checkCampaignQueueTime(csv, lessThanTimeMs);
        }

		/**
		 * The flags argument is only logged, and the captured state is what is sent.
		 */
		public void startCampaign(long flags) throws RemoteException,
		        FinderException, CampaignException,
		        ExtensionLengthTooSmallException, ExtensionLengthTooLargeException,
		        BothIVRAndPromptAreSpecifiedInDispoException,
		        PromptNotFoundException, IVRScriptNotFoundException,
		        AnsMachineTimeoutIsInvalidException,
		        IllegalCampaignStateException,
		        CanNotCreateCampaignMgrInstanceException,
		        CampaignDoesNotExistException,
		        MaintenanceModeStartedException,
		        MaxRunningCampaignsException,
		        WrapupDispositionIsNotRelatedWithCampaignException,
		        ProhibitedDialingModeException, AutodialCampaignSuppressedException {
		    LOG.entering("startCampaign", flags);

            CCSupervisor.this.startCampaign(csv);
		}

		public void stopCampaign() throws RemoteException, FinderException,
		        CampaignException, CampaignDoesNotExistException,
		        CanNotCreateCampaignMgrInstanceException,
		        IllegalCampaignStateException,
		        MaintenanceModeStartedException {
            LOG.entering("stopCampaign");

            CCSupervisor.this.stopCampaign(csv);
		}

		public void forceStopCampaign() throws RemoteException,
		        FinderException, CampaignException,
		        CampaignDoesNotExistException,
		        CanNotCreateCampaignMgrInstanceException,
		        IllegalCampaignStateException {
            LOG.entering("forceStopCampaign");

            CCSupervisor.this.forceStopCampaign(csv);
		}

		public void resetCampaign() throws RemoteException, FinderException,
		        CampaignException,
		        CanNotCreateCampaignMgrInstanceException,
		        CampaignDoesNotExistException,
		        IllegalCampaignStateException {
            LOG.entering("resetCampaign");

            CCSupervisor.this.resetCampaign(csv);
		}

		public void resetCampaignDispositions(Collection<Long> dispositions, Long after, Long before)
                throws RemoteException, FinderException, CampaignException,
		        CanNotCreateCampaignMgrInstanceException,
		        CampaignDoesNotExistException,
		        IllegalCampaignStateException {
		    LOG.entering("resetCampaignDispositions", dispositions, after, before);

            CCSupervisor.this.resetCampaignDispositions(csv, dispositions, after, before);
		}

		public void resetDialingListsPosition() throws RemoteException,
		        CampaignException,
		        CanNotCreateCampaignMgrInstanceException,
		        CampaignDoesNotExistException {
            LOG.entering("resetDialingListsPosition");

            CCSupervisor.this.resetDialingListsPosition(csv);
		}

		public void resetDropCallStats() throws RemoteException,
		        CampaignException,
		        CanNotCreateCampaignMgrInstanceException,
		        CampaignDoesNotExistException {
		    LOG.entering("resetDropCallStats");
			CCSupervisor.this.resetCampaignDropCallStats(csv);
		}

		/**
		 * Clears every waiting marker for the campaign, so checkMenuItems can enable its items
		 * again.
		 */
		public void operationFailed() {
			removeFromCampaignsWaitingForStateUpdate(csv.getCampaignId());
		}
	}

    /**
     * Stores the value and returns true only when it differs from the stored one. An equal value
     * returns false and leaves the map unchanged.
     */
    protected boolean saveAgentStatsValue(long id, AgentStatsValue asv){
        AgentStatsValue old = agentStatsMap.get(id);
        if( old != null && old.equals( asv ) ) {
            return false;
        }
        agentStatsMap.put(id, asv);
        return true;
    }

	/**
	 * Stores the list statistics when changed. The list-id-0 entry also drives the outdated set:
	 * for example, campaign 7 with isRecalculatingStats true is added, and a later entry with
	 * false removes it, un-greying the manager row.
	 */
	protected boolean saveCampaignListStats(CampaignListStatsValue clsv) {
        CampaignListStatsValue old = cpgListStatsMap.get(clsv.getCampaignId(), clsv.getListId());
        if( old != null && old.equals( clsv ) ) {
            return false;
        }
        if (clsv.getListId() == 0) {
            if (clsv.isRecalculatingStats()) {
                outdatedCpgRuntimeStatistics.add(clsv.getCampaignId());
            } else {
                outdatedCpgRuntimeStatistics.remove(clsv.getCampaignId());
            }
        }
        cpgListStatsMap.put(clsv.getCampaignId(), clsv.getListId(), clsv);
        return true;
	}

    /**
     * Inserts an empty performance value for the campaign and returns it, but only when no entry
     * exists. Otherwise it returns null and keeps the real data.
     */
    protected CampaignPerformanceStatsValue saveCampaignDropCallStatsNA(
            long campaignId) {
        if (!cpgDropCallStatsMap.containsKey(campaignId)) {
            CampaignPerformanceStatsValue emptyValue = new CampaignPerformanceStatsValue();
            emptyValue.setCampaignId(campaignId);
            cpgDropCallStatsMap.put(campaignId, emptyValue);
            return emptyValue;
        }
        return null;
    }

	/**
	 * Stores changed drop-call statistics and returns true. An equal value returns false.
	 */
	protected boolean saveCampaignDropCallStats(CampaignPerformanceStatsValue cpsv) {
        CampaignPerformanceStatsValue old = cpgDropCallStatsMap.get(cpsv.getCampaignId());
        if( old != null && old.equals( cpsv ) ) {
            return false;
        }
        cpgDropCallStatsMap.put(cpsv.getCampaignId(), cpsv);
        return true;
	}

    /**
     * Forwards campaign statistics to the campaign's details frame, if one is open.
     */
    protected void updateCampaignManagerDetails(CampaignStatsValue csv, int windowType) {
        CampaignManagerDetailsFrameBase cmdf = cpgMgrDetailsHash
                .get(csv.getCampaignId());
        if (cmdf != null) {
            cmdf.updateView(csv, windowType);
        }
    }

	/**
	 * Forwards list statistics to the campaign's details frame, if one is open.
	 */
	protected void updateCampaignManagerDetails(CampaignListStatsValue clsv) {
		CampaignManagerDetailsFrameBase cmdf = cpgMgrDetailsHash.get(clsv
				.getCampaignId());
		if (cmdf != null) {
			cmdf.updateView(clsv);
		}
	}

	/**
	 * Opens, or brings to front, the single details frame for the selected manager row. A new
	 * frame needs both the list-id-0 statistics and the campaign statistics, and logs a warning
	 * without opening otherwise.
	 */
	class DisplayCampaignManagerDetails extends SwingWorker<Void, Void> {
		@Override
        public Void doInBackground() {
			return null;
		}

		@Override
		public void done() {
			int row = cpgMgrTable.getSelectedRow();
			if (row == -1) {
				return;
			}

			GaugeCampaign campaign = (GaugeCampaign)cpgMgrTable.getModel().getValueAt(row, 0);
			if (campaign == null) {
				return;
			}
			synchronized (cpgMgrDetailsHash) {
				if (cpgMgrDetailsHash.containsKey(campaign.getId())) {
					UIUtils.showWindowAnyway(cpgMgrDetailsHash.get(campaign.getId()));
					return;
				}
				final CampaignListStatsValue clsv = cpgListStatsMap
						.get(campaign.getId(), 0L);
				if (clsv == null) {
					LOG.warn("CampaignListStatsValue for campaign_id="
							+ campaign.getId() + " has not been found");
					return;
				}

				CampaignStatsValue csv = campaignStatsHash.get(campaign.getId());
				if (csv == null) {
					LOG.warn("CampaignStatsValue for campaign_id="
							+ campaign.getId() + " has not been found");
					return;
				}
	            CampaignManagerDetailsFrameBase.CampaignManagerDetailsCallback callback =
	                new CampaignManagerDetailsFrameBase.CampaignManagerDetailsCallback() {
                        @Override
                        public List<CampaignListStatsValue> getCampaignListStats(
                                long campaignId, int step, int maxSteps,
                                boolean allowAllLists,
                                boolean allowIndividualLists) {
                            try {
                                return CCSupervisor.this.getCampaignListStats(campaignId, step, maxSteps, allowAllLists, allowIndividualLists);
                            } catch (RemoteException e) {
                                LOG.error("", e);
                                return Collections.emptyList();
                            }
                        }
                        @Override
                        public void refreshRuntimeStatistics(long campaignId) {
                            try {
                                CCSupervisor.this.refreshCampaignRuntimeStatistic(Collections.singletonList(campaignId));
                            } catch (Exception e) {
                                LOG.error("", e);
                            }
                        }
                        @Override
                        public ExecutorService getSwingThrottlingExecutor() {
                            return CCSupervisor.this.swingThrottlingExecutor;
                        }
	                };
				CampaignManagerDetailsFrameBase cmdf;
				// Platform.is(2) chooses between the two frame classes.
				if (Platform.is(2)) {
					cmdf = new CampaignManagerDetailsFrame(getClientFrame(), clsv.getCampaignId(), uf, getObjectsCache(), callback);
				} else {
					cmdf = new CampaignManagerDetailsFrameWOExport(getClientFrame(), clsv.getCampaignId(), uf,
	                        getObjectsCache(), callback);
				}
				// Removing the entry on close lets the next double-click create a new frame.
				cmdf.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						cpgMgrDetailsHash.remove(campaign.getId());
					}
				});
				// Both update calls seed the new frame with current data before it is registered.
				cmdf.updateView(clsv);
				cmdf.updateView(csv);
				cpgMgrDetailsHash.put(campaign.getId(), cmdf);
			}

		}
	}

	/**
	 * Calls the server in the background and reports errors to the user. done() repaints the
	 * manager table so outdated rows are drawn again.
	 */
	class RefreshRuntimeStatistic extends SwingWorker<Void, Void> {
		private List<Long> campaigns = new ArrayList<>();
		public RefreshRuntimeStatistic(List<Long> campaigns) {
			this.campaigns = campaigns;
		}
		@Override
        public Void doInBackground() {
			try {
				refreshCampaignRuntimeStatistic(campaigns);
			} catch (Exception e) {
				LOG.error("Error during attempt to refresh runtime statistic for campaign " + campaigns, e);
				UIUtils.displayError(getClientFrame(), MessageFormat.format("RefreshRuntimeStatistic[{0}]", campaigns), e, false);
			}
			return null;
		}

		@Override
		public void done() {
			cpgMgrTable.repaint();
		}
	}

	/**
	 * Opens the static statistics frame for one agent unless one is already open. The id is
	 * recorded before the frame is built, and removed when the frame closes or construction fails.
	 */
	class DisplayAdvancedAgentStats extends SwingWorker<Void, Void> {
		private final long agentId;

		DisplayAdvancedAgentStats(long agentId) {
			this.agentId = agentId;
		}

		@Override
        public Void doInBackground() {
			return null;
		}

		@Override
		public void done() {
			synchronized (activeAdvancedAgentStats) {
				if (activeAdvancedAgentStats.contains(agentId)) {
					Five9OptionPane.showWarningDialog(getClientFrame(),
							MessageFormat.format(MessageConstants.MSG_ALREADY_VIEW_ADVANCED_STATISTIC, getAgentName(agentId)));
					return;
				}
			}
			AgentStatsValue asv = agentStatsMap.get(agentId);
			activeAdvancedAgentStats.add(agentId);
			try {
				StaticAgentStatsFrame aasf = new StaticAgentStatsFrame(getAgentName(agentId), asv, uf, getObjectsCache());
				aasf.setIconImage(CCImageCache.getSingleton().getImage("resources/images/report.png"));
				aasf.setLocationRelativeTo(getClientFrame());
				aasf.addWindowListener(new WindowAdapter(){
					@Override
					public void windowClosed(WindowEvent e) {
						synchronized(activeAdvancedAgentStats)
						{
							activeAdvancedAgentStats.remove(agentId);
						}
					}
				});
				aasf.setVisible(true);
			} catch (Exception e) {
				LOG.error("", e);
				synchronized (activeAdvancedAgentStats) {
					activeAdvancedAgentStats.remove(agentId);
				}

			}
		}
	}

	/**
	 * Thin wrappers that let menu and mouse handlers defer an abstract action with invokeLater or
	 * run it on a new thread.
	 */
	class GetDetailedACDSnapshot implements Runnable {
		@Override
        public void run() {
			getDetailedACDSnapshot();
		}
	}

	/**
	 * Runs sendTestCallToSkills in done(), on the event thread, after an empty background step.
	 */
	class SendTestCallToSkills extends SwingWorker<Void, Void> {
		@Override
        public Void doInBackground() {
			return null;
		}
		@Override
		public void done() {
			sendTestCallToSkills();
		}
	}

	class ViewCallbacks implements Runnable {
		@Override
        public void run() {
			viewCallbacks();
		}
	}

	class ViewRecordings implements Runnable {
		@Override
        public void run() {
			viewRecordings();
		}
	}

	class ViewSessionHistory implements Runnable {
		@Override
        public void run() {
			viewSessionHistory();
		}
	}

	class ViewMessagesSent implements Runnable {
		@Override
        public void run() {
			viewMessagesSent();
		}
	}

	class ViewMessagesReceived implements Runnable {
		@Override
        public void run() {
			viewMessagesReceived();
		}
	}

	class ViewParkedCalls implements Runnable {
		@Override
        public void run() {
			viewParkedCalls();
		}
	}

	class SendTestCall implements Runnable {
		@Override
        public void run() {
			sendTestCall();
		}
	}

	class LogoutUser implements Runnable {
		@Override
        public void run() {
			logoutUser();
		}
	}

	class RequestChatWithUser implements Runnable {
		@Override
        public void run() {
			requestChatWithUser();
		}
	}

	private class RequestChatWithAgent implements Runnable {
		@Override
        public void run() {
			requestChatWithAgent();
		}
	}

	class SendMessageToUser implements Runnable {
		@Override
        public void run() {
			sendMessageToUser();
		}
	}

	private class SendMessageToAgent implements Runnable {
		@Override
        public void run() {
			sendMessageToAgent();
		}
	}

	private class SwitchAgentVMReadyNotReadyState implements Runnable {
		@Override
		public void run() {
			switchAgentVMReadyNotReadyState();
		}
	}

	/**
	 * Carries the agent and the checkbox state captured at click time.
	 */
	private class SetRecordAgentCallsEnabled implements Runnable {
		AgentStateValue asv;
		private final boolean enable;

		public SetRecordAgentCallsEnabled(AgentStateValue asv, boolean enable) {
			this.asv = asv;
			this.enable = enable;
		}

		@Override
		public void run() {
			setRecordAgentCallsEnabled(asv, enable);
		}
	}

	/**
	 * Runs restartStation on the new thread started by the Actions menu.
	 */
	protected class RestartStation implements Runnable {
		public RestartStation() {
		}

		@Override
		public void run() {
			restartStation();
		}
	}

	/**
	 * Starts chat session creation with a null participant collection.
	 */
	class CreateChatSession implements Runnable {
		@Override
        public void run() {
			createChatSession((Collection) null);
		}
	}

	/**
	 * Disables the call-related items on the event thread, then runs makeEchoCall on the calling
	 * thread. Only a non-null message shows a warning and re-enables the items here.
	 */
	class MakeEchoCall implements Runnable {
		@Override
		public void run() {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateUIforMakeEchoCall(false);
				}
			});
			final String message = makeEchoCall();
			if (message != null) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						Five9OptionPane.showWarningDialog(getClientFrame(), message);
						updateUIforMakeEchoCall(true);
					}
				});
			}
		}
	}
	/**
	 * Each item also keeps its own condition: Restart Station needs a station name, and monitoring
	 * needs flag 31 and no activity ban.
	 */
	protected void updateUIforMakeEchoCall(boolean enabled) {
		restartStation.setEnabled(enabled && !StrUtils.isEmpty(getPersonalInfo().getStationName()));
		makeEchoCall.setEnabled(enabled && !isActivityBanned());
		startStopSilentMonitor.setEnabled(enabled && FlagsUtil.isSet(flags, 31) &&
				!isActivityBanned());
		randomMonitorCheckbox.setEnabled(enabled && FlagsUtil.isSet(flags, 31) &&
				!isActivityBanned());
		sendTestCall.setEnabled(enabled && !isActivityBanned());
	}

	abstract protected String makeEchoCall();

    abstract public void updateUITimeZone();

	/**
	 * Translates the status for display. It does nothing until createStatus has created the label.
	 */
	public void setSoftphoneStatus(String status) {
		if (softphoneStatusLabel != null) {
			softphoneStatusLabel.setText(CommonTranslator.softphoneStatusToDisplay(status));
		}
	}

	/**
	 * No-op: the supervisor has no answer button.
	 */
	@Override
	public void enableAnswerButton(boolean flag) {
	}

	@Override
    public boolean isAutoHangupPhoneMode() {
		return false;
	}

	/**
	 * Forwarded through laterProxy rather than delivered on the softphone's thread.
	 */
	@Override
	public void onSpeakerVolumeChange(int volume) {
		listeners.laterProxy().speakerVolumeChanged(volume);
    }

	@Override
	public void onMicrophoneVolumeChange(int volume, boolean muted) {
		listeners.laterProxy().microphoneVolumeChanged(volume, muted);
   	}

	/**
	 * Shows the text in the status label and colors it. The tooltip keeps the first 256 characters
	 * and adds "...", so a 300-character text gives a 259-character tooltip.
	 */
	@Override
	public void setStatus(Color color, String text) {
	    LOG.entering("setStatus", color, text);

		status.setForeground(color);
		status.setBackground(color);
		status.setText(text);

		// the tooltip is limited to 256 characters
        String tooltip = text;
        if (tooltip.length() > 256) {
            tooltip = tooltip.substring(0, 256) + "...";
        }
        status.setToolTipText(tooltip);
	}

	/**
	 * Empties the state, statistics and details maps. outdatedCpgRuntimeStatistics,
	 * campaignsWaitingForStateUpdate and skillsMap are left as they are.
	 */
	protected void clearStatsHash() {
	    LOG.entering("clearStatsHash");

		agentStateMap.clear();
        sccAgentStateMap.clear();
		agentStatsMap.clear();
		chatSessionMap.clear();
		cpgStateHash.clear();
		cpgManagerStateHash.clear();
		campaignStatsHash.clear();

		cpgMgrDetailsHash.clear();
        cpgListStatsMap.clear();
        cpgDropCallStatsMap.clear();
	}

    /**
     * Combined filter used by the table data classes, never null thanks to the constructor
     * default.
     */
    public StatsDataFilter getFilter() {
        return filter;
    }

    public ExecutorService getSwingThrottlingExecutor() {
        return swingThrottlingExecutor ;
    }

    public StatsDataFilter getAgentStatsFilter() {
        return agentStatsFilter;
    }

    /**
     * Casts the base session to the supervisor session interface.
     */
    protected CCSupervisorSession getSupervisorSession() throws RemoteException {
        return (CCSupervisorSession) getSession();
    }

	/**
	 * Registers AlertManager as a listener of this application.
	 */
	private void initAlerts() {
	    LOG.entering("initAlerts");

		addListener(AlertManager.getInstance());
	}

	/**
	 * Calling getInstance creates the color coding singleton early, before any table or filter
	 * change uses it.
	 */
	private void initColorCodingRules() {
	    LOG.entering("initColorCodingRules");

		ColorCodingManager.getInstance();
	}

	/**
	 * Loads preferences from one of two stores and installs a matching synchronizer. With the
	 * storage-file system property, that file is read and written, and a missing or malformed file
	 * starts blank preferences. Otherwise the server store is used, and a temp file
	 * "super_settings_" plus user name holds preferences whenever storing to the server failed.
	 */
	private void initPreferences() {
	    LOG.entering("initPreferences");

		PreferencesManager.init();
		String prefsFileName = System.getProperty("five9.prefs.supervisor.storage.file");
		if (prefsFileName != null) {
			try {
				Reader prefsReader = new BufferedReader(
				        new InputStreamReader(new FileInputStream(prefsFileName), Charset.defaultCharset()));
				PreferencesManager.getInstance().load(prefsReader);
				prefsReader.close();
			} catch (InvalidPreferencesFormatException e) {
				e.printStackTrace();
				PreferencesManager.getInstance().createBlankPreferences();
			} catch (FileNotFoundException e) {
				PreferencesManager.getInstance().createBlankPreferences();
			} catch (IOException e) {
				e.printStackTrace();
				UIUtils.displayError(getClientFrame(),
				        MessageFormat.format(Messages.ERR_FAILED_TO_LOAD_PREFS, prefsFileName), e, false);
				PreferencesManager.getInstance().createBlankPreferences();
			}
			PreferencesManager.getInstance().setSynchronizer(new PrefsSynchronizer() {
				@Override
				public void sync(String prefs) {
					try {
						Writer prefsWriter = new BufferedWriter(
						        new OutputStreamWriter(new FileOutputStream(prefsFileName), Charset.defaultCharset()));
						prefsWriter.write(prefs);
						prefsWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			final File file = new File(System.getProperty(SystemConstants.JVM_JAVA_IO_TMPDIR), "super_settings_" +
					getPersonalInfo().getUserName());
			try {
				// An existing temp file takes priority over the server copy, because it holds
				// settings the last sync could not store remotely.
				if (file.exists()) {
					Reader prefsReader = new BufferedReader(
					        new InputStreamReader(new FileInputStream(file), Charset.defaultCharset()));
					PreferencesManager.getInstance().load(prefsReader);
					prefsReader.close();
				} else {
					String prefsStr = getSupervisorSession().loadUISettings();
					if (!StrUtils.isBlank(prefsStr)) {
						Reader prefsReader = new StringReader(prefsStr);
						PreferencesManager.getInstance().load(prefsReader);
						prefsReader.close();
					} else {
						PreferencesManager.getInstance().createBlankPreferences();
					}
				}
			} catch (Exception e) {
				UIUtils.displayError(getClientFrame(),
				        file.exists() ? MessageFormat.format(Messages.ERR_FAILED_TO_LOAD_PREFS_FROM_FILE, file.getAbsolutePath()) :
				                        Messages.ERR_FAILED_TO_LOAD_PREFS_FROM_DB, e, false);
				PreferencesManager.getInstance().createBlankPreferences();
			}
			PreferencesManager.getInstance().setSynchronizer(new PrefsSynchronizer() {
				@Override
				public void sync(String prefs) {
					try {
						// After a successful server store the temp file is deleted, so the next
						// start reads from the server again.
						getSupervisorSession().storeUISettings(prefs);
						if (file.exists()) {
							if (!file.delete()) {
								UIUtils.showErrorMessage(getClientFrame(), Messages.ERR_FAILED_TO_DELETE_FILE_WITH_PREFS);
							}
						}
						return;
					} catch (RemoteException e1) {
						// store locally
					} catch (Exception e2) {
						UIUtils.displayError(getClientFrame(), Messages.ERR_FAILED_TO_STORE_PREF_IN_DB, e2, false);
					}
					try {
						Writer prefsWriter = new BufferedWriter(
						        new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset()));
						prefsWriter.write(prefs);
						prefsWriter.close();
					} catch (IOException e1) {
						LOG.error("Failed to store preferences to file: " + file.getAbsolutePath(), e1);
					}
				}
			});
		}
		PreferencesManager.getInstance().startSync(PREFS_SYNC_INTERVAL);
	}

	/**
	 * Enables an item while the given permission flag is set and activity is not banned.
	 */
	private class SupplierOnFlag implements Supplier<Boolean> {
		private final int flag;
		public SupplierOnFlag(int flag) {
			this.flag = flag;
		}

		@Override
		public Boolean get() {
			return FlagsUtil.isSet(flags, flag) && !isActivityBanned();
		}
	}

	/**
	 * True when extension bit 50 is set.
	 */
	public boolean isUnicodeAllowed() {
		return FlagsUtil.isSet(extentsFlags, 50);
	}

	public abstract long getSoftphoneDefaultFlags();

	public abstract OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings();

	public abstract Collection<AgentConfigTranslationValue> getConfigurationTranslations(
		long configurationId) throws ObjectNotFoundException;

	public abstract Long getLocaleId();

	public abstract Set<LocaleValue> getDomainLocales();

	/**
	 * Listener for changes of the combined statistics filter.
	 */
	public interface StatisticsFilteredListener {

		void onFilterModeChanged(StatsDataFilter filter);
	}

}
