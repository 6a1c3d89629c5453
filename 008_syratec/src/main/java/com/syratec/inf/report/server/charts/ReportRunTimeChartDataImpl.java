/*
 * Serves chart data for a report run. The constructor picks a pivot or tabular provider by report
 * kind and caches sorted lists of category and series fields, which the two getters return.
 * getChartData validates the requested names against the storage, chooses a ChartDataProducer from
 * the report kind and from which of comparison and clusterBy are set. It then runs processRows
 * followed by getJSON and returns that string.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.inf.report.interfaces.ReportChartData;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.server.RepDataStorage;
import com.syratec.inf.report.server.ReportKeys;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jboss.logging.Logger;

public class ReportRunTimeChartDataImpl implements ReportChartData {
	private static final Logger log = Logger
			.getLogger(ReportRunTimeChartDataImpl.class);

	private RepDataStorage storage;

	private ReportKinds reportKind;

	private List<ChartField> metricFields;
	private List<ChartField> attributesFields;

	public ReportRunTimeChartDataImpl(RepDataStorage storage, ReportKinds kind) {
		super();
		this.storage = storage;
		this.reportKind = kind;
		ChartAttributesAndMetricsProvider attrsAndMetrics;
		// Only PIVOT uses the matrix provider; every other kind gets the tabular one, including
		// kinds that getDataProducer later rejects.
		if (reportKind == ReportKinds.PIVOT) {
			attrsAndMetrics = new MatrixAttributesAndMetricsProvider(storage);
		}else{
			attrsAndMetrics = new TabularAttributesAndMetricsProvider(storage);
		}

		// Both lists are sorted in place once, with the same comparator, so the getters need no
		// further ordering.
		Comparator<ChartField> comparator = new FieldsComparator();

		metricFields = attrsAndMetrics.initMetricsFields();
		Collections.sort(metricFields, comparator);

		attributesFields = attrsAndMetrics.initAttributesFields();
		Collections.sort(attributesFields, comparator);
	}


	@Override
	public String getChartData(String categoryFieldName,
			String comparisonFieldName, String[] valuesFieldNames,
			String clusterBy) throws SQLException, ReportException {

		checkIfChartValid(categoryFieldName, comparisonFieldName,
				valuesFieldNames, clusterBy);

		ChartDataProducer dataProducer = getDataProducer(categoryFieldName,
				comparisonFieldName, valuesFieldNames, clusterBy);
		log.debug("ChartDataProducer:  " + dataProducer.getClass().toString());
		// processRows must finish before getJSON, which only serializes the producer's collected
		// state.
		dataProducer.processRows();
		String result = dataProducer.getJSON();
		log.debug("Generated JSON: " + result);
		return result;
	}

	/**
	 * checks that all given non-pivot field names exist in the storage and
	 * throws ReportException otherwise
	 */
	private void checkIfChartValid(String categoryFieldName,
			String comparisonFieldName, String[] valuesFieldNames,
			String clusterBy) throws ReportException {
		// Pivot names are not looked up by alias. Null comparison, clusterBy and values are
		// skipped, while the category name is always checked. Any SQLException from these lookups
		// becomes a ReportException with the localized wrong-parameters message.
		try {
			// check field names existence
			if (!MatrixUtils.isPivotFieldName(categoryFieldName, storage)) {
				storage.findFieldByAlias(categoryFieldName);
			}
			if (comparisonFieldName != null
					&& !MatrixUtils
					.isPivotFieldName(comparisonFieldName, storage)) {
				storage.findFieldByAlias(comparisonFieldName);
			}
			if (clusterBy != null
					&& !MatrixUtils.isPivotFieldName(clusterBy, storage)) {
				storage.findFieldByAlias(clusterBy);
			}
			if (valuesFieldNames != null) {
				for (String valueFieldName : valuesFieldNames) {
					if (!MatrixUtils.isPivotFieldName(valueFieldName, storage)) {
						storage.findFieldByAlias(valueFieldName);
					}
				}
			}
		} catch (SQLException e) {
			throw new ReportException(
					"Chart can't be built with specified parameters.", storage
					.getContext().getLocalizer().getValue(
							ReportKeys.ERROR_WRONG_CHART_PARAMETERS));
		}
	}

	private ChartDataProducer getDataProducer(String attributeFieldName,
			String comparisonFieldName, String[] metricsFieldNames,
			String clusterByFieldName) throws SQLException {
		ChartDataProducer dataProducer;
		// For PIVOT the choice depends on which of comparison and clusterBy are set. Neither set
		// gives a single-series producer, comparison alone a stacked one, and both a clustered
		// one. clusterBy without comparison is rejected.
		switch (reportKind) {
		case PIVOT:
			if (comparisonFieldName == null && clusterByFieldName == null) {
				if (MatrixUtils.isPivotFieldName(attributeFieldName, storage)) {
					dataProducer = new MatrixDataProducer(storage,
							attributeFieldName, metricsFieldNames);
				} else {
					dataProducer = new TabularDataProducer(storage,
							attributeFieldName, metricsFieldNames);
				}
			} else if (comparisonFieldName != null
					&& clusterByFieldName == null) {
				if (MatrixUtils
						.isPivotFieldName(comparisonFieldName, storage)
						|| MatrixUtils.isPivotFieldName(attributeFieldName,
								storage)) {
					// Only the first metric name is charted. For example, with metrics
					// ["sales_sum", "qty_sum"] the stacked chart shows sales_sum split by
					// comparison values.
					dataProducer = MatrixStackedDataProducer.getMatrixStackedDataProducer(storage,
							attributeFieldName, comparisonFieldName,
							metricsFieldNames[0]);
				} else {
					dataProducer = new StackedDataProducer(storage,
							attributeFieldName, comparisonFieldName,
							metricsFieldNames[0]);
				}
								
			} else if (comparisonFieldName != null
					&& clusterByFieldName != null) {
				if (MatrixUtils
						.isPivotFieldName(comparisonFieldName, storage)
						|| MatrixUtils.isPivotFieldName(attributeFieldName,
								storage)
								|| MatrixUtils.isPivotFieldName(clusterByFieldName,
										storage)) {
					// A pivot field among attribute, comparison or clusterBy rules out a clustered
					// chart in matrix layout; this is reported as SQLException like the other
					// rejections.
					throw new SQLException("This type of chart is unsupported in matrix layout. But we are working hard to deliver it soon.");
				} else {
					dataProducer = new ClusteredDataProducer(storage,
							attributeFieldName, comparisonFieldName,
							metricsFieldNames[0], clusterByFieldName);
				}
			} else {
				throw new SQLException("Unsupported chart type");
			}
			break;
		case NORMAL:
		case SUMMARY:
			// For NORMAL and SUMMARY, a stacked or clustered producer needs a comparison field and
			// exactly one metric. Anything else falls back to TabularDataProducer, such as two
			// metrics with a comparison, and then comparison and clusterBy are not passed on.
			if (comparisonFieldName != null && metricsFieldNames.length == 1
					&& clusterByFieldName == null) {
				dataProducer = new StackedDataProducer(storage,
						attributeFieldName, comparisonFieldName,
						metricsFieldNames[0]);
			} else if (comparisonFieldName != null
					&& metricsFieldNames.length == 1
					&& clusterByFieldName != null) {
				dataProducer = new ClusteredDataProducer(storage,
						attributeFieldName, comparisonFieldName,
						metricsFieldNames[0], clusterByFieldName);

			} else {
				dataProducer = new TabularDataProducer(storage,
						attributeFieldName, metricsFieldNames);
			}
			break;
		default:
			log.error("Unsupported report type for charts: " + reportKind);
			throw new SQLException("Unsupported report type for charts: "
					+ reportKind);
		}
		return dataProducer;
	}

	/**
	 * Returns the list built and sorted in the constructor; it is not recomputed per call.
	 */
	@Override
	public List<ChartField> getCategoryFields() throws RemoteException {
		return attributesFields;
	}

	@Override
	public List<ChartField> getSeriesFields() throws RemoteException {
		return metricFields;
	}



}
