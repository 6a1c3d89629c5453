/*
 * Checks how the alert manager turns stored statistics into alerts. A storage change, a new set of
 * alert classes or a new filter makes it check the values of owners that pass the filter against
 * the enabled classes of the current time range. It then sends the listeners one event with the
 * raised alerts ordered by priority. Storage, settings and preferences are reached through static
 * getInstance calls, mocked here and closed after each test.
 */
package com.syratec.cc.ui.supervisor.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.prefs.PreferencesManager;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.settings.StatisticsSettings;
import com.syratec.cc.ui.supervisor.stats.filters.StatsDataFilter;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageChangeEvent;
import com.syratec.cc.ui.supervisor.storage.StorageItem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * The supervisor's alerts: the statistics storage is checked against the alert classes, and the
 * listeners get every alert raised, in priority order. Storage, settings and preferences are
 * Mockito stand-ins.
 */
class AlertManagerTest {

    /**
     * Static mocks stay active until closed, so tearDown must close all three or they leak into
     * later tests on the same thread.
     */
    private MockedStatic<Storage> storageStatic;
    private MockedStatic<SettingsManager> settingsStatic;
    private MockedStatic<PreferencesManager> prefsStatic;
    private Storage storage;
    private GaugeOwner agent;
    /**
     * The mocked storage reads this list for both iteration and value lookup, so adding an item
     * here stores a value.
     */
    private final List<StorageItem> items = new ArrayList<StorageItem>();
    private final List<AlertNotificationEvent> events = new ArrayList<AlertNotificationEvent>();
    /**
     * Collects every notification event so tests can read the latest one.
     */
    private final AlertNotificationListener listener = events::add;
    private AlertManager manager;

    private static Gauge gauge(String id) {
        return GaugesManager.getInstance().getGauge(id);
    }

    @BeforeEach
    void setUp() throws Exception {
        storage = mock(Storage.class);
        // Each iteration gets a copy of the list, so changing items while the manager iterates
        // does not break it.
        when(storage.iterator()).thenAnswer(i -> new ArrayList<StorageItem>(items).iterator());
        when(storage.getValue(any(), any())).thenAnswer(i -> {
            for (StorageItem item : items) {
                // Owners are matched by identity and gauges by equals; no match gives null,
                // meaning no stored value.
                if (item.getOwner() == i.getArgument(0) && item.getGauge().equals(i.getArgument(1))) {
                    return item;
                }
            }
            return null;
        });
        storageStatic = mockStatic(Storage.class);
        storageStatic.when(Storage::getInstance).thenReturn(storage);

        SettingsManager settingsManager = mock(SettingsManager.class);
        StatisticsSettings settings = mock(StatisticsSettings.class);
        // Day is the current time range, so classes of another range are not checked.
        when(settings.getTimeRange()).thenReturn(TimeRange.DAY);
        when(settingsManager.getSettings()).thenReturn(settings);
        settingsStatic = mockStatic(SettingsManager.class);
        settingsStatic.when(SettingsManager::getInstance).thenReturn(settingsManager);

        Preferences node = mock(Preferences.class);
        when(node.node(anyString())).thenReturn(node);
        // An empty key list leaves preference loading with nothing to read.
        when(node.keys()).thenReturn(new String[0]);
        PreferencesManager preferences = mock(PreferencesManager.class);
        when(preferences.getRootNode()).thenReturn(node);
        prefsStatic = mockStatic(PreferencesManager.class);
        prefsStatic.when(PreferencesManager::getInstance).thenReturn(preferences);

        agent = mock(GaugeOwner.class);
        // The owner has the agent-statistics kind, matching the AGENT_STATS group the events below
        // name.
        when(agent.getKind()).thenReturn(GaugeGroup.AGENT_STATS.getOwnerKind());
        // 100 calls, 30 of them outbound, which is a share of 0.3.
        items.add(new StorageItem(gauge("agent/stats/totalCalls"), agent, 100L));
        items.add(new StorageItem(gauge("agent/stats/totalOutboundCalls"), agent, 30L));

        // The manager is a singleton shared by all tests, so setUp resets its filter and classes
        // and tearDown empties them again.
        manager = AlertManager.getInstance();
        // A filter that passes every owner.
        manager.onFilterModeChanged(new StatsDataFilter() {
            public boolean verify(GaugeOwner owner) {
                return true;
            }

            public String getName() {
                return "";
            }

            public String getToolTip() {
                return "";
            }
        });
        manager.setAlertClasses(Collections.<AlertClass>emptyList());
        manager.addAlertNotificationListener(listener);
    }

