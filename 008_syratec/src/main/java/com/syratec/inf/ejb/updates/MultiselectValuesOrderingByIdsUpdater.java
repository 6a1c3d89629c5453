/*
 * Runs a pass over multi-select values in the customer database, leaving the queries and the
 * per-row logic to subclasses. run first collects type ids with getMultiselectTypesQuery and stops
 * when there are none. Otherwise it reads rows from getDataSelectingQuery and skips those that
 * isValueHasCorrectOrder accepts. For every other row it calls updateValue with one statement
 * prepared from getDataUpdatingQuery. makeOrder is a helper that sorts backslash-separated ids.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.ejb.EJBService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

public abstract class MultiselectValuesOrderingByIdsUpdater extends LocalDomainUpdater {

	public MultiselectValuesOrderingByIdsUpdater() {
		super(false, true);
	}

	@Override
	public void run() throws Throwable {
		ArrayList<Long> types = selectMultipickPredefinedFieldTypeIds();

		if (types.isEmpty()) {
			if (log.isDebugEnabled()) {
				log.debug("There is no multiselect types, so skip this partition");
			}
			return;
		}
		updateData(types);
	}

	protected abstract String getMultiselectTypesQuery();

	protected abstract String getDataSelectingQuery(ArrayList<Long> types);

	protected abstract String getDataUpdatingQuery();

	protected abstract boolean isValueHasCorrectOrder(ResultSet rs) throws SQLException;

	protected abstract void updateValue(PreparedStatement stmtUpdate, ResultSet rs) throws SQLException;

	private ArrayList<Long> selectMultipickPredefinedFieldTypeIds() throws SQLException {
		ArrayList<Long> ids = new ArrayList<Long>();

		ResultSet rs = null;
		try {
			rs = customerStmt.executeQuery(getMultiselectTypesQuery());
			while (rs.next()) {
				long type = rs.getLong(1);
				ids.add(type);
			}
		} catch (SQLException e) {
			log.error("Error while selecting: ", e);
			throw e;
		} finally {
			EJBService.closeResultSet(rs);
		}
		return ids;
	}

	private void updateData(ArrayList<Long> types) throws Exception {

		ResultSet rs = null;
		PreparedStatement stmtUpdate = null;

		try {

			rs = customerStmt.executeQuery(getDataSelectingQuery(types));
			// The rows are read through customerStmt, while a separate prepared statement on
			// customerConn is reused for every row handed to updateValue.
			stmtUpdate = customerConn.prepareStatement(getDataUpdatingQuery());
			while (rs.next()) {
				if (isValueHasCorrectOrder(rs)) {
					continue;
				}
				updateValue(stmtUpdate, rs);
			}

		} catch (Exception e) {
			log.error("Error while updating: ", e);
			throw e;
		} finally {
			EJBService.closeResultSet(rs);
			EJBService.closeStatement(stmtUpdate);
		}
	}

	protected String makeOrder(String data) {

		ArrayList<String> ids = new ArrayList<String>();
		// The regex splits on a single backslash. For example, "12\7\3" becomes the list 12, 7, 3.
		ids.addAll(Arrays.asList(data.split("\\\\")));
		Collections.sort(ids, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				// Comparison is numeric, not textual, so the sorted example gives "3\7\12". A part
				// that is not an integer throws NumberFormatException.
				return Integer.parseInt(o1) - Integer.parseInt(o2);
			}
		});
		return StringUtils.join(ids, "\\");
	}
}
