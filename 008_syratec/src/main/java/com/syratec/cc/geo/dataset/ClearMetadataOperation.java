/*
 * Removes a dataset's rows from the two search metadata tables, timezone first and region second;
 * a failure on the first skips the second.
 */
package com.syratec.cc.geo.dataset;

class ClearMetadataOperation implements Operation {

	private final DbTableFiller dbTableFiller;
	private final long datasetId;

	ClearMetadataOperation(long datasetId, DbTableFiller dbTableFiller) {
		this.datasetId = datasetId;
		this.dbTableFiller = dbTableFiller;
	}

	@Override public void execute() throws Exception {
		dbTableFiller.removeFromTable("tz_search_metadata", datasetId);
		dbTableFiller.removeFromTable("region_search_metadata", datasetId);
	}

	@Override public void close() throws Exception {
	}

	@Override public String toString() {
		return "RemoveMetadataOperation{" +
				"datasetId=" + datasetId +
				'}';
	}
}
