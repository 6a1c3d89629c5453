/*
 * Stateless mapping from CRM field data types to report field types; the private constructor keeps
 * the class from being instantiated.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.report.interfaces.RepFieldType;

public final class RepFieldTypeUtil
{    
    private RepFieldTypeUtil()
    {
    }

    /**
     * NUMBER and CURRENCY share DOUBLE, and every unlisted constant falls to STRING. A null
     * argument throws NullPointerException at the switch.
     */
    public static RepFieldType getByCRMFieldType(CRMFieldDataType crmType)
    {
        switch(crmType)
        {
        case NUMBER:
        case CURRENCY:
            return RepFieldType.DOUBLE;
        case DATE:
            return RepFieldType.DATE;
        case TIME:
            return RepFieldType.TIME;
        case DATE_TIME:
            return RepFieldType.DATETIME;
        case BOOLEAN:
            return RepFieldType.FLAG;
        case PERCENT:
            return RepFieldType.PERCENT;
        case PHONE:
            return RepFieldType.PHONE_NUMBER;
        case TIME_PERIOD:
            return RepFieldType.DURATION;
        default:
            return RepFieldType.STRING; 
        }
    }
}
