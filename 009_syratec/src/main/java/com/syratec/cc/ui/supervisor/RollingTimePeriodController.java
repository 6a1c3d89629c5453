/*
 * Drives the rolling-time-period choice for statistics through a menu, a status-bar label and a
 * switching timer, with SettingsManager holding the current period. Each menu action writes a new
 * period into the settings and applies them. The controller reads the period back from settings to
 * refresh the menu, label and timer text. The rtp field holds the last period seen, which
 * isPeriodChanged compares against settings and can resynchronise.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.settings.RollingTimePeriod;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.settings.StatisticsSettings;
import com.syratec.constants.client.supervisor.UIConstants;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;

/**
 * This class provides a global control over the current selected rolling time period in statistics. 
 */
public class RollingTimePeriodController extends ViewPeriodController<RollingTimePeriod> {

	
	/**
	 * Last synchronised period, set in initializeMenu and whenever isPeriodChanged runs with sync
	 * true; null until initializeMenu runs.
	 */
	private RollingTimePeriod rtp;
	
	protected void initializeMenu() {
		initializeMenu(Strings.ACTION_ROLLING_TIME_PERIOD);
		
		Translator translator = Translator.getInstance();
		
		ButtonGroup group = new ButtonGroup();
		
		final SettingsManager settingsManager = SettingsManager.getInstance();
		
		// The loop variable shadows the field, so each action captures its own period.
		for (final RollingTimePeriod rtp : RollingTimePeriod.values()) {
			Action action = new AbstractAction(translator.translateRollingTimePeriod(rtp)) {

				public void actionPerformed(ActionEvent e) {
					// get current settings
					StatisticsSettings settings = settingsManager.getSettings();
					// update only the rolling time period and apply
					settings.setRollingTimePeriod(rtp);
					settingsManager.apply(settings);
				}
			};
			addAction(rtp, action, group);
		}
		
		// Selects the menu entry matching the period currently stored in settings.
		updateMenu();
		
		rtp = settingsManager.getSettings().getRollingTimePeriod();
		
		String rtpStr = Translator.getInstance().translateRollingTimePeriod(rtp);
		
		initializeTimer(Strings.ROLLING_TIME_PERIOD_SWITCHING, rtpStr);

		// Subscribes last, after the menu, rtp and timer are initialised.
		subscribeSettings();
	}

	protected void initializeStatusBarLabel() {
		initializeStatusBarLabel(UIConstants.TOOL_TIP_ROLLING_TIME_PERIOD_STATUS, 300);
	}
	
	
	protected void initializeTimer() {
		RollingTimePeriod rtp = SettingsManager.getInstance().getSettings().getRollingTimePeriod();
		String rtpStr = Translator.getInstance().translateRollingTimePeriod(rtp);
		
		initializeTimer(Strings.ROLLING_TIME_PERIOD_SWITCHING, rtpStr);
	}
	
	protected void updateMenu() {
		updateMenu(SettingsManager.getInstance().getSettings().getRollingTimePeriod());
	}

	protected void updateStatusBarLabel() {
		RollingTimePeriod rtp = SettingsManager.getInstance().getSettings().getRollingTimePeriod();
		String rtpStr = Translator.getInstance().translateRollingTimePeriod(rtp);
		updateStatusBarLabel(Strings.ROLLING_TIME_PERIOD_STATUS, rtpStr);		
	}

	/**
	 * Example: if rtp holds one period and settings now hold another, the result is true; with
	 * sync true rtp is updated, so an immediate second call returns false.
	 */
	protected boolean isPeriodChanged(boolean sync) {
		boolean result = !this.rtp.equals(SettingsManager.getInstance().getSettings().getRollingTimePeriod());
		if (sync) {
			this.rtp = SettingsManager.getInstance().getSettings().getRollingTimePeriod();			
		}
		return result;
	}
}
