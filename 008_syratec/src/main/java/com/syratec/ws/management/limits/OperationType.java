/*
 * Lists the API operation types that NamedLimits pairs with Timeout periods to form rate limits.
 * JAXB annotations tie each type to an XML value, and each carries a lowercase phrase that
 * NamedLimits capitalizes into display names. getValueOf turns a caller's string into a constant.
 */
package com.syratec.ws.management.limits;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "apiOperationType")
@XmlEnum
public enum OperationType {
    /**
     * XML values differ from the constant names; for example, 'SingleUpload' maps to
     * UPLOAD_SINGLE.
     */
    @XmlEnumValue("Query")
    QUERY("query"),
    @XmlEnumValue("Modify")
    MODIFY("modify"),
    @XmlEnumValue("Upload")
    UPLOAD("upload"),
    @XmlEnumValue("SingleUpload")
    UPLOAD_SINGLE("single upload"),
    @XmlEnumValue("ReportRequest")
    REPORT("report request"),
    @XmlEnumValue("RetrieveReport")
    RETRIEVE_REPORT("retrieve report"),
    @XmlEnumValue("AsynchronousUpload")
    ASYNC_UPLOAD("async upload"),
    @XmlEnumValue("QueryStatistics")
    QUERY_STAT("query statistics"),
    @XmlEnumValue("QueryChangedStatistics")
    QUERY_CHANGED_STAT("query statistics changes"),
    @XmlEnumValue("Web2CampaignUpload")
    W2C_UPLOAD("web2campaign upload operations"),
    @XmlEnumValue("VIVRCreateSession")
    VIVR_CREATE_SESSION("visual ivr session creation");
    
    public final String humanName;

    OperationType(String humanName) {
        this.humanName = humanName;
    }

    /**
     * Matches the trimmed string against constant names ignoring case, not against XML values or
     * humanName. So ' upload_single ' gives UPLOAD_SINGLE, while 'SingleUpload' throws
     * IllegalArgumentException. Null and blank input also throw.
     */
    public static OperationType getValueOf(String type)
    {
        if (type == null)
        {
            throw new NullPointerException("type is null");
        }

        type = type.trim();

        if (type.isEmpty())
        {
            throw new IllegalArgumentException("type string is empty");
        }

        for (OperationType operationType : values())
        {
            if (type.compareToIgnoreCase(operationType.name()) == 0)
            {
                return operationType;
            }
        }

        throw new IllegalArgumentException("Unknown operation type: " + type);
    }
}
