/*
 * Filters alert classes by the statistics time range held by the settings manager. A class whose
 * gauge belongs to one of four campaign or agent statistics groups passes only when its range is
 * the current one; every other class passes, and null never does. The filter registers for
 * settings changes, then rereads the range and calls fire so its users filter again.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.ui.supervisor.alert.AlertClass;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.settings.SettingsListener;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.settings.StatisticsSettings;
import com.syratec.ui.tables.FilterAdapter;

public class TimeRangeFilter extends FilterAdapter<AlertClass> implements SettingsListener {

	private TimeRange range = TimeRange.DEFAULT;
	
	public TimeRangeFilter() {
		// Reads the current range before registering, so the DEFAULT initial value is replaced at
		// once.
		getTimeRange();
		SettingsManager.getInstance().addListener (this);
	}
	
	@Override
	public boolean check(AlertClass obj) {
	    return obj == null ? false : (isTimeRangeDependant(obj.getGauge()) ? range == obj.getRange() : true);
	}
	
	private static boolean isTimeRangeDependant (Gauge gauge) {
		return gauge.getGaugeGroup() == GaugeGroup.OUTBOUND_CAMPAIGN_STATS ||
			   gauge.getGaugeGroup() == GaugeGroup.INBOUND_CAMPAIGN_STATS  ||
			   gauge.getGaugeGroup() == GaugeGroup.AUTODIAL_CAMPAIGN_STATS ||
			   gauge.getGaugeGroup() == GaugeGroup.AGENT_STATS;
	}

	@Override
	public void settingsChanged() {
		getTimeRange();
		fire();
	}
	
	private void getTimeRange() {
		StatisticsSettings settings = SettingsManager.getInstance().getSettings();
		range = settings.getTimeRange();
	}

}
