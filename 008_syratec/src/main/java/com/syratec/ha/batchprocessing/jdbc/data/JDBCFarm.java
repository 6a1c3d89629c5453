/*
 * Holds one farm record; Lombok requires the four final fields in the constructor.
 */
package com.syratec.ha.batchprocessing.jdbc.data;

import lombok.Data;

@Data
public class JDBCFarm {
    private final Long farmId;
    private final String farmName;
    private final String farmState;
    private final Long bdcId;

    /**
     * Only these fields get setters, so they can be filled in later.
     */
    private Long dcId;
    private String dcName;
}
