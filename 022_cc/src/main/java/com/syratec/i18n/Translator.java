package com.syratec.i18n;

import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Puts translated texts into the forms the user interface shows them in. A "label ex" is a text
 * in which '&' marks the mnemonic letter ("&Ready" shows "Ready" with R as the mnemonic); "&&"
 * stands for '&' itself.
 */
public final class Translator {

	private static final char MNEMONIC_MARK = '&';
	private static final String LIST_SEPARATOR = ", ";
	private static final String ELLIPSIS = "...";

	private Translator() {
	}

	/** The text in square brackets: "[None]" (as the server's statistics show it). */
	public static String bracket(String text) {
		return "[" + text + "]";
	}

	/** The text as a field label: "Name:". */
	public static String label(String text) {
		return text + ":";
	}

	/** The label ex without its mnemonic mark. */
	public static String getPureLabel(String labelEx) {
		if (labelEx == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(labelEx.length());
		for (int i = 0; i < labelEx.length(); i++) {
			char c = labelEx.charAt(i);
			// A trailing '&' has nothing to mark and is kept; "Save &As" becomes "Save As", "A&&B"
			// becomes "A&B".
			if (c == MNEMONIC_MARK && i + 1 < labelEx.length()) {
				i++;
				c = labelEx.charAt(i);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** Index, in the pure label, of the mnemonic letter; -1 when the label ex marks none. */
	static int getMnemonicIndex(String labelEx) {
		int pureIndex = 0;
		for (int i = 0; i < labelEx.length(); i++) {
			char c = labelEx.charAt(i);
			if (c == MNEMONIC_MARK && i + 1 < labelEx.length()) {
				i++;
				// "&&" is an escaped '&', not a mark; the first real mark wins: "A&&B &Cut" gives
				// index 4 in "A&B Cut".
				if (labelEx.charAt(i) != MNEMONIC_MARK) {
					return pureIndex;
				}
			}
			pureIndex++;
		}
		return -1;
	}

	/** Sets the button's text and mnemonic from the label ex. */
	public static <T extends AbstractButton> T applyLabelEx(T button, String labelEx) {
		String text = getPureLabel(labelEx);
		button.setText(text);
		// A null label ex gives null text and no mnemonic; getMnemonicIndex itself does not take
		// null.
		int index = labelEx == null ? -1 : getMnemonicIndex(labelEx);
		if (index >= 0) {
			// The index is valid in text because both methods count "&&" as one character.
			button.setMnemonic(Character.toUpperCase(text.charAt(index)));
			button.setDisplayedMnemonicIndex(index);
		}
		return button;
	}

	/** Sets the action on the button, with the text and mnemonic of the action's name as a label ex. */
	public static AbstractButton applyActionEx(AbstractButton button, Action action) {
		// setAction first sets the button's text from the action's raw name; the label ex applied
		// after replaces it.
		button.setAction(action);
		Object name = action.getValue(Action.NAME);
		if (name != null) {
			applyLabelEx(button, name.toString());
		}
		return button;
	}

	/** The text as HTML, with its line breaks kept. */
	public static String html(String text) {
		// Only "\n" is replaced; in "\r\n" the '\r' stays.
		return "<html>" + StrUtils.nonNullStr(text).replace("\n", "<br>") + "</html>";
	}

	/** The text with a space on both sides (as a border title). */
	public static String spaceWrapped(String text) {
		return " " + text + " ";
	}

	public static String list(Collection<?> items) {
		return list(items, Integer.MAX_VALUE);
	}

	/** The items separated by commas; after maxCount items the rest is shown as "...". */
	public static String list(Collection<?> items, int maxCount) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Iterator<?> it = items.iterator(); it.hasNext();) {
			Object item = it.next();
			// The separator also comes before "...": a, b, c with maxCount 2 give "a, b, ...",
			// exactly two items give "a, b", maxCount 0 gives "...", an empty collection gives "",
			// a negative maxCount shows all.
			if (count > 0) {
				sb.append(LIST_SEPARATOR);
			}
			if (count == maxCount) {
				sb.append(ELLIPSIS);
				break;
			}
			sb.append(item);
			count++;
		}
		return sb.toString();
	}

	/** "name: value". */
	public static String namedValue(String name, Object value) {
		return name + ": " + value;
	}

	/** The text cut to maxLength characters with "..." after it when it is longer. */
	public static String crop(String text, int maxLength) {
		return StrUtils.crop(text, maxLength, ELLIPSIS);
	}

	/** "value (comment)". */
	public static String valueCommented(String value, String comment) {
		return value + " (" + comment + ")";
	}

	/** A number shown as "at least" that number: "5+". */
	public static String atLeastNumber(String number) {
		return number + "+";
	}
}
