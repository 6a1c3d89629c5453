package com.syratec.scheduler.info;

import java.util.Arrays;

public class TemplateUtils {

	private enum StringState {
		PLAIN, VARIABLE, DONE
	}

	private enum ChunkState {
		PLAIN, VARIABLE
	}

	public enum UnmatchedDelimiterBehavior {
		IGNORE, APPEND_DELIMITER, THROW_EXCEPTION
	}

	/**
	 * Part of an inversion algorithm, count delimiters in a row on given line, starting at given index.
	 */
	static int consequentDelimitersCount(String text, int startIndex, char delimiter) {
		// The char at startIndex is counted without being checked, so the result is at least 1.
		// For example, "a$$$b" from index 1 gives 3.
		int index = startIndex; // counting start
		do {
			++index;
		} while (index < text.length() && text.charAt(index) == delimiter); // don't go beyond string limits

		return index - startIndex;
	}

	/**
	 * Part of an inversion algorithm. Join {@code count} chars {@code ch} into new string without any separators.
	 */
	static String stringOf(char ch, int count) {
		// A count of 0 gives an empty string, which append ignores.
		char[] chars = new char[count];
		Arrays.fill(chars, ch);
		return new String(chars);
	}

	/**
	 * This class helps to seamlessly append plain or variable chunks to be appended to finally produce text string
	 * expression splitting plain text and variable parts with theirs quoting, concatenation and the rest.
	 */
	static class StatefulStringHolder {
		private StringBuilder buffer = new StringBuilder();
		private ChunkState holderState = null;

		public final String textOpeningMark;
		public final String textClosingMark;
		public final String varOpeningMark;
		public final String varClosingMark;
		public final String concat;

		public StatefulStringHolder(String textOpeningMark, String textClosingMark, String varOpeningMark, String varClosingMark, String concat) {
			this.textOpeningMark = textOpeningMark;
			this.textClosingMark = textClosingMark;
			this.varOpeningMark = varOpeningMark;
			this.varClosingMark = varClosingMark;
			this.concat = concat;
		}

		public StatefulStringHolder append(String chunk, ChunkState chunkState) {
			// Skipping empty chunks keeps empty literals and needless concatenations out of the
			// output.
			if (chunk.isEmpty()) {
				return this;
			}

			// A chunk of the same kind as the open one extends it. A null state appends raw,
			// unescaped text into whatever chunk is open and leaves the state unchanged.
			if (holderState == chunkState || chunkState == null) {
				buffer.append(chunkState == ChunkState.PLAIN ? escapeText(chunk) : chunk);
				return this;
			}

			if (chunkState == ChunkState.PLAIN) { // close variable chunk and open plain string
				// Before the first chunk there is nothing to close, so no concatenation is added.
				if (buffer.length() > 0) {
					buffer.append(varClosingMark).append(concat);
				}
				buffer.append(textOpeningMark).append(escapeText(chunk));
			} else if (chunkState == ChunkState.VARIABLE) { // close plain string and open variable chunk
				if (buffer.length() > 0) {
					buffer.append(textClosingMark).append(concat);
				}
				buffer.append(varOpeningMark).append(chunk);
			} else {
				throw new IllegalArgumentException(chunkState.name());
			}

			holderState = chunkState;

			return this;
		}

		@Override
		public String toString() {
			// The chunk still open at the end is closed here, so the buffer itself never holds the
			// final closing mark.
			if (buffer.length() == 0) {
				return "";
			} else if (holderState == null) { // only stateless chunks appended
				return buffer.toString();
			}

			switch (holderState) {
				case PLAIN:
					return buffer.toString() + textClosingMark;
				case VARIABLE:
					return buffer.toString() + varClosingMark;
				default:
					return buffer.toString();
			}
		}

		/**
		 * Inside a literal the closing mark is doubled, e.g. it's becomes it''s with ' marks,
		 * which is how SpEL escapes a quote in a string literal.
		 */
		private String escapeText(String text) {
			return text.replace(textClosingMark, textClosingMark + textClosingMark);
		}
	}

