/*
 * Reads and writes the supervisor statistics settings in a "settings" child node of the
 * application's preference tree, and tells registered listeners when new values are stored.
 * getSettings rebuilds a StatisticsSettings from the stored keys and falls back to a default for
 * any key not yet written. apply writes each field under those same keys, flushes, and then
 * notifies listeners outside the lock. getInstance lazily creates and returns one shared instance.
 */
package com.syratec.cc.ui.supervisor.settings;

import com.syratec.cc.interfaces.Time;
import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.prefs.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class SettingsManager implements ISettingsManager {
  /**
   * Created on the first getInstance call; the synchronized accessor stops two threads from each
   * building an instance.
   */
  private static SettingsManager instance = null;

  private static final String SETTINGS_SECTION = "settings";
  private static final String KEY_TIMEZONE = "timezone";
  private static final String KEY_TIMESHIFT = "timeshift";
  private static final String KEY_RANGETYPE = "rangetype";
  private static final String KEY_TIME_FORMAT = "time_format";
  private static final String KEY_SHOW_SLEEPING_CAMPAIGNS_IN_OUTBOUND_CAMPAIGN_MGR = "show_sleeping_campaigns_in_outbound_campaign_mgr";
  private static final String KEY_ROLLING_TIME_PERIOD = "rolling_time_period";

  /**
   * Listeners in registration order, guarded by this object's lock; addListener keeps the list
   * free of duplicates as judged by equals.
   */
  private List<SettingsListener> listeners = new ArrayList<SettingsListener>();

  public synchronized static SettingsManager getInstance() {
    if (null == instance) {
      instance = new SettingsManager();
    }
    return instance;
  }

  @Override
  public synchronized StatisticsSettings getSettings() {
    Preferences settings = getSection();
    // Falls back to the JVM default time zone ID when no zone has been stored.
    String timeZone = settings.get(KEY_TIMEZONE, TimeZone.getDefault().getID());
    // The shift is stored as the int from Time.getTime(); the default is the value for 8:00:00.
    int time = settings.getInt(KEY_TIMESHIFT, new Time(8, 0, 0).getTime());
    TimeRange timeRange = TimeRange.DAY;
    String timeRangeId = settings.get(KEY_RANGETYPE, timeRange.getID());
    // DAY is used only to supply the fallback ID, so an unset key maps back to DAY through
    // getTypeByID.
    timeRange = TimeRange.getTypeByID(timeRangeId);
    // Stored as the constant name; valueOf throws IllegalArgumentException if the stored text
    // matches no TimeFormat constant.
    TimeFormat timeFormat = TimeFormat.valueOf(settings.get(KEY_TIME_FORMAT, getDefaultTimeFormat().toString()));
    boolean showSleepingCampaignsInOutboundCampaignMgr = settings.getBoolean(
        KEY_SHOW_SLEEPING_CAMPAIGNS_IN_OUTBOUND_CAMPAIGN_MGR, false);
    // The same valueOf rule applies here, with RTP_5_MIN as the value when the key is unset.
    RollingTimePeriod rollingTimePeriod = RollingTimePeriod.valueOf(settings.get(KEY_ROLLING_TIME_PERIOD,
        RollingTimePeriod.RTP_5_MIN.toString()));
    return new StatisticsSettings(new Time(time), TimeZone.getTimeZone(timeZone), timeRange, timeFormat,
        showSleepingCampaignsInOutboundCampaignMgr, rollingTimePeriod);
  }

  /**
   * A no-argument SimpleDateFormat uses the default locale's short date-time pattern. For example,
   * a pattern like "M/d/yy h:mm a" gives 12-hour, while "dd.MM.yy HH:mm" gives 24-hour.
   */
  private static TimeFormat getDefaultTimeFormat() {
    String defaultDateFormat = new SimpleDateFormat().toPattern();
    // An AM/PM marker in the locale's default pattern means a 12-hour clock
    if (defaultDateFormat.contains("a")) {
      return TimeFormat.TF_12_HOUR_BASED;
    } else {
      return TimeFormat.TF_24_HOUR_BASED;
    }
  }

  /**
   * Writes every field under the keys getSettings reads, so a later getSettings returns equal
   * values. name() and toString() both give the constant name for these enums. A null field throws
   * NullPointerException, possibly after earlier keys were put but before the flush.
   */
  public void apply(StatisticsSettings settings) {
    synchronized (this) {
      Preferences prefs = getSection();
      prefs.put(KEY_TIMEZONE, settings.getTimeZone().getID());
      prefs.putInt(KEY_TIMESHIFT, settings.getTimeShift().getTime());
      prefs.put(KEY_RANGETYPE, settings.getTimeRange().getID());
      prefs.put(KEY_TIME_FORMAT, settings.getTimeFormat().name());
      prefs.putBoolean(KEY_SHOW_SLEEPING_CAMPAIGNS_IN_OUTBOUND_CAMPAIGN_MGR,
          settings.getShowSleepingCampaignsInOutboundCampaignMgr());
      prefs.put(KEY_ROLLING_TIME_PERIOD, settings.getRollingTimePeriod().toString());
      // A failed flush is only printed; listeners are still notified even though the values may
      // not have reached the backing store.
      try {
        prefs.flush();
      } catch (final BackingStoreException e) {
        e.printStackTrace();
      }
    }
    // Runs after the synchronized block ends, so listener callbacks never execute while this
    // manager's lock is held.
    notifyListeners();
  }

  /**
   * Returns false and leaves the list unchanged when an equal listener is already registered;
   * returns true after adding.
   */
  public synchronized boolean addListener(SettingsListener listener) {
    if (-1 != listeners.indexOf(listener)) {
      return false;
    } else {
      listeners.add(listener);
    }
    return true;
  }

  public synchronized void removeListener(SettingsListener listener) {
    listeners.remove(listener);
  }

  /**
   * Looked up on every call rather than cached; Preferences.node creates the child if it does not
   * exist yet.
   */
  private Preferences getSection() {
    Preferences root = PreferencesManager.getInstance().getRootNode();
    return root.node(SETTINGS_SECTION);
  }

  private void notifyListeners() {
    List<SettingsListener> list;
    synchronized (this) {
      // Snapshot taken under the lock, so a listener can add or remove listeners during
      // notification without a ConcurrentModificationException. A listener removed meanwhile still
      // receives this round.
      list = new ArrayList<SettingsListener>(listeners);
    }
    Iterator<SettingsListener> i = list.iterator();
    while (i.hasNext()) {
      i.next().settingsChanged();
    }
  }
}
