/*
 * Keeps the time-range menu and its status-bar label in step with the statistics settings. Each
 * menu item writes its range into the settings object from SettingsManager and applies it. The
 * base class settings listener then spots the change by comparing against the cached range in tr,
 * reselects the matching item and starts a delayed switching message. A later update() call syncs
 * tr and shows the final label.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.settings.StatisticsSettings;
import com.syratec.constants.client.supervisor.UIConstants;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;

/**
 * Controller which represents selection of time range for data. It holds
 * all UI controls related to time range selecting, whatever from menu
 * or status bar, changes corresponding settings and watch for them
 * to take notifications about changes.
 */
public class TimeRangeController extends ViewPeriodController<TimeRange> {
    
    /**
     * Last range recorded by update(). It is assigned during the base constructor through
     * initializeMenu, so it must not get a field initializer, which would run afterwards and
     * overwrite it.
     */
    private TimeRange tr;
    
    protected void initializeMenu() {
        initializeMenu(Strings.ACTION_VIEW_RANGE);
        Translator translator = Translator.getInstance();
        ButtonGroup group = new ButtonGroup();
        final SettingsManager settingsManager = SettingsManager.getInstance();
        // Creates one radio item per TimeRange.VALUES entry, all in one ButtonGroup so that
        // choosing one clears the others. Because range is final, each action captures its own
        // value.
        for(final TimeRange range : TimeRange.VALUES) {
            Action action = new AbstractAction(translator.translateTimeRange(range)) {
                public void actionPerformed(ActionEvent e) {
                    StatisticsSettings settings = settingsManager.getSettings();
                    settings.setTimeRange(range);
                    settingsManager.apply(settings);
                }
            };
            addAction(range, action, group);
        }
        // Selects the item for the stored range before any change arrives.
        updateMenu();
        // initialize UI components
        tr = settingsManager.getSettings().getTimeRange();
        String timeRangeStr = Translator.getInstance().translateTimeRange(tr);
        initializeTimer(Strings.TIME_RANGE_STATUS_SWITCHING, timeRangeStr);
        subscribeSettings();
    }
    
    protected void initializeStatusBarLabel() {
        initializeStatusBarLabel(UIConstants.TOOL_TIP_TIME_RANGE_STATUS, 300);
    }
    
    protected void initializeTimer() {
        TimeRange timeRange = SettingsManager.getInstance().getSettings().getTimeRange();
        String timeRangeStr = Translator.getInstance().translateTimeRange(timeRange);
        initializeTimer(Strings.TIME_RANGE_STATUS_SWITCHING, timeRangeStr);
    }
    
    protected void updateMenu() {
        updateMenu(SettingsManager.getInstance().getSettings().getTimeRange());
    }

    protected void updateStatusBarLabel() {
        TimeRange timeRange = SettingsManager.getInstance().getSettings().getTimeRange();
        String timeRangeStr = Translator.getInstance().translateTimeRange(timeRange);
        updateStatusBarLabel(Strings.TIME_RANGE_STATUS, timeRangeStr);
    }
    
    protected boolean isPeriodChanged(boolean sync) {
        // With sync false the stored range is only compared, so the settings listener can fire
        // repeatedly and still see the change. With sync true, as update() uses it, tr takes the
        // new value, and later calls return false until the range changes again.
        boolean result = !tr.equals(SettingsManager.getInstance().getSettings().getTimeRange());
        if (sync) {
            tr = SettingsManager.getInstance().getSettings().getTimeRange();
        }
        return result;
    }

}
