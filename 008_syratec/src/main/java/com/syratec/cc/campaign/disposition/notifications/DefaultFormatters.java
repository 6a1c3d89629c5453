package com.syratec.cc.campaign.disposition.notifications;

import java.util.List;
import java.util.Map;

/**
 * Factory methods for the formatters that fill placeholders in default templates.
 */
public abstract class DefaultFormatters {

    /**
     * Names of fields for place-holders replacing
     */
    enum Type {
        /**
         * Each name, wrapped in '%', is a placeholder in DefaultTemplates, e.g. "%COMMENTS%".
         */
        DISPOSITION_NAME,
        CUSTOMER_DETAILS,
        CALL_DETAILS,
        COMMENTS,
        WORKSHEET
    }

    /**
     * Formatter for the disposition name.
     */
    public static Formatter getDispositionNameFormatter(String dispositonName) {
        return new SimpleFormatter(Type.DISPOSITION_NAME.toString(), dispositonName);
    }

    /**
     * Formatter for the customer details.
     *
     * @param values key is a field name and value is a field value.
     * @param fields order of fields.
     */
    public static Map<String, Formatter> getCustomerDetailsFormatter(Map<String, String> values, List<String> fields, String lineSeparator) {
        return CustomerDetailsFormatter.create(values, fields, lineSeparator);
    }

    /**
     * Formatter for the call details.
     *
     * Should be used with following map parameters:
     *
     * <ul>
     *     <li>NUMBER - number used in call.</li>
     *     <li>CRM_INFO - information about CRM.</li>
     *     <li>SESSION_ID - session id of the call.</li>
     *     <li>CALL_DURATION - call duration.</li>
     *     <li>SESSION_DURATION - session duration.</li>
     *     <li>CALL_TYPE - type of the call.</li>
     *     <li>AGENT - name of the agent that handled the call.</li>
     *     <li>CAMPAIGN - campaign in which the call was made.</li>
     * </ul>
     *
     * @param callData map of input parameters.
     * @param lineSeparator used line separator.
     */
    public static Formatter getCallDetailsFormatter(Map<String, String> callData, String lineSeparator) {
        return new CallDetailsFormatter(callData, lineSeparator);
    }

    /**
     * Formatter for the call comments.
     */
    public static Formatter getCommentsFormatter(String comments) {
        return new SimpleFormatter(Type.COMMENTS.toString(), comments);
    }

    /**
     * Formatter for the worksheet.
     */
    public static Formatter getWorksheetFormatter(Map<String, String> worksheet, String lineSeparator) {
        return new WorksheetFormatter(worksheet, lineSeparator);
    }
}
