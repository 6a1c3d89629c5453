package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Phone number rules of the domain: filtering of typed numbers, checks of dialed numbers (DNIS)
 * and of caller ids (ANI), and the conversion between the local form of a country and E.164
 * ("+" country code, subscriber number). A domain that does not use E.164 dials in the North
 * American numbering plan (10-digit national numbers, "011" before international ones).
 */
public final class PhoneUtils {

	/** Shortest and longest extension a domain may set up. */
	private static final int MIN_EXT_LEN = 2;
	private static final int MAX_EXT_LEN = 9;

	private static final String NANP_COUNTRY_CODE = "1";
	private static final String NANP_INTERNATIONAL_PREFIX = "011";

	/** Toll-free area codes of the North American numbering plan. */
	private static final String[] NANP_TOLL_FREE_CODES = {"800", "833", "844", "855", "866", "877", "888"};

	/**
	 * A "+", then 2 to 15 digits, the first 1 to 9: "+442079460000" passes, while "+0..." and "+1"
	 * do not.
	 */
	private static final Pattern E164 = Pattern.compile("\\+[1-9]\\d{1,14}");
	/** NANP national number: area code and exchange code both start with 2-9. */
	private static final Pattern NANP_NUMBER = Pattern.compile("[2-9]\\d{2}[2-9]\\d{6}");
	private static final Pattern DIGITS = Pattern.compile("\\d+");

	/** North American format, not E.164, strict checks. */
	public static final NumberFormat DEFAULT_FORMAT =
			new NumberFormat(false, NANP_COUNTRY_CODE, NANP_INTERNATIONAL_PREFIX, NANP_COUNTRY_CODE, true);

	/** United Kingdom, E.164, strict checks. */
	public static final NumberFormat UK_FORMAT = new NumberFormat(true, "44", "00", "0", true);

	private PhoneUtils() {
	}

	public static int getMinExtLen() {
		return MIN_EXT_LEN;
	}

	public static int getMaxExtLen() {
		return MAX_EXT_LEN;
	}

	/**
	 * Checks the extension against the global length limits.
	 */
	public static void checkExtension(String extension) throws ExtensionLengthTooSmallException,
			ExtensionLengthTooLargeException, ExtensionIncorrectFormatException {
		checkExtension(extension, MIN_EXT_LEN, MAX_EXT_LEN);
	}

	/**
	 * An extension is made of digits only, minExtLen to maxExtLen of them.
	 */
	public static void checkExtension(String extension, int minExtLen, int maxExtLen)
			throws ExtensionLengthTooSmallException, ExtensionLengthTooLargeException,
			ExtensionIncorrectFormatException {
		// The format is checked before the length, so null, "" and "12a" all throw
		// ExtensionIncorrectFormatException, never a length error.
		if (extension == null || !DIGITS.matcher(extension).matches()) {
			throw new ExtensionIncorrectFormatException(extension);
		}
		if (extension.length() < minExtLen) {
			throw new ExtensionLengthTooSmallException(minExtLen);
		}
		if (extension.length() > maxExtLen) {
			throw new ExtensionLengthTooLargeException(maxExtLen);
		}
	}

	/**
	 * True for "+" followed by 2 to 15 digits, the first not 0.
	 */
	public static boolean isE164Number(String number) {
		return number != null && E164.matcher(number).matches();
	}

	/**
	 * Turns a "+" number into the North American dialed form: "+1" and a national number give the
	 * national number, any other country gets the international prefix 011 instead of "+". Other
	 * numbers are returned as they are.
	 */
	public static String transformPlusToFixed(String number) {
		if (number == null || !number.startsWith("+")) {
			return number;
		}
		// filterDigitsOnly drops the "+": "+1 212 555 0100" gives "12125550100", whose last 10
		// digits form a national number, so "2125550100" is returned.
		String digits = Dnis.filterDigitsOnly(number, DEFAULT_FORMAT);
		if (digits.startsWith(NANP_COUNTRY_CODE) && NANP_NUMBER.matcher(digits.substring(1)).matches()) {
			return digits.substring(1);
		}
		// Any other country, or "+1" with a rest that is not a national number: "+44 20 7946 0000"
		// gives "011442079460000".
		return NANP_INTERNATIONAL_PREFIX + digits;
	}

