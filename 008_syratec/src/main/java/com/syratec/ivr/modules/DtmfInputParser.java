/*
 * Holds a keypad answer as name/value strings, filled either from a literal and a meaning or by
 * parsing "name=value" pairs, and returns each value wrapped as a SecureValue. One secure flag,
 * set when any input is secure, marks every returned value and hides the values in toString.
 */
package com.syratec.ivr.modules;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.speechreco.InputParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of a caller who pressed keys: the keys and the value they mean, with full confidence.
 */
public class DtmfInputParser implements InputParser {

    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final boolean secure;

    public DtmfInputParser(SecureValue literal, SecureValue meaning) {
        // Either part being secure makes the whole answer secure.
        this.secure = SecureValue.isSecure(literal) || SecureValue.isSecure(meaning);
        values.put("SWI_literal", SecureValue.extract(literal));
        values.put("MEANING", SecureValue.extract(meaning));
    }

    private DtmfInputParser(boolean secure) {
        this.secure = secure;
    }

    /**
     * Reads an answer written as {@code name=value} pairs separated by ";", e.g.
     * {@code SWI_literal=12;MEANING=12}.
     */
    public static DtmfInputParser parse(SecureValue input) {
        DtmfInputParser parser = new DtmfInputParser(SecureValue.isSecure(input));
        String s = SecureValue.extract(input);
        if (s != null) {
            for (String pair : s.split(";")) {
                int idx = pair.indexOf('=');
                // Skips pairs with no "=" or an empty name, such as "abc" or "=5"; "A=" stores an
                // empty value, and a repeated name keeps its last value.
                if (idx > 0) {
                    parser.values.put(pair.substring(0, idx), pair.substring(idx + 1));
                }
            }
        }
        return parser;
    }

    @Override
    public InputMode getInputMode() {
        return InputMode.DTMF;
    }

    @Override
    public int getConfidence() {
        return 100;
    }

    @Override
    public SecureValue getMeaning() {
        return getReturnValue("MEANING");
    }

    @Override
    public SecureValue getSWI_literal() {
        return getReturnValue("SWI_literal");
    }

    @Override
    public SecureValue getReturnValue(String name) {
        String value = values.get(name);
        // An absent name yields null, not an empty SecureValue.
        return value == null ? null : SecureValue.create(secure, value);
    }

    @Override
    public String toString() {
        return "DTMF input " + (secure ? SecureValue.MASK : values.toString());
    }
}
