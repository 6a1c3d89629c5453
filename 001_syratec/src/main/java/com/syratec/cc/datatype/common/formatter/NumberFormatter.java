package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.datatype.common.validator.exceptions.InvalidNumberException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CurrencyType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number, currency and percent fields. The database holds the plain number with the scale of the
 * field ("1234.50"); the display adds the currency sign and thousands grouping for a currency
 * ("$1,234.50") or the suffix ("12.50%"). A percent value is kept as the number shown, not as a
 * fraction. Typed text may carry the sign, the suffix, grouping commas and spaces.
 */
public final class NumberFormatter implements Formatter<Double> {

	private final int precision;
	private final int scale;
	private final CurrencyType currency;
	private final String suffix;

	private NumberFormatter(int precision, int scale, CurrencyType currency, String suffix) {
		this.precision = precision;
		this.scale = scale;
		this.currency = currency;
		this.suffix = suffix;
	}

	/**
	 * @param precision count of digits of the number
	 * @param scale     count of digits after the decimal point
	 * @param currency  currency of a currency field, or null
	 * @param suffix    text shown after the number (e.g. "%"), or null
	 */
	public static NumberFormatter create(int precision, int scale, CurrencyType currency, String suffix) {
		// A negative scale is refused because setScale in formatToDB would round to tens or
		// hundreds. Precision is kept but not checked.
		if (scale < 0) {
			throw new IllegalArgumentException("Negative scale: " + scale);
		}
		return new NumberFormatter(precision, scale, currency, suffix);
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	@Override
	public Double convertFromDB(String s) throws ValidateException {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		// Database text is read as it is, without stripping a sign, suffix or commas. The
		// untrimmed text is the one reported in the exception.
		return parse(s, s.trim());
	}

	@Override
	public Double convertFromUI(String s) throws ValidateException {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		String text = s.trim();
		// Only a trailing suffix is removed, and only once: "12.50%" becomes "12.50".
		if (suffix != null && text.endsWith(suffix)) {
			text = text.substring(0, text.length() - suffix.length());
		}
		if (currency != null) {
			text = text.replace(currency.getCurrencySign(), "");
		}
		// Commas are always grouping, never a decimal point: "1,234.5" reads as 1234.5, and "1,5"
		// reads as 15.
		text = text.replace(",", "").replace(" ", "");
		return parse(s, text);
	}

	private static Double parse(String original, String number) throws InvalidNumberException {
		try {
			double d = Double.parseDouble(number);
			// parseDouble accepts "NaN" and "Infinity", and it turns an overflow like "1e400" into
			// infinity. These are refused too.
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				throw new InvalidNumberException(original);
			}
			return d;
		} catch (NumberFormatException e) {
			throw new InvalidNumberException(original);
		}
	}

	@Override
	public String formatToDB(Double value) {
		if (value == null) {
			return null;
		}
		// BigDecimal.valueOf goes through Double.toString, so 2.675 at scale 2 rounds HALF_UP to
		// "2.68". toPlainString keeps exponent notation out of the stored text.
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	@Override
	public String formatToUI(Double value) {
		if (value == null) {
			return "";
		}
		// Grouping is used only for currency fields: 1234.5 at scale 2 shows as "$1,234.50" for a
		// currency and as "1234.50" otherwise.
		StringBuilder pattern = new StringBuilder(currency != null ? "#,##0" : "0");
		if (scale > 0) {
			pattern.append('.');
			for (int i = 0; i < scale; i++) {
				pattern.append('0');
			}
		}
		// US symbols fix '.' as the decimal point and ',' as grouping, which matches what
		// convertFromUI strips.
		DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
		format.setRoundingMode(RoundingMode.HALF_UP);
		if (currency != null) {
			format.setPositivePrefix(currency.getCurrencySign());
			// Once the positive prefix is set, the negative one is not derived from it, so it is
			// set too: -5 shows as "-$5.00".
			format.setNegativePrefix("-" + currency.getCurrencySign());
		}
		String text = format.format(BigDecimal.valueOf(value));
		return suffix != null ? text + suffix : text;
	}

	@Override
	public void visit(FormatterVisitor visitor) throws ValidateException {
		visitor.accept(this);
	}
}