	/**
	 * Converts a number as the user types it in the country of the format to E.164: a "+"
	 * number is kept, the international prefix is replaced by "+", a national number gets "+" and
	 * the country code (without the national prefix).
	 *
	 * @return the E.164 number, or null for a null or empty number
	 * @throws IllegalArgumentException when the result is not an E.164 number
	 */
	public static String localizedToE164(String localizedNumber, NumberFormat nf) {
		// The "+" survives filtering only in an E.164 format; "*" and "#" survive as well and make
		// the E.164 check below fail.
		String number = Dnis.filterDigits(localizedNumber, nf);
		if (number == null || number.isEmpty()) {
			return null;
		}
		String result;
		if (number.startsWith("+")) {
			result = number;
		} else if (nf.hasInternationalPrefix() && number.startsWith(nf.localInternationalPrefix())) {
			result = "+" + number.substring(nf.localInternationalPrefix().length());
		} else if (nf.hasNationalPrefix() && number.startsWith(nf.localNationalPrefix())
				&& !(NANP_COUNTRY_CODE.equals(nf.localCountryCode()) && NANP_NUMBER.matcher(number).matches())) {
			// UK_FORMAT: "020 7946 0000" gives "+442079460000".
			result = "+" + nf.localCountryCode() + number.substring(nf.localNationalPrefix().length());
		} else {
			// UK_FORMAT: "2079460000" gives "+442079460000"; North American "2125550100" gives
			// "+12125550100".
			result = "+" + nf.localCountryCode() + number;
		}
		if (!isE164Number(result)) {
			throw new IllegalArgumentException("Number " + localizedNumber + " can't be converted to E.164");
		}
		return result;
	}

	/**
	 * Like {@link #localizedToE164}, but gives the number unchanged when the format is not E.164 or
	 * the number cannot be converted.
	 */
	public static String localizedToE164Try(String localizedNumber, NumberFormat nf) {
		if (nf == null || !nf.isE164() || localizedNumber == null) {
			return localizedNumber;
		}
		try {
			String result = localizedToE164(localizedNumber, nf);
			// localizedToE164 gives null only when nothing is left after filtering, e.g. "abc";
			// the input is returned then.
			return result != null ? result : localizedNumber;
		} catch (IllegalArgumentException e) {
			return localizedNumber;
		}
	}

	/**
	 * Shows an E.164 number the way it is dialed in the country of the format: a number of that
	 * country gets the national prefix, others the international prefix. Numbers that are not
	 * E.164, or a format that is not E.164, leave the number unchanged.
	 */
	public static String e164ToLocalizedTry(String e164Number, NumberFormat nf) {
		if (nf == null || !nf.isE164() || !isE164Number(e164Number) || nf.localCountryCode() == null) {
			return e164Number;
		}
		String ownPrefix = "+" + nf.localCountryCode();
		if (e164Number.startsWith(ownPrefix)) {
			String national = e164Number.substring(ownPrefix.length());
			// North America drops the country code and adds no prefix ("+12125550100" gives
			// "2125550100"); UK_FORMAT adds 0 ("+442079460000" gives "02079460000").
			return NANP_COUNTRY_CODE.equals(nf.localCountryCode()) || !nf.hasNationalPrefix()
					? national : nf.localNationalPrefix() + national;
		}
		// UK_FORMAT: "+33123456789" gives "0033123456789"; with no international prefix, the E.164
		// form stays.
		return nf.hasInternationalPrefix() ? nf.localInternationalPrefix() + e164Number.substring(1) : e164Number;
	}

