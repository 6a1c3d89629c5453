package com.syratec.scheduler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * ScheduleProperties contains parsed parameters of schedule.
 */
public class ScheduleProperties extends Properties {


    /**
     * Constructor.
     * @param paramsString text containing parameters in the format of java.util.Properties
     */
    public ScheduleProperties(String paramsString) {
        // Null or empty input gives an empty property set, so every getter then returns null or
        // its default.
        if (paramsString != null && paramsString.length() > 0) {
            // getBytes uses the platform charset, while Properties.load reads ISO 8859-1, so
            // characters outside Latin-1 may not round-trip.
            ByteArrayInputStream bais = new ByteArrayInputStream(paramsString.getBytes());
            try {
                this.load(bais);
            } catch (IOException e) {
                // It actually can not happen.
            }
        }
    }

    /**
     * Create text representation of the schedule parameters.
     * @return text containing parameters in the format of java.util.Properties.
     *
     */
    public String toString() {
        // An empty property set becomes null rather than an empty string, which mirrors how the
        // constructor treats null or empty input.
        if (this.size() == 0) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // A null comment still writes the timestamp comment line that Properties.store always
            // emits.
            this.store(baos, null);
        } catch (IOException e) {
            return null;
        }
        return baos.toString();
    }


    /**
     * Get Long value.
     * @param name parameter name
     * @param defValue default Long value
     * @return Long value
     */
    public Long getLong(String name, long defValue) {
        Long value = getLong(name);
        // This unboxes the default into a Long, so this overload never returns null.
        if (value == null) value = defValue;
        return value;
    }

    /**
     * Get Long value.
     * @param name parameter name
     * @return Long value or null
     */
    public Long getLong(String name) {
        String strValue = getProperty(name);
        // The literal "null" is how the setters store a null value, so it reads back as null
        // rather than being parsed.
        if (strValue != null && !strValue.equals("null")) {
            try {
                // A value that does not parse, such as "12a" or one past the long range, yields
                // null instead of an exception.
                return Long.parseLong(strValue);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Get Integer value.
     * @param name parameter name
     * @param defValue default Integer value
     * @return Integer value
     */
    public Integer getInteger(String name, int defValue) {
        Integer value = getInteger(name);
        if (value == null) value = defValue;
        return value;
    }

    /**
     * Get Integer value.
     * @param name parameter name
     * @return Integer value or null
     */
    public Integer getInteger(String name) {
        String strValue = getProperty(name);
        if (strValue != null && !strValue.equals("null")) {
            try {
                // Values past the int range, such as "3000000000", fail to parse and yield null.
                return Integer.parseInt(strValue);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Set Integer value.
     * @param name parameter name
     * @param value Integer value to set
     */
    public void setInteger(String name, Integer value) {
        // A null value is stored as the text "null", which getInteger reads back as null.
        if (value == null) setProperty(name, "null");
        else setProperty(name, value.toString());
    }

    /**
     * Set Long value.
     * @param name parameter name
     * @param value Long value to set
     */
    public void setLong(String name, Long value) {
        if (value == null) setProperty(name, "null");
        else setProperty(name, value.toString());
    }

    /**
     * Get Boolean value.
     * @param name parameter name
     * @param defValue default Boolean value
     * @return Boolean value or default value
     */
    public Boolean getBoolean(String name, boolean defValue) {
        Boolean value = getBoolean(name);
        if (value == null) value = defValue;
        return value;
    }

    /**
     * Get Boolean value.
     * @param name parameter name
     * @return Boolean value or null
     */
    public Boolean getBoolean(String name) {
        String strValue = getProperty(name);
        if (strValue != null && !strValue.equals("null")) {
            try {
                // parseBoolean never throws; any text other than a case-insensitive "true", such
                // as "yes", reads as false.
                return Boolean.parseBoolean(strValue);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Set Boolean value.
     * @param name parameter name
     * @param value Boolean value to set
     */
    public void setBoolean(String name, Boolean value) {
        if (value == null) setProperty(name, "null");
        else setProperty(name, value.toString());
    }

    /**
     * Get String value.
     * @param name parameter name
     * @return String value or null
     */
    public String getString(String name) {
        return getProperty(name);
    }

    /**
     * Set String value.
     * @param name parameter name
     * @param value String value
     */
    public void setString(String name, String value) {
        // A null string is stored as the empty string, so after a round trip it reads back as ""
        // and not as null.
        setProperty(name, value != null ? value : "");
    }

    /**
     * Get Date value.
     * @param name parameter name
     * @return Date value or null
     */
    public Date getDate(String name) {
        String strValue = getProperty(name);
        if (strValue != null && !strValue.equals("null")) {
            try {
                // The SHORT format depends on the default locale, so a value written under one
                // locale may fail to parse under another and then read as null.
                DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
                // DateFormat parsing is lenient and parses only the leading part of the text, so
                // trailing text is ignored.
                return format.parse(strValue);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Set Date value.
     * @param name parameter name
     * @param value Date value to set
     */
    public void setDate(String name, Date value) {
        if (value == null) {
            setProperty(name, "null");
            return;
        }
        try {
            // The SHORT style drops the time of day, so reading the value back gives midnight of
            // that date.
            DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
            setProperty(name, format.format(value));
        } catch (Exception e) {
        }
    }

    /**
     * Get Time value.
     * @param name parameter name
     * @return Time value or null
     */
    public Date getTime(String name) {
        String strValue = getProperty(name);
        if (strValue != null && !strValue.equals("null")) {
            try {
                // Only the time fields survive; the parsed Date carries the epoch date.
                DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
                return format.parse(strValue);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Set Time value.
     * @param name parameter name
     * @param value Date value that represents the Time
     */
    public void setTime(String name, Date value) {
        if (value == null) {
            setProperty(name, "null");
            return;
        }
        try {
            DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
            setProperty(name, format.format(value));
        } catch (Exception e) {
        }
    }

    /**
     * Set enum value.
     * @param name parameter name
     * @param value enum value to set
     * @param <En> enum type
     */
    public <En extends Enum<En>> void setEnum(String name, En value) {
        // A null enum is stored as "null"; getEnum does not treat that literal specially and logs
        // it as an illegal value.
        setProperty(name, String.valueOf(value));
    }

    /**
     * Set enum set.
     * @param name parameter name
     * @param values set of enum values
     * @param <En> enum type
     */
    public <En extends Enum<En>> void setEnumSet(String name, Set<En> values) {
        if (values == null) {
            setProperty(name, "null");
            return;
        }
        // The tokens are written in the set's iteration order; an empty set produces an empty
        // string, which reads back as an empty set.
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        for (En value : values) {
            if (!isFirst) sb.append(",");
            sb.append(String.valueOf(value));
            isFirst = false;
        }
        setProperty(name, sb.toString());
    }

    /**
     * Set set of integers.
     * @param name parameter name
     * @param values set of integers
     */
    public void setIntSet(String name, Set<Integer> values) {
        if (values == null) {
            setProperty(name, "null");
            return;
        }
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        for (Integer value : values) {
            if (!isFirst) sb.append(",");
            sb.append(String.valueOf(value));
            isFirst = false;
        }
        setProperty(name, sb.toString());
    }

    /**
     * Get a name-valued enum.
     * If the value is invalid, prints an error message.
     *
     * @param enumClass enum class
     * @param path the path to the value
     * @param <En> enumeration class
     * @return the value or null, if not exists or invalid
     */
    public <En extends Enum<En>> En getEnum(Class<En> enumClass,
                                            String path) {
        String valueAsString = getProperty(path);
        if (valueAsString != null) {
            try {
                // Matching is by exact constant name and is case-sensitive.
                return Enum.valueOf(enumClass, valueAsString);
            } catch (IllegalArgumentException e) {
                System.err.println("Illegal " + enumClass.getName() + " enum value '" + valueAsString + "'");
            }
        }
        return null;
    }

    /**
     * Get a name-valued enum.
     * If value isn't present, returns defaultValue.
     *
     * @param enumClass enum class
     * @param path the path to the value
     * @param <En> enumeration class
     * @param defaultValue value returned when a value isn't present
     * @return the value or defaultValue, if not exists
     */
    public <En extends Enum<En>> En getEnum(Class<En> enumClass,
                                            String path,
                                            En defaultValue) {
        En result = getEnum(enumClass, path);
        // A value that is present but invalid also falls back to the default, after the error has
        // been logged.
        return result != null ? result : defaultValue;
    }


    /**
     * Read a comma separated set of enum from path.
     *
     * @param enumClass enum class
     * @param path the path to the value
     * @param ignoreInvalids ignore invalid values if this flag is true.
     *            return null otherwise.
     * @param <En> enum class
     * @return value or null
     */
    public <En extends Enum<En>>
            EnumSet<En> getEnumSet(Class<En> enumClass,
                                   String path,
                                   boolean ignoreInvalids) {

        String valueAsString = getProperty(path);

        if (valueAsString != null && !valueAsString.equals("null")) {

            EnumSet<En> eset = EnumSet.noneOf(enumClass);

            // StringTokenizer skips empty tokens, so "A,,B" gives A and B; it does not trim, so
            // "A, B" fails on " B".
            StringTokenizer st = new StringTokenizer(valueAsString, ",");
            String enumValue = "";
            while (st.hasMoreTokens()) {
                try {
                    enumValue = st.nextToken();
                    // The initial empty value is only what gets reported if the first token fails.
                    if (!enumValue.equals(""))
                        eset.add(Enum.valueOf(enumClass, enumValue));
                } catch (IllegalArgumentException e) {
                    if (!ignoreInvalids) {
                        System.err.println("Illegal "
                                + enumClass.getName()
                                + " enum value '"
                                + enumValue
                                + "'");
                        // A single bad token discards the whole set when ignoreInvalids is false.
                        return null;
                    }
                }
            }
            return eset;
        }

        return null;
    }


    /**
     * Read a comma separated set of integers from path.
     *
     * @param path the path to the value
     * @param ignoreInvalids ignore invalid values if this flag is true.
     *            return null otherwise.
     * @return value or null
     */
    public Set<Integer> getIntSet(String path, boolean ignoreInvalids) {
        String valueAsString = getProperty(path);

        if (valueAsString != null && !valueAsString.equals("null")) {

            // HashSet merges duplicates, so "1,1,2" gives a set of {1, 2}.
            HashSet<Integer> set = new HashSet<Integer>();

            StringTokenizer st = new StringTokenizer(valueAsString, ",");
            String intValueStr = "";
            while (st.hasMoreTokens()) {
                try {
                    intValueStr = st.nextToken();
                    if (!intValueStr.equals("")) {
                        set.add(Integer.parseInt(intValueStr));
                    }
                } catch (NumberFormatException e) {
                    if (!ignoreInvalids) {
                        System.err.println("Invalid number format: " + intValueStr);
                        // Any malformed entry discards the entire set unless invalid entries are
                        // ignored.
                        return null;
                    }
                }
            }
            return set;
        }
        return null;
    }
}
