package com.syratec.cc.campaign.disposition.notifications;

import java.util.Map;

/**
 * Formatter of call details.
 */
public class CallDetailsFormatter implements Formatter {

    /**
     * Constant names are the map keys expected in the data passed to the constructor.
     */
    enum Fields {
        NUMBER,
        CRM_INFO,
        SESSION_ID,
        CALL_DURATION,
        SESSION_DURATION,
        CALL_TYPE,
        AGENT,
        CAMPAIGN
    }

    private String formattedString;

    /**
     * Call details formatter.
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
     * @param data map of input parameters.
     * @param lineSeparator used line separator.
     */
    public CallDetailsFormatter(Map<String, String> data, String lineSeparator) {
        parse(data, lineSeparator);
    }

    /**
     * Each field is written as a labelled line, and the output starts with a separator; a missing
     * key is appended as the text "null".
     */
    protected void parse(Map<String, String> data, String lineSeparator) {
        StringBuilder formattedData = new StringBuilder();
        // Leading separator places the first field on its own line after the template's
        // "%CALL_DETAILS%" position.
        formattedData.append(lineSeparator);

        formattedData.append("Number: ");
        formattedData.append(data.get(CallDetailsFormatter.Fields.NUMBER.toString()));
        formattedData.append(lineSeparator);

        formattedData.append("Customer: ");
        formattedData.append(data.get(CallDetailsFormatter.Fields.CRM_INFO.toString()));
        formattedData.append(lineSeparator);

        formattedData.append("Session Id: ");
        formattedData.append(data.get(Fields.SESSION_ID.toString()));
        formattedData.append(lineSeparator);

        formattedData.append("Call Duration: ");
        formattedData.append(data.get(Fields.CALL_DURATION.toString()));
        formattedData.append(lineSeparator);

        formattedData.append("Session Duration: ");
        formattedData.append(data.get(Fields.SESSION_DURATION.toString()));
        formattedData.append(lineSeparator);

        formattedData.append("Call Type: ");
        formattedData.append(data.get(Fields.CALL_TYPE.toString()));
        formattedData.append(lineSeparator);

        formattedData.append("Agent: ");
        formattedData.append(data.get(Fields.AGENT.toString()));
        formattedData.append(lineSeparator);

        formattedData.append("Campaign: ");
        formattedData.append(data.get(Fields.CAMPAIGN.toString()));
        formattedData.append(lineSeparator);

        formattedString = formattedData.toString();
    }

    @Override
    public String getName() {
        return DefaultFormatters.Type.CALL_DETAILS.toString();
    }

    @Override
    public String getValue() {
        return formattedString;
    }
}