	/**
	 * Groups a North American national number as (NXX) NXX-XXXX; other numbers are returned
	 * unchanged.
	 */
	public static String format(String number, NumberFormat nf) {
		if (number == null) {
			return null;
		}
		String digits = Dnis.filterDigitsOnly(number, nf);
		// Only exactly 10 digits match: "212.555.0100" gives "(212) 555-0100", while "1 212 555
		// 0100" (11 digits) comes back unchanged.
		if (NANP_COUNTRY_CODE.equals(nf.localCountryCode()) && NANP_NUMBER.matcher(digits).matches()) {
			return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
		}
		return number;
	}

	/**
	 * A random valid E.164 number of the country, e.g. for a test call; null when the country code
	 * is not a number.
	 */
	public static String generateValidNumber(String countryCode) {
		if (countryCode == null || !DIGITS.matcher(countryCode).matches()) {
			return null;
		}
		Random random = new Random();
		StringBuilder number = new StringBuilder("+").append(countryCode);
		// 2 + nextInt(8) gives 2 to 9, the first digit of the area and exchange codes; "+1" and 10
		// digits make 12 characters.
		if (NANP_COUNTRY_CODE.equals(countryCode)) {
			// NXX NXX XXXX
			number.append(2 + random.nextInt(8)).append(random.nextInt(10)).append(random.nextInt(10));
			number.append(2 + random.nextInt(8)).append(random.nextInt(10)).append(random.nextInt(10));
			for (int i = 0; i < 4; i++) {
				number.append(random.nextInt(10));
			}
		} else {
			// The first subscriber digit is 1 to 9; digits are added until the string has 13
			// characters, e.g. "+44" and 10 digits, or "+358" and 9.
			number.append(1 + random.nextInt(9));
			while (number.length() < 13) {
				number.append(random.nextInt(10));
			}
		}
		String result = number.toString();
		// Null for a country code starting with 0, or one so long that more than 15 digits follow
		// the "+".
		return isE164Number(result) ? result : null;
	}

	/**
	 * Text report of how the number is filtered and judged under the default and the E.164
	 * formats.
	 */
	public static String dumpNumberValidationResults(String dnis) {
		NumberFormat e164 = new NumberFormat(true, NANP_COUNTRY_CODE, NANP_INTERNATIONAL_PREFIX, NANP_COUNTRY_CODE, true);
		StringBuilder sb = new StringBuilder();
		sb.append("number: ").append(dnis).append('\n');
		for (NumberFormat nf : new NumberFormat[] {DEFAULT_FORMAT, e164}) {
			sb.append(nf).append(":\n");
			sb.append("  filtered: ").append(Dnis.filterDigits(dnis, nf)).append('\n');
			sb.append("  valid DNIS: ").append(Dnis.isValid(dnis, true, nf)).append('\n');
			sb.append("  valid ANI: ").append(Ani.isValid(dnis, nf)).append('\n');
			sb.append("  toll free: ").append(Ani.isTollFree(dnis, nf)).append('\n');
		}
		sb.append("E.164: ").append(isE164Number(dnis));
		return sb.toString();
	}

	/**
	 * Numbers that are dialed.
	 */
	public static final class Dnis {
		private Dnis() {
		}

