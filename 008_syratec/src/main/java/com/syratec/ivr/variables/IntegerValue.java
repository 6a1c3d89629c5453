/*
 * Represents an integer script variable as a single long, together with the secure flag inherited
 * from Value. A value comes in by copying another Value through its toLong conversion or by
 * parsing text, and goes out through toLong, toBigDecimal or decimal text. A comparison with a
 * NumericValue is handed to NumericValue, so mixed comparisons are done in BigDecimal. The static
 * helpers fold their arguments into a new IntegerValue that is secure when any input is secure.
 * Lombok equality uses only the long, so two values that differ only in secure compare equal.
 */
package com.syratec.ivr.variables;

import com.syratec.inf.SecureValue;

import java.math.BigDecimal;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

/**
 * This class has optimized operations for long integer type (compared to {@link NumericValue}).<br>
 * 
 * All operations are overflow-unsafe, so assume, that caller will check resetting variable error when required.<br>
 * 
 * For example addition operation assumes, that first and last arguments that is a=b+c (where a, b, c are Long values)
 * will hold inequation: b &lt;= Long.MAX_VALUE - c.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@EqualsAndHashCode(callSuper=false)
public class IntegerValue extends Value {

    protected long value;

    IntegerValue() {
        this(false);
    }

    IntegerValue(boolean secure) {
        this(secure, 0L);
    }

    public IntegerValue(boolean secure, long value) {
        this.secure = secure;
        this.value = value;
    }
    
    @Override
    public void accept(ValueVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Value assign(Value newValue) throws VariableException {
        // The source's own toLong does the conversion, so a NumericValue holding 2.9 arrives as 2
        // because its toLong drops the fraction.
        this.secure = newValue.isSecure();
        this.value = newValue.toLong();
        return this;
    }

    @Override
    public Value assign(boolean secure, String strValue) throws VariableException {
        try {
            this.secure = secure;
            this.value = Long.parseLong(strValue);
            return this;
        } catch(NumberFormatException e) {
            throw new TypeCastException("Cannot convert string " + 
                    SecureValue.create(secure, strValue) + " to long"); 
        }
    }

    @Override
    public int compareTo(Value value2) throws VariableException {
        // The decimal comparison runs from the other side and its sign is flipped: for this=3
        // against 2.5, NumericValue reports -1, so this method returns 1.
        if(value2 instanceof NumericValue)
            return -Integer.signum(((NumericValue)value2).compareTo(this));
        
        try {
            // Any other type, such as StringValue, fails this cast and is reported as a
            // TypeCastException.
            long toCompare = ((IntegerValue)value2).value;
            return value > toCompare ? 1 : (value < toCompare ? -1 : 0); 
        } catch(ClassCastException e) {
            throw new TypeCastException("Variable to compare must be of IntegerValue type", e);
        }
    }

    public long getValue() {
        return value;
    }

    @Override
    protected long toLong() throws TypeCastException {
        return value;
    }

    @Override
    protected BigDecimal toBigDecimal() throws TypeCastException {
        return new BigDecimal(value);
    }

    @Override
    public String convertToString() {
        return Long.toString(value);
    }

    @Override
    public Type getType() {
        return Type.INTEGER;
    }

    public static IntegerValue getSum(Collection<Value> args) 
            throws VariableException {
        // An empty collection yields 0 and a result that is not secure.
        long value = 0;
        boolean secure = false;
        for(Value v : args) {
            value += v.toLong();
            secure |= v.isSecure();
        }
        return new IntegerValue(secure, value);
    }

    public static IntegerValue getDifference(Value arg1, Value arg2) 
            throws VariableException {
        return new IntegerValue(arg1.isSecure() || arg2.isSecure(),
                        arg1.toLong() - arg2.toLong());
    }

    public static IntegerValue getProduct(Collection<Value> args) 
            throws VariableException {
        // The product starts from 1, so an empty collection yields 1.
        long value = 1;
        boolean secure = false;
        for(Value v : args) {
            value *= v.toLong();
            secure |= v.isSecure();
        }
        return new IntegerValue(secure, value);
    }

    public static IntegerValue getQuotation(Value arg1, Value arg2) 
            throws VariableException {
        // Long division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. A zero
        // divisor raises ArithmeticException, which is rethrown as VariableException.
        try {
            return new IntegerValue(arg1.isSecure() || arg2.isSecure(),
                    arg1.toLong() / arg2.toLong());
        } catch(ArithmeticException e) {
            throw new VariableException(e);
        }
    }
}
