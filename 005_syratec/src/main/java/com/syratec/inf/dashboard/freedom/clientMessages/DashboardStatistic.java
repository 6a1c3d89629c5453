package com.syratec.inf.dashboard.freedom.clientMessages;

import java.util.List;
import java.util.Map;

/**
 * Statistics rows received for one subscription; each row maps column names to values.
 */
public class DashboardStatistic extends BaseSubscriptionMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; each map is one row from column name to value, and toString prints the whole
	 * list.
	 */
	private List<Map<String, Object>> rows;

	public List<Map<String, Object>> getRows() {
		return rows;
	}

	public void setRows(List<Map<String, Object>> rows) {
		this.rows = rows;
	}

	@Override
	public String toString() {
		return "DashboardStatistic [subscriptionId=" + getSubscriptionId() + ", rows=" + rows + "]";
	}
}
