/*
 * Maps numeric type ids to ReplicableFileType constants, and each type to a NAS flag bit number.
 */
package com.syratec.filerepl;

import java.util.NoSuchElementException;

public class ReplicableFileTypeUtil {
	
    private ReplicableFileTypeUtil(){}

    /**
     * Linear search by ordinal; an id outside 0 to 8 throws NoSuchElementException.
     */
    public static ReplicableFileType getById(int id) {
        for (ReplicableFileType type : ReplicableFileType.values()) {
            if(type.ordinal() == id) return type;
        }
        throw new java.util.NoSuchElementException();
    }

    // NAS flag bit numbers per file type
    public static int nasFlagByType(ReplicableFileType type) {
        // RECORDING gives 16 and CUSTOM_RESOURCE 18; every other type, including those reached
        // through default, gives 17. So nasFlagByTypeId(4) returns 18 and nasFlagByTypeId(5)
        // returns 17.
        switch(type){
            case UNKNOWN:
                return 17;
            case RECORDING:
                return 16;
            case GREETING:
                return 17;
            case PROMPT:
                return 17;
            case CUSTOM_RESOURCE:
                return 18;
            case EMAIL_UPLOADED_FILE:
                return 17;
            case CERTIFICATE:
                return 17;
            default:
                return 17;
        }
    }

    public static int nasFlagByTypeId(int id) {
        return nasFlagByType(getById(id));
    }

}
