/*
 * Parses a boolean formula over numbered placeholders once into a tree of nodes, then evaluates it
 * for arrays of values or rewrites it with text in place of the numbers. tokenize splits the text,
 * and parseOr, parseAnd, parseNot and parsePrimary form a recursive descent with one method per
 * priority level, sharing a one-element cursor array. Each node evaluates, rebuilds its text and
 * lists its placeholders by asking its children to do the same. Placeholder numbers are
 * range-checked only when values or parts are supplied.
 */
package com.syratec.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A boolean expression over numbered placeholders, e.g. "1 AND (2 OR NOT 3)": placeholder n
 * stands for the n-th value (1-based). Operators, in falling priority: NOT, AND, then OR and XOR
 * (written in any case); parentheses group. The expression is parsed when the parser is made, so a syntax
 * error shows at once (as IllegalArgumentException).
 */
public class BooleanExpressionParser {

	private static final String AND = "AND";
	private static final String OR = "OR";
	private static final String NOT = "NOT";
	private static final String XOR = "XOR";

	private final String expression;
	/**
	 * Upper-cased tokens, so operators match whatever case they were written in.
	 */
	private final List<String> tokens;
	private final Node root;

	/** A parsed part of the expression. */
	private interface Node {
		boolean eval(boolean[] values);

		void build(StringBuilder sb, List<String> parts);

		void collect(List<Integer> placeholders);
	}

	public BooleanExpressionParser(String expression) {
		if (expression == null || expression.trim().isEmpty()) {
			throw new IllegalArgumentException("Empty expression");
		}
		this.expression = expression;
		this.tokens = tokenize(expression);
		// One-element array so the recursive parse methods share and advance the same cursor.
		int[] pos = { 0 };
		this.root = parseOr(pos);
		// Leftover tokens mean a stray part: e.g. "1 2" parses as 1 and stops before 2, and "1)"
		// stops before ')'.
		if (pos[0] != tokens.size()) {
			throw new IllegalArgumentException("Unexpected '" + tokens.get(pos[0]) + "' in expression: " + expression);
		}
	}

	public String getExpression() {
		return expression;
	}

