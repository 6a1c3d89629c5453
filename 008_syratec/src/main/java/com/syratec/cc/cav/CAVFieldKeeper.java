package com.syratec.cc.cav;

import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMRecord;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives the values of the CAVs of a call, formatted for a text: contact field CAVs from the
 * contact record, the others from the call's CAV data. In a text a CAV stands as its full name
 * between '@' characters (see {@link #getCAVFieldHolder}).
 */
public class CAVFieldKeeper {

    /**
     * Turns the stored value of a CAV into the text shown.
     */
    public interface CAVFieldFormatter {
        String format(String dbValue, CAVValue cav);
    }

    private static final String HOLDER_DELIMITER = "@";

    private final Map<Long, Long> systemToDbId = new HashMap<>();
    private final Map<Long, SecureValue> cavData;
    private final CRMRecord crmRecord;
    private final CAVFieldFormatter formatter;

    /**
     * @param fields    the CAVs of the domain; they map the system ids of predefined CAVs to the
     *                  ids the call data is keyed by
     * @param cavData   CAV id to value
     * @param crmRecord the contact record of the call, may be null
     */
    public CAVFieldKeeper(Collection<? extends CAVValue> fields, Map<Long, SecureValue> cavData, CRMRecord crmRecord,
                          CAVFieldFormatter formatter) {
        // Only CAVs with both ids enter the map; when two carry the same system id, the later one
        // wins.
        for (CAVValue field : fields) {
            if (field.getSystemId() != null && field.getId() != null) {
                systemToDbId.put(field.getSystemId(), field.getId());
            }
        }
        this.cavData = cavData;
        this.crmRecord = crmRecord;
        this.formatter = formatter;
    }

    /**
     * @return the placeholder that stands for the CAV of this full name in a text
     */
    public static String getCAVFieldHolder(String cavFullName) {
        // For example, "Call.call_id" gives "@Call.call_id@".
        return HOLDER_DELIMITER + cavFullName + HOLDER_DELIMITER;
    }

    /**
     * @return the formatted value of the CAV, or null when the call has none
     */
    public String getValue(CAVValue cav) {
        String dbValue;
        if (CAVValueUtils.isCRM(cav)) {
            // Contact fields are looked up by the bare CAV name, not the full name.
            dbValue = crmRecord != null ? crmRecord.getField(cav.getName()) : null;
        } else {
            dbValue = cavData != null ? SecureValue.extract(cavData.get(getKey(cav))) : null;
        }
        // The formatter never sees a null value.
        return dbValue == null ? null : formatter.format(dbValue, cav);
    }

    private Long getKey(CAVValue cav) {
        Long id = cav.getId();
        // The CAV's own id wins when the call data has it. A predefined definition has its system
        // id as id, for example -102, which the data is not keyed by, so the domain's id for -102
        // is used instead.
        if (cav.getSystemId() != null && (id == null || !cavData.containsKey(id))) {
            Long dbId = systemToDbId.get(cav.getSystemId());
            if (dbId != null) {
                return dbId;
            }
        }
        // Last resort: the id, or else the system id itself.
        return id != null ? id : cav.getSystemId();
    }
}
