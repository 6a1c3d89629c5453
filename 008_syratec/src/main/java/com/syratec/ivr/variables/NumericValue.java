/*
 * Represents a decimal script variable as a BigDecimal, together with the secure flag from Value,
 * and supplies arithmetic whose precision the caller controls. Assignment converts another Value
 * with its toBigDecimal or parses text, and a comparison with an IntegerValue widens the long to
 * BigDecimal. Each static helper combines its operands exactly, then rounds to the requested scale
 * with HALF_UP and strips trailing zeros. getPrecisionFromVariable takes that scale from a
 * variable's current value, or uses the default of 5 when the variable is absent or null.
 */
package com.syratec.ivr.variables;

import com.syratec.inf.SecureValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

/**
 * Class wraps values of BigDecimal type
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@EqualsAndHashCode(callSuper=false)
public class NumericValue extends Value{

    /**
     * Default precision of decimal values.
     */
    public static final int DEFAULT_PRECISION = 5; 
    
    /**
     * Lombok equality compares this field with BigDecimal.equals, which counts scale, so 2.0 and 2
     * are unequal there even though compareTo treats them as the same.
     */
    BigDecimal value;

    NumericValue() {
        this(false, BigDecimal.ZERO);
    }

    /**
     * Text that BigDecimal rejects raises NumberFormatException directly here, whereas assign
     * wraps it in TypeCastException.
     */
    public NumericValue(boolean secure, String value) {
        this(secure, new BigDecimal(value));
    }
    
    @Override
    public void accept(ValueVisitor visitor) {
        visitor.visit(this);
    }
    
    public NumericValue(boolean secure, BigDecimal value) {
        this.secure = secure;
        this.value = value;
    }

    @Override
    public Value assign(Value newValue) throws VariableException {
        this.secure = newValue.isSecure();
        this.value = newValue.toBigDecimal();
        return this;
    }

    @Override
    public Value assign(boolean secure, String strValue) throws VariableException {
        try {
            this.secure = secure;
            this.value = new BigDecimal(strValue);
            return this;
        } catch(NumberFormatException e) {
            throw new TypeCastException("Cannot convert string " + 
                    SecureValue.create(secure, strValue) + " to numeric (BigDecimal)"); 
        }
    }

    @Override
    public int compareTo(Value value2) throws VariableException {
        // BigDecimal.compareTo ignores scale, so 2.50 against an IntegerValue of 2 gives 1, and
        // 2.0 against 2 gives 0.
        if(value2 instanceof IntegerValue)
            return value.compareTo(((IntegerValue)value2).toBigDecimal());
        else return value.compareTo(((NumericValue)value2).value);
    }

    @Override
    public String convertToString() {
        return value.toPlainString();
    }

    public double getValue() {
        // The double may lose digits that the BigDecimal holds exactly.
        return value.doubleValue();
    }

    @Override
    protected long toLong() throws TypeCastException {
        // BigDecimal.longValue drops any fraction, so 2.9 becomes 2 and -2.9 becomes -2.
        return value.longValue();
    }

    @Override
    protected BigDecimal toBigDecimal() throws TypeCastException {
        return value;
    }

    @Override
    public Type getType() {
        return Type.NUMERIC;
    }
    
    public static NumericValue getSum(Collection<Value> args, int precision)
                throws VariableException {
        BigDecimal value = new BigDecimal(new BigInteger("0"));
        boolean secure = false;
        for(Value v : args) {
            value = value.add(v.toBigDecimal());
            secure |= v.isSecure();
        }
        // Rounding is applied once, to the exact sum. At precision 2, 1.25 + 2.005 is 3.255, which
        // rounds to 3.26. At precision 5, 1.5 + 1.5 becomes 3.00000 and then 3.
        value = value.setScale(precision, RoundingMode.HALF_UP).stripTrailingZeros();
        return new NumericValue(secure, value);
    }
    
    public static NumericValue getDifference(Value arg1, Value arg2, int precision)
                throws VariableException {
        
        return new NumericValue(arg1.isSecure() || arg2.isSecure(),
                arg1.toBigDecimal().subtract(arg2.toBigDecimal())
                    .setScale(precision, RoundingMode.HALF_UP)
                    .stripTrailingZeros());
    }
    
    public static NumericValue getProduct(Collection<Value> args, int precision)
                throws VariableException {
        // An empty collection gives 1 after rounding.
        BigDecimal value = new BigDecimal(new BigInteger("1"));
        boolean secure = false;
        for(Value v : args) {
            value = value.multiply(v.toBigDecimal());
            secure |= v.isSecure();
        }
        value = value.setScale(precision, RoundingMode.HALF_UP).stripTrailingZeros();
        return new NumericValue(secure, value);
    }
    
    public static NumericValue getQuotation(Value arg1, Value arg2, int precision)
                throws VariableException {
        try {
            BigDecimal dividend = arg1.toBigDecimal();
            // The division itself is rounded to precision digits, so 1 / 3 at precision 5 gives
            // 0.33333. A zero divisor throws ArithmeticException, which is rethrown below as
            // VariableException.
            return new NumericValue(arg1.isSecure() || arg2.isSecure(),
                    dividend.divide(arg2.toBigDecimal(), precision, RoundingMode.HALF_UP)
                        .setScale(precision, RoundingMode.HALF_UP).stripTrailingZeros());
        } catch(ArithmeticException e) {
            throw new VariableException(e);
        }
    }
    
    /**
     * @param var possibly null 
     * @return scale or <code>DEFAULT_PRECISION</code> in case when variable is null
     */
    public static int getPrecisionFromVariable(Variable var) throws VariableException {
        if(var == null || var.isNull()) {
            return DEFAULT_PRECISION;
        } else {
            // The helpers above strip trailing zeros, so a variable that one of them set to 3.50
            // holds 3.5 and yields scale 1.
            return var.getValue().toBigDecimal().scale();
        }
    }
}