    @AfterEach
    void tearDown() {
        manager.removeAlertNotificationListener(listener);
        manager.setAlertClasses(Collections.<AlertClass>emptyList());
        prefsStatic.close();
        settingsStatic.close();
        storageStatic.close();
    }

    private static AlertClass alertClass(String gauge, boolean percent, Object threshold, TimeRange range,
                                         int priority, boolean enabled) {
        return new AlertClass(gauge(gauge), ComparisonType.MORE, percent, threshold, range, Color.RED, "", "",
                priority, enabled);
    }

    /**
     * A statistic that breaks an enabled class of the chosen time range raises an alert; the
     * listeners get all raised alerts, the first priority first.
     */
    @Test
    void storageChangeRaisesTheAlertsOfTheBrokenClasses() {
        // 100 calls is more than 10, so this class is broken.
        AlertClass tooManyCalls = alertClass("agent/stats/totalCalls", false, 10L, TimeRange.DAY, 2, true);
        // 30 of 100 is 0.3, above 0.2, so this is broken too. Its priority 1 puts it ahead of the
        // priority-2 class.
        AlertClass outboundShare = alertClass("agent/stats/totalOutboundCalls", true, 0.2, TimeRange.DAY, 1, true);
        // None of the next three is raised: this one is disabled, the next is of the hour range
        // while settings give day, and the last needs more than 500 calls.
        AlertClass disabled = alertClass("agent/stats/totalCalls", false, 0L, TimeRange.DAY, 0, false);
        AlertClass otherRange = alertClass("agent/stats/totalCalls", false, 0L, TimeRange.HOUR, 0, true);
        AlertClass notBroken = alertClass("agent/stats/totalCalls", false, 500L, TimeRange.DAY, 0, true);
        manager.setAlertClasses(Arrays.asList(tooManyCalls, outboundShare, disabled, otherRange, notBroken));
        // setAlertClasses already sends an event, so that event is dropped before the storage
        // change is checked.
        events.clear();

        manager.onStorageChange(new StorageChangeEvent(GaugeGroup.AGENT_STATS, agent));

        // One event carries all raised alerts, not one event per alert.
        assertEquals(1, events.size());
        List<AlertClass> raised = new ArrayList<AlertClass>();
        for (IAlert alert : events.get(0).getAlerts()) {
            raised.add(alert.getAlertClass());
            assertTrue(alert.getOwner() == agent);
        }
        assertEquals(Arrays.asList(outboundShare, tooManyCalls), raised);
    }

    /** An owner the statistics filter hides, or that left the storage, raises nothing. */
    @Test
    void filteredOrRemovedOwnersRaiseNothing() {
        manager.setAlertClasses(Collections.singletonList(
                alertClass("agent/stats/totalCalls", false, 10L, TimeRange.DAY, 1, true)));
        // Setting the classes alone already raised the one alert, as the latest event shows.
        assertEquals(1, events.get(events.size() - 1).getAlerts().size());

        // The event is empty even though the mocked storage still holds the owner's items.
        manager.onStorageOwnerRemoved(new StorageChangeEvent(GaugeGroup.AGENT_STATS, agent));
        assertTrue(events.get(events.size() - 1).getAlerts().isEmpty());

        // A new storage change for the same owner raises the alert again.
        manager.onStorageChange(new StorageChangeEvent(GaugeGroup.AGENT_STATS, agent));
        assertEquals(1, events.get(events.size() - 1).getAlerts().size());
        // Changing the filter makes the manager check again, and hiding the agent leaves the new
        // event empty.
        manager.onFilterModeChanged(new StatsDataFilter() {
            public boolean verify(GaugeOwner owner) {
                return owner != agent;
            }

            public String getName() {
                return "";
            }

            public String getToolTip() {
                return "";
            }
        });
        assertTrue(events.get(events.size() - 1).getAlerts().isEmpty());
    }
}
