/*
 * Compiles up to three SpEL expressions once, in the constructor, and applies them to info
 * objects, with each object used as the evaluation root. Filtering keeps items whose filter yields
 * true. Ordering evaluates the order expression into a collection of keys per item, pairs item and
 * keys in a holder, and sorts the holders by comparing keys position by position. Formatting maps
 * each item through the format expression, or through toString when none is set. testExpressions
 * runs every configured expression once on a sample so that bad expressions fail early.
 */
package com.syratec.scheduler.info;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.SpelCompilerMode;
import org.springframework.expression.spel.SpelParserConfiguration;
import org.springframework.expression.spel.standard.SpelExpressionParser;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Accepts boolean-resulting SpEL expression to filter the info given, collection-resulting SpEL expression to order it
 * and string-resulting SpEL expression to convert info to string form.
 *
 * @param <T>
 *            type of info
 */
public class InfoProcessor<T> {

	final String filter;
	final String order;
	final String format;

	private final ExpressionParser parser;
	private final Expression filterExp;
	private final Expression orderExp;
	private final Expression formatExp;

	public InfoProcessor(String filter, String order, String format) {
		// In IMMEDIATE mode each expression is compiled once it has been interpreted, so a
		// compilation failure reaches the caller as an exception.
		SpelParserConfiguration config = new SpelParserConfiguration(SpelCompilerMode.IMMEDIATE, getClass().getClassLoader());
		parser = new SpelExpressionParser(config);

		this.filter = filter;
		this.order = order;
		this.format = format;

		// Null or empty text leaves the expression null, and every later method then skips that
		// step.
		filterExp = StringUtils.isEmpty(filter) ? null : parser.parseExpression(filter);
		orderExp = StringUtils.isEmpty(order) ? null : parser.parseExpression(order);
		formatExp = StringUtils.isEmpty(format) ? null : parser.parseExpression(format);
	}

	/**
	 * Run all set up expressions at given object to check them.
	 */
	public void testExpressions(T testInfo) {
		if (filterExp != null) {
			filterInfo(testInfo);
		}
		if (orderExp != null) {
			getComparison(testInfo);
		}
		if (formatExp != null) {
			infoToString(testInfo);
		}
	}

	public List<T> select(Collection<T> objects) {
		return doFilterAndOrder(objects.stream()).collect(Collectors.toList());
	}

	public List<String> selectAndFormat(Collection<T> objects) {
		return doFormat(doFilterAndOrder(objects.stream()));
	}

	public List<String> format(Collection<T> objects) {
		return doFormat(objects.stream());
	}

	private boolean filterInfo(T info) {
		// A null or false result drops the item, and Boolean.TRUE.equals avoids unboxing a null.
		return Boolean.TRUE.equals(filterExp.getValue(info, Boolean.class));
	}

	@SuppressWarnings("unchecked")
	private Collection<Comparable<Object>> getComparison(T info) {
		// Elements are assumed to be Comparable, and each one is compared with the element at the
		// same position of another item's collection.
		return orderExp.getValue(info, Collection.class);
	}

	private String infoToString(T info) {
		return formatExp.getValue(info, String.class);
	}

	private ComparisonHolder<T> createHolder(T info) {
		return new ComparisonHolder<T>(info, getComparison(info));
	}

	private Stream<T> doFilterAndOrder(Stream<T> stream) {
		Stream<T> result = stream;

		if (filterExp != null) {
			result = result.filter(this::filterInfo);
		}

		if (orderExp != null) {
			// The order expression is evaluated once per item rather than once per comparison, and
			// the stream's sort is stable for ordered input.
			result = result.map(this::createHolder).sorted().map(ComparisonHolder::getObject);
		}

		return result;
	}

	private List<String> doFormat(Stream<T> stream) {
		if (formatExp != null) {
			return stream.map(this::infoToString).collect(Collectors.toList());
		} else {
			return stream.map(Object::toString).collect(Collectors.toList());
		}
	}

	@EqualsAndHashCode(of = "object")
	private static class ComparisonHolder<T> implements Comparable<ComparisonHolder<T>> {
		@SuppressWarnings("unchecked")
		private static final Collection<Comparable<Object>> LIST_WITH_NULL = Arrays.asList((Comparable<Object>) null);

		@Getter
		private final T object;
		private final Collection<Comparable<Object>> comparison;

		public ComparisonHolder(T object, Collection<Comparable<Object>> comparison) {
			super();
			this.object = object;
			this.comparison = comparison != null ? comparison : LIST_WITH_NULL;
		}

		@Override
		public int compareTo(ComparisonHolder<T> other) {
			Iterator<Comparable<Object>> myIter = comparison.iterator();
			Iterator<Comparable<Object>> anotherIter = other.comparison.iterator();
			while (myIter.hasNext() && anotherIter.hasNext()) {
				Comparable<Object> myField = myIter.next();
				Comparable<Object> anothersField = anotherIter.next();
				// This is a reference check, so equal but distinct keys still go through
				// compareTo.
				if (myField != anothersField) { // it also covers case both are null
					if (myField == null) { // extreme cases
						return -1;
					} else if (anothersField == null) {
						return 1;
					}
					int result = myField.compareTo(anothersField);
					if (result != 0) {
						return result;
					}
				}
			}
			// When all shared positions tie, the shorter collection sorts first: for [1] and [1,
			// 2], Boolean.compare(false, true) gives -1.
			return Boolean.compare(myIter.hasNext(), anotherIter.hasNext());
		}
	}
}
