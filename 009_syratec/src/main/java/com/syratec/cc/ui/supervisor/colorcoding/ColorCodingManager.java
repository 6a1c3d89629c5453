/*
 * Keeps one shared registry of color coding rules, grouped by owner kind and gauge, rebuilt from
 * stored preferences when the singleton is created and after each successful save. setRules writes
 * through ColorCodingPreferences, regroups the stored rules, then tells the rule maker that
 * preferences changed. getRules flattens the groups back into one read-only collection. Rule
 * notification listeners and statistics filter changes are passed straight on to the same rule
 * maker.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.cc.prefs.PreferencesStoreException;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.cc.ui.supervisor.stats.filters.StatsDataFilter;
import com.syratec.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class ColorCodingManager implements CCSupervisor.StatisticsFilteredListener {

    private static final Logger LOG = Logger.getLogger(ColorCodingManager.class);
    /**
     * Declared after LOG because static fields initialize in order and the constructor logs;
     * creating it loads the stored rules during class initialization.
     */
    private static final ColorCodingManager INSTANCE = new ColorCodingManager();
    private final Map<StatisticsItem, Collection<ColorCodingRule>> map = Collections.synchronizedMap(new TreeMap<StatisticsItem, Collection<ColorCodingRule>>());
    private final ColorCodingRuleMaker colorCodingRuleMaker = new ColorCodingRuleMaker();
    /**
     * Same object as colorCodingRuleMaker, seen through its preferences-listener interface, so a
     * save notifies the rule maker.
     */
    private final ColorCodingPreferencesListener listener = colorCodingRuleMaker;

    private ColorCodingManager() {
        Log.entering(LOG, ColorCodingManager.class, "Constructor");
        fillMap();
    }

    public static ColorCodingManager getInstance() {
        return INSTANCE;
    }

    public void addRuleNotificationListener(RuleNotificationListener listener) {
        colorCodingRuleMaker.addRuleNotificationListener(listener);
    }

    public void removeRuleNotificationListener(RuleNotificationListener listener) {
        colorCodingRuleMaker.removeRuleNotificationListener(listener);
    }

    /**
     * Rules come out in the map's key order, and within one key in the order fillMap added them;
     * the collection is new and read-only but holds the map's own rule objects.
     */
    public Collection<ColorCodingRule> getRules() {
        Collection<ColorCodingRule> result = new ArrayList<ColorCodingRule>();
        Collection<Collection<ColorCodingRule>> values = map.values();

        for (Collection<ColorCodingRule> collection : values) {
            result.addAll(collection);
        }

        return Collections.unmodifiableCollection(result);
    }

    /**
     * A null argument is ignored. If saving throws, the exception is printed and swallowed, and
     * neither the map rebuild nor the listener call happens, so the previous rules stay in effect.
     */
    public void setRules(Collection<ColorCodingRule> rules) {
        if (rules == null) {
            return;
        }
        try {
            ColorCodingPreferences.getInstance().saveRules(rules);
            fillMap();
            listener.onRulesPreferencesChange();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (PreferencesStoreException e) {
            e.printStackTrace();
        }
    }

    private void fillMap() {
        Log.entering(LOG, ColorCodingManager.class, "fillMap");
        Collection<ColorCodingRule> ccRules = ColorCodingPreferences.getInstance().loadRules();

        synchronized (map) {
            map.clear();
            for (ColorCodingRule rule : ccRules) {
                Gauge gauge = rule.getGauge();
                // A rule with a gauge takes its owner kind from the gauge's group; only a rule
                // without a gauge uses its own kind.
                OwnerKind kind = gauge == null ? rule.getKind() : gauge.getGaugeGroup().getOwnerKind();

                // Rules on alertable gauges stay stored in preferences but are left out of the
                // map, so getRules does not return them.
                if (gauge != null && gauge.isAlertable()) { // ignore alert gauges
                    continue;
                }

                StatisticsItem item = new StatisticsItem(kind, gauge);
                Collection<ColorCodingRule> acc = null;

                // TreeMap finds keys through compareTo rather than equals or hashCode, so grouping
                // follows StatisticsItem ordering.
                if (!map.containsKey(item)) {
                    map.put(item, acc = new ArrayList<ColorCodingRule>());
                } else {
                    acc = map.get(item);
                }

                acc.add(rule);
            }
        }
    }

    private static class StatisticsItem implements Comparable<StatisticsItem> {

        private final OwnerKind kind;
        private final Gauge gauge;

        public StatisticsItem(OwnerKind kind, Gauge gauge) {
            this.kind = kind;
            this.gauge = gauge;
        }

        public OwnerKind getKind() {
            return kind;
        }

        public Gauge getGauge() {
            return gauge;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((gauge == null) ? 0 : gauge.hashCode());
            result = prime * result + ((kind == null) ? 0 : kind.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            StatisticsItem other = (StatisticsItem) obj;
            if (gauge == null) {
                if (other.gauge != null) {
                    return false;
                }
            } else if (!gauge.equals(other.gauge)) {
                return false;
            }
            if (kind != other.kind) {
                return false;
            }
            return true;
        }

        @Override
        public int compareTo(StatisticsItem o) {
            if (gauge != null && o.getGauge() != null) {
                return gauge.compareTo(o.getGauge());
            } else if (kind != null && o.getKind() != null) {
                return kind.compareTo(o.getKind());
            }
            return -1;
        }
    }

    @Override
    public void onFilterModeChanged(StatsDataFilter filter) {
        colorCodingRuleMaker.onFilterModeChanged(filter);
    }
}