		/**
		 * Drops everything but digits, '*' and '#'; a leading '+' is kept in an E.164 format.
		 */
		public static String filterDigits(String number, NumberFormat nf) {
			if (number == null) {
				return null;
			}
			// A "+" is kept only as the first character after trimming. UK_FORMAT: " +44 (20)
			// 7946-0000 " gives "+442079460000"; DEFAULT_FORMAT gives "442079460000".
			String trimmed = number.trim();
			StringBuilder sb = new StringBuilder(trimmed.length());
			if (trimmed.startsWith("+") && nf != null && nf.isE164()) {
				sb.append('+');
			}
			for (int i = 0; i < trimmed.length(); i++) {
				char c = trimmed.charAt(i);
				// Character.isDigit also keeps non-ASCII digits, which DIGITS in isValid then
				// rejects.
				if (Character.isDigit(c) || c == '*' || c == '#') {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		/**
		 * Drops everything but digits.
		 */
		public static String filterDigitsOnly(String number, NumberFormat nf) {
			if (number == null) {
				return null;
			}
			// Unlike filterDigits, there is no trimming and no "+", "*" or "#"; only ASCII 0 to 9
			// are kept.
			StringBuilder sb = new StringBuilder(number.length());
			for (int i = 0; i < number.length(); i++) {
				char c = number.charAt(i);
				if (c >= '0' && c <= '9') {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		public static boolean isValid(String number, NumberFormat nf) {
			return isValid(number, false, nf);
		}

		/**
		 * Whether the number can be dialed under the format: an E.164 number, an international
		 * number (international prefix and 7 to 15 digits), or a national one. In a North
		 * American format a national number has 10 digits (11 with a leading 1); without strict
		 * validation any number of 3 to 20 digits passes.
		 *
		 * @param filter whether the number is filtered first
		 */
		public static boolean isValid(String number, boolean filter, NumberFormat nf) {
			if (number == null) {
				return false;
			}
			String n = filter ? filterDigits(number, nf) : number;
			if (n.isEmpty()) {
				return false;
			}
			if (n.startsWith("+")) {
				// A "+" number is valid only in an E.164 format; nf must not be null.
				return nf.isE164() && isE164Number(n);
			}
			if (nf.e164Only) {
				return false;
			}
			if (!DIGITS.matcher(n).matches()) {
				return false;
			}
			// Checked before strictness, so it holds for every format: DEFAULT_FORMAT accepts
			// "011" followed by 7 to 15 digits.
			if (nf.hasInternationalPrefix() && n.startsWith(nf.localInternationalPrefix())) {
				int len = n.length() - nf.localInternationalPrefix().length();
				return len >= 7 && len <= 15;
			}
			if (!nf.isStrictValidation()) {
				return n.length() >= 3 && n.length() <= 20;
			}
			if (NANP_COUNTRY_CODE.equals(nf.localCountryCode())) {
				// "2125550100" and "12125550100" pass; "1125550100" fails, because its area code
				// starts with 1.
				return NANP_NUMBER.matcher(n).matches() || isNANNumberPrefixedBy1(n);
			}
			if (nf.isE164()) {
				// UK_FORMAT: "02079460000" becomes "+442079460000" and passes; a number that
				// cannot be converted stays without a "+" and fails.
				return isE164Number(localizedToE164Try(n, nf));
			}
			return n.length() >= 3 && n.length() <= 15;
		}

		/**
		 * Filters the number and checks it.
		 *
		 * @return the filtered number, or null for a null number or one that is not valid under
		 * the format
		 */
		public static String filterAndCheck(String number, NumberFormat nf) {
			if (number == null) {
				return null;
			}
			String filtered = filterDigits(number, nf);
			// The filtered number is checked as it is. Under a non-E.164 format the leading "+" is
			// already gone, so "+44..." is judged as plain digits.
			return isValid(filtered, nf) ? filtered : null;
		}

		/**
		 * A North American national number with the leading 1 (11 digits).
		 */
		public static boolean isNANNumberPrefixedBy1(String number) {
			return number != null && number.length() == 11 && number.startsWith(NANP_COUNTRY_CODE)
					&& NANP_NUMBER.matcher(number.substring(1)).matches();
		}

		public static String remove1FromNANumber(String number) {
			return isNANNumberPrefixedBy1(number) ? number.substring(1) : number;
		}

		/**
		 * A North American area code has 3 digits, the first 2-9; other countries take 1 to 5
		 * digits.
		 */
		public static boolean isValidAreaCode(String areaCode, NumberFormat nf) {
			if (areaCode == null || !DIGITS.matcher(areaCode).matches()) {
				return false;
			}
			if (NANP_COUNTRY_CODE.equals(nf.localCountryCode())) {
				// Digits only, so a first character of at least '2' means 2 to 9: "212" passes,
				// "123" fails.
				return areaCode.length() == 3 && areaCode.charAt(0) >= '2';
			}
			return areaCode.length() <= 5;
		}
	}

	/**
	 * Caller ids shown to the called party.
	 */
	public static final class Ani {
		private Ani() {
		}

		public static String filter(String ani, NumberFormat nf) {
			return Dnis.filterDigits(ani, nf);
		}

		/**
		 * An ANI must be a number that could be dialed back: digits only (or E.164).
		 */
		public static boolean isValid(String ani, NumberFormat nf) {
			if (ani == null || ani.indexOf('*') >= 0 || ani.indexOf('#') >= 0) {
				return false;
			}
			return Dnis.isValid(ani, true, nf);
		}

		/**
		 * @throws InvalidANIException when the ANI is not valid under the format
		 */
		public static void check(String ani, NumberFormat nf) throws InvalidANIException {
			if (!isValid(ani, nf)) {
				throw new InvalidANIException(ani);
			}
		}

		/**
		 * @return the filtered ANI, or null when it is null or not valid
		 */
		public static String filterAndCheck(String ani, NumberFormat nf) {
			String filtered = filter(ani, nf);
			return filtered != null && isValid(filtered, nf) ? filtered : null;
		}

		/**
		 * Whether the ANI is a North American toll-free number (8XX area codes).
		 */
		public static boolean isTollFree(String ani, NumberFormat nf) {
			String digits = Dnis.filterDigitsOnly(ani, nf);
			// Null only for a null ANI, so ani.trim() below is reached only with a non-null ANI.
			if (digits == null) {
				return false;
			}
			if (ani.trim().startsWith("+")) {
				// A "+" number must be from country 1: "+1 800 555 0100" gives "8005550100", and
				// "+44 800 ..." is never toll-free. Without a "+", "18005550100" drops its 1.
				if (!digits.startsWith(NANP_COUNTRY_CODE)) {
					return false;
				}
				digits = digits.substring(1);
			} else if (Dnis.isNANNumberPrefixedBy1(digits)) {
				digits = digits.substring(1);
			}
			// "8005550100" is toll-free; "8995550100" is not, and neither is any number that does
			// not have 10 digits.
			return digits.length() == 10 && Arrays.asList(NANP_TOLL_FREE_CODES).contains(digits.substring(0, 3));
		}
	}

	/**
	 * How the numbers of a domain are written: country code and dialing prefixes of its country,
	 * whether numbers are kept in E.164 form, and how strictly they are checked.
	 */
	public static class NumberFormat implements Serializable {
		private static final long serialVersionUID = 1L;

		/** Prefixes of the numbers that loop back to the platform's own DIDs, when the provider sets none. */
		public static final String[] DEFAULT_DID_LOOPBACK_PREFIXES = {};

		private final boolean e164;
		private final String countryCode;
		private final String internationalPrefix;
		private final String nationalPrefix;
		private final boolean localizedNumberDisplayFormat;
		private final boolean localizedCRMAndConnectorsFormat;
		private final String[] didLoopbackPrefixes;
		private final boolean strictValidation;
		/**
		 * The only field that is not final: the constructors with arguments leave it false, the
		 * copy constructor carries it over, and setE164Only changes it.
		 */
		private boolean e164Only;

		public NumberFormat(boolean e164, String countryCode, String internationalPrefix, String nationalPrefix,
				boolean strictValidation) {
			this(e164, countryCode, internationalPrefix, nationalPrefix, false, false, DEFAULT_DID_LOOPBACK_PREFIXES,
					strictValidation);
		}

		public NumberFormat(boolean e164, String countryCode, String internationalPrefix, String nationalPrefix,
				boolean localizedNumberDisplayFormat, boolean localizedCRMAndConnectorsFormat,
				String[] didLoopbackPrefixes, boolean strictValidation) {
			this.e164 = e164;
			this.countryCode = countryCode;
			this.internationalPrefix = internationalPrefix;
			this.nationalPrefix = nationalPrefix;
			this.localizedNumberDisplayFormat = localizedNumberDisplayFormat;
			this.localizedCRMAndConnectorsFormat = localizedCRMAndConnectorsFormat;
			this.didLoopbackPrefixes = didLoopbackPrefixes;
			this.strictValidation = strictValidation;
		}

		public NumberFormat(NumberFormat other) {
			this(other.e164, other.countryCode, other.internationalPrefix, other.nationalPrefix,
					other.localizedNumberDisplayFormat, other.localizedCRMAndConnectorsFormat,
					other.didLoopbackPrefixes, other.strictValidation);
			this.e164Only = other.e164Only;
		}

		public boolean isE164() {
			return e164;
		}

		public String localCountryCode() {
			return countryCode;
		}

		public String localInternationalPrefix() {
			return internationalPrefix;
		}

		public String localNationalPrefix() {
			return nationalPrefix;
		}

		public boolean hasInternationalPrefix() {
			return internationalPrefix != null && !internationalPrefix.isEmpty();
		}

		boolean hasNationalPrefix() {
			return nationalPrefix != null && !nationalPrefix.isEmpty();
		}

		public boolean isLocalizedNumberDisplayFormatFlag() {
			return localizedNumberDisplayFormat;
		}

		public boolean isLocalizedCRMAndConnectorsFormatFlag() {
			return localizedCRMAndConnectorsFormat;
		}

		/**
		 * Numbers are shown in the local form of the country: the format is E.164 and the domain
		 * asks for the local display.
		 */
		public boolean isLocalizedDisplayFormat() {
			return e164 && localizedNumberDisplayFormat;
		}

		public String[] getDidLoopbackPrefixes() {
			return didLoopbackPrefixes;
		}

		public boolean isStrictValidation() {
			return strictValidation;
		}

		/**
		 * Only E.164 numbers are accepted, no local forms.
		 */
		public void setE164Only(boolean e164Only) {
			// DEFAULT_FORMAT and UK_FORMAT are shared instances, so setting it on them changes the
			// format for every caller; a copy made with the copy constructor keeps the change
			// local.
			this.e164Only = e164Only;
		}

		/**
		 * Whether the E.164 number (or number prefix) belongs to the country of this format.
		 */
		public boolean isLocalCountryNumber(String e164Number) {
			return e164Number != null && countryCode != null && e164Number.startsWith("+" + countryCode);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof NumberFormat)) {
				return false;
			}
			NumberFormat other = (NumberFormat) o;
			return e164 == other.e164 && strictValidation == other.strictValidation && e164Only == other.e164Only
					&& localizedNumberDisplayFormat == other.localizedNumberDisplayFormat
					&& localizedCRMAndConnectorsFormat == other.localizedCRMAndConnectorsFormat
					&& eq(countryCode, other.countryCode) && eq(internationalPrefix, other.internationalPrefix)
					&& eq(nationalPrefix, other.nationalPrefix)
					&& Arrays.equals(didLoopbackPrefixes, other.didLoopbackPrefixes);
		}

		private static boolean eq(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}

		@Override
		public int hashCode() {
			// Hashes a subset of the fields equals compares, so equal formats hash alike;
			// e164Only, which can change, is left out.
			int h = e164 ? 1 : 0;
			h = 31 * h + (countryCode != null ? countryCode.hashCode() : 0);
			h = 31 * h + (internationalPrefix != null ? internationalPrefix.hashCode() : 0);
			h = 31 * h + (nationalPrefix != null ? nationalPrefix.hashCode() : 0);
			return 31 * h + (strictValidation ? 1 : 0);
		}

		@Override
		public String toString() {
			return "NumberFormat[e164=" + e164 + ", countryCode=" + countryCode + ", internationalPrefix="
					+ internationalPrefix + ", nationalPrefix=" + nationalPrefix + ", strict=" + strictValidation
					+ ", localizedDisplay=" + localizedNumberDisplayFormat + ", localizedCrm="
					+ localizedCRMAndConnectorsFormat + ", e164Only=" + e164Only + "]";
		}
	}
}
