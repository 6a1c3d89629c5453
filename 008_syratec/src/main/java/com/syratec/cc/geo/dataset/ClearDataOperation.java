/*
 * Deletes one dataset's rows from each of its seven lookup tables, and then from a latin1 variant
 * of each table. Variant names are formed as the base name plus an underscore and the charset, for
 * example "zones" becomes "zones_latin1". Before each table the cancellation token is checked, so
 * a cancelled run stops between deletions. It leaves earlier tables already cleared and throws
 * from the token. Instances come only from the Builder, which requires the dataset, table filler
 * and token; close releases nothing.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.progress.CancellationToken;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

import org.jboss.logging.Logger;

import static com.syratec.cc.geo.data.CharsetConstants.LATIN1;

public class ClearDataOperation implements Operation {
	private final Logger logger = Logger.getLogger(getClass());

	private final Dataset dataset;
	private final DbTableFiller dbTableFiller;
	private final CancellationToken cancellationToken;

	private ClearDataOperation(Builder builder) {
		this.dbTableFiller = builder.dbTableFiller;
		this.dataset = builder.dataset;
		this.cancellationToken = builder.cancellationToken;
	}

	@Override public void execute() throws Exception {
		logger.debug("execute");

		Collection<String> tableNames = ImmutableList.<String>builder()
				.add(dataset.getPhoneNanpTzName())
				.add(dataset.getPhoneE164TzName())
				.add(dataset.getPhoneNanpRegionName())
				.add(dataset.getPhoneE164RegionName())
				.add(dataset.getPostcodeTzName())
				.add(dataset.getPostcodeRegionName())
				.add(dataset.getRegionTzName())
				.build();

		// The base tables are cleared first, and only then their latin1 counterparts; a failure in
		// the first pass skips the second.
		removeDataFrom(tableNames, dataset.getId());
		removeDataFrom(toCharset(LATIN1, tableNames), dataset.getId());
	}

	@Override public void close() throws Exception {
	}

	/**
	 * The list is built eagerly, so the names are fixed before any deletion runs.
	 */
	private static Iterable<String> toCharset(final String charset, Iterable<String> tableNames) {
		return FluentIterable.from(tableNames).transform(new Function<String, String>() {
			@Override public String apply(String input) {
				return input + '_' + charset;
			}
		}).toList();
	}

	private void removeDataFrom(Iterable<String> tableNames, long datasetId) throws Exception {
		for (String tableName : tableNames) {
			checkOperationNotCancelled();
			dbTableFiller.removeFromTable(tableName, datasetId);
		}
	}

	private void checkOperationNotCancelled() throws Exception {
		cancellationToken.throwIfCancellationRequested();
	}

	@Override public String toString() {
		return "RemoveDataOperation{" +
				"datasetId=" + dataset.getId() +
				'}';
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private CancellationToken cancellationToken;
		private DbTableFiller dbTableFiller;
		private Dataset dataset;

		private Builder() {}

		public Builder withCancellationToken(CancellationToken cancellationToken) {
			this.cancellationToken = cancellationToken;
			return this;
		}

		public Builder withTableImporter(DbTableFiller dbTableFiller) {
			this.dbTableFiller = dbTableFiller;
			return this;
		}

		public Builder withDataset(Dataset dataset) {
			this.dataset = dataset;
			return this;
		}

		/**
		 * Fails if any of the three dependencies was not set.
		 */
		public Operation build() {
			Preconditions.checkNotNull(dataset);
			Preconditions.checkNotNull(dbTableFiller);
			Preconditions.checkNotNull(cancellationToken);
			return new ClearDataOperation(this);
		}
	}

}
