/*
 * Builds an ordered block of "name : value" lines from a field map and a field order list. It also
 * builds one SimpleFormatter per field, so each field can fill its own placeholder. The create
 * method, the only way in because the constructor is private, returns those formatters plus this
 * instance, under CUSTOMER_DETAILS, as an unmodifiable map.
 */
package com.syratec.cc.campaign.disposition.notifications;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Formatter for customer details.
 *
 */
public class CustomerDetailsFormatter implements Formatter {

    private String formattedString;
    /**
     * Filled only by parse during construction, keyed by field name plus the CUSTOMER_DETAILS key.
     */
    private Map<String, Formatter> fieldFormatters = new HashMap<String, Formatter>();

    /**
     * @param data key is a field name and value is a field value.
     * @param crmFields order of fields
     * @param lineSeparator line separator - \n for default EMAIL_TEMPLATE
     */
    private CustomerDetailsFormatter(Map<String, String> data, List<String> crmFields, String lineSeparator) {
        parse(data, crmFields, lineSeparator);
    }

    protected void parse(Map<String, String> data, List<String> crmFields, String lineSeparator) {
        StringBuilder formattedData = new StringBuilder();

        // A null data map yields just "Unknown" and no per-field formatters; crmFields is not read
        // in that case.
        if(data == null){
            formattedData.append("Unknown");

        } else {
            for(String fieldName: crmFields){
                Formatter formatter = new SimpleFormatter(fieldName, data.get(fieldName));
                fieldFormatters.put(formatter.getName(), formatter);
                Formatter internalFormatter = new KeyValFormatter(fieldName, data.get(fieldName));
                // A separator comes before each line. For example, fields [Name, City] with values
                // x and y and "\n" give "\nName : x\nCity : y\n" once the trailing separator is
                // added.
                formattedData.append(lineSeparator);
                formattedData.append(internalFormatter.getValue());
            }
        }

        // The trailing separator is added only when something was written, so non-null data with
        // an empty field list gives "".
        if(formattedData.length() > 0) {
            formattedData.append(lineSeparator);
        }

        // This is put after the loop, so a field literally named CUSTOMER_DETAILS is replaced by
        // this formatter.
        fieldFormatters.put(DefaultFormatters.Type.CUSTOMER_DETAILS.toString(), this);
        formattedString = formattedData.toString();
    }

    public static Map<String, Formatter> create(Map<String, String> data, List<String> crmFields, String lineSeparator) {
        CustomerDetailsFormatter formatter = new CustomerDetailsFormatter(data, crmFields, lineSeparator);
        return Collections.unmodifiableMap(formatter.fieldFormatters);
    }

    @Override
    public String getName() {
        return DefaultFormatters.Type.CUSTOMER_DETAILS.toString();
    }

    @Override
    public String getValue() {
        return formattedString;
    }
}
