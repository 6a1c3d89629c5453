package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.PhoneUtils;

/**
 * Phone fields. The database holds the number as dialed (E.164 in an E.164 domain); typed text is
 * stripped of everything but the digits (and '*', '#', a leading '+') and, in an E.164 domain,
 * turned from the local form of the country into E.164. A domain that shows numbers in the local
 * form gets them back in that form; otherwise the stored number is shown.
 */
public final class PhoneFormatter implements Formatter<String> {

	private final PhoneUtils.NumberFormat nf;

	public PhoneFormatter(PhoneUtils.NumberFormat nf) {
		// A null format falls back to the default, so nf is never null in the methods below.
		this.nf = nf != null ? nf : PhoneUtils.DEFAULT_FORMAT;
	}

	public PhoneUtils.NumberFormat getNumberFormat() {
		return nf;
	}

	@Override
	public String convertFromDB(String s) {
		// Only empty text becomes null. Whitespace-only text is kept as stored, unlike in
		// convertFromUI.
		return (s == null || s.isEmpty()) ? null : s;
	}

	@Override
	public String convertFromUI(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		String number = PhoneUtils.Dnis.filterDigits(s, nf);
		return nf.isE164() ? PhoneUtils.localizedToE164Try(number, nf) : number;
	}

	@Override
	public String formatToDB(String value) {
		// Values are stored exactly as convertFromUI produced them.
		return value;
	}

	@Override
	public String formatToUI(String value) {
		if (value == null) {
			return "";
		}
		return nf.isLocalizedDisplayFormat() ? PhoneUtils.e164ToLocalizedTry(value, nf) : value;
	}

	@Override
	public void visit(FormatterVisitor visitor) throws ValidateException {
		visitor.accept(this);
	}
}
