package com.syratec.util;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Lists of e-mail addresses kept in one string.
 */
public final class EmailUtils {

	private EmailUtils() {
	}

	/** The non-blank items of the string split at any of the separator characters, trimmed. */
	public static List<String> splitEmails(String emails, String separators) {
		List<String> result = new ArrayList<String>();
		if (emails == null) {
			return result;
		}
		StringBuilder item = new StringBuilder();
		// Runs one past the end so the last item is flushed like one ending in a separator. For
		// example, "a@x; ;b@y" with ";" gives [a@x, b@y].
		for (int i = 0; i <= emails.length(); i++) {
			if (i == emails.length() || separators.indexOf(emails.charAt(i)) >= 0) {
				String trimmed = item.toString().trim();
				if (!trimmed.isEmpty()) {
					result.add(trimmed);
				}
				item.setLength(0);
			} else {
				item.append(emails.charAt(i));
			}
		}
		return result;
	}

	/** The items of the string joined by the first separator character (null stays null). */
	public static String formatEmailsString(String emails, String separators) {
		if (emails == null) {
			return null;
		}
		// separators must hold at least one character; its first one is the joiner.
		return StrUtils.join(splitEmails(emails, separators), String.valueOf(separators.charAt(0)));
	}

	/**
	 * The bare address of an e-mail item such as "Bob &lt;bob@example.com&gt;".
	 *
	 * @throws IllegalArgumentException when the item is not an e-mail address
	 */
	public static String extractEmailAddress(String email) {
		try {
			// true asks for strict address syntax. The checked parse failure becomes an unchecked
			// one that keeps the cause.
			return new InternetAddress(email, true).getAddress();
		} catch (AddressException e) {
			throw new IllegalArgumentException("Not an e-mail address: " + email, e);
		}
	}
}
