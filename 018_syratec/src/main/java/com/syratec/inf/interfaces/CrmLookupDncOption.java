/*
 * Three choices for filtering CRM lookup records by DNC status.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public enum CrmLookupDncOption implements Serializable {
    ALL_RECORDS, RECORDS_NOT_IN_DNC, RECORDS_ONLY_IN_DNC
}
