/*
 * Represents a text script variable that can also stand for a stored audio file, identified by a
 * FileNameType and a record id. In file mode fileNameType is set and value holds a generated label
 * such as "RECORDING, id=42". Plain assignments clear fileNameType, while assigning from another
 * file-mode StringValue copies both fields. The text can be parsed into a long, a BigDecimal, a
 * year-month-day triple or an hour-minute pair, and parse failures are reported as
 * TypeCastException. Lombok equality covers value, fileNameType and id, but not the secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.inf.SecureValue;

import java.math.BigDecimal;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@EqualsAndHashCode(callSuper=false)
public class StringValue extends Value
{
	/**
	 * The constructors turn null into an empty string and assign rejects null, so compareTo and
	 * the parsers use this field without a null check.
	 */
	protected String value;
	private FileNameType fileNameType;
	/**
	 * This is meaningful only while fileNameType is set. Leaving file mode keeps the old id in
	 * place.
	 */
	private long id;

    StringValue() {
        this(false);
    }

    StringValue(boolean secure) {
        this(secure, "");
    }

    public StringValue(boolean secure, String value) {
        this.secure = secure;
        this.value = value == null ? "" : value;
    }
	
	public StringValue(FileNameType fileNameType, long id) {
        // The delegating call has to come first, so the label is built before the null check. A
        // null type then throws NullPointerException, and no object is returned.
        this(false, fileNameType + ", id=" + id);
        if (fileNameType == null) {
            throw new NullPointerException();
        }
        this.fileNameType = fileNameType;
        this.id = id;
    }
	
	public static StringValue emptyValue() {
		return new StringValue(false, "");
	}

    @Override
    public Value assign(Value newValue) throws VariableException {
        this.secure = newValue.isSecure();
        if(newValue instanceof StringValue) {
            if(((StringValue) newValue).isFileName()) {
                this.fileNameType = ((StringValue) newValue).fileNameType;
                this.id = ((StringValue) newValue).id;
                // The label is rebuilt from the copied fields instead of being copied, so it keeps
                // the format set by the file-name constructor.
                this.value = fileNameType + ", id=" + id;
                return this;
            } else {
                this.fileNameType = null;
                this.value = ((StringValue) newValue).value;
                return this;
            }
        } else {
            this.fileNameType = null;
            // Other types are stored as their text form; for example, an IntegerValue of 42
            // becomes "42".
            this.value = newValue.convertToString();
            return this;
        }
    }

    @Override
    public Value assign(boolean secure, String strValue) throws VariableException {
        if(strValue == null)
            throw new IllegalArgumentException(
                    "StringValue.assign(String) method cannot get 'null' as argument");
        this.secure = secure;
        this.fileNameType = null;
        this.value = strValue;
        return this;
    }

    @Override
    public void accept(ValueVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int compareTo(Value value2) throws VariableException {
        if(!(value2 instanceof StringValue))
            throw new TypeCastException(
                    "Cannot compare StringValue with another type");
        // Ordering uses String.compareTo on UTF-16 code units, so it is case-sensitive and "10"
        // sorts before "9".
        return value.compareTo(((StringValue)value2).value);
    }

    public String getValue() {
        return value;
    }
    
    @Override
    protected long toLong() throws TypeCastException {
        try {
            // The text is not trimmed, so " 12" fails here.
            return Long.parseLong(value);
        } catch(NumberFormatException e) {
            throw new TypeCastException("Cannot convert string " +
                    SecureValue.create(isSecure(), value) + " to Integer"); 
        }
    }

    @Override
    protected BigDecimal toBigDecimal() throws TypeCastException {
        try {
            return new BigDecimal(value);
        } catch(NumberFormatException e) {
            throw new TypeCastException("Cannot convert string " +
                SecureValue.create(isSecure(), value) + " to Numeric"); 
        }
    }
    
    @Override
    protected int[] toDate() throws TypeCastException {
        try {
            int[] result = new int[3]; // year, month, day
            // The first separator found decides the layout, checked in this order: '-' for
            // year-month-day, '.' for day.month.year and '/' for month/day/year. Extra tokens are
            // ignored, and a missing token throws NoSuchElementException, which is caught below.
            if (value.indexOf("-") != -1) {
                StringTokenizer stk = new StringTokenizer(value, "-");
                result[0] = Integer.parseInt(stk.nextToken());
                result[1] = Integer.parseInt(stk.nextToken());
                result[2] = Integer.parseInt(stk.nextToken());
            } else if(value.indexOf(".") != -1) {
                StringTokenizer stk = new StringTokenizer(value, ".");
                result[2] = Integer.parseInt(stk.nextToken());
                result[1] = Integer.parseInt(stk.nextToken());
                result[0] = Integer.parseInt(stk.nextToken());
            } else if(value.indexOf("/") != -1) {
                    StringTokenizer stk = new StringTokenizer(value, "/");
                    result[1] = Integer.parseInt(stk.nextToken());
                    result[2] = Integer.parseInt(stk.nextToken());
                    result[0] = Integer.parseInt(stk.nextToken());
            } else {
                // Without separators, the trimmed text must start with eight digits read as
                // YYYYMMDD. Shorter text throws StringIndexOutOfBoundsException, and anything
                // after the eighth character is ignored.
                String s = value.trim();
                result[0] = Integer.parseInt(s.substring(0, 4));
                result[1] = Integer.parseInt(s.substring(4, 6));
                result[2] = Integer.parseInt(s.substring(6, 8));
            }
            DateValue.check(result[0], result[1], result[2]);
            return result;
        } catch(RuntimeException e) {
            throw new TypeCastException("Cannot convert data from string, " +
                "invalid string value specified", e);
        }
    }
    
    @Override
    protected int[] toTime() throws TypeCastException {
        try {
            int[] result = new int[2];
            // The colon form is hour:minute. Otherwise the first four characters are HHMM, and
            // only when the length is exactly 5 may a fifth character be 'h' for 24-hour time, 'a'
            // or 'p'; longer input past four characters is ignored.
            if(value.indexOf(':') >= 0) {
                StringTokenizer stk = new StringTokenizer(value, ":");
                result[0] = Integer.parseInt(stk.nextToken()); // hour
                result[1] = Integer.parseInt(stk.nextToken()); // minutes
            } else {
                result[0] = Integer.parseInt(value.substring(0, 2));
                result[1] = Integer.parseInt(value.substring(2, 4));
                if(value.length() == 5 && value.charAt(4) != 'h') {
                    if(value.charAt(4) == 'a' || value.charAt(4) == 'p') {
                        // The 12-hour conversion turns "0130p" into 13:30, keeps "1215p" at 12:15
                        // and turns "1200a" into 0:00.
                        if(value.charAt(4) == 'p') {
                            if(result[0] != 12)
                                result[0] += 12;
                        } else {
                            if(result[0] == 12)
                                result[0] = 0;
                        }
                    } else {
                        // The outer handler catches this RuntimeException and makes it the cause
                        // of its TypeCastException.
                        throw new RuntimeException("Unknown time format specifier in " + 
                            SecureValue.create(isSecure(), value));
                    }
                }
            }
            try {
                // When TimeValue.check fails, this message is reported instead of the generic one
                // below.
                TimeValue.check(result[0], result[1]);
                return result;
            } catch(VariableException e) {
                throw new TypeCastException("Time is successfully parsed from string, " +
                    "but it is out of range: " +
                    SecureValue.create(isSecure(), value));
            }
        } catch(RuntimeException e) {
            throw new TypeCastException("Cannot convert data from string, " +
                "invalid string value specified", e);
        }
    }    
    
    @Override
    public String convertToString() {
        return value;
    }

    @Override
    public Type getType() {
        return Type.STRING;
    }

    public boolean isFileName() {
        return fileNameType != null;
    }
    
    public FileNameType getFileNameType() {
        return fileNameType;
    }
    
    public long getRecordingId() {
        return id;
    }

    public enum FileNameType {
        GREETING, VOICEMAIL, RECORDING
    }

}
