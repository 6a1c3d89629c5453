/*
 * Keeps each gauge column's width and visibility, and each gauge group's column order, in
 * java.util.prefs under a "colprefs" node, with a pluggable provider supplying defaults. Reads
 * start from the provider's defaults and overlay whatever is stored. Writes compare against the
 * stored values, flush only on a real change, and then notify the registered
 * ColumnPrefsChangeListener array. The single lazily built instance registers itself with
 * GaugesManager, so a change to a group's gauge set re-reads that group's order and broadcasts it.
 * Public methods lock on the instance, and the listener array is replaced on every add or remove.
 */
package com.syratec.cc.ui.supervisor.column;

import com.syratec.cc.prefs.PreferencesManager;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugeSetChangeEvent;
import com.syratec.cc.ui.supervisor.gauge.GaugeSetChangeListener;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Serves as the preferences store for callers through IColumnPrefsManager, and receives gauge-set
 * change events from GaugesManager through GaugeSetChangeListener.
 */
public class ColumnPrefsManager implements IColumnPrefsManager,
                                           GaugeSetChangeListener
{
    /**
     * Volatile so a thread that sees a non-null reference outside the lock in getInstance also
     * sees a fully constructed object.
     */
    private static volatile ColumnPrefsManager instance = null;
    /**
     * Monitor used only while the singleton is being created; the instance methods lock on the
     * instance itself instead.
     */
    private static Object lock = new Object();

    private static final String COLUMN_PREFS_SECTION = "colprefs";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_VISIBLE = "visible";
    private static final String NODE_NAME_ORDER = "order";
    /**
     * Saved orders are gauge IDs joined by single spaces, so an ID containing a space would be
     * read back as separate tokens.
     */
    private static final String GAUGE_IDS_DELIMITER = " ";

    private static final Logger LOG = Logger.getLogger(ColumnPrefsManager.class);

    /**
     * Cached "colprefs" node, filled on first use by getColumnPreferencesNode.
     */
    private Preferences prefs = null;
    /**
     * Starts empty rather than null, so notification loops work with no listeners. Add and remove
     * replace the whole array instead of changing it in place.
     */
    private ColumnPrefsChangeListener[] listeners = new ColumnPrefsChangeListener[0];
    /**
     * Built while the singleton is constructed, and its constructor throws Error if any listed
     * gauge is missing. GaugesManager must therefore hold those gauges before the first
     * getInstance call.
     */
    private DefaultColumnPrefsProvider defPrefsProvider = new DefaultColumnPrefsDefaultProvider();

    /**
     * Field initializers run before this body, so the default provider already exists when the
     * instance starts receiving gauge-set events.
     */
    private ColumnPrefsManager()
    {
        // Every later change to a group's gauge set reaches onGaugesSetChanged, which
        // re-broadcasts that group's column order.
        GaugesManager.getInstance().addChangeListener(this);
    }


    public static ColumnPrefsManager getInstance()
    {
        // The first check avoids locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null)
            synchronized (lock) {
                if (instance == null)
                    instance = new ColumnPrefsManager();
            }
        return instance;
    }


    /**
     * Passing null restores a fresh built-in provider, which again requires all of its listed
     * gauges to exist. Swapping providers notifies no one and leaves stored values in place, and
     * stored values still override the new defaults.
     */
    public synchronized void setDefaultColumnPrefsProvider(DefaultColumnPrefsProvider defPrefsProvider)
    {
        if (defPrefsProvider == null)
            this.defPrefsProvider = new DefaultColumnPrefsDefaultProvider();
        else this.defPrefsProvider = defPrefsProvider;
    }


    //=========================================================================
    //  IColumnPrefsManager implementation


    private static Gauge getGauge(String gaugeID)
        throws IllegalArgumentException
    {
        // Turns an unknown ID into IllegalArgumentException, which the public lookups pass on and
        // setColumnsOrder catches per gauge.
        Gauge gauge = GaugesManager.getInstance().getGauge(gaugeID);
        if (gauge == null)
            throw new IllegalArgumentException("No such gauge: " + gaugeID);
        return gauge;
    }


    /**
     * Result is the provider's default object with its width and visibility overwritten by any
     * stored values. For example, a default of 128 and visible, with a stored width of 200 and no
     * stored visibility, gives 200 and visible.
     */
    public synchronized ColumnPreferences getColumnPreferences(String gaugeID)
        throws IllegalArgumentException
    {
        Gauge gauge = getGauge(gaugeID);
        ColumnPreferences colPrefs = defPrefsProvider.getDefaultColumnPreferences(gauge);
        // Gauge IDs such as agent/stats/fullName contain slashes, so node() reads them as relative
        // paths and each gauge's keys live several levels below colprefs.
        Preferences prefs = getColumnPreferencesNode().node(gaugeID);
        // The default serves as the fallback, so a gauge never saved, or one with only one key
        // saved, still gets a complete value.
        int width = prefs.getInt(KEY_WIDTH, colPrefs.getWidth());
        boolean visible = prefs.getBoolean(KEY_VISIBLE, colPrefs.isVisible());
        // The built-in provider creates a new ColumnPreferences on each call, so overwriting it
        // here does not touch shared state.
        colPrefs.setWidth(width);
        colPrefs.setVisible(visible);
        return colPrefs;
    }


    public synchronized ColumnPreferences getDefaultColumnPreferences(String gaugeID)
        throws IllegalArgumentException
    {
        // Ignores stored values entirely, unlike getColumnPreferences, but still rejects unknown
        // IDs through getGauge.
        return defPrefsProvider.getDefaultColumnPreferences(getGauge(gaugeID));
    }


    public synchronized ColumnPreferences getColumnPreferences(Gauge gauge)
        throws IllegalArgumentException
    {
        // Goes through the ID so the gauge is looked up again in GaugesManager; a Gauge object no
        // longer registered there causes IllegalArgumentException.
        return getColumnPreferences(gauge.getID());
    }


    public synchronized ColumnPreferences getDefaultColumnPreferences(Gauge gauge)
        throws IllegalArgumentException
    {
        // Unlike the String overload, the gauge is not checked against GaugesManager.
        return defPrefsProvider.getDefaultColumnPreferences(gauge);
    }


    /**
     * Gauges for which isHidden is true are left out, so the result can be shorter than the input;
     * the rest keep the input's iteration order.
     */
    @Override
    public synchronized Collection<ColumnPreferences> getColumnPreferences(Collection<Gauge> gauges)
        throws IllegalArgumentException
    {
        Collection<ColumnPreferences> c
            = new ArrayList<ColumnPreferences>(gauges.size());
        for (Gauge g : gauges)
            if (!g.isHidden())
                c.add(getColumnPreferences(g));
        return c;
    }


    /**
     * Follows the resolved column order for the group instead of any caller-supplied order.
     */
    public synchronized List<ColumnPreferences> getColumnPreferences(GaugeGroup group)
        throws IllegalArgumentException
    {
        // getColumnsOrder already drops gauges for which isHidden is true, so the isHidden test
        // below finds nothing more to remove.
        List<Gauge> order = getColumnsOrder(group);
        List<ColumnPreferences> prefsList
            = new ArrayList<ColumnPreferences>(order.size());
        for (Gauge g : order)
            if (!g.isHidden())
                prefsList.add(getColumnPreferences(g));
        return prefsList;
    }


    /**
     * Same filtering as the stored-value overload, but every entry is a default, so an empty or
     * all-hidden input gives an empty list.
     */
    public synchronized Collection<ColumnPreferences> getDefaultColumnPreferences(Collection<Gauge> gauges)
        throws IllegalArgumentException
    {
        Collection<ColumnPreferences> c
            = new ArrayList<ColumnPreferences>(gauges.size());
        for (Gauge g : gauges)
            if (!g.isHidden())
                c.add(getDefaultColumnPreferences(g));
        return c;
    }


    /**
     * Returns true if preferences were actually changed.
     */
    private boolean doSetColumnPreferences(ColumnPreferences cp)
    {
        // Writes go to the same per-gauge node that getColumnPreferences reads.
        Preferences prefs = getColumnPreferencesNode().node(cp.getGaugeID());
        boolean changed = put(prefs, cp.getWidth(), cp.isVisible());
        // Flushing only on change avoids a backing-store write when a caller saves unchanged
        // values.
        if (changed) flush(prefs);
        return changed;
    }


    public synchronized void setColumnPreferences(ColumnPreferences cp,
                                                  Object source)
    {
        // Listeners hear about the single column only if put reported a difference.
        if (doSetColumnPreferences(cp))
            notifyPrefsChangeListeners(Collections.singleton(cp), source);
    }


    public synchronized void setColumnPreferences(Collection<ColumnPreferences> prefs,
                                                  Object source)
    {
        // Every entry is written. The event carries the whole collection, including entries that
        // did not change, and is sent once if at least one entry changed.
        boolean changed = false;
        for (ColumnPreferences cp : prefs)
            changed = doSetColumnPreferences(cp) || changed;
        if (changed)
            notifyPrefsChangeListeners(prefs, source);
    }


    /**
     * Merges the saved order with the group's current gauges. Unknown saved IDs and repeated IDs
     * are skipped, missing gauges are appended, and gauges for which isHidden is true are removed
     * last.
     */
    public synchronized List<Gauge> getColumnsOrder(GaugeGroup group)
        throws NullPointerException
    {
        if (group == null)
            throw new NullPointerException();

        Preferences prefs
            = getColumnPreferencesNode().node(NODE_NAME_ORDER);
        // An empty or absent entry under the group's ID means no order has been saved yet.
        String orderStr = prefs.get(group.getID(), "");
        List<Gauge> order = new LinkedList<Gauge>();
        Map<String,Gauge> gauges = GaugesManager.getInstance().getGauges(group);
        if (orderStr.equals(""))
            order.addAll(defPrefsProvider.getOrder(group));
        else { // Process saved order
            // Trace: saved "a c x a" and group gauges {a, b, c}. The loop skips x as unknown and
            // the second a as a duplicate, giving [a, c]; the block below then appends b.
            StringTokenizer st = new StringTokenizer(orderStr, GAUGE_IDS_DELIMITER);
            while (st.hasMoreTokens()) {
                String gaugeID = st.nextToken();
                // IDs saved for gauges that have since left the group are dropped silently.
                if (!gauges.containsKey(gaugeID))
                    continue;
                Gauge gauge = gauges.get(gaugeID);
                if ((gauge != null) && !order.contains(gauge))
                    order.add(gauge);
            }
        }
        // A shorter list means some current gauge is absent. Those gauges are appended in the
        // map's iteration order, which may vary by map type, so new columns go to the end.
        if (order.size() < gauges.size()) {
            // Some gauges didn't make it into the order. Append them.
            for (Gauge g : gauges.values())
                if (!order.contains(g))
                    order.add(g);
        }
        return filterHiddenGauges(order);
    }


    /**
     * Builds a new list instead of removing in place, so a list returned by the provider is never
     * changed.
     */
    private static List<Gauge> filterHiddenGauges(List<Gauge> gauges)
    {
        List<Gauge> filtered = new ArrayList<Gauge>();
        for (Gauge g : gauges)
            if (!g.isHidden())
                filtered.add(g);
        return filtered;
    }


    public synchronized List<Gauge> getDefaultColumnsOrder(GaugeGroup group)
    {
        if (group == null)
            throw new NullPointerException();
        // Unlike getColumnsOrder, this uses the provider order alone and does not add gauges
        // missing from it.
        return filterHiddenGauges(defPrefsProvider.getOrder(group));
    }


    /**
     * Saves only the IDs of columns currently visible by their stored or default preferences. For
     * example, [a, b, c] with b invisible is saved as "a c", and a later getColumnsOrder puts b at
     * the end.
     */
    public synchronized void setColumnsOrder(GaugeGroup group, List<Gauge> order,
                                             Object source)
    {
        if ((group == null) || (order == null))
            throw new NullPointerException();
        Preferences prefs
            = getColumnPreferencesNode().node(NODE_NAME_ORDER);
        StringBuffer buf = new StringBuffer();
        for (Gauge g : order) {
            String gaugeID = g.getID();
            try {
                // Visibility is read through getColumnPreferences, so an unknown gauge throws here
                // and is only logged. The remaining gauges are still written.
                if (getColumnPreferences(gaugeID).isVisible()) {
                    // The delimiter goes only between IDs, so the string has no leading or
                    // trailing space and compares cleanly against the saved one.
                    if (buf.length() != 0)
                        buf.append(GAUGE_IDS_DELIMITER);
                    buf.append(gaugeID);
                }
            } catch (IllegalArgumentException e) {
                LOG.warn("Probably gauge \"" + gaugeID + "\" has been removed.", e);
            }
        }
        String oldOrderStr = prefs.get(group.getID(), "");
        String orderStr = buf.toString();
        // Identical strings mean nothing is written, flushed or announced.
        if (!orderStr.equals(oldOrderStr)) {
            prefs.put(group.getID(), orderStr);
            flush(prefs);
            // Listeners get the order re-read from storage, which puts back any invisible columns
            // appended at the end, rather than the caller's list.
            notifyOrderChangeListeners(group, getColumnsOrder(group), source);
        }
    }


    public void addChangeListener(ColumnPrefsChangeListener listener)
        throws NullPointerException
    {
        if (listener == null)
            throw new NullPointerException("Change listener is null");
        // The null check stays outside the lock. The new array is built and assigned inside it, so
        // a notification already running keeps iterating the old array.
        synchronized (this) {
            ColumnPrefsChangeListener[] old = this.listeners;
            // Extend the listeners array
            listeners = new ColumnPrefsChangeListener[old.length + 1];
            System.arraycopy(old, 0, listeners, 0, old.length);
            listeners[old.length] = listener;
        }
    }


    /**
     * Removes only the first matching entry, compared by identity. An empty array throws
     * IllegalStateException, although the declared exceptions name IllegalArgumentException.
     */
    public void removeChangeListener(ColumnPrefsChangeListener listener)
        throws NullPointerException, IllegalArgumentException
    {
        if (listener == null)
            throw new NullPointerException("Change listener is null");

        synchronized (this) {
            if ((listeners == null) || (listeners.length == 0))
                throw new IllegalStateException("There are no listeners");

            ColumnPrefsChangeListener[] newList
                = new ColumnPrefsChangeListener[listeners.length - 1];
            int i = 0;
            // Copies entries until the match. For [A, B, C], removing B copies A and stops with i
            // at 1.
            for (; i < newList.length; i++)
                if (listeners[i] == listener)
                    break;
                else newList[i] = listeners[i];
            // Reaching the end means only the last slot is left to check. For [A, B, C], removing
            // C passes and removing an unregistered D throws.
            if ((i == newList.length) && (listeners[i] != listener))
                throw new IllegalArgumentException("The listener isn't registered");
            // Shifts the entries after the match down by one. For the B example, newList[1]
            // becomes C, giving [A, C].
            while (i < newList.length)
                newList[i] = listeners[++i];
            listeners = newList;
        }
    }


    //=========================================================================
    //  GaugeSetChangeListener implementation

    @Override
    public void onGaugesSetChanged(GaugeSetChangeEvent e)
    {
        // Not synchronized itself, but getColumnsOrder takes the instance lock while it rebuilds
        // the order. GaugesManager is reported as the event source.
        notifyOrderChangeListeners(e.getGroup(), getColumnsOrder(e.getGroup()),
                                   GaugesManager.getInstance());
    }


    //=========================================================================
    //  private methods


    private void notifyPrefsChangeListeners(Collection<ColumnPreferences> changedColumns,
                                            Object source)
    {
        ColumnPrefsChangeEvent e = new ColumnPrefsChangeEvent(source, changedColumns);
        // Listeners run on the caller's thread, in registration order. Every set* method calls
        // this while still holding the instance lock.
        for (ColumnPrefsChangeListener listener : listeners())
            listener.onColumnPrefsChange(e);
    }


    private void notifyOrderChangeListeners(GaugeGroup group, List<Gauge> order,
                                            Object source)
    {
        ColumnOrderChangeEvent e = new ColumnOrderChangeEvent(source, group, order);
        // Each listener receives the same event object.
        for (ColumnPrefsChangeListener listener : listeners())
            listener.onColumnOrderChange(e);
    }


    /**
     * The array is read under the lock so the notify loops get the latest reference. Later add or
     * remove calls replace the field and leave that array unchanged.
     */
    private synchronized ColumnPrefsChangeListener[] listeners()
    {
        return listeners;
    }


    /**
     * Not synchronized on its own. Every caller shown except onGaugesSetChanged is synchronized,
     * and that one reaches this method only through synchronized getColumnsOrder.
     */
    private Preferences getColumnPreferencesNode()
    {
        if (prefs == null)
            prefs = PreferencesManager.getInstance().getRootNode()
                .node(COLUMN_PREFS_SECTION);
        return prefs;
    }


    private static boolean put(Preferences prefs, int width, boolean visible)
    {
        // A width of -1 and the opposite of the new visibility are the sentinels for "never
        // stored". They let a first save compare against values no real preference holds.
        int oldWidth = prefs.getInt(KEY_WIDTH, -1);
        // The fallback is the opposite of the new value, so a visibility never stored always
        // counts as different and gets written.
        boolean oldVisible = prefs.getBoolean(KEY_VISIBLE, !visible);
        // Negative widths are never stored. The return below still compares the raw width against
        // the stored one.
        if ((width > -1) && (width != oldWidth))
            prefs.putInt(KEY_WIDTH, width);
        if (oldVisible != visible)
            prefs.putBoolean(KEY_VISIBLE, visible);
        // Trace: a first save of 128 and visible finds -1 and false, stores both and returns true.
        // Repeating it finds 128 and true, stores nothing and returns false.
        return (oldWidth != width) || (visible != oldVisible);
    }


    private static void flush(Preferences prefs)
    {
        try {
            // A failure is logged and not thrown. The value is still changed in memory, and
            // callers go on to notify listeners.
            prefs.flush();
        } catch (BackingStoreException e) {
            LOG.error("An exception occured while trying to flush node: "
                      + prefs.absolutePath(), e);
        }
    }


    //=========================================================================
    //  inner classes


    private static class DefaultColumnPrefsDefaultProvider implements DefaultColumnPrefsProvider
    {
        /**
         * IDs whose columns default to invisible. This differs from Gauge.isHidden, which removes
         * a gauge from every list.
         */
        private final Set<String> hiddenGauges = new HashSet<String>();
        /**
         * Per group, the default column order as gauge IDs, in the order the constructor
         * registered them.
         */
        private final Map<GaugeGroup, List<String>> orderMap
            = new HashMap<GaugeGroup, List<String>>();


        /**
         * Builds the fixed default tables, each group's order being the order of the calls below.
         * The three-argument form with false marks a column as invisible by default. Every ID must
         * already be known to GaugesManager, or construction fails with Error.
         */
        public DefaultColumnPrefsDefaultProvider()
        {
            // AGENT_STATS
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/fullName");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/totalCalls");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/totalCallCharges");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/averageCallTime");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/averageWrapTime");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/averageBreakTime");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/avgIdleTime");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/averageSessionTime");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/avgHoldTime");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/avgInternalCallTime");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/occupancy");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/utilization");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/firstCallResolution");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/internalCallsCount");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/totalAgentCalls");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/totalInboundCalls");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/totalInternalCalls");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/totalOutboundCalls");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/avgPreviewTime");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/callsSkippedInPreview");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/previewTime");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/processedVMs");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/avgVmProcessingTime");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/avgVmReadyTime");
            putGaugeInOrder(GaugeGroup.AGENT_STATS, "agent/stats/numBreaks", false);
            // OUTBOUND_CAMPAIGN_STATS
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/totalCalls");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/totalCallCharges");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/abandonCallRate");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/callsAbandoned", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/noPartyContact");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/noPartyContactAgent");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/avgHandleTime");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/serviceLevelQueue", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/serviceLevelTalk", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/averageSpeedOfAnswer", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/averageCallTime", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/callsConnected", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/fccCallsConnected", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/longestHoldTimeQueue", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/longestHoldTimeTotal", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/averageWrapTime", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/avgAvailTime", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/handledCalls", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/firstCallResolution", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, "campaign/stats/outbound/callsSkippedInPreview", false);
            // AUTODIAL_CAMPAIGN_STATS
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/totalCalls");
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/totalCallCharges");
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/noPartyContact");
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/noPartyContactAgent");
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/serviceLevelQueue", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/serviceLevelTalk", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/averageSpeedOfAnswer", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/dropCallPercentage", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/averageCallTime", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/callsAbandoned", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/callsConnected", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/longestHoldTimeQueue", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/longestHoldTimeTotal", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/averageWrapTime", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/avgAvailTime", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/avgHandleTime", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/handledCalls", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/firstCallResolution", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/ivrErrors", false);
            putGaugeInOrder(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, "campaign/stats/autodial/completedInIvr", false);
            // INBOUND_CAMPAIGN_STATS
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/totalCalls");
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/totalCallCharges");
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/serviceLevelQueue");
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/serviceLevelTalk");
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/averageSpeedOfAnswer");
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/dropCallPercentage");
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/callsAbandoned");
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/avgHandleTime");
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/averageCallTime", false);
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/callsConnected", false);
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/longestHoldTimeQueue", false);
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/longestHoldTimeTotal", false);
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/averageWrapTime", false);
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/avgAvailTime", false);
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/handledCalls", false);
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/missedCalls", false);
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/firstCallResolution", false);
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/ivrErrors", false);
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/completedInIvr", false);
            putGaugeInOrder(GaugeGroup.INBOUND_CAMPAIGN_STATS, "campaign/stats/inbound/visualIvrSessions", false);
            // OUTBOUND_CAMPAIGN_MGR
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/agentsReady");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/availNumbers");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/totalNumbers");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/callsToAgentRatio");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/attempts");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/answered");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/dispositioned");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/callsSkippedInPreview", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/redialedTimer", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/dialedListCycle", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/dialedASAP", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/noPartyContact");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/abandoned", false);
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/unreachable");
            putGaugeInOrder(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, "outbound_mgr_state/campaignState", false);
            // CAMPAIGN_LIST_STATS
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/availNumbers");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/totalNumbers");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/callsToAgentRatio");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/attempts");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/answered");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/dispositioned");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/callsSkippedInPreview");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/redialed");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/dialedListCycle");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/dialedAsap");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/noPartyContact");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/abandoned");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_LIST_STATS, "list_stats/unreachable");
            // ACTIVE_USER_SESSIONS
            putGaugeInOrder(GaugeGroup.ACTIVE_USER_SESSIONS, "user_sessions/userName");
            putGaugeInOrder(GaugeGroup.ACTIVE_USER_SESSIONS, "user_sessions/fullName");
            putGaugeInOrder(GaugeGroup.ACTIVE_USER_SESSIONS, "user_sessions/sessionType");
            putGaugeInOrder(GaugeGroup.ACTIVE_USER_SESSIONS, "user_sessions/sessionStart");
            putGaugeInOrder(GaugeGroup.ACTIVE_USER_SESSIONS, "user_sessions/station");
            // ACTIVE_CHAT_SESSIONS
            putGaugeInOrder(GaugeGroup.ACTIVE_CHAT_SESSIONS, "chat_sessions/leader");
            putGaugeInOrder(GaugeGroup.ACTIVE_CHAT_SESSIONS, "chat_sessions/participants");
            putGaugeInOrder(GaugeGroup.ACTIVE_CHAT_SESSIONS, "chat_sessions/start_time");
            // STATIONS
            putGaugeInOrder(GaugeGroup.STATIONS, "stations/groupId");
            putGaugeInOrder(GaugeGroup.STATIONS, "stations/groupName");
            putGaugeInOrder(GaugeGroup.STATIONS, "stations/macAddress");
            putGaugeInOrder(GaugeGroup.STATIONS, "stations/stationType");
            putGaugeInOrder(GaugeGroup.STATIONS, "stations/enabled");
            // ACD_STATS
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/agentsLoggedIn");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/agentsInQueue");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/agentsOnCall");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/agentsNotReadyForCalls");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/callsInQueue");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/callbacksInQueue");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/longestQueueTime");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/currentLongestQueueTime");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/vmsInQueue");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/vmsInProgress");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/vmsTotal");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/agentsInVmQueue");
            putGaugeInOrder(GaugeGroup.ACD_STATS, "acd_status/vivrCallsInQueue");
            // AGENT_STATE
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/fullName");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/currentState");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/textState");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/stateSince");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/stateDuration", false);
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/loggedOutStateDuration", false);
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/notReadyStateDuration", false);
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/readyStateDuration", false);
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/onCallStateDuration", false);
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/afterCallWorkStateDuration", false);
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/callType");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/campaign");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/customer");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/mediaAvailability");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/onHoldDuraion");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/onParkDuration");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/parkedCalls");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/reasonCode");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/reasonCodeDuration");
            putGaugeInOrder(GaugeGroup.AGENT_STATE, "agent/state/reasonCodeSince");
            // CAMPAIGN_STATE
            putGaugeInOrder(GaugeGroup.CAMPAIGN_STATE, "campaign_state/campaignType");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_STATE, "campaign_state/campaignState");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_STATE, "campaign_state/priorityPrioritization");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_STATE, "campaign_state/ratioPrioritization");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_STATE, "campaign_state/abandonCallRate");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_STATE, "campaign_state/campaignAction");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_STATE, "campaign_state/stateSince");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_STATE, "campaign_state/mode");
            putGaugeInOrder(GaugeGroup.CAMPAIGN_STATE, "campaign_state/profile");
        }

        @Override
        public ColumnPreferences getDefaultColumnPreferences(Gauge gauge)
        {
            // A new object on every call, so callers may change it freely.
            return new ColumnPreferences(gauge, getDefaultWidth(gauge), isVisible(gauge));
        }


        public int getDefaultWidth(Gauge gauge)
        {
            // Every gauge gets the same default width, whatever its content.
            return 128;
        }


        public boolean isVisible(Gauge gauge)
        {
            // A column defaults to invisible if the constructor listed it with false, or if the
            // gauge reports isDisposition.
            return !(hiddenGauges.contains(gauge.getID()) || gauge.isDisposition());
        }


        @Override
        public List<Gauge> getOrder(GaugeGroup group)
        {
            List<Gauge> order = new ArrayList<Gauge>();
            // Only groups registered in the constructor have an entry. IDs are resolved again
            // through GaugesManager on each call, so the returned Gauge objects reflect its
            // current contents.
            for (String name : orderMap.get(group))
                order.add(GaugesManager.getInstance().getGauge(name));
            return order;
        }


        private void putGaugeInOrder(GaugeGroup group, String gaugeID)
        {
            putGaugeInOrder(group, gaugeID, true);
        }


        private void putGaugeInOrder(GaugeGroup group, String gaugeID, boolean visible)
        {
            // The lookup both checks that the gauge exists and yields the canonical ID stored in
            // the order list.
            Gauge gauge = GaugesManager.getInstance().getGauge(gaugeID);
            if (gauge == null)
                throw new Error("GaugesManager has not been initialized properly.");
            // Creates each group's list the first time one of its gauges is registered.
            List<String> order = orderMap.get(group);
            if (order == null) {
                order = new LinkedList<String>();
                orderMap.put(group, order);
            }
            order.add(gauge.getID());
            // The ID as passed in is recorded, and isVisible later compares it with gauge.getID().
            if (!visible)
                hiddenGauges.add(gaugeID);
        }
    }
}
