/*
 * Holds a dollar amount as a NumericValue. Text is read through the dollar CurrencyType format,
 * and output is formatted with that same format. Amounts built from a BigDecimal, or from plain
 * decimal text, are kept at two decimals.
 */
package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.inf.SecureValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

/**
 * Value of currency type
 */
@XmlRootElement
@EqualsAndHashCode(callSuper = true)
public class CurrencyValue extends NumericValue {

    // This constructor MUST exist for JAXB binding
    CurrencyValue() {
		// Delegates to the BigDecimal constructor, which gives a non-secure 0.00.
		this (false, BigDecimal.ZERO);
	}

	public CurrencyValue(boolean secure, String value) throws OperationException {
		try {
			try {
				this.secure = secure;
				// An amount parsed by the currency format passes through a double, so its scale
				// follows that double's shortest form instead of being set to two decimals.
				this.value = BigDecimal.valueOf(CurrencyType.DOLLAR.getFormat().parse(value).doubleValue());
			} catch (ParseException e) {
				// Text the format rejects is read as plain decimal text, trimmed and rounded half
				// up, so "19.999" becomes 20.00.
				this.value = new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP);
			}
		} catch (NumberFormatException e) {
			// Non-numeric text in the fallback becomes an OperationException, and the original
			// cause is kept.
			throw new OperationException("Value '" + value + "' cannot be casted to BigDecimal", e);
		}
    }

    @Override
    public void accept(ValueVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Value assign(boolean secure, String strValue) throws VariableException {

		try {
			return super.assign(secure, strValue);
		} catch (NumberFormatException e) {
			// A NumberFormatException from NumericValue's parsing becomes a TypeCastException; the
			// text passes through SecureValue.create with the secure flag first.
			throw new TypeCastException("Cannot convert string " + SecureValue.create(secure, strValue) + " to currency");
		}
	}

	public CurrencyValue(boolean secure, BigDecimal value) {
		// Rounds to two decimals half up, so 1.005 becomes 1.01 and 4 becomes 4.00.
		super(secure, value.setScale(2, RoundingMode.HALF_UP));
	}

	@Override
	public String convertToString() {
		return CurrencyType.DOLLAR.getFormat().format(value);
	}

	@Override
	public Type getType() {
		return Type.CURRENCY;
	}
}
