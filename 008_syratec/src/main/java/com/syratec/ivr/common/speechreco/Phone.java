/*
 * Defines the phone-number grammar: its meaning is a string, the words heard are returned too, and
 * the language defaults to en-US. Keys pressed pass through unchanged once they are found to be
 * digits only.
 */
package com.syratec.ivr.common.speechreco;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.variables.Type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A phone number, spoken or keyed in; the language property tells the country whose numbering the
 * number follows.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Phone extends BuiltinGrammar {

    private static final long serialVersionUID = 1L;

    Phone() {
        super(Type.STRING, "Phone number", true);
        addProperty(PropertyType.LANGUAGE, "en-US", true);
    }

    Phone(Phone other) {
        super(other);
    }

    @Override
    public BuiltinGrammar copy() {
        return new Phone(this);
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
        // A null or empty value, or any key other than 0 to 9, such as * or #, is refused; 5551234
        // passes.
        if (s == null || !s.matches("\\d+")) {
            throw new DtmfParseException("Keys do not form a phone number");
        }
        // The same value is returned rather than a new one, so its secure flag stays as it was.
        return digits;
    }

    @Override
    public int getMaxDtmfDigits() {
        return 20;
    }

    @Override
    public void validatePropertiesValues(PropertyValueProvider provider) {
    }
}
