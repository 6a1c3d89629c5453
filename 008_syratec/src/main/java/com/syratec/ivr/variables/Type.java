package com.syratec.ivr.variables;

/**
 * Types of IVR variables and values.
 */
public enum Type {
    INTEGER("Integer"),
    NUMERIC("Numeric"),
    STRING("String"),
    DATE("Date"),
    TIME("Time"),
    CURRENCY("Currency"),
    CURRENCY_EURO("Currency (Euro)"),
    CURRENCY_POUND("Currency (Pound)"),
    KVLIST("KVList"),
    ERROR("Error code");

    /**
     * The log name differs from name(): CURRENCY_EURO logs as "Currency (Euro)".
     */
    private final String logName;

    private Type(String logName) {
        this.logName = logName;
    }

    /**
     * @return the name of the type written to logs
     */
    public String getLogName() {
        return logName;
    }

    /**
     * @return a new value of this type holding its default (0, empty string, today, now, empty
     *         list), not secure
     */
    public Value createEmptyValue() {
        // Each call returns a new object, so callers may change the result freely.
        switch (this) {
            case INTEGER:
                return new IntegerValue();
            case NUMERIC:
                return new NumericValue();
            case STRING:
                return new StringValue();
            case DATE:
                return new DateValue();
            case TIME:
                return new TimeValue();
            case CURRENCY:
                return new CurrencyValue();
            case CURRENCY_EURO:
                return new CurrencyEuroValue();
            case CURRENCY_POUND:
                return new CurrencyPoundValue();
            case KVLIST:
                return new KVListValue();
            case ERROR:
                return new ErrorCodeValue(false, 0);
            default:
                // Reached only by a constant that has no case above; the first call for that
                // constant then fails.
                throw new IllegalStateException("Unknown type " + this);
        }
    }
}