	private static List<String> tokenize(String expression) {
		List<String> result = new ArrayList<String>();
		int i = 0;
		while (i < expression.length()) {
			char c = expression.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '(' || c == ')') {
				result.add(String.valueOf(c));
				i++;
			} else if (Character.isLetterOrDigit(c)) {
				int start = i;
				while (i < expression.length() && Character.isLetterOrDigit(expression.charAt(i))) {
					i++;
				}
				// Locale.ROOT keeps upper-casing independent of the default locale.
				result.add(expression.substring(start, i).toUpperCase(Locale.ROOT));
			} else {
				throw new IllegalArgumentException("Unexpected character '" + c + "' in expression: " + expression);
			}
		}
		return result;
	}

	private String peek(int[] pos) {
		return pos[0] < tokens.size() ? tokens.get(pos[0]) : null;
	}

	private Node parseOr(int[] pos) {
		Node left = parseAnd(pos);
		// OR and XOR share one level and group from the left: "1 OR 2 XOR 3" is (1 OR 2) XOR 3.
		while (OR.equals(peek(pos)) || XOR.equals(peek(pos))) {
			String operator = tokens.get(pos[0]++);
			left = binary(left, parseAnd(pos), operator);
		}
		return left;
	}

	private Node parseAnd(int[] pos) {
		Node left = parseNot(pos);
		while (AND.equals(peek(pos))) {
			pos[0]++;
			left = binary(left, parseNot(pos), AND);
		}
		return left;
	}

	private Node parseNot(int[] pos) {
		if (NOT.equals(peek(pos))) {
			pos[0]++;
			// Recursing lets NOT repeat, as in "NOT NOT 1".
			final Node operand = parseNot(pos);
			return new Node() {
				@Override
				public boolean eval(boolean[] values) {
					return !operand.eval(values);
				}

				@Override
				public void build(StringBuilder sb, List<String> parts) {
					sb.append(NOT).append(' ');
					operand.build(sb, parts);
				}

				@Override
				public void collect(List<Integer> placeholders) {
					operand.collect(placeholders);
				}
			};
		}
		return parsePrimary(pos);
	}

	private Node parsePrimary(int[] pos) {
		String token = peek(pos);
		if (token == null) {
			throw new IllegalArgumentException("Unexpected end of expression: " + expression);
		}
		pos[0]++;
		// A parenthesized part is kept as its own node so that build writes the parentheses back.
		if ("(".equals(token)) {
			final Node inner = parseOr(pos);
			if (!")".equals(peek(pos))) {
				throw new IllegalArgumentException("Missing ')' in expression: " + expression);
			}
			pos[0]++;
			return new Node() {
				@Override
				public boolean eval(boolean[] values) {
					return inner.eval(values);
				}

				@Override
				public void build(StringBuilder sb, List<String> parts) {
					sb.append('(');
					inner.build(sb, parts);
					sb.append(')');
				}

				@Override
				public void collect(List<Integer> placeholders) {
					inner.collect(placeholders);
				}
			};
		}
		final int index;
		try {
			// Any other token must be a number; a word such as "FOO", or digits beyond int range,
			// fails as unexpected.
			index = Integer.parseInt(token);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Unexpected '" + token + "' in expression: " + expression);
		}
		return new Node() {
			@Override
			public boolean eval(boolean[] values) {
				return values[checkIndex(index, values.length)];
			}

			@Override
			public void build(StringBuilder sb, List<String> parts) {
				sb.append(parts.get(checkIndex(index, parts.size())));
			}

			@Override
			public void collect(List<Integer> placeholders) {
				placeholders.add(index);
			}
		};
	}

	private int checkIndex(int index, int count) {
		// Turns the 1-based placeholder into an array index; 0, or a number above count, throws,
		// e.g. placeholder 3 with two values.
		if (index < 1 || index > count) {
			throw new IllegalArgumentException("Placeholder " + index + " out of 1.." + count + " in expression: " + expression);
		}
		return index - 1;
	}

	private static Node binary(final Node left, final Node right, final String operator) {
		return new Node() {
			@Override
			public boolean eval(boolean[] values) {
				if (AND.equals(operator)) {
					// && and || skip the right side once the left decides, so its placeholders
					// then go unchecked: "1 OR 5" with {true} gives true.
					return left.eval(values) && right.eval(values);
				}
				if (OR.equals(operator)) {
					return left.eval(values) || right.eval(values);
				}
				// Anything else is XOR, the only other operator passed to binary.
				return left.eval(values) ^ right.eval(values);
			}

			@Override
			public void build(StringBuilder sb, List<String> parts) {
				left.build(sb, parts);
				sb.append(' ').append(operator).append(' ');
				right.build(sb, parts);
			}

			@Override
			public void collect(List<Integer> placeholders) {
				left.collect(placeholders);
				right.collect(placeholders);
			}
		};
	}

	/** The value of the expression for the given placeholder values (values[0] is placeholder 1). */
	public boolean execute(boolean[] values) {
		return root.eval(values);
	}

	/** The placeholder numbers the expression uses, in order of appearance. */
	public List<Integer> getPlaceHolders() {
		// Duplicates are kept: "1 AND (1 OR 2)" gives [1, 1, 2].
		List<Integer> placeholders = new ArrayList<Integer>();
		root.collect(placeholders);
		return placeholders;
	}

	/** Whether every placeholder lies in 1..count. */
	public boolean checkPlaceHolders(int count) {
		for (int index : getPlaceHolders()) {
			if (index < 1 || index > count) {
				return false;
			}
		}
		return true;
	}

	/** The expression with each placeholder n replaced by parts[n - 1]. */
	public String build(String[] parts) {
		List<String> list = new ArrayList<String>(parts.length);
		for (String part : parts) {
			list.add(part);
		}
		return build(list);
	}

	/**
	 * Example: "1 and(2 or not 3)" with a, b, c gives "a AND (b OR NOT c)"; too few parts throws
	 * IllegalArgumentException.
	 */
	public String build(Collection<String> parts) {
		StringBuilder sb = new StringBuilder();
		// Copied into a list so placeholders can fetch their parts by position.
		root.build(sb, new ArrayList<String>(parts));
		return sb.toString();
	}
}
