/*
 * Static factories for row processing: transformers and functions that rewrite column values, and
 * validators that check rows against a map from prefix to value. Prefix validation is assembled
 * through a builder. Callers register validator factories, a supplier of the actual prefix map and
 * the rows to check. build then returns a consumer that, given a reporter, runs each validator
 * over each row and forwards only failures. Every factory receives one shared parameter object
 * built from the supplied map and the two column names.
 */
package com.syratec.cc.geo.data;

import com.syratec.cc.geo.common.MessageConstants;
import com.syratec.cc.geo.processing.RowTransformer;
import com.syratec.cc.geo.sink.Sink;
import com.syratec.cc.geo.validation.BadRowReporter;
import com.syratec.cc.geo.validation.Category;
import com.syratec.cc.geo.validation.Cause;
import com.syratec.cc.geo.validation.DataCompressionErrorCause;
import com.syratec.cc.geo.validation.RowValidator;
import com.syratec.cc.geo.validation.ValidationResult;
import com.syratec.helper.Consumer;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class RowFunc {
	private RowFunc() {}

	/**
	 * Returns a transformer that emits the row as it is, then one copy per full name the expander
	 * gives for the region value, with that name put in the region column.
	 */
	public static RowTransformer expandStateAbbrevToFullName(Column regionColumn, final Function<String, Set<String>> expanderFunc) {
		Preconditions.checkNotNull(regionColumn);
		final String regionColumnName = regionColumn.column();

		return new RowTransformer() {

			@Override public void transform(Row row, Sink<Row> resultConsumer) {
				String stateAbbrev = row.getField(regionColumnName);
				// A null result from the expander is treated as no expansions, so only the
				// original row is emitted.
				Set<String> fullStateNames = MoreObjects.firstNonNull(expanderFunc.apply(stateAbbrev), Collections.<String>emptySet());

				// The original row is always emitted first and unchanged, before any copies.
				resultConsumer.consume(row);

				for (String fullStateName : fullStateNames) {
					// Skips a name equal to the abbreviation itself, so the same row is not
					// emitted twice.
					if (fullStateName.equals(stateAbbrev)) {
						continue;
					}

					// Copies the row so the update does not change the row that was already
					// emitted.
					Row fullStateRow = row.copy();
					fullStateRow.update(regionColumnName, fullStateName);
					resultConsumer.consume(fullStateRow);
				}
			}
		};
	}

	/**
	 * Concatenates the values of the first and rest columns, in argument order, and writes the
	 * result into the joint column of the same row, which is returned.
	 */
	public static Function<Row, Row> concatColumnsAs(final Column jointColumn, final Column firstColumn, final Column... restColumns) {
		Preconditions.checkNotNull(jointColumn);
		Preconditions.checkNotNull(firstColumn);

		return new Function<Row, Row>() {
			@Override public Row apply(Row row) {
				String firstValue = row.getField(firstColumn.column());

				// The first column's value seeds the builder, so it must be present in the row;
				// for example values "12" and "34" give "1234".
				StringBuilder jointValue = new StringBuilder(firstValue);
				for (Column nextColumn : restColumns) {
					String nextValue = row.getField(nextColumn.column());
					jointValue.append(nextValue);
				}

				row.update(jointColumn.column(), jointValue.toString());
				return row;
			}
		};
	}

	/**
	 * Runs every validator in iteration order against the same row and result, so each may report
	 * its own failure for one row.
	 */
	public static RowValidator compositeValidator(final Iterable<RowValidator> validators) {
		return new RowValidator() {
			@Override
			public void validate(Row row, ValidationResult result) {
				for (RowValidator validator : validators) {
					validator.validate(row, result);
				}
			}
		};
	}

	/**
	 * Starts a builder for validating the prefix column (keyCol) against the value column
	 * (valueCol) of expected rows.
	 */
	public static PrefixValidatorBuilder prefixValidator(String name, Column keyCol, Column valueCol) {
		return new PrefixValidatorBuilder(name, keyCol, valueCol);
	}

	/**
	 * The lookup map and column names handed to each validator factory; the getExpected methods
	 * read from a row, and getActualValue reads from the map.
	 */
	public static class PrefixValidationParams {
		private final String name;
		private final Map<String, String> actualPrefixToValue;
		private final String prefixColumnName;
		private final String valueColumnName;

		public PrefixValidationParams(String name, Map<String, String> actualPrefixToValue, String prefixColumnName, String valueColumnName) {
			this.name = name;
			this.actualPrefixToValue = actualPrefixToValue;
			this.prefixColumnName = prefixColumnName;
			this.valueColumnName = valueColumnName;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returns null when the prefix has no entry, which the validators treat as not found.
		 */
		public String getActualValue(String prefix) {
			return actualPrefixToValue.get(prefix);
		}

		public String getExpectedPrefix(Row row) {
			return row.getField(prefixColumnName);
		}

		public String getExpectedValue(Row row) {
			return row.getField(valueColumnName);
		}
	}

	/**
	 * Collects validator factories in registration order, plus the data sources; build checks that
	 * everything is set.
	 */
	public static class PrefixValidatorBuilder {
		private final String name;
		private final Column keyCol;
		private final Column valueCol;
		private final Collection<Function<PrefixValidationParams, RowValidator>> validatorFactories = Lists.newLinkedList();
		private Supplier<Map<String, String>> actualEntries;
		private Iterable<Row> expectedRows;

		private PrefixValidatorBuilder(String name, Column keyCol, Column valueCol) {
			this.name = name;
			this.keyCol = keyCol;
			this.valueCol = valueCol;
		}

		public PrefixValidatorBuilder addValidator(Function<PrefixValidationParams, RowValidator> validatorFactory) {
			validatorFactories.add(validatorFactory);
			return this;
		}

		public PrefixValidatorBuilder withActualEntries(Supplier<Map<String, String>> actualEntries) {
			this.actualEntries = actualEntries;
			return this;
		}

		public PrefixValidatorBuilder withExpectedRows(Iterable<Row> expectedRows) {
			this.expectedRows = expectedRows;
			return this;
		}

		/**
		 * Fails unless both data sources and both columns are set and at least one validator
		 * factory was added.
		 */
		public Consumer<BadRowReporter> build() {
			Preconditions.checkNotNull(actualEntries);
			Preconditions.checkNotNull(expectedRows);
			Preconditions.checkNotNull(keyCol);
			Preconditions.checkNotNull(valueCol);
			Preconditions.checkArgument(!validatorFactories.isEmpty());

			return new Consumer<BadRowReporter>() {
				// Built lazily on the first set call and then reused, so the actual-entries
				// supplier is queried only once and later runs see the same map.
				private Collection<RowValidator> validators;

				@Override public void set(BadRowReporter badRowReporter) {
					if (validators == null) {
						validators = buildValidators();
					}

					ValidationResult validationResult = toValidationResult(badRowReporter);
					// Every validator is run on every expected row; rows passing all checks
					// produce no report.
					for (Row row : expectedRows) {
						for (RowValidator validator : validators) {
							validator.validate(row, validationResult);
						}
					}
				}

				private Collection<RowValidator> buildValidators() {
					Map<String, String> actualPrefixToValue = actualEntries.get();
					final PrefixValidationParams params = new PrefixValidationParams(name, actualPrefixToValue, keyCol.column(), valueCol.column());

					return FluentIterable.from(validatorFactories)
							.transform(new Function<Function<PrefixValidationParams, RowValidator>, RowValidator>() {
								@Override public RowValidator apply(Function<PrefixValidationParams, RowValidator> validatorFactory) {
									return validatorFactory.apply(params);
								}
							}).toList();
				}

				// Adapts the reporter to a ValidationResult that forwards failures and ignores
				// valid rows.
				private ValidationResult toValidationResult(final BadRowReporter badRowReporter) {
					return new ValidationResult() {

						@Override
						public void onBad(Row row, Cause cause) {
							badRowReporter.onBad(row, cause);
						}

						@Override
						public void onValid(Row row) {
							//nothing
						}
					};
				}
			};
		}
	}

	/**
	 * Writes into toCol the mapping of fromCol's value, or an empty string when the value has no
	 * mapping, overwriting whatever toCol held.
	 */
	public static Function<Row, Row> mapCol(final Column fromCol, final Column toCol, final Map<String, String> mappings) {
		return new Function<Row, Row>() {
			@Override public Row apply(Row row) {
				String fromValue = row.getField(fromCol.column());
				String toValue = mappings.get(fromValue);
				row.update(toCol.column(), Strings.nullToEmpty(toValue));
				return row;
			}
		};
	}

	/**
	 * The validator looks up the longest stored prefix of the row's prefix and compares its value
	 * with the row's value.
	 */
	public static Function<PrefixValidationParams, RowValidator> canFindValueByPrefix() {
		return new Function<PrefixValidationParams, RowValidator>() {
			@Override public RowValidator apply(final PrefixValidationParams params) {
				return new RowValidator() {
					@Override public void validate(Row row, ValidationResult result) {
						String expectedPrefix = params.getExpectedPrefix(row);
						String expectedValue = params.getExpectedValue(row);

						// Tries prefixes from longest to shortest: for "1212" it tries "1212",
						// "121", "12", "1"; an empty prefix runs no lookup and is reported as not
						// found.
						for (int i = 0; i < expectedPrefix.length(); ++i) {
							String subPrefix = expectedPrefix.substring(0, expectedPrefix.length() - i);

							String actualValue = params.getActualValue(subPrefix);
							// The first prefix found decides the result; shorter prefixes are not
							// examined, even when the values differ.
							if (actualValue != null) {
								if (!actualValue.equals(expectedValue)) {
									String description = MessageConstants.prefixToValueNotEqual(params.prefixColumnName, expectedPrefix, params.valueColumnName, expectedValue, actualValue);
									result.onBad(row, DataCompressionErrorCause.create(Category.ERROR, description, params.getName()));
								}
								return;
							}
						}

						// Reached only when no prefix of the row's value, down to one character,
						// has an entry.
						String description = MessageConstants.prefixToValueIsNull(params.prefixColumnName, expectedPrefix, params.valueColumnName, expectedValue);
						result.onBad(row, DataCompressionErrorCause.create(Category.ERROR, description, params.getName()));
					}
				};
			}
		};
	}

	/**
	 * Unlike canFindValueByPrefix, only the full prefix value is looked up, with no fallback to
	 * shorter prefixes.
	 */
	public static Function<PrefixValidationParams, RowValidator> canFindWholeValueMatch() {
		return new Function<PrefixValidationParams, RowValidator>() {
			@Override public RowValidator apply(final PrefixValidationParams params) {
				return new RowValidator() {
					@Override public void validate(Row row, ValidationResult result) {
						String expectedPrefix = params.getExpectedPrefix(row);
						String expectedValue = params.getExpectedValue(row);
						String actualValue = params.getActualValue(expectedPrefix);

						if (actualValue == null) {
							String description = MessageConstants.prefixToValueIsNull(params.prefixColumnName, expectedPrefix, params.valueColumnName, expectedValue);
							result.onBad(row, DataCompressionErrorCause.create(Category.ERROR, description, params.getName()));
						} else if (!actualValue.equals(expectedValue)) {
							String description = MessageConstants.prefixToValueNotEqual(params.prefixColumnName, expectedPrefix, params.valueColumnName, expectedValue, actualValue);
							result.onBad(row, DataCompressionErrorCause.create(Category.ERROR, description, params.getName()));
						}
					}
				};
			}
		};
	}
}