	private TemplateUtils() {
	}

	/**
	 * Convert template string into SpEL expression string
	 *
	 * @param expression
	 *            input text
	 * @param exprDelimiter
	 *            expression delimiter, a symbol between plain and variable parts of template, a literal delimiter is
	 *            written as a pair of them
	 * @param textOpeningMark
	 *            expression string opening mark
	 * @param textClosingMark
	 *            expression string closing mark
	 * @param varOpeningMark
	 *            variable value opening mark
	 * @param varClosingMark
	 *            variable value closing mark
	 * @param concat
	 *            concatenation symbol between expression string and variable value
	 * @param unmatchedDelimiterBehavior
	 *            what to do when a variable part is not closed
	 * @return SpEL expression string
	 */
	public static String invertTemplates(String expression, char exprDelimiter, String textOpeningMark, String textClosingMark, String varOpeningMark,
			String varClosingMark, String concat, UnmatchedDelimiterBehavior unmatchedDelimiterBehavior) {
		StatefulStringHolder holder = new StatefulStringHolder(textOpeningMark, textClosingMark, varOpeningMark, varClosingMark, concat);

		// Worked example with '$', text marks ' and ', variable marks ( and ), and +: "Hi $name$!"
		// becomes 'Hi '+(name)+'!'. Each pass consumes a whole run of delimiters, so the loop
		// always advances.
		StringState state = StringState.PLAIN;
		int currentIndex = 0;
		while (true) {
			switch (state) {
				case PLAIN: {
					int nextDelimiterIndex;
					if ((nextDelimiterIndex = expression.indexOf(exprDelimiter, currentIndex)) == -1) {
						state = StringState.DONE;
						continue;
					}

					holder.append(expression.substring(currentIndex, nextDelimiterIndex), ChunkState.PLAIN);
					// A run of n delimiters yields n/2 literal ones, and an odd run also switches
					// state. For example, "$$$" gives a literal $ and then opens a variable.
					int consequentDelimitersCount = consequentDelimitersCount(expression, nextDelimiterIndex, exprDelimiter);
					holder.append(stringOf(exprDelimiter, consequentDelimitersCount / 2), ChunkState.PLAIN);
					currentIndex = nextDelimiterIndex + consequentDelimitersCount;

					if (consequentDelimitersCount % 2 != 0) { // opening delimiter
						state = StringState.VARIABLE;
						continue;
					}
					break;
				}
				case VARIABLE: {
					int nextDelimiterIndex;
					if ((nextDelimiterIndex = expression.indexOf(exprDelimiter, currentIndex)) == -1) {
						// The variable text has not been appended yet, and DONE appends it as
						// plain text. So "a $b" becomes 'a $b' with APPEND_DELIMITER and 'a b'
						// with IGNORE.
						switch (unmatchedDelimiterBehavior) {
							case APPEND_DELIMITER:
								holder.append(String.valueOf(exprDelimiter), null);
								break;
							case IGNORE:
								break;
							default:
								throw new IllegalArgumentException("Unmatched delimiter in " + expression);
						}
						state = StringState.DONE;
						continue;
					}

					holder.append(expression.substring(currentIndex, nextDelimiterIndex), ChunkState.VARIABLE);
					int consequentDelimitersCount = consequentDelimitersCount(expression, nextDelimiterIndex, exprDelimiter);
					// Inside a variable, paired delimiters become one literal delimiter in the
					// expression text, unescaped.
					holder.append(stringOf(exprDelimiter, consequentDelimitersCount / 2), ChunkState.VARIABLE);
					currentIndex = nextDelimiterIndex + consequentDelimitersCount;

					if (consequentDelimitersCount % 2 != 0) { // closing delimiter
						state = StringState.PLAIN;
						continue;
					}

					break;
				}
				default:
					if (currentIndex == 0) {
						holder.append(expression, ChunkState.PLAIN);
					} else {
						holder.append(expression.substring(currentIndex), ChunkState.PLAIN);
					}
					return holder.toString();
			}
		}
	}
}
