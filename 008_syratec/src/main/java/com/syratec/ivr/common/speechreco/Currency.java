/*
 * Defines the amount-of-money grammar: its meaning has type CURRENCY, the words heard are returned
 * too, and the language defaults to en-US. Keys pressed are checked, then turned into a decimal
 * amount.
 */
package com.syratec.ivr.common.speechreco;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.variables.Type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An amount of money. On the keypad the caller enters the whole units, then {@code *} and the
 * cents: 12*50 is 12.50.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Currency extends BuiltinGrammar {

    private static final long serialVersionUID = 1L;

    Currency() {
        // Passing true for speechLiteral makes the return values MEANING, SWI_literal and
        // Confidence Level.
        super(Type.CURRENCY, "Currency", true);
        addProperty(PropertyType.LANGUAGE, "en-US", true);
    }

    Currency(Currency other) {
        super(other);
    }

    @Override
    public BuiltinGrammar copy() {
        return new Currency(this);
    }

    @Override
    public void validate() {
    }

    @Override
    public void accept(GrammarVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public SecureValue parseDtmfInput(SecureValue digits, PropertyValueProvider provider) throws DtmfParseException {
        String s = SecureValue.extract(digits);
        // One or more digits, then optionally * and one or two digits: 12*5 passes, while 12*, *50
        // and 12*505 fail.
        if (s == null || !s.matches("\\d+(\\*\\d{1,2})?")) {
            throw new DtmfParseException("Keys do not form an amount");
        }
        // The check lets at most one * through, so only the separator changes; the secure flag of
        // the keys carries over.
        String amount = s.replace('*', '.');
        return SecureValue.create(SecureValue.isSecure(digits), amount);
    }

    @Override
    public int getMaxDtmfDigits() {
        return 20;
    }

    @Override
    public void validatePropertiesValues(PropertyValueProvider provider) {
    }
}
